/*
 * Merges videos that share a new file name into one file per group. mergeExecute groups the
 * caller's entities by new name and keeps only groups of two or more. It then asks the user to
 * confirm and checks access before running the merges in a progress dialog. Each group's files are
 * sorted by name, written to an input list file, and handed to VideoMergeOperator. If requested,
 * the originals are trashed afterwards.
 */
package com.brametix.videocutjoin.handlers;

import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.ffmpeg.operator.VideoMergeOperator;
import com.brametix.javacv.ffmpeg.util.FFMpegUtil;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.Utils;
import com.brametix.util.file.FileUtil;
import com.brametix.util.thread.ThreadUtil;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.bramp.ffmpeg.job.FFmpegJob.State;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class VideoMergeExecuteHandler {
	@Inject
	IEventBroker eventBroker;

	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart mPart,
			@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {}

	/**
	 * 새 파일명이 같은 영상끼리 묶어 그룹별로 하나의 영상으로 합친다.
	 * @param list 합칠 영상 목록. 원본 삭제 시 삭제된 항목은 목록에서도 제거됨.
	 * @param divFileDelete	합치고나서 이전파일 지울것인지에 대한 플래그.
	 * @param saveFolderLoc 합치는 파일을 저장할 위치. 비어있으면 원본 파일의 폴더에 저장.
	 */
	public static void mergeExecute(List<MovieFileEntity> list, boolean divFileDelete, String saveFolderLoc) {
		// Keyed by new file name; entities whose new name is empty are never grouped.
		Map<String, List<MovieFileEntity>> map = new HashMap<String, List<MovieFileEntity>>();

		for(MovieFileEntity entity : list) {
			if(Utils.isNotEmpty(entity.getNewFileName())) {
				if(map.containsKey(entity.getNewFileName())) {
					map.get(entity.getNewFileName()).add(entity);
				} else {
					map.put(entity.getNewFileName(), Lists.newArrayList(entity));
				}
			}
		}
		// Removal goes through the iterator so single-entry groups can be dropped while iterating
		// without a ConcurrentModificationException.
		for(Iterator<String> it = map.keySet().iterator(); it.hasNext();) {
			String newFileName = it.next();
			List<MovieFileEntity> renameList = map.get(newFileName);
			if(renameList.size() < 2) {
				it.remove();
			}
		}

		if(map.size() < 1) {
			AMDialog.inform("합칠 영상이 구성되어있지 않습니다.");
			return;
		}
		boolean isOk = AMDialog.isConfirmed(map.size() + " 개로 그룹핑된 영상을 그룹핑별로 합치시겠습니까 ?");
		if(!isOk) return;

		// The access check runs only after confirmation; any non-empty message blocks the merge.
		String accessMsg = AuthService.getInstance().checkAccessMsg(BRAMETIXFunction.VideoMerge);
		if(Utils.isNotEmpty(accessMsg)) {
			AMDialog.warning("기능 제한", accessMsg);
			return;
		}

		ThreadUtil.runProgressDialog(monitor -> {
			SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
			// Integer division, so 3 groups get 33 ticks each (99 of 100), and more than 100
			// groups get 0 each.
			int split = 100 / map.size();
			
			for(String groupFileName : map.keySet()) {
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
				SubMonitor childMonitor = subMonitor.split(split);

				try {
					List<MovieFileEntity> mergeList = map.get(groupFileName);
					
					if(mergeList.size() < 2) continue;
					File sampleFile = new File(mergeList.get(0).getFilePath());
					File saveDir = sampleFile.getParentFile();
					if(!saveDir.isDirectory()) continue;
					
					// Output is the first entry's canonical folder plus the group name, a dot and
					// the first entry's extension; a non-empty saveFolderLoc replaces that folder.
					String outputFilePath = saveDir.getCanonicalPath() +  File.separator + groupFileName + "." + mergeList.get(0).getFileExt();
					if(Utils.isNotEmpty(saveFolderLoc)) {
						outputFilePath = saveFolderLoc + File.separator + groupFileName + "." + mergeList.get(0).getFileExt();
					}
					
					// This call sorts mergeList in place, so the merge order and the later
					// deletions follow file-name order.
					File inputFile = createInputTextFile(mergeList);
					VideoMergeOperator op = new VideoMergeOperator();
					State state = op.videoMerge(inputFile.getCanonicalPath(), outputFilePath, childMonitor);

					// Originals are trashed and removed from the caller's list only when the job
					// reports FINISHED and deletion was requested.
					if(state == State.FINISHED && divFileDelete) {
						for(MovieFileEntity delFile : mergeList) {
							FileUtil.trash(new File(delFile.getFilePath()));
							list.remove(delFile);
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
					GUIHelper.syncExec(() -> {
						AMDialog.error("오류 발생", "영상 합치기 도중 오류가 발생하였습니다.(파일명에 '문자가 포함된 오류일수 있습니다.)");
					});
				} finally {
					// Runs for skipped groups too, since continue inside try still reaches
					// finally, so the progress bar keeps advancing.
					childMonitor.done();
				}
			}
		});
		// Shown once runProgressDialog returns; errors caught per group do not suppress it.
		GUIHelper.syncExec(() -> {
			AMDialog.notify("작업 완료", "합치기 작업이 완료되었습니다. 폴더를 새로고침하여 확인하세요.");
		});
	}

	private static File createInputTextFile(List<MovieFileEntity> list) throws IOException {
		// Sorts the caller's list in place, case-insensitively by file name.
		Collections.sort(list, getComparator());
		List<String> filePathList = new ArrayList<String>();
		for(MovieFileEntity entity : list) {
			filePathList.add(entity.getFilePath());
		}

		return FFMpegUtil.createMergeInputTextFile(filePathList);
	}

	private static Comparator<MovieFileEntity> getComparator() {
		return new Comparator<MovieFileEntity>() {
			@Override
			public int compare(MovieFileEntity o1, MovieFileEntity o2) {
				// Character-wise comparison, so "clip10" sorts before "clip2".
				return o1.getFileName().compareToIgnoreCase(o2.getFileName());
			}
		};
	}

	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_PART) MPart mPart,
			@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		// The handler is enabled for any active part and selection.
		return true;
	}
}
