package com.brametix.resource;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Icons shipped in the bundle under icons/; each is loaded once and kept for the session.
 */
public enum AMImages {
	Folder, Delete, StarYellow_High;

	private Image image;

	public Image getImage() {
		if (image == null) {
			try (InputStream in = AMImages.class.getResourceAsStream("/icons/" + name() + ".png")) {
				image = new Image(Display.getDefault(), in);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return image;
	}
}
