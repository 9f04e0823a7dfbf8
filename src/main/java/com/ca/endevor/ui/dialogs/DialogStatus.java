package com.ca.endevor.ui.dialogs;

import org.eclipse.jface.window.Window;

/**
 * Holds the return code of a dialog opened on the UI thread, so the job thread that waited for
 * it can read it. Starts at Window.OK unless another code is given.
 */
public class DialogStatus {

	private volatile int status;

	public DialogStatus() {
		this(Window.OK);
	}

	public DialogStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
