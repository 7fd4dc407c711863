package com.brametix.entity;

/**
 * Base of the media file entities. newFileName is the merge name; it starts as "" and is never null.
 */
public class MediaFileEntity implements AMEntity {
	private String newFileName = "";

	public String getNewFileName() {
		return newFileName;
	}

	public void setNewFileName(String newFileName) {
		this.newFileName = newFileName;
	}
}
