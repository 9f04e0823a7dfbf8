package com.ca.endevor.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationContext;

/**
 * The decoration computed for one tree node: a text format with its bindings and the overlay
 * images to draw. Each overlay is a DecorationContext holding the properties "descriptor" and
 * "location" (an Integer, one of the IDecoration positions).
 */
public class CADecoration {

	private final String format;
	private final Map<String, String> bindings;
	private final List<DecorationContext> overlays = new ArrayList<DecorationContext>();

	public CADecoration(String format, Map<String, String> bindings) {
		this.format = format;
		this.bindings = bindings;
	}

	public String getFormat() {
		return format;
	}

	public Map<String, String> getBindings() {
		return bindings;
	}

	public List<DecorationContext> getOverlays() {
		return overlays;
	}

	/**
	 * Adds an overlay image at the given IDecoration location.
	 */
	public void addOverlay(ImageDescriptor descriptor, int location) {
		DecorationContext context = new DecorationContext();
		context.putProperty("descriptor", descriptor); //$NON-NLS-1$
		context.putProperty("location", Integer.valueOf(location)); //$NON-NLS-1$
		overlays.add(context);
	}
}
