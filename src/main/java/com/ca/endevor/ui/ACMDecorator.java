/*
 * Adds decorations to ACM component nodes: a suffix with the count of child components and, except
 * for level-1 nodes, an arrow overlay picked by component type. Other objects are left as they
 * are.
 */
package com.ca.endevor.ui;

import com.ca.endevor.model.ACMComponent;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Provides Decorations to ACM Component Nodes
 */
public class ACMDecorator extends LabelProvider implements
		ILightweightLabelDecorator {

	private static final ImageDescriptor S_USING = UIPlugin.getDefault()
			.getImageDescriptor("decorators/down.png");
	private static final ImageDescriptor S_COMPONENTS = UIPlugin.getDefault()
			.getImageDescriptor("decorators/up.png");

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ILabelDecorator#decorate(java.lang.Object,
	 * org.eclipse.jface.viewers.IDecoration)
	 */
	public void decorate(Object o, IDecoration dec) {
		if (o == null || !(o instanceof ACMComponent)) {
			return;
		}
		ACMComponent acmComp = (ACMComponent) o;
		/*
		 * Decorator suffix to count of components
		 */
		if (acmComp.getComponents().size() > 0) {
			// A node with 3 child components gets " (3)"; a node with none gets no suffix.
			dec.addSuffix(" (" + acmComp.getComponents().size() + ")");
		}
		// The count suffix is added first, so a level-1 node keeps it and skips only the overlays.
		if (acmComp.getCmpntLL() == 1) {
			return; // Not need to decorate the initial root Component
		}
		// Type 0 gets the up arrow at bottom left and type 1 the down arrow at bottom right; other
		// types get no overlay.
		if (acmComp.getCompType() == 0) {
			dec.addOverlay(S_COMPONENTS, IDecoration.BOTTOM_LEFT);
		}
		if (acmComp.getCompType() == 1) {
			dec.addOverlay(S_USING, IDecoration.BOTTOM_RIGHT);
		}
	}
}
