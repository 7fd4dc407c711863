/*
 * Replacement for Nebula's Gallery (not served by a registry): a scrolled canvas of groups, each a title bar over
 * a grid of image-and-text items laid out by the group renderer and drawn by the item renderer. A mouse press
 * selects the item under it (with Ctrl, toggles it when SWT.MULTI) before the mouse listeners run.
 */
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

public class Gallery extends Canvas {
	final List<GalleryItem> groups = new ArrayList<>();
	private final List<GalleryItem> selection = new ArrayList<>();
	private DefaultGalleryGroupRenderer groupRenderer = new DefaultGalleryGroupRenderer();
	private DefaultGalleryItemRenderer itemRenderer = new DefaultGalleryItemRenderer();
	private boolean lowQualityOnUserAction;
	private int higherQualityDelay;
	private boolean lowQuality;
	private int translate;

	public Gallery(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.Resize, e -> updateScrollBar());
		addListener(SWT.MouseDown, this::select);
		addListener(SWT.Dispose, e -> removeAll());
		ScrollBar bar = getVerticalBar();
		if (bar != null) {
			bar.addListener(SWT.Selection, e -> {
				translate = bar.getSelection();
				userAction();
			});
		}
		addListener(SWT.MouseVerticalWheel, e -> {
			if (bar != null) {
				bar.setSelection(bar.getSelection() - e.count * 20);
				translate = bar.getSelection();
				userAction();
			}
		});
	}

	/**
	 * While the user scrolls, images are drawn in low quality; the full-quality redraw follows the delay.
	 */
	private void userAction() {
		lowQuality = lowQualityOnUserAction;
		redraw();
		if (lowQuality) {
			getDisplay().timerExec(higherQualityDelay, () -> {
				if (!isDisposed()) {
					lowQuality = false;
					redraw();
				}
			});
		}
	}

	private int titleHeight(GC gc) {
		return gc.getFontMetrics().getHeight() + 8;
	}

	/**
	 * The bounds of every group title bar and item, in content coordinates, in drawing order.
	 */
	private Map<GalleryItem, Rectangle> layout(GC gc) {
		Map<GalleryItem, Rectangle> bounds = new LinkedHashMap<>();
		int width = getClientArea().width;
		int margin = groupRenderer.minMargin;
		int columns = Math.max(1, (width - margin) / (groupRenderer.itemWidth + margin));
		if (groupRenderer.autoMargin) {
			margin = Math.max(groupRenderer.minMargin, (width - columns * groupRenderer.itemWidth) / (columns + 1));
		}
		int y = 0;
		for (GalleryItem group : groups) {
			int title = titleHeight(gc);
			bounds.put(group, new Rectangle(0, y, width, title));
			y += title + margin;
			if (groupRenderer.isExpanded(group)) {
				for (int i = 0; i < group.items.size(); i++) {
					bounds.put(group.items.get(i), new Rectangle(margin + (i % columns) * (groupRenderer.itemWidth + margin),
							y + (i / columns) * (groupRenderer.itemHeight + margin), groupRenderer.itemWidth, groupRenderer.itemHeight));
				}
				y += (group.items.size() + columns - 1) / columns * (groupRenderer.itemHeight + margin);
			}
		}
		bounds.put(null, new Rectangle(0, 0, width, y));
		return bounds;
	}

	private void paint(GC gc) {
		gc.setInterpolation(lowQuality ? SWT.LOW : SWT.HIGH);
		for (Map.Entry<GalleryItem, Rectangle> entry : layout(gc).entrySet()) {
			GalleryItem item = entry.getKey();
			if (item == null) {
				continue;
			}
			Rectangle r = entry.getValue();
			r.y -= translate;
			if (groups.contains(item)) {
				groupRenderer.drawTitle(gc, item, r);
			} else {
				gc.setFont(getFont());
				itemRenderer.draw(gc, item, r, selection.contains(item));
			}
		}
	}

	private void updateScrollBar() {
		ScrollBar bar = getVerticalBar();
		if (bar == null) {
			return;
		}
		GC gc = new GC(this);
		int height = layout(gc).get(null).height;
		gc.dispose();
		int clientHeight = getClientArea().height;
		bar.setValues(Math.min(translate, Math.max(0, height - clientHeight)), 0, Math.max(height, clientHeight),
				Math.max(1, clientHeight), 20, Math.max(1, clientHeight));
		translate = bar.getSelection();
	}

	private void select(Event e) {
		GC gc = new GC(this);
		GalleryItem hit = null;
		for (Map.Entry<GalleryItem, Rectangle> entry : layout(gc).entrySet()) {
			// Group title bars are skipped, so a click on one neither selects it nor expands or
			// collapses the group, unlike Nebula, where clicking a group title toggles it.
			if (entry.getKey() != null && !groups.contains(entry.getKey()) && entry.getValue().contains(e.x, e.y + translate)) {
				hit = entry.getKey();
			}
		}
		gc.dispose();
		if ((getStyle() & SWT.MULTI) != 0 && (e.stateMask & SWT.MOD1) != 0) {
			if (hit != null && !selection.remove(hit)) {
				selection.add(hit);
			}
		} else if (!(e.button == 3 && selection.contains(hit))) {
			selection.clear();
			if (hit != null) {
				selection.add(hit);
			}
		}
		// No SWT.Selection event is sent when the selection changes in this stub, unlike Nebula's
		// Gallery, which notifies its selection listeners; callers see the new selection only
		// through getSelection.
		redraw();
	}

	void deselect(GalleryItem item) {
		selection.remove(item);
	}

	public void setGroupRenderer(DefaultGalleryGroupRenderer groupRenderer) {
		this.groupRenderer = groupRenderer;
		redraw();
	}

	public void setItemRenderer(DefaultGalleryItemRenderer itemRenderer) {
		this.itemRenderer = itemRenderer;
		redraw();
	}

	public void setLowQualityOnUserAction(boolean lowQualityOnUserAction) {
		this.lowQualityOnUserAction = lowQualityOnUserAction;
	}

	public void setHigherQualityDelay(int higherQualityDelay) {
		this.higherQualityDelay = higherQualityDelay;
	}

	public GalleryItem[] getItems() {
		return groups.toArray(new GalleryItem[0]);
	}

	public GalleryItem[] getSelection() {
		return selection.toArray(new GalleryItem[0]);
	}

	public void removeAll() {
		for (GalleryItem group : getItems()) {
			group.dispose();
		}
		selection.clear();
	}

	/**
	 * Clears the selection and lays the groups out anew.
	 */
	public void clearAll(boolean all) {
		// The all flag is ignored and every item keeps its text and image in this stub, whereas
		// Nebula's clearAll resets the items' attributes so that an SWT.VIRTUAL gallery asks for
		// them again.
		selection.clear();
		if (!isDisposed()) {
			redraw();
		}
	}

	/**
	 * Also fits the scroll bar to the groups.
	 */
	@Override
	public void redraw() {
		updateScrollBar();
		super.redraw();
	}
}
