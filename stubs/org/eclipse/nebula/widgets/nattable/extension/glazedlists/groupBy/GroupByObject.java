/*
 * Replacement for NatTable's GlazedLists group-by row object (the glazedlists extension is not served by a
 * registry): the value that the rows under it share.
 */
package org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy;

public class GroupByObject {
	private final Object value;

	public GroupByObject(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
