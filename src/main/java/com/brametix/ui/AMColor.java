/*
 * Shared SWT colours and a factory; each getColor call allocates a new Color instead of reusing
 * one.
 */
package com.brametix.ui;

import org.eclipse.swt.graphics.Color;

public class AMColor {
	public static final Color COLOR_BLUE = new Color(0, 0, 255);
	public static final Color COLOR_GREEN = new Color(144, 238, 144);
	public static final Color COLOR_RED = new Color(255, 99, 71);

	public static Color getColor(int r, int g, int b) {
		return new Color(r, g, b);
	}
}
