/*
 * Holder of a marker id, an index and the start and end character offsets. The constructor takes
 * boxed Integers and checks nothing, so any of them may be null.
 */
package com.ca.endevor.ui.editors;

class MarkerInfo {
    
    private String id;
    private Integer index;
    private Integer charStart;
    private Integer charEnd;
    
    MarkerInfo(String id, Integer index, Integer charStart, Integer charEnd) {
        this.id = id;
        this.index = index;
        this.charStart = charStart;
        this.charEnd = charEnd;
    }

    public String getId() {
        return id;
    }

    public Integer getIndex() {
        return index;
    }

    public Integer getCharStart() {
        return charStart;
    }

    public Integer getCharEnd() {
        return charEnd;
    }
    
}
