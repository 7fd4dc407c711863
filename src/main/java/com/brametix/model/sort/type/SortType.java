/*
 * Sort orders; MovieFileDB orders by file name whatever value is passed.
 */
package com.brametix.model.sort.type;

public enum SortType {
	FileName
}
