/*
 * Builds a NatTable grid whose body shows list, an observable GlazedLists list of items, through a
 * second plain list, rows, that interleaves those items with group header rows. createNatTable
 * must run once before the table is used. It creates bodyLayerStack and installs the listeners
 * that rebuild rows from list and from the group-by model. Subclasses supply the registry
 * configuration, cell labels, UI bindings and an optional column group header. The body reads rows
 * through one accessor that answers for both item rows and group rows.
 */
package com.brametix.core.parts;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;

import com.brametix.model.type.MediaType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.DefaultNatTableStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.data.IColumnAccessor;
import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ReflectiveColumnPropertyAccessor;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByModel;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByObject;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultColumnHeaderDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultCornerDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultRowHeaderDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.CornerLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultColumnHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultRowHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.RowHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupModel;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.config.DefaultRowSelectionLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;
import org.eclipse.swt.widgets.Composite;

/**
 * A part showing a GlazedLists EventList in a NatTable grid. When a column is added to the group-by model, each
 * run of rows sharing that column's value is preceded by a GroupByObject row showing the value.
 */
public abstract class AbstractTablePart<T> extends AMPart<T> {

	protected NatTable natTable;
	protected BodyLayerStack bodyLayerStack;
	protected ColumnHeaderLayer columnHeaderLayer;
	protected MediaType mediaType;

	/**
	 * Filled by subclasses through getList; once createNatTable has run, every change rebuilds
	 * rows.
	 */
	private final EventList<T> list = GlazedLists.eventList(new ArrayList<T>());
	/**
	 * What the table really shows: the items of list in order, with a GroupByObject before each
	 * group. Only rebuildRows writes it, and the body data provider reads it live.
	 */
	private final List<Object> rows = new ArrayList<>();

	public EventList<T> getList() {
		return list;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * propNames are item property names read by reflection, in column order; labelMap gives header
	 * text; widths sets the first widths.length columns by position.
	 */
	protected void createNatTable(Composite parent, String[] propNames, Map<String, String> labelMap, int[] widths) {
		bodyLayerStack = new BodyLayerStack(propNames);
		for (int i = 0; i < widths.length; i++) {
			bodyLayerStack.getBodyDataLayer().setColumnWidthByPosition(i, widths[i]);
		}

		DefaultColumnHeaderDataProvider columnHeaderProvider = new DefaultColumnHeaderDataProvider(propNames, labelMap);
		columnHeaderLayer = new ColumnHeaderLayer(new DefaultColumnHeaderDataLayer(columnHeaderProvider), bodyLayerStack,
				bodyLayerStack.getSelectionLayer());
		ILayer columnHeader = columnHeaderLayer;
		// A subclass returns a group header layer to stand above the plain header, or null to keep
		// columnHeaderLayer alone; the corner and grid use whichever is chosen.
		ColumnGroupHeaderLayer columnGroupHeaderLayer = columnGrouping(new ColumnGroupModel());
		if (columnGroupHeaderLayer != null) {
			columnHeader = columnGroupHeaderLayer;
		}

		// Counts the rows of rows, so group rows get row numbers too.
		DefaultRowHeaderDataProvider rowHeaderProvider = new DefaultRowHeaderDataProvider(bodyLayerStack.getBodyDataProvider());
		RowHeaderLayer rowHeaderLayer = new RowHeaderLayer(new DefaultRowHeaderDataLayer(rowHeaderProvider), bodyLayerStack,
				bodyLayerStack.getSelectionLayer());
		CornerLayer cornerLayer = new CornerLayer(new DataLayer(new DefaultCornerDataProvider(columnHeaderProvider, rowHeaderProvider)),
				rowHeaderLayer, columnHeader);
		GridLayer gridLayer = new GridLayer(bodyLayerStack, columnHeader, rowHeaderLayer, cornerLayer);

		// Auto-configuration is off so the configurations added below are all in place before the
		// single explicit configure call.
		natTable = new NatTable(parent, gridLayer, false);
		natTable.addConfiguration(new DefaultNatTableStyleConfiguration());
		natTable.addConfiguration(getRegistryConfiguration());
		configLabelAccumulator(gridLayer);
		natTable.configure();
		// Runs after configure, so the subclass's bindings join a registry already filled by the
		// configurations above.
		configureUiBindings(natTable.getUiBindingRegistry());

		// A list change rebuilds rows; this listener does not refresh the table itself.
		list.addListEventListener(event -> rebuildRows());
		// A change of group-by columns alters the row count, so rows is rebuilt and the table
		// redrawn.
		bodyLayerStack.getGroupByModel().addObserver((model, arg) -> {
			rebuildRows();
			natTable.refresh();
		});
	}

	/**
	 * Only the first group-by column makes group rows.
	 */
	private void rebuildRows() {
		// Walks list once. With a group-by column set, a header row goes in whenever that column's
		// value differs from the previous item's, so only adjacent equal values share a group. For
		// example, values A, A, B, A give [A], a1, a2, [B], b, [A], a3. rows.isEmpty() forces a
		// header before the first item even when its value is null, which would equal the initial
		// groupValue.
		rows.clear();
		List<Integer> groupByColumns = bodyLayerStack.getGroupByModel().getGroupByColumnIndexes();
		Object groupValue = null;
		for (T item : list) {
			if (!groupByColumns.isEmpty()) {
				// Read by column index through the same accessor the cells use.
				Object value = bodyLayerStack.columnAccessor.getDataValue(item, groupByColumns.get(0));
				if (rows.isEmpty() || !Objects.equals(value, groupValue)) {
					rows.add(new GroupByObject(value));
					groupValue = value;
				}
			}
			rows.add(item);
		}
	}

	protected abstract AbstractRegistryConfiguration getRegistryConfiguration();

	protected abstract void configLabelAccumulator(CompositeLayer layer);

	protected abstract void configureUiBindings(UiBindingRegistry uiBindingRegistry);

	protected abstract ColumnGroupHeaderLayer columnGrouping(ColumnGroupModel columnGroupModel);

	public abstract void toggleGrouping();

	public abstract void toggleFilter();

	/**
	 * Body layers from data to viewport: a DataLayer over rows, then row selection, then a
	 * viewport; the grid sees this stack as its body.
	 */
	public class BodyLayerStack extends AbstractLayerTransform {
		private final IColumnAccessor<Object> columnAccessor;
		private final ListDataProvider<Object> bodyDataProvider;
		private final DataLayer bodyDataLayer;
		private final SelectionLayer selectionLayer;
		/**
		 * Read by rebuildRows; its changes reach the table through the observer set in
		 * createNatTable.
		 */
		private final GroupByModel groupByModel = new GroupByModel();

		BodyLayerStack(String[] propNames) {
			// Reads item getters by property name, so "fileName" goes through getFileName.
			IColumnAccessor<T> propertyAccessor = new ReflectiveColumnPropertyAccessor<>(propNames);
			// Lets rows hold both items and GroupByObject rows; every other row is an item of
			// list, since rebuildRows adds nothing else.
			columnAccessor = new IColumnAccessor<Object>() {
				@SuppressWarnings("unchecked")
				@Override
				public Object getDataValue(Object rowObject, int columnIndex) {
					if (rowObject instanceof GroupByObject groupObject) {
						// A group row shows its value in the first column and nothing in the
						// others.
						return columnIndex == 0 ? groupObject.getValue() : null;
					}
					return propertyAccessor.getDataValue((T) rowObject, columnIndex);
				}

				@SuppressWarnings("unchecked")
				@Override
				public void setDataValue(Object rowObject, int columnIndex, Object newValue) {
					// Edits to a group row are dropped.
					if (!(rowObject instanceof GroupByObject)) {
						propertyAccessor.setDataValue((T) rowObject, columnIndex, newValue);
					}
				}

				@Override
				public int getColumnCount() {
					return propNames.length;
				}
			};
			// Backed by rows, not list, so group rows take table positions.
			bodyDataProvider = new ListDataProvider<>(rows, columnAccessor);
			bodyDataLayer = new DataLayer(bodyDataProvider);
			// Built without its default configuration; the row selection configuration added next
			// makes a click select a whole row.
			selectionLayer = new SelectionLayer(bodyDataLayer, false);
			selectionLayer.addConfiguration(new DefaultRowSelectionLayerConfiguration());
			setUnderlyingLayer(new ViewportLayer(selectionLayer));
		}

		public SelectionLayer getSelectionLayer() {
			return selectionLayer;
		}

		public IRowDataProvider<Object> getBodyDataProvider() {
			return bodyDataProvider;
		}

		public DataLayer getBodyDataLayer() {
			return bodyDataLayer;
		}

		public GroupByModel getGroupByModel() {
			return groupByModel;
		}
	}
}
