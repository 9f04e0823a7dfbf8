package com.ca.endevor.core.utils;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Sizing helpers for dialogs. Call them on the UI thread.
 */
public final class GuiUtils {

	/** Height in pixels of the font the default sizes were made for: 9 points at 96 DPI. */
	private static final float BASE_FONT_PIXELS = 12f;

	private GuiUtils() {
	}

	/**
	 * Scales a size made for the base font to the system font in use. The result is never
	 * smaller than the given size.
	 */
	public static Point getSizeRelativeToWindowsFont(Point defaultSize) {
		Display display = Display.getDefault();
		FontData fontData = display.getSystemFont().getFontData()[0];
		float factor = Math.max(1f, fontData.getHeight() * display.getDPI().y / 72f / BASE_FONT_PIXELS);
		return new Point(Math.round(defaultSize.x * factor), Math.round(defaultSize.y * factor));
	}
}
