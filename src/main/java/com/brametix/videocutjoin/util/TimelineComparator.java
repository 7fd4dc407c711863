/*
 * Orders timeline entries by media id, then by ascending time in milliseconds.
 */
package com.brametix.videocutjoin.util;

import com.brametix.javacv.entity.TimelineEntity;

import java.util.Comparator;

public class TimelineComparator implements Comparator<TimelineEntity> {
	@Override
	public int compare(TimelineEntity o1, TimelineEntity o2) {
		// Only the sign of compareTo is used, returning 1 or -1.
		if (o1.getMediaId().compareTo(o2.getMediaId()) > 0) {
			return 1;
		}
		if (o1.getMediaId().compareTo(o2.getMediaId()) < 0) {
			return -1;
		}
		if (o1.getTimeMs() > o2.getTimeMs()) {
			return 1;
		}
		if (o1.getTimeMs() < o2.getTimeMs()) {
			return -1;
		}
		return 0;
	}
}
