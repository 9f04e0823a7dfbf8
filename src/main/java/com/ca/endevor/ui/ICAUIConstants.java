package com.ca.endevor.ui;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Colours shared by the plug-in's views. UIPlugin.disposeColors disposes the two package-view
 * colours; an SWT colour holds no system resource, so the error background needs no disposal.
 */
public interface ICAUIConstants {

	/** Blue row colour, used for entries that carry a footprint. */
	Color PACKAGE_VIEW_ROW_COLOR_1368A9 = new Color(Display.getDefault(), 0x13, 0x68, 0xA9);

	/** Grey row colour of the package view. */
	Color PACKAGE_VIEW_ROW_COLOR_88888D = new Color(Display.getDefault(), 0x88, 0x88, 0x8D);

	/** Light red background that marks an error or a cancel control under the mouse. */
	Color ERROR_BG_COLOR = new Color(Display.getDefault(), 0xFF, 0xC8, 0xC8);
}
