package com.brametix.model.type;

/**
 * The perspectives of the application model; getID() is the element id in Application.e4xmi.
 */
public enum PerspectiveType {
	VideoCut("com.brametix.perspective.videocut"),
	VideoMerge("com.brametix.perspective.videomerge");

	private final String id;

	PerspectiveType(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}
}
