/*
 * Base for Endevor tree nodes, holding a parent link, an ordered child list and a refreshing flag.
 * A refresh cycle runs in order: refresh() flags a node and all its descendants, setChild() with a
 * node equal to an existing child clears that child's flag and keeps the existing instance, then
 * refreshFinished() or removeUnrefreshedChildren() drops the children still flagged. Children are
 * matched by equals() when added or replaced, but by node name when removed or searched.
 */
package com.ca.endevor.model.ui;

import com.ca.endevor.model.Project;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IContributorResourceAdapter;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

public abstract class EndevorTreeNode implements IEndevorTreeNode, IPropertySource, IAdaptable {

    public static final String C_INFO = "Info";
    
    /**
     * Created in the constructor and by resetChildren(); getChildren() recreates it if null, and
     * hasChildren() treats null as empty.
     */
    private LinkedList<IEndevorTreeNode> children = null;
    private IEndevorTreeNode parent = null;
    /**
     * Set by refresh() and cleared by refreshed() or refreshFinished(); a child still set when its
     * parent finishes was not seen again and is removed.
     */
    private boolean isRefreshing = false;

    // Property descriptors for the Eclipse Properties View
    protected Vector<IPropertyDescriptor> m_descriptors = new Vector<IPropertyDescriptor>();
    
    public EndevorTreeNode() {
        this.children = new LinkedList<IEndevorTreeNode>();
    }

    @Override
    public abstract String getNodeName();

    public abstract String getToolTip();

    @Override
    public LinkedList<IEndevorTreeNode> getChildren() {
        if (this.children == null) {
            this.children = new LinkedList<IEndevorTreeNode>();
        }
        return this.children;
    }

    @Override
    public final IEndevorTreeNode setChild(final IEndevorTreeNode child) {
        return this.setChild(child, false);
    }
    
    /**
     * Adds child unless an equal one exists; then the existing node is marked refreshed and
     * returned, and the argument is neither added nor given a parent. With sort, the index counts
     * children whose names sort before the new one, so adding B to A, C gives index 1 and A, B, C;
     * the order holds only if the list was already sorted.
     */
    public final IEndevorTreeNode setChild(final IEndevorTreeNode child, final boolean sort) {
        int index = 0;
        if (this.hasChildren()) {
            for (Iterator<IEndevorTreeNode> tempChildren = this.getChildren().iterator(); tempChildren.hasNext();) {
                IEndevorTreeNode childNode = tempChildren.next();
                if (childNode.equals(child)) {
                    childNode.refreshed();
                    return childNode;
                }
                if (sort) {
                    if (childNode.getNodeName().compareTo(child.getNodeName()) < 0) {
                        index++;
                    }
                }
            }
        }
        child.setParent(this);
        if (sort) {
            this.getChildren().add(index, child);
        } else {
            this.getChildren().add(child);
        }
        return child;
    }
    
    /**
     * Removes project from the tree.
     */
    public final void removeChild(final Project prj) {
        // Removes only the first child whose node name equals the project name; nothing happens
        // when none matches.
        for (int i = 0; i < this.children.size(); i++) {
            final IEndevorTreeNode oldChild = this.children.get(i);
            if (oldChild.getNodeName().equals(prj.getName())) {
                this.children.remove(i);
                break;
            }
        }
    }

    /**
     * Removes EndevorTreeNode from the tree.
     */
    private void removeChild(final IEndevorTreeNode child) {
        // Matches by node name, not identity, so the first child bearing that name is the one
        // removed.
        this.removeChild(child.getNodeName());
    }

    /**
     * Removes EndevorTreeNode with a specified name from the tree.
     */
    public final void removeChild(final String child) {
        for (int i = 0; i < this.children.size(); i++) {
            final IEndevorTreeNode oldChild = this.children.get(i);
            if (oldChild.getNodeName().equals(child)) {
                this.children.remove(i);
                break;
            }
        }
    }

    /**
     * Creates an empty list of child elements
     */
    public void resetChildren() {
        this.children = new LinkedList<IEndevorTreeNode>();
    }

    /**
     * Creates a list of child elements. 
     * Warning: refresh flags are not reset. 
     *     Also, nodes equal to an already added node are not added.
     */
    public void resetChildren(final LinkedList<IEndevorTreeNode> newChildren) {
        // Children go through setChild without sorting, so their order is kept and later
        // duplicates under equals() are dropped.
        this.resetChildren();
        newChildren.stream().forEach(child -> setChild(child));
    }
    
    /**
     * Replaces child with a specified one.
     */
    @Override
    public final void replaceChild(final IEndevorTreeNode child) {
        // Swaps the first child equal to the argument for the argument at the same position; if no
        // child is equal, nothing is added.
        for (int i = 0; i < this.children.size(); i++) {
            final IEndevorTreeNode oldChild = this.children.get(i);
            if (oldChild.equals(child)) {
                this.children.remove(i);
                this.children.add(i, child);
                child.setParent(this);
                break;
            }
        }
    }

    @Override
    public IEndevorTreeNode getParent() {
        return this.parent;
    }

    @Override
    public void setParent(final IEndevorTreeNode parent) {
        this.parent = parent;
    }

    @Override
    public boolean equals(Object object) {
        // Equal only when of the exact same runtime class with equal node names; two null names
        // count as equal.
        if ((object == null) || !(object instanceof EndevorTreeNode) || !(this.getClass().equals(object.getClass()))) {
            return false;
        } else {
            final EndevorTreeNode node = (EndevorTreeNode) object;
            if ((this.getNodeName() == null) && (node.getNodeName() == null)) {
                return true;
            }
            if ((this.getNodeName() != null) && (this.getNodeName().equals(node.getNodeName()))) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Uses the identity hash from Object, not the node name.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public final boolean hasChildren() {
        boolean hasChildren = false;
        if ((this.children != null) && (this.children.size() > 0)) {
            hasChildren = true;
        }
        return hasChildren;
    }
    
    @Override
    public final boolean isChild() {        
        if (this.parent != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the first child whose node name equals name exactly, or null when there are no
     * children or no match.
     */
    public IEndevorTreeNode findChild(final String name) {
        if (this.hasChildren()) {
            for (Iterator<?> iterator = this.children.iterator(); iterator.hasNext();) {
                final IEndevorTreeNode child = (IEndevorTreeNode) iterator.next();
                if (child.getNodeName().equals(name)) {
                    return child;
                }
            }
        }
        return null;
    }

    @Override
    public void removeUnrefreshedChildren() {
        // Each flagged child first has its subtree cleaned, then is removed by name; the index
        // steps back because removal shifts the next child into position i, which would otherwise
        // be skipped.
        for (int i = 0; i < this.children.size(); i++) {
            final IEndevorTreeNode child = this.children.get(i);
            if (child.isRefreshing()) {
                // first, all children should be removed from its parent
                child.removeUnrefreshedChildren();
                // then the parent is removed from the tree
                this.removeChild(child);
                // the following child moved to the current index
                i--;
            }
        }
    }
    
    @Override
    public void refresh() {
        // Flags this node and, through the recursive call, every descendant; nodes confirmed
        // during the rebuild are cleared again by setChild() via refreshed().
        this.isRefreshing = true;
        if (this.hasChildren()) {
            for (Iterator<IEndevorTreeNode> tempChildren = this.getChildren().iterator(); tempChildren.hasNext();) {
                final IEndevorTreeNode child = tempChildren.next();
                child.refresh();
            }
        }
    }

    @Override
    public boolean isRefreshing() {
        return this.isRefreshing;
    }

    @Override
    public void refreshed() {
        this.isRefreshing = false;
    }

    @Override
    public void refreshFinished() {
        this.isRefreshing = false;
        // Flagged children are removed and the rest finished recursively. Removing through the
        // list invalidates the iterator, so iteration restarts at the head; children already
        // finished are no longer flagged and just get refreshFinished() again.
        if (this.hasChildren()) {
            for (Iterator<IEndevorTreeNode> tempChildren = this.getChildren().iterator(); tempChildren.hasNext();) {
                final IEndevorTreeNode child = tempChildren.next();
                if (child.isRefreshing()) {
                    this.removeChild(child);
                    // restart the iteration after the list was modified
                    tempChildren = this.getChildren().iterator();
                } else {
                    child.refreshFinished();
                }
            }
        }
    }
    
    public Object getEditableValue() {
        return null;
    }

    @Override
    public IPropertyDescriptor[] getPropertyDescriptors() {
        // Copies whatever descriptors subclasses placed in m_descriptors into a new array of the
        // same size; empty if none were added.
        return m_descriptors.toArray(new IPropertyDescriptor[m_descriptors.size()]);
    }

    @Override
    public Object getPropertyValue(Object id) {
        return null;
    }

    @Override
    public boolean isPropertySet(Object id) {
        return false;
    }

    @Override
    public void resetPropertyValue(Object id) {

    }

    @Override
    public void setPropertyValue(Object id, Object value) {
    }
    
    @Override
    public Object getAdapter(Class adapter) {
        // Only IContributorResourceAdapter is answered, with the node itself when it implements
        // that interface; every other request gets null.
        if(adapter == IContributorResourceAdapter.class && this instanceof IContributorResourceAdapter) {
            return this;
        }
       
        return null;
    }
}
