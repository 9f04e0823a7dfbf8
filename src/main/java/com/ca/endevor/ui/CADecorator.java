package com.ca.endevor.ui;

import com.ca.endevor.element.ListingMapperEntry;
import com.ca.endevor.element.StatusFlag;
import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.ui.ElementTreeNode;
import com.ca.endevor.model.ui.IElementTreeNode;
import com.ca.endevor.model.ui.LocalElementTreeNode;
import com.ca.endevor.model.ui.ProjectTreeNode;
import com.ca.endevor.model.ui.StageTreeNode;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationContext;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;

/**
 * Provides Decorations to Element Nodes
 */
public class CADecorator extends LabelProvider implements
		ILightweightLabelDecorator {

	private static final ImageDescriptor S_ENTRY =
							UIPlugin.getDefault().getImageDescriptor("decorators/project.gif");
	private static final ImageDescriptor S_CHECKED_OUT =
			UIPlugin.getDefault().getImageDescriptor("decorators/signout_other.png");
	private static final ImageDescriptor S_CHECKED_OUT_SELF =
			UIPlugin.getDefault().getImageDescriptor("decorators/signout_self.png");
	private static final ImageDescriptor S_SOURCED =
			UIPlugin.getDefault().getImageDescriptor("decorators/version_controlled.png");
	private static final ImageDescriptor S_NOT_SYNC =
			UIPlugin.getDefault().getImageDescriptor("decorators/conflict.png");
	private static final ImageDescriptor S_UNKNOWN =
			UIPlugin.getDefault().getImageDescriptor("decorators/unknown.png");
	private static final ImageDescriptor S_WARNING =
			UIPlugin.getDefault().getImageDescriptor("decorators/warning.svg");
	private static final ImageDescriptor S_ERROR =
			UIPlugin.getDefault().getImageDescriptor("decorators/error.svg");
	private static final String FILE_STATUS = "FILE_STATUS";

	public void decorate(Object o, IDecoration dec) {


		// The first matching instanceof wins, so this order decides the handler for an object
		// matching several types. Objects of any other type are left undecorated.
		if (o instanceof ElementTreeNode) {
			decorateElementNode(o, dec);
		}
		else if (o instanceof LocalElementTreeNode) {
			decorateLocalElementNode(o, dec);
		}
		else if (o instanceof Element) {
			decorateElement(o, dec);
		}
		else if (o instanceof ProjectTreeNode) {
			decorateProjectNode(o, dec);
		}
		else if (o instanceof StageTreeNode) {
			decorateStageNode(o, dec);
		}
	}

	/**
	 * decorate the entity.
	 * @param o The object to be decorated.
	 * @param dec The decoration object.
	 */
	private void decorateProjectNode(Object o, IDecoration dec) {
		ProjectTreeNode projectNode = (ProjectTreeNode)o;
		if (projectNode == null)
		{
			return;
		}

		IProject project = ProjectController.getInstance().getProject(projectNode.getNodeName());
		// A node still shown for a project just deleted has none: the workbench would disable the
		// decorator on the exception.
		if (project == null) {
			return;
		}
		String connName;
		connName = project.getConnection();

		// Shows the connection name in brackets, for example "PROJ1 (CONN1)".
		dec.addSuffix(" (" + connName + ")");
	}

	private void decorateElement(Object o, IDecoration dec) {
		Element element = (Element)o;
		if (element == null)
		{
			return;
		}

		// Only an exact "Y" matches, so "y" or null adds no overlay; the literal-first equals
		// avoids a null dereference.
		if ("Y".equals(element.getBean().getNosource()))
		{
			dec.addOverlay(S_ENTRY, IDecoration.BOTTOM_LEFT);
		}
	}

	private void decorateStageNode(java.lang.Object o, IDecoration dec) {
		StageTreeNode resource = (StageTreeNode)o;
		if (resource == null)
		{
			return;
		}

		if(resource.isEntry()) {
			dec.addOverlay(S_ENTRY, IDecoration.BOTTOM_RIGHT);
		}
		return;
	}

	/**
	 * decorate the entity.
	 * @param o The object to be decorated.
	 * @param dec The decoration object.
	 */
	private void decorateLocalElementNode(java.lang.Object o, IDecoration dec) {
		if (o == null) {
			return;
		}
		LocalElementTreeNode resource = (LocalElementTreeNode)o;
		String prefix = "";

		// get the decoration for the current resource
		CADecoration decoration = computeTextLabelFor(resource);
		// add the overlay images to the decoration
		computeLabelOverlaysFor(resource, decoration);
		// add text label decorations to the current resource
		if(decoration != null)
		{
		   List<DecorationContext> overlays = decoration.getOverlays();
		   Map<String,String> bindings = decoration.getBindings();
		   // The map can lack FILE_STATUS, so prefix may become null here, which the later null
		   // check guards.
		   prefix = bindings.get(FILE_STATUS);

			if (overlays != null) {
				for (DecorationContext overlay : overlays) {
		        // Each overlay context is read for "descriptor" and "location"; location is
		        // unboxed and must be an Integer.
		        ImageDescriptor desc = (ImageDescriptor)overlay.getProperty("descriptor");
		        int location = ((Integer)overlay.getProperty("location")).intValue();
				dec.addOverlay(desc, location);
				}
			}
			if( prefix != null ){
				dec.addPrefix(prefix);
			}
  		}
	}

	/**
	 * decorate the entity.
	 * @param o The object to be decorated.
	 * @param dec The decoration object.
	 */
	private void decorateElementNode(Object o, IDecoration dec) {
		if (o == null) {
			return;
		}

		ElementTreeNode resource = (ElementTreeNode)o;
	    // For example, version level 5 with 2 using elements gives " : [5] (2)". The suffix is
	    // added even when there are no overlays.
	    String suffix = " : ["+resource.getVerlevel()+"]";

		if(resource.hasElementsUsingInProject())
		{
			suffix += " (" + resource.numberOfElementsUsingInProject() + ")";
		}


		// get the decoration for the current element
		CADecoration decoration = computeTextLabelFor(resource);
		
		// add the overlay images to the decoration
		computeLabelOverlaysFor(resource, decoration);

		// add text label decorations to the current resource
		if(decoration != null)
		{
			List<DecorationContext> overlays = decoration.getOverlays();
			if( overlays != null ) {
				for (DecorationContext overlay : overlays) {
				ImageDescriptor desc = (ImageDescriptor)overlay.getProperty("descriptor");
				int location = ((Integer)overlay.getProperty("location")).intValue();
				dec.addOverlay(desc, location);
				}
			}
		}

		dec.addSuffix(suffix);
	}
	/**
	 * Computes the overlay images for the current resource.
	 *
	 * @param resource The resource currently being processed
	 * @param decoration The decoration already evaluated
	 */
	public static void computeLabelOverlaysFor(ElementTreeNode resource, CADecoration decoration) {
		// Assumes the node has an element, a project, a connection for that project and a non-null
		// signout; any null in this chain throws.
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		boolean bShowCO = store.getBoolean("pref_co_image_label");
		boolean bShowCOS = store.getBoolean("pref_cos_image_label");
		ListingMapperEntry entry = TempFileManager.getInstance().getListingMapperEntry(resource.getLocalFile());
		String owner = resource.getSignout();
		Element element = resource.getElement();
		Project project = element.getProject();
		Connection connection = RepositoryController.getInstance().getConnection(project.getConnection());
		String self = connection.getUserName();


		// Owner and connection user are compared ignoring case. An empty owner means no signout,
		// and each overlay is gated by its own preference.
		if (bShowCO && owner.length() > 0 && !owner.equalsIgnoreCase(self)) {
			decoration.addOverlay(S_CHECKED_OUT, IDecoration.TOP_LEFT);
		}
		if (bShowCOS && owner.length() > 0 && owner.equalsIgnoreCase(self)) {
			decoration.addOverlay(S_CHECKED_OUT_SELF, IDecoration.TOP_LEFT);
		}

		// Unlike the local-node variant, any mapping entry shows the sourced overlay whatever its
		// status flags.
		if( entry != null ) {
			//add sourced overlaid
			decoration.addOverlay(S_SOURCED, IDecoration.BOTTOM_RIGHT);
		}
		if (element.getOutOfSyncElement() != null) {
			//Yes, element is out of synch
			decoration.addOverlay(S_NOT_SYNC, IDecoration.TOP_RIGHT);
		}
	}


	/**
	 * Computes the overlay images for the current resource.
	 *
	 * @param resource The resource currently being processed
	 * @param decoration The decoration already evaluated
	 */
	public static void computeLabelOverlaysFor(LocalElementTreeNode resource, CADecoration decoration) {

		IFile localFile = resource.getLocalFile();
		ListingMapperEntry entry = TempFileManager.getInstance().getListingMapperEntry( localFile );

		if( entry != null ) {
			// Only one BOTTOM_RIGHT overlay is added, by priority: UNKNOWN, then NOT_SYNCHRONIZED,
			// then sourced.
			if ( entry.getFileStatus().contains(StatusFlag.UNKNOWN)) {
				decoration.addOverlay(S_UNKNOWN, IDecoration.BOTTOM_RIGHT);
			}
			else if ( entry.getFileStatus().contains(StatusFlag.NOT_SYNCHRONIZED)) {
				decoration.addOverlay(S_NOT_SYNC, IDecoration.BOTTOM_RIGHT);
			}
			// test for sourced last since sourced must have/or empty statuses
			else if (!entry.isUnsourced() && (entry.getFileStatus().isEmpty() || entry.getFileStatus().contains(StatusFlag.FILE_CHANGED))){
				//add sourced overlaid if no other errors present
				decoration.addOverlay(S_SOURCED, IDecoration.BOTTOM_RIGHT);
			}
		}
		// check if there is a problemmarker on the resource
		try {
		// Markers are only read for an existing file. DEPTH_ZERO limits the search to this file,
		// and false excludes marker subtypes of PROBLEM.
		if( localFile!= null && localFile.exists()) {
			int maxSeverity = localFile.findMaxProblemSeverity(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);

			// findMaxProblemSeverity gives -1 when there are no markers, so no markers or
			// info-only markers add no problem overlay. Error and warning both use BOTTOM_LEFT and
			// cannot both match.
			if (maxSeverity == IMarker.SEVERITY_ERROR) {

				ImageDescriptor error = S_ERROR;
				// If the plugin image failed to load, falls back to the workbench's shared error
				// decoration.
				if( error == null ) {
					IWorkbench workbench = UIPlugin.getDefault().getWorkbench();
					error = workbench.getSharedImages().getImageDescriptor( ISharedImages.IMG_DEC_FIELD_ERROR);
				}
				decoration.addOverlay(error, IDecoration.BOTTOM_LEFT);
			}
			if (maxSeverity == IMarker.SEVERITY_WARNING) {
				ImageDescriptor warning = S_WARNING;
				if( warning == null ) {
					IWorkbench workbench = UIPlugin.getDefault().getWorkbench();
					warning = workbench.getSharedImages().getImageDescriptor( ISharedImages.IMG_DEC_FIELD_WARNING);
				}
				decoration.addOverlay(warning, IDecoration.BOTTOM_LEFT);
			}
	  }
	  } catch (CoreException e) {
		// A CoreException skips the marker overlays only; overlays already added above are kept.
		e.printStackTrace();
	 }
	}

	/**
	 * Computes the text label decoration for the current resource.
	 *
	 * @param resource The resource currently being processed
	 */
	public static CADecoration computeTextLabelFor(IElementTreeNode resource) {
		String sFormat = "";
		Map<String,String> bindings = new HashMap<String, String>(3);
		IFile localFile = resource.getLocalFile();

		// With no local file, returns an empty binding map, so no prefix is shown.
		if( localFile == null ) {
			return new CADecoration(sFormat, bindings);
		}else{
			ListingMapperEntry entry = TempFileManager.getInstance().getListingMapperEntry( localFile );
			if( entry != null ) {
				EnumSet<StatusFlag> fileStatus = entry.getFileStatus();
				// Only FILE_CHANGED becomes the "+" text prefix; other flags appear as overlays
				// instead.
				if( fileStatus.contains( StatusFlag.FILE_CHANGED )) {
					String sFlag = "+";
					bindings.put(FILE_STATUS, sFlag);
				}
			}
		}
		return new CADecoration(sFormat, bindings);
	}
}
