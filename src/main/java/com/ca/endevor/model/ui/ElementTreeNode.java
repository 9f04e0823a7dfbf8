/*
 * Wraps an Element as a tree node and answers each query by reading the element on demand, so the
 * element must be set before any getter runs. Its node name is the element's full name, and
 * equals() also compares type and version level; the base class uses equals() to decide whether to
 * keep or replace a child. A local file can be attached for the element's copy in the workspace;
 * it stays null until setLocalFile() is called.
 */
package com.ca.endevor.model.ui;

import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;

import org.eclipse.core.resources.IFile;

public class ElementTreeNode extends EndevorTreeNode implements IElementTreeNode {
    
    private Element element;
    // Parameter to define if element exists localy
    private IFile localFile = null;

    public ElementTreeNode(final Element from) {
        super();
        this.setElement(from);
    }

    @Override
    public final boolean equals(final Object object) {
        if (object instanceof ElementTreeNode) {
            final ElementTreeNode elementNode = (ElementTreeNode) object;
            // A node whose type or version level is null equals nothing, not even itself.
            if ((this.getType() == null) || (this.getVerlevel() == null)) {
                return false;
            }
            // Equal only when full name, type name and version level all match, so two versions of
            // the same element stay separate children.
            if (this.getNodeName().equals(elementNode.getNodeName()) 
                    && this.getType().equals(elementNode.getType()) 
                    && this.getVerlevel().equals(elementNode.getVerlevel())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    /* (non-Javadoc)
     * @see com.ca.endevor.model.ui.IElementTreeNode#getLocalFile()
     */
    @Override
    public IFile getLocalFile() {
        return this.localFile;
    }

    /* (non-Javadoc)
     * @see com.ca.endevor.model.ui.IElementTreeNode#setLocalFile(org.eclipse.core.resources.IFile)
     */
    @Override
    public void setLocalFile(IFile localFile) {
        this.localFile = localFile;
    }
    
    public String getVerlevel() {
        return this.element.getVvll();
    }

    public String getSignout() {
        return this.element.getSignout();
    }

    public final String getCCID() {
        return this.element.getCCID();
    }
    
    public final boolean isUsingComponents() {
        return this.element.isUsingComponents();
    }
    
    public final boolean isNosource() {
        return this.element.isNosource();
    }
    
    public final boolean hasElementsUsing() {
        return this.element.hasSomeElementsUsing();
    }
    
    public final boolean hasElementsUsingInProject() {
        return this.element.hasSomeElementsUsingInProject();
    }
   
    /**
     * Returns the name of the element's type object, which equals() compares.
     */
    public final String getType() {
        return this.element.getType().getName();
    }

    public final String getProcName() {
        return this.element.getProcName();
    }

    public final String getProcGroupName() {
        return this.element.getProcGroupName();
    }

    public final String getLlUpdateTime() {
        return this.element.getElmLastLLDate();
    }

    /**
     * Counts the components held by the element's elements-using object.
     */
    public final int numberOfElementsUsing() {
        return this.element.getElementsUsing().getComponents().size();
    }
    
    public final int numberOfElementsUsingInProject() {
        return this.element.getElementsUsingInProject().size();
    }
    
    public final Element getElement() {
        return this.element;
    }

    public final void setElement(final Element from) {
        this.element = from;
    }
 
    @Override
    public final String getToolTip() {
        // The stage name is appended only when the element bean gives a non-null, non-empty one;
        // otherwise the tooltip shows just the stage id and stage number.
        if ((this.element.getBean().getStgName() == null) || (this.element.getBean().getStgName().equals(""))) {
            return Messages.ElementTreeNode_StageIdString + this.element.getBean().getStgId() + Messages.ElementTreeNode_StageNumberString + this.element.getBean().getStgNum();
        } else {
            return Messages.ElementTreeNode_StageIdString + this.element.getBean().getStgId() + Messages.ElementTreeNode_StageNumberString + this.element.getBean().getStgNum() + Messages.ElementTreeNode_StageNameString + this.element.getBean().getStgName();
        }
    }
    
    @Override
    public String getNodeName() {
        return this.element.getFullName();
    }
    
    @Override
    public Object getAdapter(Class adapter) {
        // Adapting to BaseElement yields the wrapped Element; other types go to the base class,
        // which answers only IContributorResourceAdapter.
        if(adapter == BaseElement.class) {
            return getElement();
        }
        return super.getAdapter(adapter);
    }
}
