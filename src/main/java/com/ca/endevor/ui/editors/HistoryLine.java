/*
 * One parsed line of history output: whether it is marked changed, the versions that added and
 * removed it, and the line text.
 */
package com.ca.endevor.ui.editors;

class HistoryLine {
	
    private boolean changed;
    private String addedVersion;
    private String removedVersion;
    private String line;
    
    HistoryLine(final String changed, final String addedVersion, final String removedVersion, final String line) {
        // Only a "%" marker counts as changed after trimming, so " % " gives true and " " gives
        // false; the line text itself is kept untrimmed.
        this.changed = changed.trim().equals("%");
        this.addedVersion = addedVersion.trim();
        this.removedVersion = removedVersion.trim();
        this.line = line;
    }

    public boolean isChanged() {
        return changed;
    }

    public String getAddedVersion() {
        return addedVersion;
    }

    public String getRemovedVersion() {
        return removedVersion;
    }

    public String getLine() {
        return line;
    }

}
