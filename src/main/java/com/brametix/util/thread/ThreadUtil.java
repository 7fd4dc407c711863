package com.brametix.util.thread;

import com.brametix.ui.GUIHelper;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ThreadUtil {
	/**
	 * Runs the work forked and cancelable in a progress dialog, and returns when it has ended. Call on the UI
	 * thread.
	 */
	public static void runProgressDialog(IRunnableWithProgress runnable) {
		try {
			new ProgressMonitorDialog(GUIHelper.getDisplay().getActiveShell()).run(true, true, runnable);
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
		} catch (InterruptedException e) {
			// cancelled by the user
		}
	}
}
