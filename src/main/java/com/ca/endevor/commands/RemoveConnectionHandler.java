package com.ca.endevor.commands;

import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.RepositoryTreeNode;
import com.ca.endevor.ui.UIPlugin;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler of the Remove Connection command. It removes the connections of the selected nodes of
 * the repository view after the user confirms.
 */
public class RemoveConnectionHandler extends AbstractHandler {

	/**
	 * Enables or disables the handler.
	 */
	public void setEnableState(boolean enabled) {
		setBaseEnabled(enabled);
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Any node of a connection's tree stands for that connection.
		Set<String> names = new LinkedHashSet<>();
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		if (selection instanceof IStructuredSelection) {
			for (Object item : ((IStructuredSelection) selection).toList()) {
				IEndevorTreeNode node = item instanceof IEndevorTreeNode ? (IEndevorTreeNode) item : null;
				while (node != null && !(node instanceof RepositoryTreeNode)) {
					node = node.getParent();
				}
				if (node != null) {
					names.add(((RepositoryTreeNode) node).getRepo().getConnectionName());
				}
			}
		}
		if (names.isEmpty() || !MessageDialog.openConfirm(HandlerUtil.getActiveShellChecked(event),
				Messages.RemoveConnectionHandler_Title,
				Messages.bind(Messages.RemoveConnectionHandler_Message, String.join(", ", names)))) { //$NON-NLS-1$
			return null;
		}
		for (String name : names) {
			RepositoryController.getInstance().removeConnection(name);
		}
		UIPlugin.getDefault().saveEndevor();
		return null;
	}
}
