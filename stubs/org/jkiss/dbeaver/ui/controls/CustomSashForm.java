/*
 * Replacement for DBeaver's CustomSashForm (not served by a registry): an SWT SashForm with the called
 * setNoHideLeft. This SashForm has no hide buttons, so the left pane is never hidden either way; the flag is kept.
 */
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

public class CustomSashForm extends SashForm {
	private boolean noHideLeft;

	public CustomSashForm(Composite parent, int style) {
		super(parent, style);
	}

	public void setNoHideLeft(boolean noHideLeft) {
		this.noHideLeft = noHideLeft;
	}
}
