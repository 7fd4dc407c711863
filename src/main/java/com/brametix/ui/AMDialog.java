/*
 * Thin wrappers that open JFace message, confirm, input and error dialogs, parented on the
 * display's active shell except for ask, which takes its parent.
 */
package com.brametix.ui;

import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;

/**
 * JFace message dialogs on the active shell. Call on the UI thread.
 */
public class AMDialog {
	private static Shell activeShell() {
		// getActiveShell gives null when no shell of the application has focus; JFace dialogs then
		// open as top-level windows.
		return GUIHelper.getDisplay().getActiveShell();
	}

	public static void warning(String title, String msg) {
		MessageDialog.openWarning(activeShell(), title, msg);
	}

	public static void error(String title, String msg) {
		MessageDialog.openError(activeShell(), title, msg);
	}

	public static void inform(String msg) {
		MessageDialog.openInformation(activeShell(), "알림", msg);
	}

	public static void notify(String title, String msg) {
		MessageDialog.openInformation(activeShell(), title, msg);
	}

	public static boolean isConfirmed(String msg) {
		// True only when the user presses OK; closing the dialog gives false.
		return MessageDialog.openConfirm(activeShell(), "확인", msg);
	}

	/**
	 * The text entered, or "" if the dialog is cancelled.
	 */
	public static String ask(Shell shell, String title, String label, String initial) {
		InputDialog dialog = new InputDialog(shell, title, label, initial, null);
		// A cancel and an accepted empty entry both give "", so callers cannot tell them apart;
		// the null validator accepts any text.
		return dialog.open() == Window.OK ? dialog.getValue() : "";
	}

	public static void showException(Throwable e) {
		// getMessage may be null; String.valueOf(e) gives the class name and message for the
		// details status.
		ErrorDialog.openError(activeShell(), "오류 발생", e.getMessage(), Status.error(String.valueOf(e), e));
	}
}
