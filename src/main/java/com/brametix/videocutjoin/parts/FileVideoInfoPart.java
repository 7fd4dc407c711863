/*
 * Shows a table of movie files from a selected folder so the user can pick a save location and
 * merge them into one video. A folder selection from elsewhere arrives through
 * receiveSelectedEntity and goes to itemChanged. itemChanged loads that folder's video files on a
 * background job, either from the database or from disk, and hands them to updateTable on the UI
 * thread. updateTable sorts the rows with getComparator and refills the shared table list. The
 * header's execute button passes that whole list, the delete switch and the save folder to
 * VideoMergeExecuteHandler.mergeExecute. Row and cell selection are published to the selection
 * service and the event broker.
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
import com.brametix.model.type.MediaType;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.Utils;
import com.brametix.videocutjoin.TableProp;
import com.brametix.videocutjoin.handlers.VideoMergeExecuteHandler;
import com.github.pagehelper.PageInfo;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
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
import org.eclipse.nebula.widgets.nattable.coordinate.Range;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByObject;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupModel;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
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
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class FileVideoInfoPart extends AbstractTablePart<MovieFileEntity> {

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
	 * Holds the copy of the last folder loaded by itemChanged, not the folder object that was
	 * passed in.
	 */
	AMEntity entity;

	/**
	 * When selected, the merged file goes next to the source files and the folder picker is
	 * disabled. Its state is read again when the merge runs.
	 */
	SwitchButton saveSameFolderBtn;
	/**
	 * Read only when the merge runs, and passed on as the flag for deleting the split source
	 * files.
	 */
	SwitchButton afterDelFileBtn;

	Button folderBtn;
	Text folderTxt;

	@PostConstruct
	public void postConstruct(Composite parent) {

		// The parent has one column, so the header sits above the table. Only the table grabs
		// vertical space.
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(parent);

		createHeaderComp(parent);
		createNatTable(parent);

		natTable.addLayerListener(new ILayerListener() {			
			@Override
			public void handleLayerEvent(ILayerEvent event) {
				if(event instanceof RowSelectionEvent) {
					getSelectedList();
				}
			}
		});		
		// Each selection change is pushed to the selection service. The detail part is opened only
		// when exactly one row is selected, so selecting several rows updates the selection
		// without switching the shown item.
		natTable.addLayerListener(new ILayerListener() {			
			@Override
			public void handleLayerEvent(ILayerEvent event) {
				if(event instanceof CellSelectionEvent cellEvent) {

					List<MovieFileEntity> selectList = getSelectedList();
					selectionService.setSelection(selectList);


					if(selectList.size() == 1) {
						showPart(selectList);
					}
				} else if(event instanceof RowSelectionEvent) {
					List<MovieFileEntity> selectList = getSelectedList();
					selectionService.setSelection(selectList);
					
					if(selectList.size() == 1) {
						showPart(selectList);
					}
				}
			}
		});

		// The context menu is bound to the table after the table is created, because natTable is
		// still null before createNatTable runs.
		menuService.registerContextMenu(natTable, "com.brametix.movie.popupmenu.videomerge");
	}

	/**
	 * Callers pass only one-element lists, so get(0) is the selected file. The full list is still
	 * posted so subscribers receive the same selection the selection service holds.
	 */
	private void showPart(List<MovieFileEntity> selectList) {
		if(selectList.isEmpty() == false) {
			amPartService.showPart(mPart, selectList.get(0), false);
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", selectList);
		}
	}

	/**
	 * Collects the selected rows by converting each selected position to a row index before it
	 * asks the data provider. Positions shift with scrolling and grouping, while indexes do not.
	 * Range.end is exclusive, so a range from 2 to 5 yields positions 2, 3 and 4. Group header
	 * rows return GroupByObject and are skipped by the type check. The result can therefore be
	 * empty even when rows are highlighted.
	 */
	public List<MovieFileEntity> getSelectedList() {
		var selectedList = new ArrayList<MovieFileEntity>();
		Collection<Range> selections = bodyLayerStack.getSelectionLayer().getSelectedRowPositions();
		for(Range range : selections) {
			for(int i = range.start ; i < range.end ; i++) {
				int rowIndex = bodyLayerStack.getSelectionLayer().getRowIndexByPosition(i);
				Object rowObject = bodyLayerStack.getBodyDataProvider().getRowObject(rowIndex);

				if(rowObject != null && rowObject instanceof MovieFileEntity) {
					selectedList.add((MovieFileEntity) rowObject);
				}
			}
		}

		return selectedList;
	}

	/**
	 * Builds three groups side by side: save location, usage notice, and the delete switch with
	 * the execute button.
	 */
	private void createHeaderComp(Composite parent) {
		Composite compHeader = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).applyTo(compHeader);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(compHeader);

		Group groupFolder = new Group(compHeader, SWT.NONE);
		groupFolder.setText("저장 위치");
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).applyTo(groupFolder);
		GridDataFactory.fillDefaults().hint(450, -1).grab(false, false).applyTo(groupFolder);

		saveSameFolderBtn = new SwitchButton(groupFolder, SWT.NONE);
		saveSameFolderBtn.setTextForSelect("Yes");
		saveSameFolderBtn.setTextForUnselect("No");
		saveSameFolderBtn.setText("같은 위치에 저장");
		saveSameFolderBtn.setSelection(true);

		GridDataFactory.fillDefaults().span(3, 1).grab(true, false).applyTo(saveSameFolderBtn);
		// Selecting and default-selecting both go through one handler. It hides the folder text
		// and disables the picker whenever same-folder saving is on.
		saveSameFolderBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				boolean sameFolder = saveSameFolderBtn.getSelection();
				if(sameFolder) {
					folderBtn.setEnabled(false);
					folderTxt.setVisible(false);
				} else {
					folderBtn.setEnabled(true);
					folderTxt.setVisible(true);
				}
			}

		});

		CLabel folderLabel = new CLabel(groupFolder, SWT.NONE);
		folderLabel.setText("폴더 지정");

		GridDataFactory.fillDefaults().hint(80, -1).grab(false, false).applyTo(folderLabel);

		folderTxt = new Text(groupFolder, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(folderTxt);

		folderBtn = new Button(groupFolder, SWT.NONE);
		folderBtn.setImage(AMImages.Folder.getImage());
		GridDataFactory.fillDefaults().grab(false, false).applyTo(folderBtn);

		folderBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// The dialog opens at the folder chosen last, if one is set. A cancelled dialog
				// returns null, which the emptiness check ignores, so the text and the saved
				// config stay unchanged.
				DirectoryDialog dialog = new DirectoryDialog(parent.getShell());
				String recentDir = folderTxt.getText();
				if(Utils.isNotEmpty(recentDir)) {
					dialog.setFilterPath(recentDir);
				}

				String dirPath = dialog.open();
				if(Utils.isNotEmpty(dirPath)) {
					folderTxt.setText(dirPath);
					ConfigManager.instance().appConfig().recentFolderPath = dirPath;
				}
			}

		});

		// Restores the last folder from app config, but only if that folder still exists on disk.
		String recentDir = ConfigManager.instance().appConfig().recentFolderPath;
		File dir = new File(recentDir);
		if(dir.exists()) {
			folderTxt.setText(recentDir);
		}

		// The switch listener runs only on user toggles. The starting state (selected) therefore
		// has to be applied here by hand.
		if(saveSameFolderBtn.getSelection()) {
			folderTxt.setVisible(false);
			folderBtn.setEnabled(false);
		}



		Group noticeGroup = new Group(compHeader, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(noticeGroup);
		noticeGroup.setText("");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(noticeGroup);

		CLabel noticeLabel = new CLabel(noticeGroup, SWT.NONE);
		StringBuilder sb = new StringBuilder();
		sb.append("1. 현재 코덱이 같은 경우에만, 합치기 기능을 지원합니다.\r\n"); 
		sb.append("2. 합칠 대상을 선택후, 대상 추가하여 실행을 해주시면 됩니다.\r\n"); 
		sb.append("3. 모든 분할 영상에 대해서, 자동 구성할 수 있습니다.(팝업메뉴)"); 
		noticeLabel.setText(sb.toString());


		Group deleteGroup = new Group(compHeader, SWT.NONE);
		deleteGroup.setText("");
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(deleteGroup);
		GridDataFactory.fillDefaults().hint(350, -1).grab(false, false).applyTo(deleteGroup);

		afterDelFileBtn = new SwitchButton(deleteGroup, SWT.NONE);
		afterDelFileBtn.setTextForSelect("Yes");
		afterDelFileBtn.setTextForUnselect("No");
		afterDelFileBtn.setText("분할영상은 삭제");
		afterDelFileBtn.setSelection(false);

		GridDataFactory.fillDefaults().grab(true, false).applyTo(afterDelFileBtn);

		// The merge always uses every row in the table, not only the selected rows.
		Button exeBtn = new Button(deleteGroup, SWT.RIGHT);
		exeBtn.setForeground(AMColor.COLOR_BLUE);
		exeBtn.setText("합치기 실행");
		GridDataFactory.fillDefaults().grab(false, true).align(SWT.RIGHT, SWT.FILL).applyTo(exeBtn);
		exeBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

				// With same-folder saving on, an empty string is passed as the target location.
				// Otherwise a missing folder stops the merge with a warning before anything is
				// posted.
				String saveFolderLoc = "";
				boolean sameFolder = saveSameFolderBtn.getSelection();
				if(sameFolder == false) {
					saveFolderLoc = folderTxt.getText();
					File dir = new File(saveFolderLoc);
					if(dir.exists() == false) {
						AMDialog.warning("폴더 지정 오류", "저장할 폴더 위치가 올바르지 않습니다.");
						return;
					}					
				}

				boolean divFileDelete = afterDelFileBtn.getSelection();
				// The pre-modify event is posted before the merge starts, so subscribers hear that
				// file items are about to change.
				eventBroker.post("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM", new Object());

				VideoMergeExecuteHandler.mergeExecute(getList(), divFileDelete, saveFolderLoc);
			}			
		});
	}

	private void createNatTable(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);

		createNatTable(comp, TableProp.MovieFileForMerge.PROP_NAMES, 
				TableProp.MovieFileForMerge.PROP_MAP, TableProp.MovieFileForMerge.PROP_WIDTHS);

		// Rows are grouped by the column at index 7 as soon as the table is built.
		bodyLayerStack.getGroupByModel().addGroupByColumnIndex(7);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(natTable);

	}


	@Override
	protected void configureUiBindings(UiBindingRegistry uiBindingRegistry) {}

	@Override
	protected ColumnGroupHeaderLayer columnGrouping(ColumnGroupModel columnGroupModel) {
		return null;
	}

	/**
	 * Turns off percentage sizing so the pixel widths take effect. Widths are assigned to
	 * positions 0, 1, 2 and so on, in the order of PROP_WIDTHS.
	 */
	private void setColumnWidth(DataLayer bodyDataLayer) {

		bodyDataLayer.setColumnPercentageSizing(false);
		int col=0;
		for(int width : TableProp.MovieFileForMerge.PROP_WIDTHS) {
			bodyDataLayer.setColumnWidthByPosition(col++, width);
		}
	}

	/**
	 * Gives each body cell a label named after its column's property. The styles registered in
	 * getRegistryConfiguration key on these labels. A file-name cell whose row already has a new
	 * file name gets "fileNameLabel" instead, which turns it green. Group rows get no label.
	 */
	@Override
	protected void configLabelAccumulator(CompositeLayer layer) {

		bodyLayerStack.setConfigLabelAccumulator(new IConfigLabelAccumulator() {			
			@Override
			public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) {

				// Positions are converted to indexes first, because PROP_NAMES and the data
				// provider are indexed by model order, not by what is on screen.
				int colIndex = bodyLayerStack.getColumnIndexByPosition(columnPosition);
				int rowIndex = bodyLayerStack.getRowIndexByPosition(rowPosition);

				String colName = TableProp.MovieFileForMerge.PROP_NAMES[colIndex];
				Object obj = bodyLayerStack.getBodyDataProvider().getRowObject(rowIndex);

				if(obj instanceof MovieFileEntity mFile) {

					if("fileName".equals(colName)) {
						if(Utils.isNotEmpty(mFile.getNewFileName())) {
							configLabels.addLabel("fileNameLabel");
						} else {
							configLabels.addLabel(colName);
						}
					} else {
						configLabels.addLabel(colName);
					}
				} else if(obj instanceof GroupByObject groupObject) {

				}
			}
		});
	}		

	@Override
	protected AbstractRegistryConfiguration getRegistryConfiguration() {

		// Registers one alignment style per column under that column's property name, pairing
		// ALIGNS[i] with PROP_NAMES[i]. It then registers background colours for the file-name
		// labels. All styles apply in NORMAL display mode only.
		return new AbstractRegistryConfiguration() {			

			@Override
			public void configureRegistry(IConfigRegistry configRegistry) {

				for(int i=0 ; i < TableProp.MovieFileForMerge.ALIGNS.length ; i++) {
					HorizontalAlignmentEnum align = TableProp.MovieFileForMerge.ALIGNS[i];
					String propName = TableProp.MovieFileForMerge.PROP_NAMES[i];

					Style style = new Style();
					style.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, align);
					configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, style, DisplayMode.NORMAL, propName);
				}

				Style cellStyle = new Style();
				cellStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, AMColor.COLOR_GREEN);
				configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, cellStyle, DisplayMode.NORMAL, "fileNameLabel");	
				
				Style cellStyle2 = new Style();
				cellStyle2.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, AMColor.COLOR_RED);
				configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, cellStyle2, DisplayMode.NORMAL, "fileNameErrorLabel");					
			}
		};
	}

	@Override
	public void toggleGrouping() {}
	@Override
	public void toggleFilter() {}

	/**
	 * Sorts the caller's list in place, then replaces the table contents. It touches natTable, so
	 * it must run on the UI thread, which is why the loader job reaches it through syncExec.
	 */
	final void updateTable(List<MovieFileEntity> list) {

		Collections.sort(list, getComparator());
		getList().clear();
		getList().addAll(list);
		natTable.refresh();
	}	

	/**
	 * Sorts a copy of the current rows and writes them back. The copy is needed because clearing
	 * getList() before re-adding would otherwise empty the source.
	 */
	public void refresh() {

		EventList<MovieFileEntity> sortList = GlazedLists.eventList(getList());
		Collections.sort(sortList, getComparator());
		getList().clear();
		getList().addAll(sortList);
		natTable.refresh();
	}	

	/**
	 * Orders rows by new file name, then by file name, ignoring case in both. A null or empty new
	 * name is treated as "", so rows without one sort first. For example, a row with new name "b"
	 * comes after a row with no new name.
	 */
	private Comparator<MovieFileEntity> getComparator() {
		return new Comparator<MovieFileEntity>() {
			@Override
			public int compare(MovieFileEntity o1, MovieFileEntity o2) {

				String o1NewFileName = o1.getNewFileName();
				if(Utils.isEmpty(o1NewFileName)){
					o1NewFileName = "";
				}
				String o2NewFileName = o2.getNewFileName();
				if(Utils.isEmpty(o2NewFileName)){
					o2NewFileName = "";
				}

				int cmp1 = o1NewFileName.compareToIgnoreCase(o2NewFileName);
				if(cmp1 == 0) {
					return o1.getFileName().compareToIgnoreCase(o2.getFileName());
				}
				return cmp1;
			}
		};
	}

	/**
	 * Only the first entity in the list is used, cast to AMEntity.
	 */
	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		itemChanged((AMEntity)entityList.get(0));
	}

	/**
	 * Ignores file entities, so selecting a row in this table does not reload the table. Loading
	 * is refused in freezing mode. The media type is updated before the video check, so non-video
	 * types still change the part's state but load nothing. Only MyFileFolder selections trigger a
	 * load.
	 */
	private void itemChanged(AMEntity obj) {

		if(obj instanceof MovieFileEntity) return;

		boolean isFreezingMode = ConfigManager.instance().appConfig().freezingMode;
		if(isFreezingMode) {
			AMDialog.inform("동기화 모드에서만 작업이 가능합니다.");
			return;
		}

		MediaType newMediaType = ConfigManager.instance().getMediaType();
		setMediaType(newMediaType);

		if(MovieUtil.isVideoType(newMediaType) == false) {
			return;
		}

		List<MovieFileEntity> dbList = new ArrayList<>();

		if(obj instanceof MyFileFolder) {

			MyFileFolder folder = ((MyFileFolder)obj).copy();
			this.entity = folder;

			((MyFileFolder)obj).setSubOpen(false);

			// dbList is filled on the job thread and read on the UI thread only after filling
			// finishes, because syncExec blocks until updateTable returns.
			Job job = Job.create("Loading"  , (monitor) -> {				

				Map<String, MovieFileEntity> fileMap = null;
				// Total and Virtual drive statuses read the first page of up to 3000 rows from the
				// database, sorted by file name. Other statuses scan the folder through
				// MovieFileService.
				if (folder.getDriveStatus() == DriveStatus.Total || folder.getDriveStatus() == DriveStatus.Virtual) {
					PageInfo<MovieFileEntity> pageInfo = AMDB.getMovieFileDB().getMovieFileList(this.mediaType.name(), folder, 1, 3000, SortType.FileName);
					dbList.addAll(pageInfo.getList());
				} else {

					try {
						fileMap = MovieFileService.getInstance().loadFolderFile(getMediaType(), folder, folder.isSubOpen(), isFreezingMode, true, monitor);
						dbList.addAll(fileMap.values());

					} catch (Exception e) {
						// Errors are shown asynchronously on the UI thread. The job then goes on
						// and updates the table with whatever was collected, which may be nothing.
						GUIHelper.asyncExec(()-> {
							AMDialog.showException(e);
						});
					}
				}




				sync.syncExec(new Runnable() {
					@Override
					public void run() {
						updateTable(dbList);
					}
				});

				// The job reports OK even when loading failed, because the failure has already
				// been shown in a dialog.
				return Status.OK_STATUS;
			});

			job.schedule();
		}
	}





}
