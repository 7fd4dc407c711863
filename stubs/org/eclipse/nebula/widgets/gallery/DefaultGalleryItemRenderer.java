/*
 * Replacement for Nebula's DefaultGalleryItemRenderer (Nebula Gallery is not served by a registry): draws an
 * item's image scaled into its cell, its text below, and the image set as the top-left overlay.
 */
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public class DefaultGalleryItemRenderer {
	static final String OVERLAY_TOP_LEFT = "org.eclipse.nebula.widget.gallery.topLeftOverlay";

	void draw(GC gc, GalleryItem item, Rectangle cell, boolean selected) {
		int textHeight = gc.getFontMetrics().getHeight();
		if (selected) {
			gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_LIST_SELECTION));
			gc.fillRectangle(cell);
		}
		Image image = item.getImage();
		if (image != null && !image.isDisposed()) {
			Rectangle src = image.getBounds();
			int areaHeight = cell.height - textHeight - 4;
			double scale = Math.min(1.0 * (cell.width - 4) / src.width, 1.0 * areaHeight / src.height);
			int w = (int) (src.width * scale);
			int h = (int) (src.height * scale);
			gc.drawImage(image, 0, 0, src.width, src.height, cell.x + (cell.width - w) / 2, cell.y + 2 + (areaHeight - h) / 2, w, h);
		}
		if (item.getData(OVERLAY_TOP_LEFT) instanceof Image[] overlays && overlays.length > 0) {
			gc.drawImage(overlays[0], cell.x + 2, cell.y + 2);
		}
		gc.setForeground(gc.getDevice().getSystemColor(selected ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_LIST_FOREGROUND));
		String text = item.getText();
		gc.drawText(text, cell.x + Math.max(0, (cell.width - gc.textExtent(text).x) / 2), cell.y + cell.height - textHeight - 2, true);
	}
}
