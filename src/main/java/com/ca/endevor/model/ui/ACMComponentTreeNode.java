/*
 * Wraps an ACMComponent as a tree node whose name, level and type name are read from the component
 * on each call, so the component must be set before any of them is asked for. The tooltip is fixed
 * text.
 */
package com.ca.endevor.model.ui;

import com.ca.endevor.model.ACMComponent;
import com.ca.endevor.model.entities.BaseElement;

public class ACMComponentTreeNode extends EndevorTreeNode {

    private ACMComponent component;

    public ACMComponentTreeNode(final ACMComponent from) {
        super();
        
        this.setComponent(from);
    }

    public final int getCmpntLL() {
        return this.component.getCmpntLL();
    }

    public final String getTypeName() {
        return this.component.getTypeName();
    }

    public final ACMComponent getComponent() {
        return this.component;
    }

    public final void setComponent(final ACMComponent comp) {
        this.component = comp;
    }
 
    @Override
    public final String getToolTip() {
        return "component tooltip";
    }
    
    @Override
    public String getNodeName() {
        return this.component.getElmName();    
    }
    
    /**
     * Adapting to BaseElement yields the wrapped component; every other type falls back to the
     * base class.
     */
    @Override
    public Object getAdapter(Class adapter) {
        if(adapter == BaseElement.class) {
            return getComponent();
        }
        return super.getAdapter(adapter);
    }
}
