package com.brametix.entity;

import com.brametix.model.type.DriveStatus;

/**
 * A folder to load. A driveStatus of Total or Virtual reads the files from the database instead of the disk.
 */
public class MyFileFolder implements AMEntity {
	private String path;
	private DriveStatus driveStatus;
	private boolean subOpen;

	public MyFileFolder(String path, DriveStatus driveStatus) {
		this.path = path;
		this.driveStatus = driveStatus;
	}

	public MyFileFolder copy() {
		MyFileFolder folder = new MyFileFolder(path, driveStatus);
		folder.subOpen = subOpen;
		return folder;
	}

	public String getPath() {
		return path;
	}

	public DriveStatus getDriveStatus() {
		return driveStatus;
	}

	public boolean isSubOpen() {
		return subOpen;
	}

	public void setSubOpen(boolean subOpen) {
		this.subOpen = subOpen;
	}
}
