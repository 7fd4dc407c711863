/*
 * Replacement for Nebula Opal's SwitchButton (not served by a registry): an on/off switch drawn beside its text,
 * showing the select or unselect text; a click toggles it and fires the selection listeners.
 */
package org.eclipse.nebula.widgets.opal.switchbutton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TypedListener;

public class SwitchButton extends Canvas {
	private static final int MARGIN = 4;

	private boolean selection;
	private String text = "";
	private String textForSelect = "On";
	private String textForUnselect = "Off";

	public SwitchButton(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		// Opal's SwitchButton keeps the old state when a selection listener sets doit to false.
		// This stub is different: it toggles before the listeners run and ignores doit.
		addListener(SWT.MouseUp, e -> {
			if (isEnabled()) {
				setSelection(!selection);
				notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	private Point switchSize(GC gc) {
		Point on = gc.textExtent(textForSelect);
		Point off = gc.textExtent(textForUnselect);
		return new Point(Math.max(on.x, off.x) * 2 + MARGIN * 4, Math.max(on.y, off.y) + MARGIN * 2);
	}

	private void paint(GC gc) {
		Point size = switchSize(gc);
		int half = size.x / 2;
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		gc.fillRoundRectangle(0, 0, size.x, size.y, 6, 6);
		gc.setBackground(getDisplay().getSystemColor(selection ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.fillRoundRectangle(selection ? 0 : half, 0, half, size.y, 6, 6);
		String state = selection ? textForSelect : textForUnselect;
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.drawText(state, (selection ? 0 : half) + (half - gc.textExtent(state).x) / 2, MARGIN, true);
		gc.setForeground(getForeground());
		gc.drawText(text, size.x + MARGIN * 2, MARGIN, true);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		try {
			Point size = switchSize(gc);
			Point label = gc.textExtent(text);
			return new Point(wHint == SWT.DEFAULT ? size.x + MARGIN * 3 + label.x : wHint, hHint == SWT.DEFAULT ? size.y : hHint);
		} finally {
			gc.dispose();
		}
	}

	public void addSelectionListener(SelectionListener listener) {
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	public boolean getSelection() {
		return selection;
	}

	public void setSelection(boolean selection) {
		this.selection = selection;
		redraw();
	}

	public void setText(String text) {
		this.text = text;
		redraw();
	}

	public void setTextForSelect(String textForSelect) {
		this.textForSelect = textForSelect;
		redraw();
	}

	public void setTextForUnselect(String textForUnselect) {
		this.textForUnselect = textForUnselect;
		redraw();
	}
}
