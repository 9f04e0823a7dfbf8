/*
 * Gives the repository tree its icons, text and tooltips according to the node's type. Only stage
 * nodes have tooltips, and text is the node name for any IEndevorTreeNode. getImage tests node
 * types in a fixed order and throws for a type it does not know, while getText falls back to
 * "unknown".
 */
package com.ca.endevor.ui.views.providers;

import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.ui.EnvironmentTreeNode;
import com.ca.endevor.model.ui.IElementTreeNode;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.RepositoryTreeNode;
import com.ca.endevor.model.ui.StageTreeNode;
import com.ca.endevor.model.ui.SubSystemTreeNode;
import com.ca.endevor.model.ui.SystemTreeNode;
import com.ca.endevor.ui.UIPlugin;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;

@SuppressWarnings("restriction")
public class RepositoryViewLabelProvider  extends ColumnLabelProvider {
	
	@Override	
	public String getToolTipText(Object element){
		String result = null;
		// Every other element type gets a null tooltip.
		if (element instanceof StageTreeNode) {
			StageTreeNode stageNode = (StageTreeNode)element;
			result = stageNode.getToolTip();
		}
		return result;
	}
	
	@Override
	public Image getImage(Object element) {
		if(element instanceof RepositoryTreeNode) {
			RepositoryTreeNode repositoryNode = (RepositoryTreeNode)element;
			// While the repository is processing, the controller's current resource is shown when
			// it is an Image; otherwise the static repository icon is used.
			if(RepositoryController.getInstance().isElementProcessing(repositoryNode.getRepo())) {
				Resource resource = RepositoryController.getInstance().getCurrentResource();
				if (resource instanceof Image) {
					return (Image)resource;
				}
			}
			return UIPlugin.getDefault().getImage("small/repository.png");
		}else if (element instanceof EnvironmentTreeNode){
			return UIPlugin.getDefault().getImage("small/environment.png");
		}else if (element instanceof SystemTreeNode){
			return UIPlugin.getDefault().getImage("small/system.png");
		}else if (element instanceof SubSystemTreeNode) {
			return UIPlugin.getDefault().getImage("small/subsystem.png");
		}else if (element instanceof IElementTreeNode) {
			return UIPlugin.getDefault().getImage("small/element.png");
		}else if (element instanceof StageTreeNode) {
			StageTreeNode stg = (StageTreeNode)element;
			// Entry stages use the stage_a icon and all other stages use stage_b.
			if (stg.isEntry()) {
				return UIPlugin.getDefault().getImage("small/stage_a.png");
			} else {
				return UIPlugin.getDefault().getImage("small/stage_b.png");
			}
		}
		// getImage never returns null; an unrecognized node type throws instead.
		throw unknownElement(element);
	}
	
	@Override
	public String getText(Object element) {
		if (element instanceof IEndevorTreeNode) {
			return ((IEndevorTreeNode)element).getNodeName();
		}
		// Unlike getImage, text for an unrecognized element falls back to a fixed string instead
		// of throwing.
		return "unknown";	
	}
	
	/**
	 * Returns the exception rather than throwing it, so callers write throw and the compiler sees
	 * that the method ends there.
	 */
	protected final RuntimeException unknownElement(Object element) {
		return new RuntimeException(
				"Unknown type of element in tree of type "
						+ element.getClass().getName());
	}
}
