/*
 * Reaches the default SWT display, creating it on first use; syncExec waits for the runnable,
 * asyncExec only queues it.
 */
package com.brametix.ui;

import org.eclipse.swt.widgets.Display;

public class GUIHelper {
	public static Display getDisplay() {
		return Display.getDefault();
	}

	public static void syncExec(Runnable runnable) {
		getDisplay().syncExec(runnable);
	}

	public static void asyncExec(Runnable runnable) {
		getDisplay().asyncExec(runnable);
	}
}
