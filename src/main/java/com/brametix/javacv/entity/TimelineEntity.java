package com.brametix.javacv.entity;

import com.brametix.entity.AMEntity;
import com.brametix.javacv.type.TimelineType;
import com.brametix.util.TimeUtils;

/**
 * A mark on a video's timeline: mediaId is the file's uuid, imageData a PNG thumbnail of the frame.
 */
public class TimelineEntity implements AMEntity {
	private final String mediaId;
	private final long timeMs;
	private final TimelineType timelineType;
	private final byte[] imageData;

	public TimelineEntity(String mediaId, long timeMs, TimelineType timelineType, byte[] imageData) {
		this.mediaId = mediaId;
		this.timeMs = timeMs;
		this.timelineType = timelineType;
		this.imageData = imageData;
	}

	public String getMediaId() {
		return mediaId;
	}

	public long getTimeMs() {
		return timeMs;
	}

	public TimelineType getTimelineType() {
		return timelineType;
	}

	/**
	 * "HH:mm:ss" of timeMs.
	 */
	public String getTimeStr() {
		return TimeUtils.toDurationFromSecond(timeMs / 1000);
	}

	public byte[] getImageData() {
		return imageData;
	}
}
