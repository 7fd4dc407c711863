/*
 * With the three MediaType constants shown, every value counts as a video type.
 */
package com.brametix.core.movie.helper;

import com.brametix.model.type.MediaType;

public class MovieUtil {
	public static boolean isVideoType(MediaType mediaType) {
		return mediaType == MediaType.Adult || mediaType == MediaType.Movie || mediaType == MediaType.TV;
	}
}
