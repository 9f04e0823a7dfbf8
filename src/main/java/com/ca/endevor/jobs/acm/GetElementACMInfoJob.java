/*
 * Lists ACM information for one element for the Endevor REST plugin. The base run() calls
 * submitAndProcessElementsUsing() when jobType is 1. That method submits LIST ELEMENTS USING SCL
 * and turns the CSV rows of the reply into a tree of ACMComponent objects. When jobType is 0,
 * run() calls submitAndProcessComponents(), which runs a ListACMJob and builds a two-level tree
 * from its JSON beans. Both paths link each component to the matching element in the project map,
 * and put the roots in compList. belongsTo() and isSameJob() add project and element checks to the
 * base job matching.
 */
package com.ca.endevor.jobs.acm;

import com.ca.endevor.element.actionopts.ListACMActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.IElementJob;
import com.ca.endevor.jobs.Messages;
import com.ca.endevor.jobs.SubmitSCLJob;
import com.ca.endevor.model.ACMComponent;
import com.ca.endevor.model.ACMViewController;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.beans.ACMJsonBean;
import com.ca.endevor.ui.UIPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job for submitting SCL request through the Plugin for Endevor REST.
 * 
 */
public class GetElementACMInfoJob extends GetACMInfoJob implements IElementJob {

    /**
     * Element being checked
     */
    private Element element;
    
    /**
     * Project
     */
    private Project project = null;

    /**
     * Element location
     */
    private LocationDescriptor location;


    /**
     * Constructor
     * 
     * @param ele
     *            element
     * @param options
     *            element options
     * @param type
     *            if list Elements used or Elements using
     * @param quiet
     *            if job should be silent
     */
    public GetElementACMInfoJob(Element ele, ListACMActionOptions options, int type, boolean quiet) {
        // The base constructor stores the options and type, creates an empty compList, and sets
        // status to 1 when quiet and 4 otherwise. ele must not be null, because its project,
        // location and connection are read next.
        super(options, type, quiet);
        
        this.element = ele;
        this.project = ele.getProject();   
        this.location = ele.getLocation();
        
        // The options-only base constructor does not set connection, so it is taken from the
        // element.
        this.connection = ele.getConnection();
    }

    /**
     * Constructor to pass Element
     * @param ele
     * @param location
     * @param options
     * @param type
     * @param quiet
     */
    public GetElementACMInfoJob(Element ele, LocationDescriptor location,
            ListACMActionOptions options, int type, boolean quiet) {
        this(ele, options, type, quiet);
        // This location replaces the element's own location. It then feeds both the FROM clause of
        // the SCL and the project map lookups.
        this.location = location;
    }

    /**
     * Constructor where element data is passed as parsed strings
     * @param repository
     * @param elementName
     * @param elementType
     * @param location
     * @param options
     * @param type
     * @param quiet
     */
    public GetElementACMInfoJob(Connection repository, String elementName, 
            String elementType, LocationDescriptor location, 
            ListACMActionOptions options, int type, boolean quiet) {
        this(new Element(elementName, elementType, location, repository),
                location, options, type, quiet);
        // Set again to repository, after the chained constructor took it from the newly built
        // element.
        this.connection = repository;
    }
    
    /**
     * @see com.ca.endevor.jobs.acm.GetACMInfoJob#submitAndProcessElementsUsing()
     */
    @Override
    protected void submitAndProcessElementsUsing() {
        
        // The project's element and type are used if there is a project, otherwise the "*"
        // wildcard; a non-null element overrides both.
        String eleName = project != null ? project.getElement() : "*"; //$NON-NLS-1$
        String typeName = project != null ? project.getType() : "*"; //$NON-NLS-1$
 
        String locationSCL = location.generateSCLStatement();
        
        if (element != null) {
            eleName = element.getName();
            typeName = element.getTypeName();
        }

        // The options text is appended straight after " OPTIONS", so it must carry its own leading
        // separator. With name PGM1, type COBOL and empty options, the request ends "TYPE
        // 'COBOL'." with no OPTIONS clause.
        String optionsSCL = options.generateSCLStatement();
        
        // Elements Using SCL
        String requestSCL = "LIST ELEMENTS USING COMPONENT ELEMENT '" + eleName //$NON-NLS-1$
                + "' FROM " + locationSCL + " TYPE '" + typeName + "'" //$NON-NLS-1$ //$NON-NLS-2$
                + (!optionsSCL.isEmpty() ? " OPTIONS" + optionsSCL : "") + "."; //$NON-NLS-1$ //$NON-NLS-2$

        SubmitSCLJob<InputStream> submitJob = new SubmitSCLJob<InputStream>(connection,
                requestSCL, "list", null, InputStream.class, //$NON-NLS-1$
                Messages.bind(Messages.GetACMInfoJob_SubmitJobName, eleName));
        // getOutput() and getResult() are read right after this call, so the code relies on the
        // submit job having finished when it returns.
        EndevorPluginJobManager.getInstance().scheduleRESTBlocking(submitJob);

        InputStream inputStream = submitJob.getOutput();
        // On a missing stream or an error result, compList stays empty and the element's
        // elements-using link is left unchanged.
        if (inputStream == null || submitJob.getResult().getSeverity() == IStatus.ERROR) {
            return;
        }
        
        boolean isFirstLine = true;
        ACMComponent rootComp = null;
        
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

            // ready() is false while the response is still on its way, so the lines are read to
            // the end of the stream
            String line;
            while ((line = reader.readLine()) != null) {
                
                // The first line of the CSV reply is a header row, so it is skipped.
                if (isFirstLine) {
                    isFirstLine = false;
                    continue;
                }
                
                ACMComponent newComp = new ACMComponent(line, element, connection, jobType);
                
                // If the job has no project, the project currently held by ACMViewController is
                // searched instead.
                Project projectToSearch = (this.project != null) ? 
                        this.project
                      : ACMViewController.getInstance().getProject();
                      
                Element tempEle = (projectToSearch != null)?
                          projectToSearch.findElementInMap(newComp.getElmName(), 
                                                            newComp.getTypeName(), 
                                                            location)
                        : null;
                // A matched element and its component are linked in both directions.
                if (tempEle != null) {
                    newComp.setElement(tempEle);
                    tempEle.setElementsUsing(newComp);
                }
                
                // Level-1 rows start a new root, and any deeper row is attached to the latest
                // root. For levels 1,2,2,1,2 this gives two roots with two and one children.
                // Deeper rows that come before any root are logged and dropped.
                if (newComp.getCmpntLL() == 1) {
                    compList.add(newComp);
                    rootComp = newComp;
                } else if (rootComp != null) {
                    rootComp.getComponents().add(newComp);
                } else {
                    UIPlugin.logWarning("["+ connection +"] - "+ Messages.GetACMInfoJob_CSVReportWarning); //$NON-NLS-1$ //$NON-NLS-2$
                }
                
            }
            
            // rootComp holds the last level-1 row read, or null if none was read.
            if (element != null) {
                element.setElementsUsing(rootComp);
            }
        } catch (IOException e) {
            // Components parsed before the read failure stay in compList.
            UIPlugin
                    .logError("["+ connection +"] - "+ Messages.GetACMInfoJob_CSVReportProcessingError, e); //$NON-NLS-1$ //$NON-NLS-2$
            e.printStackTrace();
        }
        
    }
    
    /**
     * @see com.ca.endevor.jobs.acm.GetACMInfoJob#submitAndProcessComponents()
     */
    @Override
    protected void submitAndProcessComponents() {

        ListACMJob listJob;
        
        if (element != null) {
            // status == 1 turns back into the quiet flag passed to the constructor.
            listJob = new ListACMJob(connection, element, options, status == 1);
        } else {
            // This branch reads the element name and type from project, so project must not be
            // null here.
            listJob = new ListACMJob(connection, location, project.getType(), project.getElement(),
                    options, status == 1);
        }
        EndevorPluginJobManager.getInstance().scheduleRESTBlocking(listJob);

        // Load JSON Root Level Components
        List<ACMJsonBean> beanList = listJob.getACMComponentsList();

        // Each top-level bean becomes a root component, and the beans inside it become its
        // children.
        beanList.forEach((bean) -> {
            ACMComponent newComp = new ACMComponent(bean, element, connection, jobType);

            // Process Leaf Level Components which are on 2nd level of JSON data
            List<ACMJsonBean> subBeanList = Arrays.asList(bean.getComponents());
            subBeanList.forEach((subBean) -> {
                
                Project projectToSearch = (project != null) ? 
                        project
                      : ACMViewController.getInstance().getProject();
                            
                Element tempEle = (projectToSearch != null) ?
                        projectToSearch.findElementInMap(
                                                        subBean.getElmName(),
                                                        subBean.getTypeName(),
                                                        location)
                          : null;
                      
                // The child is built with the element found in the map (tempEle), while the root
                // is built with this job's element.
                ACMComponent subNewComp = new ACMComponent(subBean, tempEle, connection, jobType);
                if (tempEle != null) {
                    subNewComp.setElement(tempEle);
                    tempEle.setElementsUsing(subNewComp);
                }
                
                // The element's elements-using link is overwritten for every child, so it ends up
                // holding the last child processed.
                if (element != null) {
                    element.setElementsUsing(subNewComp);
                }
                
                newComp.getComponents().add(subNewComp);
            });

            compList.add(newComp);
        });

    }

    /**
     * 
     * @see com.ca.endevor.jobs.RESTServiceJob#belongsTo(java.lang.Object)
     */
    @Override
    public final boolean belongsTo(Object family) {
        if (family.equals(JOB_FAMILY)) {
            return true;
        }
        // A family made of JOB_FAMILY plus the project name lets callers pick out one project's
        // jobs. For a project named P1, this is "ACMInfoJobP1".
        if (project != null && family.equals(JOB_FAMILY + project.getName())) {
            return true;
        }
        return super.belongsTo(family);
    }

    /**
     * @see com.ca.endevor.jobs.acm.GetACMInfoJob#isSameJob(org.eclipse.core.runtime.jobs.Job)
     */
    @Override
    public final boolean isSameJob(Job job) {
        // The type check comes before super.isSameJob(), which checks connection and jobType, and
        // before the cast below.
        if (!(job instanceof GetElementACMInfoJob)) {
            return false;
        }
        
        if (!super.isSameJob(job)) {
            return false;
        }
        
        GetElementACMInfoJob listJob = (GetElementACMInfoJob) job;

        // Two jobs match only if both have no project, or if their projects are the same project.
        if ((project == null && listJob.getProject() != null)
                || (project != null && !project.isSameProject(listJob.getProject()))) {
            return false;
        }

        // Both jobs must also point to the same Endevor element.
        if (!element.isSameEndevorEntity(listJob.getElement())) {
            return false;
        }

        return true;
    }

    /**
     * @return the project
     */
    public Project getProject() {
        return project;
    }

    @Override
    public Element getElement() {
        return element;
    }
}
