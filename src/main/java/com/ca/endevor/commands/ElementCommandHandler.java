/*
 * Collects Endevor items from the active part and dispatches them to EndevorCommands by command
 * id. An EndevorFileEditorInput open in a TextEditor adds its edited element. A structured
 * selection is sorted by node type into several collections: entities, local files, the elements
 * behind those files, projects and remote mapper entries. Each command then receives only the
 * collections it needs. Projects and mapper entries are gathered in sets, so repeats collapse, and
 * the project set is copied into a new ArrayList when a command wants a list. If neither the
 * editor nor a structured selection supplied items, nothing is dispatched.
 */
package com.ca.endevor.commands;

import com.ca.endevor.element.EndevorFileEditorInput;
import com.ca.endevor.element.RemoteMapperEntry;
import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.element.actionopts.AddStyle;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.ui.AbstractRemoteProjectTreeNode;
import com.ca.endevor.model.ui.ElementTreeNode;
import com.ca.endevor.model.ui.LocalElementTreeNode;
import com.ca.endevor.model.ui.LocalProjectTreeNode;
import com.ca.endevor.model.ui.ProjectTreeNode;
import com.ca.endevor.model.ui.StageTreeNode;
import com.ca.endevor.ui.dialogs.ACMQueryDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This class is simple handler class for element commands by checking commandID.
 */
public class ElementCommandHandler extends AbstractHandler {
	/**
	 * Both fields are reassigned on each execute call, so their values are always those of the
	 * most recent event.
	 */
	private IWorkbenchPart wbp;
	private ISelectionProvider selectionProvider;

	@Override
	public final Object execute(ExecutionEvent event) throws ExecutionException {

		wbp = HandlerUtil.getActivePart(event);
		IWorkbenchWindow wbw = HandlerUtil.getActiveWorkbenchWindow(event);

		// Without an active window there is no shell for dialogs, so the handler returns before
		// touching the selection.
		if (wbw == null) {
			return null;
		}
		Shell shell = wbw.getShell();

		selectionProvider = wbp.getSite().getSelectionProvider();
		ISelection selection = selectionProvider.getSelection();
		boolean selectionAvailable = false;

		TextEditor editor = null;
		// First check if there are any endevor entities from a text editor input
		ArrayList<EndevorModelEntity> endevorEntityList = new ArrayList<EndevorModelEntity>();
		ArrayList<IFile> fileList = new ArrayList<IFile>();
		ArrayList<EndevorModelEntity> localElementList = new ArrayList<EndevorModelEntity>();
		Set<IProject> projectList = new HashSet<IProject>();
		Set<RemoteMapperEntry> optionList = new HashSet<RemoteMapperEntry>();

		// The editor's element comes first in endevorEntityList, ahead of any selected items.
		if (wbp instanceof TextEditor) {
			editor = (TextEditor)wbp;
			IEditorInput input = editor.getEditorInput();
			if (input instanceof EndevorFileEditorInput) {
				EndevorFileEditorInput endevorFile = (EndevorFileEditorInput)input;
				selectionAvailable = true;
				endevorEntityList.add(TempFileManager.getInstance().getEditElement(endevorFile.getFile()));
			}
		}

		// then check if there are any endevor entities selected from the project explorer
		if (selection != null && selection instanceof IStructuredSelection) {
			// A structured selection counts as available even when it is empty or holds no
			// recognised node types.
			IStructuredSelection strucSelection = (IStructuredSelection)selection;
			selectionAvailable = true;

			// Each item is tested against the types in this order, and only the first matching
			// branch runs. Items matching none are ignored.
			for (Iterator<?> iterator = strucSelection.iterator(); iterator.hasNext();) {
				Object item = iterator.next();
				if (item instanceof EndevorModelEntity) {
					EndevorModelEntity entity = (EndevorModelEntity)item;
					endevorEntityList.add(entity);
				} else if (item instanceof ElementTreeNode) {
					ElementTreeNode elmNode = (ElementTreeNode)item;
					endevorEntityList.add(elmNode.getElement());
				} else if (item instanceof LocalElementTreeNode) {
					// The local file is always recorded. Its element is taken from the linked
					// remote node when both are present, and otherwise looked up from
					// TempFileManager by that file.
					LocalElementTreeNode localElmNode = (LocalElementTreeNode)item;
					ElementTreeNode remoteElemNode = localElmNode.getElementNode();
					fileList.add(localElmNode.getLocalFile());
					if (remoteElemNode != null && remoteElemNode.getElement() != null) {
						localElementList.add(remoteElemNode.getElement());
					} else {
						localElementList.add(TempFileManager.getInstance().getEditElement(localElmNode.getLocalFile()));
					}
				} else if (item instanceof ProjectTreeNode) {
					ProjectTreeNode projectNode = (ProjectTreeNode)item;
					projectList.add(projectNode.getProject());
				} else if (item instanceof LocalProjectTreeNode) {
					LocalProjectTreeNode localProjectNode = (LocalProjectTreeNode)item;
					// The parent of a local project node is cast to ProjectTreeNode, so the
					// project is taken from that enclosing node.
					ProjectTreeNode projectNode = (ProjectTreeNode)localProjectNode.getParent();
					projectList.add(projectNode.getProject());
				} else if (item instanceof StageTreeNode) {
					// this is a stage tree node
					StageTreeNode stgNode = (StageTreeNode)item;
					// A stage node contributes all of its elements at once.
					endevorEntityList.addAll(stgNode.getElements());
				} else if (item instanceof AbstractRemoteProjectTreeNode) {
					// this is for remote directory components
					AbstractRemoteProjectTreeNode remoteFileNode = (AbstractRemoteProjectTreeNode)item;
					// A remote directory node contributes its child mapper entries and its
					// project. The entries feed create and untrack, and the project feeds the
					// project-based commands.
					optionList.addAll(remoteFileNode.getChildMapperEntries());
					projectList.add(remoteFileNode.getProject());
				}
			}
		}
		// Nothing is collected from either source, so no command runs.
		if (!selectionAvailable) {
			return null;
		}
		String id = event.getCommand().getId();
		switch (id) {
		case "com.ca.endevor.ui.quickEditElementCommand":
		case "com.ca.endevor.ui.retrieveToLocalElementCommand":
			EndevorCommands.retrieveLocal(endevorEntityList, 2);
			break;
		// retrieve elements to mainframe
		case "com.ca.endevor.ui.retrieveElementCommand":
			EndevorCommands.retrieveToMainframe(endevorEntityList);
			break;
		case "com.ca.endevor.ui.addElementCommand":
			// Elements from local files come first, followed by selected entities not already
			// present. For example, local [A, B] and entities [B, C] give [A, B, C].
			ArrayList<EndevorModelEntity> mergedList = mergeElementLists(localElementList, endevorEntityList);

			// The save prompt appears only when an editor is active, has unsaved changes and
			// something will be added. Either answer still goes on to the add.
			if (editor != null && editor.isDirty() && !mergedList.isEmpty()) {

				String saveText = mergedList.get(0).getName();
				// A single element is named in the prompt, and more than one uses the generic
				// edited-elements text.
				if (mergedList.size() > 1) {
					saveText = Messages.ElementCommandHandler_EditedElements;
				}
				String title = Messages.ElementCommandHandler_SaveTitle;
				String message = Messages.bind(Messages.ElementCommandHandler_SaveMessage, saveText);
				// The last argument makes index 1, "No", the default button.
				MessageDialog dialog =
					new MessageDialog(wbp.getSite().getShell(), title, null, message, MessageDialog.QUESTION,
					    new String[] {
					        "Yes", "No" //$NON-NLS-1$ //$NON-NLS-2$
					    }, 1);

				// Any result other than 0, including closing the dialog, skips the save. Otherwise
				// the save finishes before EndevorCommands.add is called.
				int status = dialog.open();
				// 0 is the "Yes" button
				if (status == 0) {
					editor.doSave(null);
				}
			}
			EndevorCommands.add(mergedList);
			break;

		// new element
		case "com.ca.endevor.ui.createElementCommand":
			AddStyle addStyle = null;
			String parameter = event.getParameter("createElementCommand.addStyle");
			// "empty" and any unrecognised value both give CREATE_EMPTY.
			switch (parameter) {
			case "local":
				addStyle = AddStyle.CREATE_LOCAL;
				break;
			case "remote":
				addStyle = AddStyle.CREATE_REMOTE;
				String value = event.getParameter("createElementCommand.remoteInput");
				// For untracked remote input, the mapper entries collected from the selection are
				// replaced by an empty set, so none reach createElement.
				if (value.equals("untracked")) {
					optionList = new HashSet<RemoteMapperEntry>();
				}
				break;
			case "empty":
				addStyle = AddStyle.CREATE_EMPTY;
				break;
			default:
				addStyle = AddStyle.CREATE_EMPTY;
			}
			EndevorCommands.createElement(new ArrayList<IProject>(projectList), optionList, addStyle);
			break;
		// delete element
		case "com.ca.endevor.ui.deleteElementCommand":
			// The non-package delete passes the local files and projects alongside the entities.
			// The package variant further down passes null for both.
			EndevorCommands
			    .deleteElements(wbp, endevorEntityList, fileList, new ArrayList<IProject>(projectList), false);
			break;
		case "com.ca.endevor.ui.signInElementCommand":
			EndevorCommands.signIn(endevorEntityList);
			break;
		// delete element to package
		case "com.ca.endevor.ui.toPackageDeleteElementCommand":
			EndevorCommands.deleteElements(wbp, endevorEntityList, null, null, true);
			break;
		case "com.ca.endevor.ui.updateElementStatusCommand":
			EndevorCommands.updateElementStatuses(new ArrayList<IProject>(projectList));
			break;
		// move element
		case "com.ca.endevor.ui.moveElementCommand":
			EndevorCommands.moveElements(wbp, endevorEntityList, false);
			break;
		case "com.ca.endevor.ui.toPackageMoveElementCommand":
			EndevorCommands.moveElements(wbp, endevorEntityList, true);
			break;
		// view element
		case "com.ca.endevor.ui.viewElementCommand":
			EndevorCommands.viewElement(wbp, mergeElementLists(localElementList, endevorEntityList));
			break;
		// revert element command
		case "com.ca.endevor.ui.revertElementCommand":
			EndevorCommands.revertElement(wbp, mergeElementLists(localElementList, endevorEntityList));
			break;
		// compare element command
		case "com.ca.endevor.ui.compareElementCommand":
			// The two lists are compared separately, and each comparison runs only when its list
			// has entries.
			if (!localElementList.isEmpty()) {
				EndevorCommands.compareElementLocal(localElementList, true, 9, wbp);
			}
			if (!endevorEntityList.isEmpty()) {
				EndevorCommands
				    .compareElementOutOfSync(endevorEntityList, true, 9, wbp);
			}
			break;
		// sumary level command
		case "com.ca.endevor.ui.summaryElementLevelsElementCommand":
			EndevorCommands.listSummary(wbp, endevorEntityList, 0);
			break;
		// sumary component level command
		case "com.ca.endevor.ui.sumaryComponentLevelElementCommand":
			EndevorCommands.listSummary(wbp, endevorEntityList, 1);
			break;
		// browse element
		case "com.ca.endevor.ui.browseElementCommand":
			EndevorCommands.browseElement(wbp, endevorEntityList, 1);
			break;
		// browse element master
		case "com.ca.endevor.ui.browseElementMasterElementCommand":
			EndevorCommands.browseElement(wbp, endevorEntityList, 3);
			break;
		// browse member
		case "com.ca.endevor.ui.browseMemberCommand":
			EndevorCommands.browseElement(wbp, endevorEntityList, 11);
			break;
		// browse member dataset
		case "com.ca.endevor.ui.browseACMMemberDatasetCommand":
			EndevorCommands.acmBrowseMemberDsn(endevorEntityList);
			break;
		// list listing
		case "com.ca.endevor.ui.listListingElementCommand":
			EndevorCommands.listListings(wbp);
			break;
		// browse element history
		case "com.ca.endevor.ui.browseElementHistoryElementCommand":
			EndevorCommands.browseElement(wbp, endevorEntityList, 4);
			break;
		// open the element in a text editor with metadata attached.
		case "com.ca.endevor.ui.openElementCommand":
			EndevorCommands.openElement(wbp, fileList, 0);
			break;
		case "com.ca.endevor.ui.listComponentsElementCommand":
			EndevorCommands.listComponents(wbp, endevorEntityList);
			break;
		// generate ELEMENT
		case "com.ca.endevor.ui.generateElementCommand":
			EndevorCommands.generateElement(wbp, endevorEntityList, false);
			break;

		// generate ELEMENT to package
		case "com.ca.endevor.ui.toPackageGenerateElementCommand":
			EndevorCommands.generateElement(wbp, endevorEntityList, true);
			break;

		// ACM Query Dialog
		case "com.ca.endevor.ui.acm.ACMQuery":
			ACMQueryDialog queryDialog = new ACMQueryDialog(shell);
			queryDialog.open();
			break;
		// ACM Commands by Member/By Component
		case "com.ca.endevor.ui.acmElementsUsingCommand":
			EndevorCommands.acmElementsUsingQuery(endevorEntityList);
			break;
		case "com.ca.endevor.ui.acmComponentsCommand":
			EndevorCommands.acmComponentsQuery(endevorEntityList);
			break;
		case "com.ca.endevor.ui.browseComponentElementCommand":
			EndevorCommands.browseElement(wbp, endevorEntityList, 7);
			break;
		case "com.ca.endevor.ui.browseComponentHistoryElementCommand":
			EndevorCommands.browseElement(wbp, endevorEntityList, 8);
			break;
		case "com.ca.endevor.ui.acmDataRefreshCommand":
			EndevorCommands.executeRefreshAcmDataCommand(new ArrayList<IProject>(projectList), endevorEntityList);
			break;
		case "com.ca.endevor.ui.addToProjectElementCommand":
			EndevorCommands.addToProject(wbp, endevorEntityList);
			break;
		case "com.ca.endevor.ui.deleteElementFromProjectCommand":
			EndevorCommands
			    .deleteElements(wbp, endevorEntityList, fileList, new ArrayList<IProject>(projectList), false);
			break;
		case "com.ca.endevor.ui.untrackRemoteFilesCommand":
			// Each selected remote entry removes its ESE directory from its own project.
			// Afterwards every collected project refreshes its views; each is cast to Project for
			// that call.
			optionList.stream().forEach(remoteDir -> {
				remoteDir.getProject().removeRemoteFile(remoteDir.getEseDirectory());
			});
			projectList.stream().forEach(project -> {
				((Project)project).refreshElementsInViews();
			});
			break;
		default: // nothing to do
		}

		return null;
	}

	/**
	 * Returns a new list, so neither argument is modified.
	 */
	private ArrayList<EndevorModelEntity> mergeElementLists(ArrayList<EndevorModelEntity> localElementList,
	    ArrayList<EndevorModelEntity> endevorEntityList) {
		ArrayList<EndevorModelEntity> finalList = new ArrayList<EndevorModelEntity>();
		finalList.addAll(localElementList);
		for (EndevorModelEntity entity : endevorEntityList) {
			// The membership test uses equals and runs against the growing result list. Duplicates
			// inside localElementList are kept, while entities equal to any element already added
			// are skipped.
			if (!finalList.contains(entity)) {
				finalList.add(entity);
			}
		}
		return finalList;
	}
}
