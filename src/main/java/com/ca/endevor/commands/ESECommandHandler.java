/*
 * Runs two commands on the items selected in the active workbench part, choosing by command id.
 * Add From ESE hands the whole selection to a CreateElement in remote-create style and starts it
 * with runAsJob. The member listing keeps only ESEDsname items, wraps each in a Member, and passes
 * them to the shared ACMViewController. A selection that is not structured runs neither command.
 */
package com.ca.endevor.commands;

import com.ca.endevor.element.CreateElement;
import com.ca.endevor.element.actionopts.AddStyle;
import com.ca.endevor.element.actionopts.ListACMActionOptions;
import com.ca.endevor.model.ACMViewController;
import com.ca.endevor.model.entities.Member;
import com.ca.endevor.model.ese.ESEDsname;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This class is simple handler class for the "Add From ESE" and "ACM elements using member" commands
 */
public class ESECommandHandler extends AbstractHandler {

	/**
	 * Both fields are overwritten at the start of every execute call and are read only within that
	 * call.
	 */
	private IWorkbenchPart wbp;
	private ISelectionProvider selectionProvider;

	@Override
	public final Object execute(ExecutionEvent event) throws ExecutionException {
		wbp = HandlerUtil.getActivePart(event);
		selectionProvider = wbp.getSite().getSelectionProvider();
		ISelection selection = selectionProvider.getSelection();

		// Only a structured selection can be turned into the item list that both commands take.
		if (selection != null && selection instanceof IStructuredSelection) {
			IStructuredSelection strucSelection = (IStructuredSelection)selection;

			String id = event.getCommand().getId();

			switch (id) {
			case "com.ca.endevor.ui.addFromESECommand":
				executeAddFromESECommand(strucSelection.toList());
				break;
			case "com.ca.endevor.ui.acmElementsUsingMemberCommand": {
				executeListElementsUsingMember(strucSelection.toList());
			}
			default:
				break;
			// nothing to do
			}
		}

		Command cmd = event.getCommand();
		System.out.println(cmd.getId());
		return null;
	}

	private void executeAddFromESECommand(List<?> optionList) {
		// The selection list is passed unfiltered, so CreateElement receives whatever item types
		// are selected.
		CreateElement createElement = new CreateElement(optionList, null, AddStyle.CREATE_REMOTE);
		createElement.runAsJob();
	}

	private void executeListElementsUsingMember(List<?> optionList) {
		// Items that are not ESEDsname are dropped. A selection with none of them still passes an
		// empty list to listMembers.
		List<Member> memList =
			optionList.stream().filter(option -> option instanceof ESEDsname).map(eseDSN -> new Member((ESEDsname)eseDSN))
			    .collect(Collectors.toList());

		ACMViewController.getInstance().listMembers(memList, new ListACMActionOptions(), false);
	}
}
