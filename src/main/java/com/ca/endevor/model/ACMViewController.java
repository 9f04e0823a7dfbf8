package com.ca.endevor.model;

import com.ca.endevor.element.actionopts.ListACMActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.acm.GetACMInfoJob;
import com.ca.endevor.jobs.acm.GetElementACMInfoJob;
import com.ca.endevor.jobs.acm.GetMemberACMInfoJob;
import com.ca.endevor.jobs.acm.GetObjCommACMInfoJob;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.Member;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.ui.UIPlugin;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * The controller for the {@link ACMView}
 *
 */
public class ACMViewController
{
    /**
     * ACM View identifier
     */
    private static final String ACM_VIEW_ID = "com.ca.endevor.ACMView";

    /**
     * Property change support
     */
    protected PropertyChangeSupport pcs;

    /**
     * Instance of ACMViewController
     */
    private static ACMViewController avc;

    /**
     * Currently connected to Endevor server
     */
    private Connection currentConnection;

    /**
     * List of all ACM components currently listed
     */
    private List<ACMComponent> listedComponents;

    /**
     * Set of expanded component nodes
     */
    private Set<ACMComponent> expandedComponents;

    /**
     * Current ACM type; can be used to determine which list
     * should be displayed
     */
    private int compType;

    private String queryElement;
    private String queryMember;
    private String queryMemberDSN;
    private String queryObjComment;
    private String queryType;
    private LocationDescriptor queryLocation;

    private Job processingJob;

    private final Object lockProcessingJob;
    private final Object lockListedComponents;

    /**
     * Runs once, from getInstance. It builds the locks and then calls clearComponents(false), so
     * the first caller starts with empty lists and no query filters.
     */
    private ACMViewController()
    {
        if ( pcs == null )
        {
            pcs = new PropertyChangeSupport(this);
        }

        // basic object locks
        lockProcessingJob = new Object();
        // lockProcessingJob guards the processingJob reset. lockListedComponents guards the
        // replace-or-append step in updateAndRefresh and the read in getProject.
        lockListedComponents = new Object();

        // initialize list
        clearComponents(false);
    }

    /**
     * Retrieve active instance of ACMViewController
     * @return ACM View Controller
     */
    public static synchronized ACMViewController getInstance()
    {
        // Created lazily. Because getInstance is synchronized, concurrent first calls still get a
        // single controller.
        if ( avc == null )
        {
            avc = new ACMViewController();
        }

        return avc;
    }


    /**
     * Set current Endevor server connection
     * @param connection New Endevor connection
     * @param refresh <code>true</code> if view should be refreshed, <code>false</code> otherwise
     */
    public synchronized void setConnection(Connection connection, boolean refresh)
    {
        // Only stores the connection. The jobs built later by the list*ACMData helpers read it
        // through getConnection() when they are constructed.
        currentConnection = connection;

        // A refresh here schedules a full reset of the tree ("acmcomponents") without moving focus
        // to the view.
        if ( refresh )
        {
            refreshACMView(true, false);
        }
    }

    /**
     * Retrieve current Endevor server connection
     * @return Endevor connection
     */
    public synchronized Connection getConnection()
    {
        return currentConnection;
    }

    /**
     * All listed components for the current query
     * @return Top-level list of components
     */
    public List<ACMComponent> getListedComponents()
    {
        // Returns the live list, not a copy. clearComponents and updateAndRefresh assign a new
        // list rather than clearing this one, so a caller holding the old reference keeps the old
        // contents.
        return listedComponents;
    }

    /**
     * Components which should be kept expanded in the ACM View
     * @return Set of expanded components
     */
    public Set<ACMComponent> getExpandedComponents()
    {
        // Also the live set. It is replaced by a new empty set whenever clearComponents runs, so
        // every expansion state is lost on each new listing.
        return expandedComponents;
    }

    /**
     * Retrieve current type of ACM data listing
     * @return 0 for components, 1 for "elements using" listing
     */
    public int getCompType()
    {
        // 0 means components and 1 means "elements using". It holds whatever jobType the last
        // updateAndRefresh received, including an empty result.
        return compType;
    }

    /**
     * Retrieve element name for current listing
     * @return Current listing element name
     */
    public String getQueryElement()
    {
        return queryElement;
    }

    /**
     * Retrieve member name for current listing
     * @return Current listing member name
     */
    public String getQueryMember()
    {
        return queryMember;
    }

    /**
     * Retrieve member DSN for current listing
     * @return Current listing member DSN
     */
    public String getQueryMemberDSN()
    {
        return queryMemberDSN;
    }

    /**
     * Retrieve object/comment for current listing
     * @return Current listing string
     */
    public String getQueryObjComment()
    {
        return queryObjComment;
    }

    /**
     * Retrieve element type for current listing
     * @return Current listing element type
     */
    public String getQueryType()
    {
        return queryType;
    }

    /**
     * Retrieve element location for current listing
     * @return Current listing element location
     */
    public LocationDescriptor getQueryLocation()
    {
        return queryLocation;
    }

    /**
     * Retrieve current processing job
     * @return Current processing job (might be <code>null</code> if no job is currently processing)
     */
    public Job getProcessingJob()
    {
        // Becomes null again when the job's completion consumer runs or when cancelProcessingJob
        // is called.
        return processingJob;
    }

    /**
     * Retrieve project of first element in component list
     * @return Project of first element in component list (might be <code>null</code> if not applicable)
     */
    public Project getProject()
    {
        synchronized (lockListedComponents) {
            // Only the first component is looked at. An empty list or a first component without an
            // Element gives null, even if later components have one.
            if (listedComponents.isEmpty() || listedComponents.get(0).getElement() == null) {
                return null;
            } else {
                return listedComponents.get(0).getElement().getProject();
            }
        }
    }


    /**
     * Reset components list and filters (unless <code>onlyData</code> is specified)
     * @param onlyData <code>true</code> if only components list should be reset, <code>false</code> otherwise
     */
    public void clearComponents(boolean onlyData)
    {
        // With onlyData set, the query filters survive, so the view can keep showing what was
        // asked while only the data is replaced.
        if ( !onlyData )
        {
            // reset filters
            queryElement = queryType = null;
            queryLocation = null;
            queryMember = queryMemberDSN = null;
            queryObjComment = null;
        }

        // clear component lists
        listedComponents = new LinkedList<>();
        // New collections rather than clear(), so the two fields are reassigned outside
        // lockListedComponents.
        expandedComponents = new HashSet<>();

        // reset filter
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run()
            {
                // Sent with syncExec, so the caller blocks until the display thread has delivered
                // "resetfilter" to the listeners. When the caller is already on the display
                // thread, it runs inline.
                pcs.firePropertyChange("resetfilter", null, null);
            }
        });
    }

    /**
     * Add component node to expanded list
     * @param comp Component that should be kept expanded in the ACM View
     */
    public void addExpandedComponent(ACMComponent comp)
    {
        expandedComponents.add(comp);
    }

    /**
     * Remove component node from expanded list
     * @param comp Component that should not be kept expanded in the ACM View, anymore
     */
    public void removeExpandedComponent(ACMComponent comp)
    {
        expandedComponents.remove(comp);
    }

    /**
     * Check if a component node should be kept expanded in the ACM view
     * @param comp Component to check
     * @return <code>true</code> if component should be kept expanded, <code>false</code> otherwise
     */
    public boolean isComponentExpanded(ACMComponent comp)
    {
        return expandedComponents.contains(comp);
    }

    /**
     * Update current list of components with <code>updateList</code>
     * @param updateList New components list to update
     * @param append <code>true</code> if components should be appended to the current list, <code>false</code> otherwise
     * @param jobType Type of list (0 for components, 1 for "elements using")
     */
    public void updateAndRefresh(List<ACMComponent> updateList, boolean append, int jobType)
    {
        // A null list stands for a cancelled job. The list, compType and the view are all left
        // unchanged.
        if ( updateList == null )
        {
            // do nothing if cancelled
            return;
        }
        // compType is recorded before the empty check, so an empty result still switches the
        // listing type.
        int previousType = compType;
        compType = jobType;
        if ( updateList.isEmpty() )
        {
            // An empty result fires a full reset with focus but leaves listedComponents as it was.
            refreshACMView(true, true);
            return;
        }

        // do not append if new connection
        if ( !updateList.get(0).getConnection().isSameEndevorEntity(getConnection()) || jobType != previousType)
        {
            append = false;
        }

        boolean reset;
        // onlyData=true keeps the query filters and resets only the list and the expanded set. It
        // waits for the display thread, so it runs before the lock that the view's getProject takes.
        if ( !append )
        {
            clearComponents(true);
        }
        // Both branches leave listedComponents non-empty, because updateList is non-empty here.
        // That lets the current connection be taken from its first component.
        synchronized ( lockListedComponents )
        {
            // append to existing list, or replace completely
            if ( append )
            {
                listedComponents.addAll(updateList);
            }
            else
            {
                // The reassignment replaces the fresh list with updateList itself.
                listedComponents = updateList;
            }

            // reset to new connection
            setConnection(listedComponents.get(0).getConnection(), false);
            reset = !append;
        }

        // A replacement fires "acmcomponents", which rebuilds the tree. An append fires
        // "acmcompexpand". Both move focus to the view.
        refreshACMView(reset, true);
    }

    /**
     * Refresh all elements in the ACM View
     * @param reset <code>true</code> if a new query is being displayed, <code>false</code> otherwise
     * @param focus <code>true</code> if focus should be set on ACM View
     */
    public void refreshACMView(boolean reset, boolean focus)
    {
        // reset selects the property name the view reacts to. It is a full rebuild for a new query
        // and an expansion refresh otherwise.
        final String propName = ( reset ? "acmcomponents" : "acmcompexpand" );

        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run()
            {
                // Preferences and the workbench are read inside the display-thread runnable, at
                // the time it runs, not at the time of the call.
                IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
                boolean setFocus = store.getBoolean("pref_acm_set_focus");

                IWorkbench workbench = UIPlugin.getDefault().getWorkbench();
                IWorkbenchPage activePage = workbench.getActiveWorkbenchWindow().getActivePage();
                // Focus is forced when the preference asks for it, or when the view is not open in
                // the active page. Without focus nothing is opened and the event is still fired.
                if ( focus && (setFocus || ( activePage != null && activePage.findView(ACM_VIEW_ID) == null )) )
                {
                    // we want to set focus into the ACM View but it is not open just yet
                    if ( activePage != null )
                    {
                        try {
                            activePage.showView(ACM_VIEW_ID);
                        } catch (PartInitException e) {
                            e.printStackTrace();
                            // If the view cannot be opened, the property change is not fired at
                            // all for this refresh.
                            return;
                        }
                    }
                }

                // Old and new values are both null, so listeners must reread the controller's
                // state rather than the event.
                pcs.firePropertyChange(propName, null, null);
            }
        });
    }

    /**
     * Expand component node in the ACM tree
     * @param comp Node to expand
     */
    public void expandComponentInACMView(ACMComponent comp)
    {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run()
            {
                // Unlike the other events, this one carries the component as its new value, so the
                // listener knows which node to expand.
                pcs.firePropertyChange("expand", null, comp);
            }
        });
    }

    /**
     * Focus on a specific member's directory in the ESE View
     * @param member Member whose directory we want to see in ESE View
     */
    public void changeDirectoryInESEView(final ACMComponent member)
    {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run()
            {
                // The Data Sets view is shown (created if need be) first, so it gets the event.
                try {
                    UIPlugin.getActivePage().showView("com.ca.endevor.ESEView"); //$NON-NLS-1$
                } catch (PartInitException e) {
                    UIPlugin.logError(e);
                }
                // Carries the member component so the ESE view listener can locate its directory.
                pcs.firePropertyChange("changeDirectory", null, member);
            }
        });
    }

    /**
     * List components or "elements using" for the current type of listing
     * @param comp ACM component to list elements for
     * @param options Options to use for the action
     * @param callback Callback operation to be called after the job completes
     */
    public void listBasedOnCurrentType(ACMComponent comp, ListACMActionOptions options,
            Consumer<ACMComponent> callback)
    {
        // Reuses the type of the last listing, so expanding a node keeps showing the same kind of
        // data.
        listACMDataForComponent(comp, options, compType, callback);
    }

    /**
     * List components for selected ACM component
     * @param comp ACM component to list elements for
     * @param options Options to use for the action
     * @param callback Callback operation to be called after the job completes
     */
    public void listComponents(ACMComponent comp, ListACMActionOptions options, Consumer<ACMComponent> callback)
    {
        listACMDataForComponent(comp, options, 0, callback);
    }

    /**
     * List elements using selected ACM component
     * @param comp ACM component to list elements for
     * @param options Options to use for the action
     * @param callback Callback operation to be called after the job completes
     */
    public void listElementsUsing(ACMComponent comp, ListACMActionOptions options,
            Consumer<ACMComponent> callback)
    {
        listACMDataForComponent(comp, options, 1, callback);
    }

    /**
     * Compute and display components and/or elements using selected ACM component in ACM View
     * @param comp ACM component to get information for
     * @param options Options to use for the action
     * @param jobType Type of list (0 for components, 1 for "elements using")
     * @param callback Callback operation to be called after the job completes
     */
    private void listACMDataForComponent(ACMComponent comp, ListACMActionOptions options,
            int jobType, final Consumer<ACMComponent> callback)
    {
        Connection conn = comp.getConnection();
        // Nothing is scheduled only when neither the controller nor the component has a
        // connection. If just one is missing, the job still runs.
        if ( getConnection() == null && comp.getConnection() == null )
        {
            return;
        }

        // Checked in this order: Element object, element name, member name, then object/comment
        // text. The first that is present wins, and jobType only affects the two element cases.
        // The Element counts only when it is the component's own: rows of a listing can carry
        // the element that was queried.
        Job listJob = null;

        // decide listing method based on component information
        if ( comp.getElement() != null && comp.getElement().getName().equals(comp.getElmName()) )
        {
            // //CCID/COMMENT selected elements
            listJob = listElementACMData(comp.getElement(), options, jobType);
        }
        else if ( comp.getElmName() != null && !comp.getElmName().isEmpty() )
        {
            // single element
            listJob = listElementACMData(comp.getElmName(), comp.getTypeName(), comp.getLocation(), options, jobType);
        }
        else if ( comp.getMbrName() != null && !comp.getMbrName().isEmpty() )
        {
            // single member
            listJob = listMemberACMData(comp.getMbrName(), comp.getDatasetName(), options);
        }
        else if ( comp.getObjComText() != null && !comp.getObjComText().isEmpty() )
        {
            // single object/comment
            listJob = listObjCommACMData(comp.getObjComText(), comp.getObjComType(), options);
        }
        else
        {
            // A component with none of these identifiers is not listed and the callback is never
            // called.
            return;
        }

        // we are basically "replacing" a node when we expand a node
        processRequest(listJob, conn, new Consumer<Job>() {

            @Override
            public void accept(Job job)
            {
                // The listing for a single node returns its own entry first. Only that entry's
                // children are copied into comp, so the top-level listedComponents is left
                // untouched.
                List<ACMComponent> listedComps = ((GetACMInfoJob) job).getCompList();
                if ( !listedComps.isEmpty() )
                    // all nodes will be reset, just like in a "list components"
                    comp.setComponents(listedComps.get(0).getComponents());

                // reset=false makes this an expansion refresh ("acmcompexpand"), not a rebuild,
                // and it never moves focus.
                refreshACMView(false, false);

                // The callback receives comp even when the result list was empty and its children
                // were left unchanged.
                if ( callback != null ) {
                    callback.accept(comp);
                }
            }
        }, false);
    }

    /**
     * List elements using a given member
     * @param member Member to list
     * @param options Options to use for the action
     * @param append <code>true</code> if components should be appended to the current list, <code>false</code> otherwise
     */
    public void listMember(Member member, ListACMActionOptions options, boolean append)
    {
        // The job is built before the query fields are set. Its connection comes from the
        // controller's current connection, which processRequest then overrides with the member's
        // connection.
        Job listJob = listMemberACMData(member.getMember(), member.getDsn(), options);
        // Only the member fields are set. The element and object/comment filters from an earlier
        // query stay in place.
        queryMember = member.getMember();
        queryMemberDSN = member.getDsn();

        processRequest(listJob, member.getConnection(), new Consumer<Job>() {
            @Override
            public void accept(Job job)
            {
                updateAndRefresh(((GetACMInfoJob) job).getCompList(), append, 1);
            }
        }, false);
    }

    public void listMembers(List<Member> members, ListACMActionOptions options, boolean append)
    {
        // Null or empty input schedules nothing and keeps the current list and filters.
        if ( members == null || members.isEmpty() )
        {
            return;
        }

        // Without append, filters and data are cleared before scheduling, so each job's result is
        // later appended to an empty list.
        if ( !append ) clearComponents(false);

        // One job per member. Each is built with the controller's connection, and the array
        // overload of processRequest does not reassign it, so the first member's is set first.
        setConnection(members.get(0).getConnection(), false);
        Job[] jobArray = members.stream().map(member -> listMemberACMData(member.getMember(), member.getDsn(), options))
                                      .toArray(Job[]::new);

        // The first member's connection becomes the current connection for the whole batch.
        processRequest(jobArray, members.get(0).getConnection(), new Consumer<Job>() {
            @Override
            public void accept(Job job)
            {
                updateAndRefresh(((GetACMInfoJob) job).getCompList(), true, 1);
            }
        }, false);
    }

    /**
     * List components using selected object
     * @param object Object for which to list components
     * @param options Options to use for the action
     * @param append <code>true</code> if components should be appended to the current list, <code>false</code> otherwise
     * @param conn Selected connection
     */
    public void listObject(String object, ListACMActionOptions options, boolean append, Connection conn)
    {
        // "OBJECT" and "COMMENT" are the only textType values passed by this class.
        Job listJob = listObjCommACMData(object, "OBJECT", options);
        // Only the object/comment filter is set. The other query fields keep their earlier values.
        queryObjComment = object;

        processRequest(listJob, conn, new Consumer<Job>() {
            @Override
            public void accept(Job job)
            {
                updateAndRefresh(((GetACMInfoJob) job).getCompList(), append, 1);
            }
        }, false);
    }

    /**
     * List components using selected comment
     * @param comment Comment for which to list components
     * @param options Options to use for the action
     * @param append <code>true</code> if components should be appended to the current list, <code>false</code> otherwise
     * @param conn Selected connection
     */
    public void listComment(String comment, ListACMActionOptions options, boolean append, Connection conn)
    {
        Job listJob = listObjCommACMData(comment, "COMMENT", options);
        queryObjComment = comment;

        processRequest(listJob, conn, new Consumer<Job>() {
            @Override
            public void accept(Job job)
            {
                updateAndRefresh(((GetACMInfoJob) job).getCompList(), append, 1);
            }
        }, false);
    }

    public void listComponents(List<Element> elements, ListACMActionOptions options, boolean append)
    {
        if ( elements == null || elements.isEmpty() )
        {
            return;
        }

        // As in listMembers, a non-append call wipes filters and data first.
        if ( !append ) clearComponents(false);

        // jobType 0 asks each element job for its components. listElementsUsing passes 1 for the
        // reverse listing.
        Job[] jobArray = elements.stream().map(ele -> listElementACMData(ele, options, 0))
                                      .toArray(Job[]::new);

        // All elements are assumed to share the first element's connection.
        processRequest(jobArray, elements.get(0).getConnection(), new Consumer<Job>() {
            @Override
            public void accept(Job job)
            {
                updateAndRefresh(((GetACMInfoJob) job).getCompList(), true, 0);
            }
        }, false);
    }

    public void listElementsUsing(List<Element> elements, ListACMActionOptions options, boolean append)
    {
        if ( elements == null || elements.isEmpty() )
        {
            return;
        }

        if ( !append ) clearComponents(false);

        Job[] jobArray = elements.stream().map(ele -> listElementACMData(ele, options, 1))
                                      .toArray(Job[]::new);

        processRequest(jobArray, elements.get(0).getConnection(), new Consumer<Job>() {
            @Override
            public void accept(Job job)
            {
                updateAndRefresh(((GetACMInfoJob) job).getCompList(), true, 1);
            }
        }, false);
    }

    /**
     * The single-element overloads do not touch the query fields or clear the list. Whether the
     * result replaces or extends the list depends only on append.
     */
    public void listComponents(Element element, ListACMActionOptions options, boolean append)
    {
        Job listJob = listElementACMData(element, options, 0);

        processRequest(listJob, element.getConnection(), new Consumer<Job>() {
            @Override
            public void accept(Job job)
            {
                updateAndRefresh(((GetACMInfoJob) job).getCompList(), append, 0);
            }
        }, false);
    }

    public void listElementsUsing(Element element, ListACMActionOptions options, boolean append)
    {
        Job listJob = listElementACMData(element, options, 1);

        processRequest(listJob, element.getConnection(), new Consumer<Job>() {
            @Override
            public void accept(Job job)
            {
                updateAndRefresh(((GetACMInfoJob) job).getCompList(), append, 1);
            }
        }, false);
    }


    /**
     * List components for a given element
     * @param elementName
     * @param elementType
     * @param location
     * @param options
     * @param conn
     */
    public void listComponents(String elementName, String elementType, LocationDescriptor location,
            ListACMActionOptions options, Connection conn)
    {
        // Filters are recorded right away, before the job has produced any result.
        Job listJob = listElementACMData(elementName, elementType, location, options, 0);
        queryElement = elementName;
        queryType = elementType;
        queryLocation = location;

        processRequest(listJob, conn, new Consumer<Job>() {
            @Override
            public void accept(Job job)
            {
                // This always replaces the list (append=false), so a name-based query never
                // extends an earlier listing.
                updateAndRefresh(((GetACMInfoJob) job).getCompList(), false, 0);
            }
        }, false);
    }

    /**
     * List elements using a given element
     * @param elementName
     * @param elementType
     * @param location
     * @param options
     * @param conn
     */
    public void listElementsUsing(String elementName, String elementType, LocationDescriptor location,
            ListACMActionOptions options, Connection conn)
    {
        Job listJob = listElementACMData(elementName, elementType, location, options, 1);
        queryElement = elementName;
        queryType = elementType;
        queryLocation = location;

        processRequest(listJob, conn, new Consumer<Job>() {
            @Override
            public void accept(Job job)
            {
                synchronized ( lockProcessingJob )
                {
                    processingJob = null;
                }
                updateAndRefresh(((GetACMInfoJob) job).getCompList(), false, 1);
            }
        }, false);
    }

    /**
     * Compute and display components for a given element
     * @param element
     * @param options
     * @param jobType
     */
    private Job listElementACMData(Element element, ListACMActionOptions options,
            int jobType)
    {
        return new GetElementACMInfoJob(element, element.getLocation(), options, jobType, true);
    }

    /**
     * Compute and display components for a given element
     * @param elementName
     * @param elementType
     * @param location
     * @param options
     * @param jobType
     */
    private Job listElementACMData(String elementName, String elementType, LocationDescriptor location,
            ListACMActionOptions options, int jobType)
    {
        // Uses the controller's connection at construction. The single-job processRequest may
        // later replace it with the caller's connection.
        return new GetElementACMInfoJob(getConnection(), elementName, elementType, location, options, jobType, true);
    }

    /**
     * Compute and display elements using a given member
     * @param memberPattern
     * @param dsn
     * @param options
     */
    private Job listMemberACMData(String memberPattern, String dsn, ListACMActionOptions options)
    {
        // No jobType is passed, so member listings are always reported with type 1 by their
        // callers.
        return new GetMemberACMInfoJob(getConnection(), memberPattern, dsn, options, true);
    }

    /**
     * Compute and display components for a given object or comment
     * @param text
     * @param textType
     * @param options
     */
    private Job listObjCommACMData(String text, String textType, ListACMActionOptions options)
    {
        return new GetObjCommACMInfoJob(getConnection(), text, textType, options, true);
    }

    /**
     * Perform impact analysis for a list of elements
     * @param jobsArray Array of jobs to schedule
     * @param conn Selected connection
     * @param callback Callback operation to be called after each job completes
     */
    public Job impactAnalysis(Job[] jobsArray, final Connection conn, final Consumer<Job> callback)
    {
        // clean up component lists - no filtering at all
        clearComponents( false );

        // schedule jobs to retrieve components
        processRequest(jobsArray, conn, job -> {
            // Every job's result is appended (append=true) onto the list emptied above. Together
            // they build one combined "elements using" listing.
            updateAndRefresh(((GetACMInfoJob) job).getCompList(), true, 1);
            if ( callback != null )
            {
                callback.accept(job);
            }
        }, true);

        // This is the job stored by processRequest, or null if its completion consumer has already
        // reset the field.
        return processingJob;
    }


    /**
     * Process ACM request
     * @param jobToProcess ACM job to schedule
     * @param conn Current connection
     * @param callback Callback operation to be called after the job completes
     * @param synchronous <code>true</code> if this is a single synchronous job, <code>false</code> otherwise
     */
    private void processRequest(Job jobToProcess, Connection conn, final Consumer<Job> callback,
            boolean synchronous)
    {
        // A non-null conn becomes the current connection and is pushed into the job. A null conn
        // leaves both as they were.
        if (conn != null) {
            setConnection(conn, false);
            if (jobToProcess instanceof GetACMInfoJob) {
                ((GetACMInfoJob) jobToProcess).setConnection(conn);
            }
        }

        // schedule ACM job
        final boolean[] finished = { false };
        Job scheduled = EndevorPluginJobManager.getInstance()
                        .scheduleAndThen(jobToProcess, new Consumer<Job>() {

                    // This runs after the job finishes. processingJob is cleared before the
                    // caller's callback, so the callback sees no job in progress.
                    @Override
                    public void accept(Job job)
                    {
                        // manually reset processing job
                        synchronized ( lockProcessingJob )
                        {
                            finished[0] = true;
                            processingJob = null;
                        }

                        if ( callback != null )
                        {
                            callback.accept(job);
                        }
                    }
                });
        synchronized ( lockProcessingJob )
        {
            if ( !finished[0] )
            {
                processingJob = scheduled;
            }
        }

        // "processing" tells the view that a job has started, so it can show its in-progress
        // state.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run()
            {
                pcs.firePropertyChange("processing", null, null);
            }
        });
    }

    /**
     * Process ACM requests
     * @param jobsToProcess ACM jobs to schedule
     * @param conn Current connection
     * @param callback Callback operation to be called after the jobs complete
     * @param synchronous <code>true</code> if this is a single synchronous job, <code>false</code> otherwise
     */
    private void processRequest(Job[] jobsToProcess, Connection conn, final Consumer<Job> callback,
            boolean synchronous)
    {
        // Unlike the single-job overload, the jobs in the array keep the connection they were
        // built with.
        if (conn != null) {
            setConnection(conn, false);
        }

        processingJob = EndevorPluginJobManager.getInstance()
                .scheduleAndThen(jobsToProcess, synchronous, null, true, new Consumer<Job>() {

            // Forwards each finished job to the caller's callback.
            @Override
            public void accept(Job job)
            {
                if ( callback != null )
                {
                    callback.accept(job);
                }
            }
        }, new Consumer<Job>() {

            // The second consumer only clears processingJob. It does not call the caller's
            // callback.
            @Override
            public void accept(Job job)
            {
                // manually reset processing job
                synchronized ( lockProcessingJob )
                {
                    processingJob = null;
                }
            }
        });

        // Fired right after scheduling, whatever the synchronous flag is.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run()
            {
                pcs.firePropertyChange("processing", null, null);
            }
        });
    }

    /**
     * Cancel current processing job
     */
    public void cancelProcessingJob()
    {
        synchronized ( lockProcessingJob )
        {
            // With nothing running, there is no cancel and no "processing" event.
            if ( processingJob == null )
            {
                return;
            }

            // Cancelling and clearing happen under the same lock as the completion reset, so the
            // two cannot interleave.
            processingJob.cancel();
            processingJob = null;
        }

        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run()
            {
                pcs.firePropertyChange("processing", null, null);
            }
        });
    }

    /**
     * Listeners receive events from this controller on the display thread, except "resetfilter",
     * which comes through syncExec from the calling thread.
     */
    public void addPropertyChangeListener(PropertyChangeListener provider)
    {
        pcs.addPropertyChangeListener(provider);
    }

    public void removePropertyChangeListener(PropertyChangeListener provider)
    {
        pcs.removePropertyChangeListener(provider);
    }
}
