/*
 * Replacement for Nebula's GalleryItem (Nebula Gallery is not served by a registry): a group of a Gallery, or an
 * image-and-text item of a group. Disposing a group disposes its items.
 */
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Item;

public class GalleryItem extends Item {
	final Gallery gallery;
	private final GalleryItem parentItem;
	final List<GalleryItem> items = new ArrayList<>();
	private Color background;
	private Color foreground;
	private Font font;
	private boolean expanded;

	public GalleryItem(Gallery parent, int style) {
		super(parent, style);
		this.gallery = parent;
		this.parentItem = null;
		parent.groups.add(this);
		parent.redraw();
	}

	public GalleryItem(GalleryItem parent, int style) {
		super(parent, style);
		this.gallery = parent.gallery;
		this.parentItem = parent;
		parent.items.add(this);
		gallery.redraw();
	}

	@Override
	protected void checkSubclass() {
	}

	public GalleryItem[] getItems() {
		return items.toArray(new GalleryItem[0]);
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public Font getFont() {
		return font != null ? font : gallery.getFont();
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		gallery.redraw();
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		gallery.redraw();
	}

	@Override
	public void setImage(Image image) {
		super.setImage(image);
		gallery.redraw();
	}

	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		for (GalleryItem item : getItems()) {
			item.dispose();
		}
		if (parentItem != null) {
			parentItem.items.remove(this);
		} else {
			gallery.groups.remove(this);
		}
		gallery.deselect(this);
		super.dispose();
		if (!gallery.isDisposed()) {
			gallery.redraw();
		}
	}
}
