package com.brametix.nebula.gallery;

import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;

/**
 * The group renderer of the cut list gallery.
 */
public class VideoCutGalleryGroupRenderer extends DefaultGalleryGroupRenderer {
}
