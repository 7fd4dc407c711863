/*
 * Total makes MovieFileDB list every file of a media type instead of one folder.
 */
package com.brametix.model.type;

public enum DriveStatus {
	Total, Virtual
}
