/*
 * Shows the movie files of a folder chosen elsewhere in a NatTable and passes the user's row
 * selection on to the rest of the workbench. A selected entity arrives through
 * receiveSelectedEntity and reaches itemChanged. itemChanged starts a background Job that reads
 * files either from the database or through MovieFileService, then hands the list to updateTable
 * on the UI thread. updateTable sorts the list and replaces the contents of the shared table list.
 * Selection events from the table are turned into MovieFileEntity lists for the selection service,
 * and a single-row selection also opens the entity and posts it on the event bus.
 */
package com.brametix.videocutjoin.parts;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;

import com.brametix.conf.ConfigManager;
import com.brametix.core.movie.helper.MovieUtil;
import com.brametix.core.movie.service.MovieFileService;
import com.brametix.core.parts.AbstractTablePart;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.sort.type.SortType;
import com.brametix.model.type.DriveStatus;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.Utils;
import com.brametix.videocutjoin.TableProp;
import com.github.pagehelper.PageInfo;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupModel;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.IConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.RowSelectionEvent;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class SimpleFileListPart extends AbstractTablePart<MovieFileEntity> {

	@Inject
	UISynchronize sync;
	
	@Inject
	ESelectionService selectionService;
	
	@Inject
	EMenuService menuService;

	@Inject
	IAMPartService amPartService;

	@Inject
	IEventBroker eventBroker;

	/**
	 * Holds the copy of the folder most recently handed to the loading job in itemChanged.
	 */
	AMEntity entity;
	
	
////////////////////////////////////////////////////////////////////////////	
	//  INITIATION
////////////////////////////////////////////////////////////////////////////	
	
	@PostConstruct
	public void postConstruct(Composite parent) {
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(parent);

		createNatTable(parent);

		natTable.addLayerListener(new ILayerListener() {
			@Override
			public void handleLayerEvent(ILayerEvent event) {
				if (event instanceof RowSelectionEvent) {
					getSelectedList();
				}
			}
		});
		
		// Cell and row selection are handled the same way: the selection service always gets the
		// full list, but only a single selected row opens the entity and is broadcast.
		natTable.addLayerListener(new ILayerListener() {
			@Override
			public void handleLayerEvent(ILayerEvent event) {
				if (event instanceof CellSelectionEvent) {
					var selectList = getSelectedList();
					selectionService.setSelection(selectList);
					if (selectList.size() == 1) {
						showPart(selectList);
					}
				} 
				else if (event instanceof RowSelectionEvent) {
					var selectList = getSelectedList();
					selectionService.setSelection(selectList);
					if (selectList.size() == 1) {
						showPart(selectList);
					}
				}
			}
		});
		
		// Attaches the workbench popup menu with this id to the table, so menu contributions under
		// that id appear on right-click.
		menuService.registerContextMenu(natTable, "com.brametix.movie.popupmenu.videomerge");
	}
	
	/**
	 * Opens the first entity through the part service and posts the whole list, so listeners on
	 * that topic get the same list the selection service received.
	 */
	private void showPart(List<MovieFileEntity> selectList) {
		if (!selectList.isEmpty()) {
			amPartService.showPart(mPart, selectList.get(0), false);
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", selectList);
		}
	}
	

	/**
	 * Builds the list from the selection layer's selected row ranges, mapping each position back
	 * to a row index before asking the data provider for the object.
	 */
	public List<MovieFileEntity> getSelectedList() {
		List<MovieFileEntity> selectedList = new ArrayList<>();

		var selections = bodyLayerStack.getSelectionLayer().getSelectedRowPositions();
		for (var range : selections) {
			// Ranges are half-open, so a range with start 2 and end 5 yields positions 2, 3 and 4.
			for (int i = range.start; i < range.end; i++) {
				var rowIndex = bodyLayerStack.getSelectionLayer().getRowIndexByPosition(i);
				var rowObject = bodyLayerStack.getBodyDataProvider().getRowObject(rowIndex);
				// Rows whose object is not a MovieFileEntity are skipped, so the result can be
				// shorter than the number of selected rows.
				if (rowObject != null && rowObject instanceof MovieFileEntity) {
					selectedList.add((MovieFileEntity) rowObject);
				}
			}
		}

		return selectedList;
	
	}

	////////////////////////////////////////////////////////////////////////////
	// NatTable
	////////////////////////////////////////////////////////////////////////////
	private void createNatTable(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);

		// Column names, property map and widths come from the same TableProp group, and the label
		// and style code below index PROP_NAMES by column index.
		createNatTable(comp, TableProp.SimpleMovieFile.PROP_NAMES, TableProp.SimpleMovieFile.PROP_MAP,
				TableProp.SimpleMovieFile.PROP_WIDTHS);

		GridDataFactory.fillDefaults().grab(true, true).applyTo(natTable);
	}

	/**
	 * Sorts the caller's list in place before copying it into the table list; it touches the
	 * table, so it must run on the UI thread.
	 */
	final void updateTable(List<MovieFileEntity> list) {
		Collections.sort(list, getComparator());

		getList().clear();
		getList().addAll(list);
		natTable.refresh();
	}
	
	/**
	 * Re-sorts the rows already shown by sorting a separate copy, because the copy must survive
	 * the clear of the table list before being added back.
	 */
	public void refresh() {
		EventList<MovieFileEntity> sortList = GlazedLists.eventList(getList());
		Collections.sort(sortList, getComparator());

		getList().clear();
		getList().addAll(sortList);
		natTable.refresh();
	}
	
	/**
	 * Orders by new file name, ignoring case, with a missing or empty new name treated as "", so
	 * unnamed rows come first; ties fall back to the original file name, so "" vs "b" puts the
	 * unnamed row first.
	 */
	private Comparator<MovieFileEntity> getComparator() {
		return new Comparator<>() {
			@Override
			public int compare(MovieFileEntity o1, MovieFileEntity o2) {
				var o1NewFileName = o1.getNewFileName();
				if (Utils.isEmpty(o1NewFileName)) {
					o1NewFileName = "";
				}
				var o2NewFileName = o2.getNewFileName();
				if (Utils.isEmpty(o2NewFileName)) {
					o2NewFileName = "";
				}

				int cmp1 = o1NewFileName.compareToIgnoreCase(o2NewFileName);
				if (cmp1 == 0) {
					return o1.getFileName().compareToIgnoreCase(o2.getFileName());
				}
				return cmp1;
			}
		};
	}
	
	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		itemChanged((AMEntity) entityList.get(0));
	}

	/**
	 * Ignores anything but folders, refuses to load in freezing mode, and stops after updating the
	 * media type when that type is not video.
	 */
	private void itemChanged(AMEntity obj) {
		if (!(obj instanceof MyFileFolder)) {
			return;
		}
		boolean isFreezingMode = ConfigManager.instance().appConfig().freezingMode;
		// Freezing Mode일 경우에는 작업을 하지 않는다.
		if (isFreezingMode) {
			AMDialog.inform("동기화 모드에서만 작업이 가능합니다.");
			return;
		}
		
		
		var newMediaType = ConfigManager.instance().getMediaType();
		// The media type is stored before the video check, so it changes even when no load
		// follows.
		setMediaType(newMediaType);
		if (!MovieUtil.isVideoType(newMediaType)) {
			return;
		}
		
		List<MovieFileEntity> dbList = new ArrayList<>();
		if (obj instanceof MyFileFolder) {
			// The job works on a copy, so resetting subOpen on the original below does not affect
			// the copy's subOpen value passed to loadFolderFile.
			final MyFileFolder folder = ((MyFileFolder)obj).copy();
			entity = folder;
			((MyFileFolder)obj).setSubOpen(false);

			var job = Job.create("Loading", (monitor) -> {
				Map<String, MovieFileEntity> fileMap = null;

				// 모든 드라이브의 목록을 reading 하라고 명령한 것. DB 테이블에서 항목들만 읽어 들여라.
				if (folder.getDriveStatus() == DriveStatus.Total || folder.getDriveStatus() == DriveStatus.Virtual) {
					// Drive status Total or Virtual reads only the database: page 1 with a page
					// size of 3000, sorted by file name, so at most 3000 rows are shown.
					PageInfo<MovieFileEntity> pageInfo = AMDB.getMovieFileDB().getMovieFileList(
							mediaType.name(),
							folder, 
							1, 3000, 
							SortType.FileName);
					dbList.addAll(pageInfo.getList());
				} 
				// Driver를 선택한 경우 / 때에 따라서는 하위 폴더까지 모두 순회하면서 차례를 만든다.
				else {
					try {
						// isFreezingMode is always false here, since freezing mode returned
						// earlier.
						fileMap = MovieFileService.getInstance().loadFolderFile(getMediaType(), folder, folder.isSubOpen(), isFreezingMode, true, monitor);
						dbList.addAll(fileMap.values());
					} catch (Exception e) {
						// The error dialog is shown asynchronously on the UI thread; the job still
						// goes on to update the table with whatever dbList holds.
						GUIHelper.asyncExec(() ->AMDialog.showException(e));
					}
				}
				
				// syncExec blocks the job until the table has been refilled on the UI thread with
				// the list built on the job thread.
				sync.syncExec(new Runnable() {
					@Override
					public void run() {
						updateTable(dbList);
					}
				});
				return Status.OK_STATUS;
			});

			job.schedule();
		}
	}
	
	@Override
	protected void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
	}

	@Override
	public void toggleGrouping() {
	}

	@Override
	public void toggleFilter() {
	}

	/**
	 * Supplies no column group header layer, matching the empty grouping toggle.
	 */
	@Override
	protected ColumnGroupHeaderLayer columnGrouping(ColumnGroupModel columnGroupModel) {
		return null;
	}
	
	@Override
	protected void configLabelAccumulator(CompositeLayer layer) {
		// Labels each cell of a MovieFileEntity row with its column's property name, which is the
		// key the style registry below uses.
		this.bodyLayerStack.setConfigLabelAccumulator(new IConfigLabelAccumulator() {
			@Override
			public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) {
				int colIndex = SimpleFileListPart.this.bodyLayerStack
						.getColumnIndexByPosition(columnPosition);
				int rowIndex = SimpleFileListPart.this.bodyLayerStack.getRowIndexByPosition(rowPosition);

				String colName = TableProp.SimpleMovieFile.PROP_NAMES[colIndex];
				Object obj = SimpleFileListPart.this.bodyLayerStack.getBodyDataProvider().getRowObject(rowIndex);
				
				if (obj instanceof MovieFileEntity) {
					configLabels.addLabel(colName);
				}
			}
		});
	}
	
	@Override
	protected AbstractRegistryConfiguration getRegistryConfiguration() {
		return new AbstractRegistryConfiguration() {
			@Override
			public void configureRegistry(IConfigRegistry configRegistry) {

				// Each ALIGNS entry is registered as the normal-mode horizontal alignment for the
				// PROP_NAMES entry at the same index, so the two arrays are read in parallel.
				for (int i = 0; i < TableProp.SimpleMovieFile.ALIGNS.length; i++) {
					HorizontalAlignmentEnum align = TableProp.SimpleMovieFile.ALIGNS[i];
					String propName = TableProp.SimpleMovieFile.PROP_NAMES[i];
					var style = new Style();
					style.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, align);
					configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, style, DisplayMode.NORMAL,
							propName);
				}
			}

		};
	}


}
