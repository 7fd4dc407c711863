/*
 * Replacement for Nebula's DefaultGalleryGroupRenderer (Nebula Gallery is not served by a registry): the item
 * cell size and margins of the groups, and the drawing of a group's title bar.
 */
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class DefaultGalleryGroupRenderer {
	int minMargin;
	int itemWidth = 80;
	int itemHeight = 80;
	boolean autoMargin;
	boolean alwaysExpanded;
	int maxImageWidth;
	int maxImageHeight;

	public void setMinMargin(int minMargin) {
		this.minMargin = minMargin;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	public void setAutoMargin(boolean autoMargin) {
		this.autoMargin = autoMargin;
	}

	public void setAlwaysExpanded(boolean alwaysExpanded) {
		this.alwaysExpanded = alwaysExpanded;
	}

	public void setMaxImageWidth(int maxImageWidth) {
		this.maxImageWidth = maxImageWidth;
	}

	public void setMaxImageHeight(int maxImageHeight) {
		this.maxImageHeight = maxImageHeight;
	}

	boolean isExpanded(GalleryItem group) {
		return alwaysExpanded || group.isExpanded();
	}

	/**
	 * Only an optional fill, image and text are drawn here, with no expand or collapse toggle,
	 * unlike Nebula's group renderer, which draws a toggle button on each group title.
	 */
	void drawTitle(GC gc, GalleryItem group, Rectangle bar) {
		if (group.getBackground() != null) {
			gc.setBackground(group.getBackground());
			gc.fillRectangle(bar);
		}
		if (group.getForeground() != null) {
			gc.setForeground(group.getForeground());
		}
		gc.setFont(group.getFont());
		int x = bar.x + 4;
		if (group.getImage() != null) {
			gc.drawImage(group.getImage(), 0, 0, group.getImage().getBounds().width, group.getImage().getBounds().height, x,
					bar.y + (bar.height - maxImageHeight) / 2, maxImageWidth, maxImageHeight);
			x += maxImageWidth + 4;
		}
		gc.drawText(group.getText(), x, bar.y + (bar.height - gc.getFontMetrics().getHeight()) / 2, true);
	}
}
