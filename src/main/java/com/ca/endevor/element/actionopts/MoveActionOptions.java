/*
 * Holds the move action's flags and signout target on top of the shared options and turns them
 * into the body of a move request. getJSON reads the fields each time it is called, so setters
 * must run before it. A new instance deletes the source element and leaves the other flags off.
 */
package com.ca.endevor.element.actionopts;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The move action options: history, synchronization, map jumps, signout and whether the source
 * element is deleted.
 */
public class MoveActionOptions extends ActionOption {

	private boolean moveWithHistory = false;
	/**
	 * Defaults to true, so a move deletes the source element unless this is cleared.
	 */
	private boolean deleteFromElement = true;
	private boolean sync = false;
	private boolean ackElemJump = false;
	private boolean retainSignout = false;
	private String signoutTo = ""; //$NON-NLS-1$

	public boolean isMoveWithHistory() {
		return moveWithHistory;
	}

	public void setMoveWithHistory(boolean moveWithHistory) {
		this.moveWithHistory = moveWithHistory;
	}

	public boolean isDeleteFromElement() {
		return deleteFromElement;
	}

	public void setDeleteFromElement(boolean deleteFromElement) {
		this.deleteFromElement = deleteFromElement;
	}

	public boolean isSync() {
		return sync;
	}

	public void setSync(boolean sync) {
		this.sync = sync;
	}

	public boolean isAckElemJump() {
		return ackElemJump;
	}

	public void setAckElemJump(boolean ackElemJump) {
		this.ackElemJump = ackElemJump;
	}

	public boolean isRetainSignout() {
		return retainSignout;
	}

	public void setRetainSignout(boolean retainSignout) {
		this.retainSignout = retainSignout;
	}

	public String getSignoutTo() {
		return signoutTo;
	}

	public void setSignoutTo(String signoutTo) {
		this.signoutTo = signoutTo;
	}

	/**
	 * Body of the move request.
	 */
	public String getJSON() {
		// LinkedHashMap keeps insertion order, so the JSON starts with "action":"move".
		Map<String, String> body = new LinkedHashMap<String, String>();
		body.put("action", "move"); //$NON-NLS-1$ //$NON-NLS-2$
		// CCID and comment are omitted when empty, because getCcidAsQuery and getCommentAsQuery
		// then return null.
		if (getCcidAsQuery() != null) {
			body.put("ccid", getCcidAsQuery()); //$NON-NLS-1$
		}
		if (getCommentAsQuery() != null) {
			body.put("comment", getCommentAsQuery()); //$NON-NLS-1$
		}
		body.put("withHistory", asQuery(moveWithHistory)); //$NON-NLS-1$
		// Inverted: deleteFromElement true sends bypassElementDelete "no".
		body.put("bypassElementDelete", asQuery(!deleteFromElement)); //$NON-NLS-1$
		body.put("sync", asQuery(sync)); //$NON-NLS-1$
		body.put("jump", asQuery(ackElemJump)); //$NON-NLS-1$
		body.put("retainSignout", asQuery(retainSignout)); //$NON-NLS-1$
		// A null or empty signoutTo leaves the key out.
		if (signoutTo != null && !signoutTo.isEmpty()) {
			body.put("signoutTo", signoutTo); //$NON-NLS-1$
		}
		return toJSON(body);
	}
}
