package com.ca.endevor.ui.dialogs;

import com.ca.endevor.element.ListingMapperEntry;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.ui.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks what to do with a local file whose element changed in the repository. open() returns
 * MERGE to compare and merge the changes first, ADD to add the local file anyway, or CANCEL to
 * add nothing and refresh the views. Closing the window counts as CANCEL.
 */
public class MergeChoicesDialog extends MessageDialog {
	public static final int MERGE = 0;
	public static final int ADD = 1;
	public static final int CANCEL = 2;

	/** Return code of each button, by button index. */
	private final int[] codes;

	/**
	 * For a local file that is not synchronized with the element it was retrieved from.
	 *
	 * @param forCompare true when asked before a compare, where there is no add to go on with
	 */
	public MergeChoicesDialog(Shell parentShell, ListingMapperEntry entry, boolean forCompare) {
		this(parentShell, Messages.bind(Messages.MergeChoicesDialog_msg_NotSynchronized,
				entry.getElement().getFullName(), entry.getElementVer()), forCompare);
	}

	/**
	 * For an element that has a newer level up the map.
	 *
	 * @param forCompare true when asked before a compare, where there is no add to go on with
	 * @param localChanged true when the local file has changes of its own
	 */
	public MergeChoicesDialog(Shell parentShell, Element remoteEle, boolean forCompare, boolean localChanged) {
		this(parentShell, Messages.bind(Messages.MergeChoicesDialog_msg_OutOfSync, remoteEle.getFullName(),
				remoteEle.getOutOfSyncElement().getEnvironment().getName()
						+ "/" + remoteEle.getOutOfSyncElement().getStage().getName()) //$NON-NLS-1$
				+ (localChanged ? "\n" + Messages.MergeChoicesDialog_msg_LocalChanged : ""), //$NON-NLS-1$ //$NON-NLS-2$
				forCompare);
	}

	private MergeChoicesDialog(Shell parentShell, String message, boolean forCompare) {
		super(parentShell, Messages.MergeChoicesDialog_title, null, message, QUESTION,
				forCompare ? new String[] { Messages.MergeChoicesDialog_btn_Merge, Messages.MergeChoicesDialog_btn_Cancel }
						: new String[] { Messages.MergeChoicesDialog_btn_Merge, Messages.MergeChoicesDialog_btn_Add,
								Messages.MergeChoicesDialog_btn_Cancel },
				0);
		codes = forCompare ? new int[] { MERGE, CANCEL } : new int[] { MERGE, ADD, CANCEL };
	}

	@Override
	protected void buttonPressed(int buttonId) {
		setReturnCode(codes[buttonId]);
		close();
	}

	@Override
	protected void handleShellCloseEvent() {
		super.handleShellCloseEvent();
		setReturnCode(CANCEL);
	}
}
