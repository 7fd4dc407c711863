/*
 * Kinds of timeline mark; getName gives the constant's name, such as "Start".
 */
package com.brametix.javacv.type;

public enum TimelineType {
	Start, End, User;

	public String getName() {
		return name();
	}
}
