/*
 * Replacement for NatTable's GlazedLists group-by model (the glazedlists extension is not served by a registry):
 * only the members this plug-in calls. Observers are told when a column is added.
 */
package org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

@SuppressWarnings("deprecation")
public class GroupByModel extends Observable {
	private final List<Integer> groupByColumnIndexes = new ArrayList<>();

	public boolean addGroupByColumnIndex(int columnIndex) {
		if (groupByColumnIndexes.contains(columnIndex)) {
			return false;
		}
		groupByColumnIndexes.add(columnIndex);
		setChanged();
		notifyObservers();
		return true;
	}

	public List<Integer> getGroupByColumnIndexes() {
		return groupByColumnIndexes;
	}
}
