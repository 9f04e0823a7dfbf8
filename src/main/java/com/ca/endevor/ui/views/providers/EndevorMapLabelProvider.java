/*
 * Chooses the icon and text for each node kind in the Endevor map trees. getImage tests node
 * classes in a fixed order, and any class it does not match ends in a RuntimeException. While a
 * project or element is processing, a current resource that is an Image replaces the normal icon.
 * getText returns the node name, or "unknown" for objects that are not tree nodes.
 */
package com.ca.endevor.ui.views.providers;

import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.ui.ElementTreeNode;
import com.ca.endevor.model.ui.EnvironmentTreeNode;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.LocalElementTreeNode;
import com.ca.endevor.model.ui.LocalProjectTreeNode;
import com.ca.endevor.model.ui.ProjectTreeNode;
import com.ca.endevor.model.ui.RemoteFileTreeNode;
import com.ca.endevor.model.ui.RemoteProjectDsnTreeNode;
import com.ca.endevor.model.ui.RemoteProjectTreeNode;
import com.ca.endevor.model.ui.RemoteProjectUssTreeNode;
import com.ca.endevor.model.ui.StageTreeNode;
import com.ca.endevor.model.ui.SubSystemTreeNode;
import com.ca.endevor.model.ui.SystemTreeNode;
import com.ca.endevor.ui.UIPlugin;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;

public class EndevorMapLabelProvider extends LabelProvider {

	@Override
	public Image getImage(Object element) {

		if (element instanceof EnvironmentTreeNode) {
			return UIPlugin.getDefault().getImage("small/environment.png");
		}
		if (element instanceof ProjectTreeNode) {

			if (element != null) {
				ProjectTreeNode projectNode = (ProjectTreeNode) element;
				// ProjectController holds the processing state and resource for projects. If its
				// resource is not an Image, the normal project icon below is used.
				if (ProjectController.getInstance().isElementProcessing(projectNode.getProject())) {
					Resource resource = ProjectController.getInstance().getCurrentResource();

					if (resource instanceof Image) {
						return (Image) resource;
					}
				}
			}

			IEndevorTreeNode node = (IEndevorTreeNode) element;

			// A node with children shows the full icon. Without children, the project is looked up
			// by node name. It shows projectEntryStgEmpty if that project has mapped elements, and
			// projectEmpty if it has none or no project has that name.
			if (node.hasChildren()) {
				return UIPlugin.getDefault().getImage("small/projectFull.png");
			} else {
				Project prj = (Project) ProjectController.getInstance().getProject(node.getNodeName());

				if (prj != null && prj.fetchMapElementsList().size() > 0) {
					return UIPlugin.getDefault().getImage("small/projectEntryStgEmpty.png");
				}
				return UIPlugin.getDefault().getImage("small/projectEmpty.png");
			}
		}
		if (element instanceof LocalProjectTreeNode) {

			IEndevorTreeNode node = (IEndevorTreeNode) element;

			if (node.hasChildren()) {
				return UIPlugin.getDefault().getImage("small/project_loc_file.png");
			} else {
				return UIPlugin.getDefault().getImage("small/project_loc.png");
			}
		}
		if (element instanceof RemoteProjectTreeNode) {
			return UIPlugin.getDefault().getImage("small/BrokerGroup_sml.GIF");
		}
		if (element instanceof RemoteProjectUssTreeNode || element instanceof RemoteProjectDsnTreeNode) {
			return UIPlugin.getDefault().getImage("small/Promote_sml.GIF");
		}
		if (element instanceof SystemTreeNode) {
			return UIPlugin.getDefault().getImage("small/system.png");
		}
		if (element instanceof SubSystemTreeNode) {
			return UIPlugin.getDefault().getImage("small/subsystem.png");
		}
		if (element instanceof ElementTreeNode) {
			ElementTreeNode en = (ElementTreeNode) element;
			Element ele = en.getElement();
			// For elements, the processing state and resource come from the element's own project,
			// not from ProjectController.
			if (ele.getProject().isElementProcessing(ele)) {
				Resource resource = ele.getProject().getCurrentResource();

				if (resource instanceof Image) {
					return (Image) resource;
				}
			}
			return ele.getElementNameDecorImage();
		}
		if (element instanceof LocalElementTreeNode || element instanceof RemoteFileTreeNode) {
			return UIPlugin.getDefault().getImage("small/element.png");
		}
		if (element instanceof StageTreeNode) {
			StageTreeNode stg = (StageTreeNode) element;
			// Entry stages get icon a and all other stages icon b. This is the last test, so any
			// unmatched class reaches the exception.
			if (stg.isEntry())
				return UIPlugin.getDefault().getImage("small/stage_a.png");
			else {
				return UIPlugin.getDefault().getImage("small/stage_b.png");
			}
		} else {
			throw unknownElement(element);
		}
	}

	@Override
	public String getText(Object element) {

		// instanceof is false for null, so a null element gets "unknown".
		if (!(element instanceof ProjectTreeNode) && !(element instanceof IEndevorTreeNode))
			return "unknown";
		return ((IEndevorTreeNode) element).getNodeName();
	}

	/**
	 * Returned rather than thrown, so callers write throw unknownElement(...). It calls getClass,
	 * so a null element that reaches it raises a NullPointerException instead of this message.
	 */
	protected final RuntimeException unknownElement(Object element) {
		return new RuntimeException("Unknown type of element in tree of type " + element.getClass().getName());
	}

}
