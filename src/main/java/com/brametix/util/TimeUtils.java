/*
 * Formats durations as zero-padded clock strings; hours are not wrapped at 24.
 */
package com.brametix.util;

public class TimeUtils {
	/**
	 * "HH:mm:ss.SSS", the time form ffmpeg takes.
	 */
	public static String toSecondDetailFromMills(long ms) {
		// For example, 3723456 ms gives 01:02:03.456.
		return String.format("%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
	}

	/**
	 * "HH:mm:ss".
	 */
	public static String toDurationFromSecond(long sec) {
		return String.format("%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
	}
}
