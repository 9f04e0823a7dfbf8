/*
 * Holds one change record for an element, either a source-level row (vvll, sync level, user, date,
 * time, statement count, CCID, comment) or an action row (action type, user, date, time, CCID,
 * comment), plus the workspace files linked to it. Each constructor trims its text fields, so
 * every string passed must be non-null; fields a constructor does not set stay null.
 */
package com.ca.endevor.ui.editors;

import org.eclipse.core.resources.IFile;

class ChangeInfo {
    
    private String vvll;
    private String syncLevel;
    private String user;
    private String date;
    private String time;
    private String stmts;
    private String ccid;
    private String comment;
    private String actionType;
    
    /**
     * Both files are attached after construction through the setters and are null until then.
     */
    private IFile changeHistoryFile;
    private IFile changeBrowseFile;
    
    ChangeInfo(String vvll, String syncLevel, String user, String date, String time, 
    		   String stmts, String ccid, String comment) {
        this.vvll = vvll.trim();
        this.syncLevel = syncLevel.trim();
        this.user = user.trim();
        this.date = date.trim();
        this.time = time.trim();
        this.stmts = stmts.trim();
        this.ccid = ccid.trim();
        this.comment = comment.trim();
    }
    
    /**
     * Records built here leave vvll, syncLevel and stmts null, so those getters return null.
     */
    ChangeInfo(String actionType, String user, String date, String time, String ccid, String comment) {
    	this.actionType = actionType.trim();
    	this.user = user.trim();
    	this.date = date.trim();
    	this.time = time.trim();
    	this.ccid = ccid.trim();
    	this.comment = comment.trim();
    }
    
    public String getVvll() {
        return vvll;
    }

    public String getSyncLevel() {
        return syncLevel;
    }
    
    public String getUser() {
        return user;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getStmts() {
        return stmts;
    }

    public String getCcid() {
        return ccid;
    }

    public String getComment() {
        return comment;
    }
    
    public String getActionType() {
    	return actionType;
    }
    
    public IFile getChangeHistoryFile() {
    	return changeHistoryFile;
    }
    
    public void setChangeHistoryFile(IFile changeHistoryFile) {
    	this.changeHistoryFile = changeHistoryFile;
    }
    
    public IFile getChangeBrowseFile() {
    	return changeBrowseFile;
    }
    
    public void setChangeBrowseFile(IFile changeBrowseFile) {
    	this.changeBrowseFile = changeBrowseFile;
    }
    
    /**
     * Builds a seven-entry row in the order vvll, syncLevel, user, date, time, ccid, comment;
     * stmts and actionType are left out, and for records from the six-argument constructor the
     * first two entries are null.
     */
    public String[] getAsStringArray() {
        final String[] array = new String[7];
        array[0] = vvll;
        array[1] = syncLevel;
        array[2] = user;
        array[3] = date;
        array[4] = time;
        array[5] = ccid;
        array[6] = comment;
        return array;
    }

}
