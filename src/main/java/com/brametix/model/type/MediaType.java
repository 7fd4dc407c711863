/*
 * Media kinds; the constant's name is what MovieFileDB stores as media_type.
 */
package com.brametix.model.type;

public enum MediaType {
	Adult, Movie, TV
}
