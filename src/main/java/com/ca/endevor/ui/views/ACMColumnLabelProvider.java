/*
 * Supplies the text and icon for ACM entries in a tree column and runs both through the workbench
 * label decorator. For an ACMComponent with a non-empty element name, getText and getImage use
 * that name and the element icon. Otherwise they use the member name and the member icon, and
 * elements of other types keep the default text and image. The constructor forwards decorator
 * change events as this provider's own change events so viewers refresh decorations, and dispose
 * detaches that listener.
 */
package com.ca.endevor.ui.views;

import com.ca.endevor.model.ACMComponent;
import com.ca.endevor.ui.UIPlugin;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DecorationContext;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelDecorator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

/**
 * Label Provider to show needed decorators when an ACM entry is put in an Inventory View 
 *
 */
class ACMColumnLabelProvider extends ColumnLabelProvider {

    /**
     * Taken from the workbench when the provider is built; it may be null, and then each method
     * returns undecorated results.
     */
    private ILabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator();

    /**
     * Listener registered on the shared decorator, removed again when this provider is disposed.
     */
    private ILabelProviderListener labelProviderListener;
    
    /**
     * Constructor
     */
    ACMColumnLabelProvider(){
        if (this.decorator != null) {
            // Refires the decorator's event on this provider, so a viewer using it redraws when
            // decorations change.
            this.labelProviderListener = event -> ACMColumnLabelProvider.this.fireLabelProviderChanged(event);
            this.decorator.addListener(this.labelProviderListener);
        }
    }

    @Override
    public void dispose() {
        if (this.decorator != null && this.labelProviderListener != null) {
            this.decorator.removeListener(this.labelProviderListener);
            // Cleared so a repeated dispose does not try to remove the listener again.
            this.labelProviderListener = null;
        }
        super.dispose();
    }

    @Override
    public String getText(Object element) {
        String text = super.getText(element);
        if (element instanceof ACMComponent) {
            ACMComponent component = (ACMComponent) element;
            // For example, an empty element name with member name "ABC" yields the text "ABC"
            // before decoration.
            if (! (component.getElmName().isEmpty()))
                text = component.getElmName();
            else
                text = component.getMbrName();                
        }

        if(this.decorator==null)
            return text;
        String decorated = null;
        // A LabelDecorator gets the default decoration context; other decorators get the
        // two-argument call.
        if(this.decorator instanceof LabelDecorator) {
            decorated = ((LabelDecorator)this.decorator).decorateText(text, element, DecorationContext.DEFAULT_CONTEXT);
        } else {
            decorated = this.decorator.decorateText(text, element);
        }
        // A null result means the decorator supplied nothing, so the plain text is used.
        if(decorated!=null)
            return decorated;
        else
            return text;
    }
    
    @Override
    public Image getImage(Object element) {
        Image image = super.getImage(element);
        if (element instanceof ACMComponent) {
            ACMComponent component = (ACMComponent) element;
            // The icon follows the same non-empty element-name test as getText, so text and icon
            // describe the same kind of entry.
            if (! (component.getElmName().isEmpty()))
                image = UIPlugin.getDefault().getImage("small/element_comp.png"); //$NON-NLS-1$
            else
                image = UIPlugin.getDefault().getImage("element_comp_member.png"); //$NON-NLS-1$
        }
        
        if (this.decorator == null) {
            return image;
        }
        Image decorated = null;
        if(this.decorator instanceof LabelDecorator) {
            decorated = ((LabelDecorator)this.decorator).decorateImage(image, element, DecorationContext.DEFAULT_CONTEXT);
        } else {
            decorated = this.decorator.decorateImage(image, element);
        }
        // As with text, a null decorated image falls back to the undecorated one.
        if(decorated!=null)
            return decorated;
        else
            return image;
    }
}
