/*
 * Builds an SWT panel that collects cut points for one video as thumbnails, pairs them into
 * Start–End ranges and starts the cut. Timeline entries arrive on the cut-add event topic and are
 * checked against the entry just before them in time order. Accepted entries go into the shared
 * timelineList, and galleryLoading then rebuilds the gallery from generateGrouping. Deletion
 * events remove an entry and rebuild the same way, and selecting a movie file clears everything.
 * The run button reads the save, merge and delete switches and passes the media file of the first
 * entry and the grouped ranges to VideoCutExecuteHandler.
 */
package com.brametix.videocutjoin.comp;

import com.brametix.conf.ConfigManager;
import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineType;
import com.brametix.nebula.gallery.VideoCutGalleryGroupRenderer;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.ui.theme.ThemeUtil;
import com.brametix.util.TimeUtils;
import com.brametix.util.Utils;
import com.brametix.videocutjoin.handlers.VideoCutExecuteHandler;
import com.brametix.videocutjoin.util.TimelineComparator;
import com.google.common.collect.Lists;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

public class VideoCutListComp {
	
	@Inject private IEventBroker eventBroker;
	@Inject private ESelectionService selectionService;
	
	/**
	 * Root of every widget built here; its display also creates the thumbnail images.
	 */
	Composite mainComposite;
	Gallery gallery;
	DefaultGalleryGroupRenderer gr ;
	/**
	 * Pixel width and height of each gallery item, applied to the group renderer.
	 */
	int imgSize = 120;
	
	/**
	 * Shared list of cut points that the gallery, grouping and run button all read; galleryLoading
	 * replaces it with the list it is given, and several methods sort it in place with
	 * TimelineComparator.
	 */
	List<TimelineEntity> timelineList = new ArrayList<>();
	
	//save path
	SwitchButton saveSameFolderBtn;
	Button folderBtn;
	Text folderTxt;
	
	/**
	 * These two switches are only read when the run button is pressed; their listeners do nothing.
	 */
	SwitchButton mergeBtn;
	SwitchButton afterDelBtn;
	
	/**
	 * Only builds the empty root composite; the child widgets are added later by createComp, after
	 * injection has set eventBroker and selectionService.
	 */
	public VideoCutListComp(Composite parent) {
		this.mainComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(this.mainComposite);
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0,0).numColumns(1).applyTo(mainComposite);
	}
	
	@PostConstruct
	public void createComp() {
		Composite comp = new Composite(this.mainComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0,0).numColumns(1).applyTo(comp);
		// The header goes first so the switches and run button sit above the gallery, which takes
		// the remaining space.
		createHeaderComp(comp);
		createCutListComp(comp);
	}
	
	private void createHeaderComp(Composite parentComp) {
		Composite hComp = new Composite(parentComp, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0,5).numColumns(1).applyTo(hComp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(hComp);
		
		Group saveGroup = new Group(hComp, SWT.NONE);
		saveGroup.setText("저장 위치");
		GridLayoutFactory.fillDefaults().margins(0,0).numColumns(3).applyTo(saveGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(saveGroup);
		saveSameFolderBtn = new SwitchButton(saveGroup, SWT.NONE);
		saveSameFolderBtn.setTextForSelect("Yes");
		saveSameFolderBtn.setTextForUnselect("No");
		saveSameFolderBtn.setText("같은 위치에 저장");
		saveSameFolderBtn.setSelection(true);
		GridDataFactory.fillDefaults().span(3, 1).grab(true, false)
		.applyTo(saveSameFolderBtn);
		// Same-folder on disables the folder picker and hides the path field; off enables both.
		saveSameFolderBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				boolean sameFolder = saveSameFolderBtn.getSelection();
				if (sameFolder) {
					folderBtn.setEnabled(false);
					folderTxt.setVisible(false);
				} else {
					folderBtn.setEnabled(true);
					folderTxt.setVisible(true);
				}
			}
		});
		
		CLabel lbl = new CLabel(saveGroup, SWT.NONE);
		lbl.setText("폴더 지정");
		GridDataFactory.fillDefaults().hint(80, -1).grab(false, false).applyTo(lbl);
		
		folderTxt = new Text(saveGroup, SWT.READ_ONLY | SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(folderTxt);
		
		folderBtn = new Button(saveGroup, SWT.NONE);
		folderBtn.setImage(AMImages.Folder.getImage());
		GridDataFactory.fillDefaults().grab(false, false).applyTo(folderBtn);
		// Opens a directory chooser that starts at the current path, if there is one; a chosen
		// folder goes into the read-only field and is stored as the app's recent folder, while
		// cancelling changes nothing.
		folderBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(mainComposite.getShell());
				
				String recentDir = folderTxt.getText();
				if(Utils.isNotEmpty(recentDir)){
					dialog.setFilterPath(recentDir);
				}
				
				String dirPath = dialog.open();
				if(Utils.isNotEmpty(dirPath)){
					folderTxt.setText(dirPath);
					ConfigManager.instance().appConfig().recentFolderPath = dirPath;
				}
			}
		});
		
		// The stored recent folder is shown only if it still exists on disk; the picker starts
		// hidden because same-folder starts selected.
		String recentDir = ConfigManager.instance().appConfig().recentFolderPath;
		File dir = new File(recentDir);
		if (dir.exists()) folderTxt.setText(recentDir);
		if (saveSameFolderBtn.getSelection()) {
			folderTxt.setVisible(false);
			folderBtn.setEnabled(false);
		}
		
		mergeBtn = new SwitchButton(hComp, SWT.NONE);
		mergeBtn.setTextForSelect("Yes");
		mergeBtn.setTextForUnselect("No");
		mergeBtn.setText("자른 파일 병합하기");
		mergeBtn.setSelection(false);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(mergeBtn);
		mergeBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		afterDelBtn = new SwitchButton(hComp, SWT.NONE);
		afterDelBtn.setTextForSelect("Yes");
		afterDelBtn.setTextForUnselect("No");
		afterDelBtn.setText("원본파일은 삭제");
		afterDelBtn.setSelection(false);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(afterDelBtn);
		afterDelBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		Button exeBtn = new Button(hComp, SWT.CENTER);
		exeBtn.setForeground(AMColor.COLOR_BLUE);
		exeBtn.setText("자르기 실행");
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(exeBtn);
		exeBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				//정상 유효성 체크
				if (timelineList.isEmpty()) {
					AMDialog.warning("오류", "잘라낼 정보가 존재하지 않습니다.");
					return;
				}
				
				// Stays empty when saving next to the source; otherwise it must name an existing
				// folder.
				String saveFolderLoc = "";
				
				boolean sameFolder = saveSameFolderBtn.getSelection();
				if (!sameFolder) {
					saveFolderLoc = folderTxt.getText();
					File dir = new File(saveFolderLoc);
					if(!dir.exists()) {
						AMDialog.warning("폴더 지정 오류", "저장할 폴더 위치가 올바르지 않습니다.");
						return;
					}
				}
				
				boolean merge = mergeBtn.getSelection();
				boolean orgFileDelete = afterDelBtn.getSelection();
				
				// Announces the coming file change before the database lookup, so it is sent even
				// when the lookup then fails.
				eventBroker.post("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM", new Object());
				
				try {
					// The media file comes from the first entry in the list, so every entry is
					// taken to belong to that same file.
					MovieFileEntity mFile = AMDB.getMovieFileDB().getMovieFileOneFromUUID(timelineList.get(0).getMediaId());
					if (mFile == null) {
						AMDialog.warning("오류", "미디어 정보 식별 불가 오류");
						return;
					}
					
					// Regrouping here sorts timelineList again and builds the same range keys that
					// the gallery shows.
					Map<String, List<TimelineEntity>> timelineMap = generateGrouping(timelineList);
					
					VideoCutExecuteHandler.cutExecute(
							mFile, timelineMap, saveFolderLoc, merge, orgFileDelete, VideoCutListComp.this.eventBroker);
				} catch (IOException ex) {
					GUIHelper.syncExec(() -> AMDialog.showException(ex));
					ex.printStackTrace();
				}
				
			}
		});
		
		
	}
	
	private void createCutListComp(Composite parentComp) {
		// SWT.MULTI allows selecting several thumbnails, which the popup delete uses.
		this.gallery = new Gallery(parentComp, SWT.MULTI | SWT.V_SCROLL );
		GridDataFactory.fillDefaults().grab(true, true).applyTo(this.gallery);
		this.gr = new VideoCutGalleryGroupRenderer();
		this.gr.setMinMargin(1);
		this.gr.setItemWidth(imgSize);
		this.gr.setItemHeight(imgSize);
		this.gr.setAutoMargin(true);
		this.gr.setAlwaysExpanded(true);	
		this.gr.setMaxImageHeight(17);
		this.gr.setMaxImageWidth(17);
		this.gallery.setGroupRenderer(this.gr);	
		
		this.gallery.setLowQualityOnUserAction(true);
		this.gallery.setHigherQualityDelay(500);

		DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
		this.gallery.setItemRenderer(ir);
		
		if(ThemeUtil.isDarkTheme()){
			this.gallery.setBackground(GUIHelper.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			this.gallery.setForeground(GUIHelper.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}
				
		this.gallery.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {}
			
			@Override
			public void mouseDown(MouseEvent e) {
				// The selection is cleared first, so a click on empty space leaves nothing
				// selected.
				VideoCutListComp.this.selectionService.setSelection(null);
				
				GalleryItem[] selection = VideoCutListComp.this.gallery.getSelection();
				if(selection == null || selection.length < 1) return;
				
				VideoCutListComp.this.selectionService.setSelection(selection);
				
				// One click publishes the first selected entry as the selected item; a second
				// click in a row (count 2) posts a delete event for it.
				if (e.count == 1) {
					GalleryItem item = selection[0];
					TimelineEntity timelineEntity = (TimelineEntity)item.getData();
					eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", Lists.newArrayList(timelineEntity));
				} else if (e.count == 2) {
					GalleryItem item = selection[0];
					TimelineEntity timelineEntity = (TimelineEntity)item.getData();
					eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", timelineEntity);
				}
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
							
		Menu popupMenu = new Menu(gallery);
		MenuItem delMenu = new MenuItem(popupMenu, SWT.CASCADE);
		delMenu.setImage(AMImages.Delete.getImage());
		delMenu.setText("삭제");
		// Posts one delete event per selected item; each event is handled by removeGalleryItem,
		// which rebuilds the whole gallery.
		delMenu.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				GalleryItem[] selection= VideoCutListComp.this.gallery.getSelection();
				for (GalleryItem item : selection) {
					TimelineEntity entity = (TimelineEntity)item.getData();
					eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", entity);
				}
			}
		});
		this.gallery.setMenu(popupMenu);
		
	}
		
	/**
	 * Rebuilds the gallery from scratch: it disposes the old items, takes list as the new
	 * timelineList, then adds one expanded group per range with its thumbnails.
	 */
	public void galleryLoading(List<TimelineEntity> list){
		if (gallery.isDisposed()) return;
		galleryClear();
		gallery.redraw();
		
		if (gallery.isDisposed()) return;
		// The reference itself is kept, not a copy, so later removals and additions change the
		// caller's list.
		timelineList = list;
		
		if (timelineList.isEmpty()) return;
		
		Map<String, List<TimelineEntity>> groupMap = generateGrouping(list);
		
		List<String> keyList = new ArrayList<>(groupMap.keySet());
		// Keys are sorted as plain strings, so groups appear in the text order of their time
		// strings.
		Collections.sort(keyList);
		
		try {
			for (String groupStr : keyList) {
				List<TimelineEntity> groupList = groupMap.get(groupStr);
				
				GalleryItem group = new GalleryItem(gallery, SWT.NONE);
				group.setBackground(AMColor.getColor(90, 90, 90));
				group.setForeground(AMColor.getColor(250, 250, 250));
				// Each group gets its own bold font, which is released by the dispose listener
				// when the group is disposed.
				FontDescriptor boldDescriptor = FontDescriptor.createFrom(group.getFont()).setStyle(SWT.BOLD);
				Font boldFont = boldDescriptor.createFont(group.getDisplay());
				group.setFont(boldFont);

				group.addDisposeListener(new DisposeListener() {
					@Override
					public void widgetDisposed(DisposeEvent e) {
						if (!boldFont.isDisposed()) {
							boldFont.dispose();
						}
					}
				});
				group.setText(groupStr);
				group.setExpanded(true);
				
				addItemToGroup(group, groupList, false);
			}
			gallery.redraw();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pairs the sorted entries into ranges keyed by a label. A Start opens a group keyed "time ~
	 * ". The next entry that is not a Start closes it. For example, a Start at 60000 ms followed
	 * by an End at 150000 ms gives a 90000 ms gap, so 90 seconds are formatted and the key becomes
	 * the start time, " ~ ", the end time and the duration in brackets.
	 */
	private Map<String, List<TimelineEntity>> generateGrouping(List<TimelineEntity> timelineList) {
		//정렬
		Collections.sort(timelineList, new TimelineComparator());
		
		Map<String, List<TimelineEntity>> map = new HashMap<>();
		String groupStr = "";
		List<TimelineEntity> list = null;
		for (TimelineEntity entity : timelineList) {
			// A second Start before any closing entry starts a new group, leaving the earlier one
			// with its open " ~ " key; two Starts with the same time string share one key, and the
			// later one replaces the earlier.
			if (entity.getTimelineType() == TimelineType.Start) {
				list = new ArrayList<>();
				list.add(entity);
				groupStr = entity.getTimeStr() + " ~ ";
				map.put(groupStr, list);
			} else {
				// A closing entry with no open Start gets a group of its own, keyed by its time
				// and a note that a Start is needed.
				if (Utils.isEmpty(groupStr)) {
					list = new ArrayList<>();
					list.add(entity);
					groupStr = entity.getTimeStr() + " - Start 지정 필요";
					map.put(groupStr, list);
				} else {
					// The open group's key is removed and put back under the full range label with
					// the closing entry added.
					list = map.get(groupStr);
					if (list != null) {
						map.remove(groupStr);
						
						TimelineEntity startEntity = list.get(0);
						long duration = entity.getTimeMs() - startEntity.getTimeMs();
						String durStr = TimeUtils.toDurationFromSecond(duration/1000);
						groupStr += entity.getTimeStr() + " (" + durStr + ")";
										
						list.add(entity);
						map.put(groupStr, list);
					}
				}
				// Any entry that is not a Start closes the current range, so the next one needs a
				// new Start.
				groupStr = "";
			}
		}
		
		return map;
	}

	
	/**
	 * Adds one thumbnail item per entry to the given group, decoding the stored image bytes into
	 * an SWT image.
	 */
	private void addItemToGroup(GalleryItem group, List<TimelineEntity> list, boolean leaf) {
		for (TimelineEntity thumbEntity : list) {
			// Entries without image data are skipped here but stay in timelineList and in the
			// grouping.
			if (thumbEntity.getImageData() == null) continue;
			
			final Image itemImage = new Image(this.mainComposite.getDisplay(), new ByteArrayInputStream(thumbEntity.getImageData()));
			GalleryItem item = new GalleryItem(group, SWT.NONE);
			item.setImage(itemImage);
			// The listener sits on the group, so each image is released when its group is
			// disposed; the isDisposed check avoids a second dispose after galleryClear.
			group.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					if (!itemImage.isDisposed()) {
						itemImage.dispose();
					}
				}
			});
			
			item.setData(thumbEntity);
			
			item.setText("[" + thumbEntity.getTimeStr() + "]");
			
			// Entries of the User type get a star drawn in the item's top-left corner through the
			// gallery's overlay data key.
			if (thumbEntity.getTimelineType() == TimelineType.User){
				item.setData("org.eclipse.nebula.widget.gallery.topLeftOverlay", new Image[]{AMImages.StarYellow_High.getImage()});
			}
		}
	}
	
	/**
	 * Runs on the UI thread for each delete event; equals-based removal, then a full rebuild.
	 */
	@Optional
	@Inject
	public void removeGalleryItem(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") TimelineEntity entity) {
		timelineList.remove(entity);
		galleryLoading(timelineList);
	}
	
	/**
	 * Disposes every thumbnail image before removing all items, because removing the items does
	 * not dispose images made here.
	 */
	protected void galleryClear() {
		if (!this.gallery.isDisposed()) {
			for(GalleryItem group : this.gallery.getItems()) {	
				for(GalleryItem item : group.getItems()){
					Image image = item.getImage();
					if (image != null && !image.isDisposed()) {
						image.dispose();
					}
				}
			}
			this.gallery.removeAll();
			this.gallery.clearAll(true);
		}
	}
	
	/**
	 * Accepts a new cut point only if it fits the order of the entries before it. A Start needs
	 * the closest earlier entry to be an End, or no earlier entry at all. Any other type needs
	 * that entry to be a Start. For example, with a Start at 10 s, an End at 20 s is accepted, but
	 * a second End at 25 s is refused because its closest earlier entry is the End.
	 */
	@Optional
	@Inject
	public void addTimelineEvent(@UIEventTopic("TOPIC_BRAMETIX/TIMELINE_ADD_FOR_CUT") TimelineEntity entity) {
		
		Collections.sort(timelineList, new TimelineComparator());
		
		String addType = entity.getTimelineType().getName();
		
		// The type is compared by its name string, not by the enum constant.
		if ("Start".equals(addType)) {
			TimelineEntity checkEntity = getPrevTimelineEntity(entity);
			if (checkEntity != null) {
				if (checkEntity.getTimelineType() == TimelineType.End) {
				} else {
					AMDialog.inform("해당 시점 이전에, End 영역이 지정되어있지 않습니다. End영역을 먼저 지정해주세요.");
					return;
				}
			}
		} else {
			// Every type that is not Start, User included, is checked like an End.
			TimelineEntity checkEntity = getPrevTimelineEntity(entity);
			if (checkEntity == null) {
				AMDialog.inform("Start 영역이 필요합니다. Start영역을 먼저 지정해주세요.");
				return;
			}
			if (checkEntity.getTimelineType() == TimelineType.Start) {
			} else {
				AMDialog.inform("해당 시점 이전에, Start 영역이 지정되어있지 않습니다. Start영역을 먼저 지정해주세요.");
				return;
			}
		}
		
		timelineAdd(entity);
	}
	
	// last entry before the given entity's time
	private TimelineEntity getPrevTimelineEntity(TimelineEntity entity) {
		// The scan goes over the whole list and keeps the last match in the order
		// TimelineComparator leaves, not the first.
		Collections.sort(timelineList, new TimelineComparator());
		TimelineEntity retEntity = null;
		
		for(TimelineEntity checkEntity : timelineList) {
			if (checkEntity.getTimeMs() < entity.getTimeMs()) {		
				retEntity = checkEntity;
			}
		}
		return retEntity;
	}
	
	/**
	 * Returns the first entry after sorting whose time is strictly later than the given entry's
	 * time, or null if none is later.
	 */
	private TimelineEntity getAfterTimelineEntity(TimelineEntity entity) {
		Collections.sort(timelineList, new TimelineComparator());
		
		for(TimelineEntity checkEntity : timelineList) {
			if (checkEntity.getTimeMs() > entity.getTimeMs()) {		
				return checkEntity;
			}
		}
		return null;
	}

	/**
	 * Null is ignored; otherwise the entry is appended and the gallery is rebuilt from the full
	 * list.
	 */
	public void timelineAdd(TimelineEntity entity) {
		if (entity != null) {
			timelineList.add(entity);
			galleryLoading(timelineList);
		}
	}

	/**
	 * Listens on the same topic the gallery's single click posts to, but it clears the list and
	 * gallery only when the first element is a MovieFileEntity; an empty list is ignored.
	 */
	@Optional
	@Inject
	public void fileChanged(@UIEventTopic("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM") List<AMEntity> entityList){
		if(entityList.isEmpty()) return;
		
		if (entityList.get(0) instanceof MovieFileEntity) {
			timelineList.clear();
			galleryClear();
			gallery.redraw();
		}
	}
	
	

}
