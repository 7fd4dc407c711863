/*
 * Cuts one video into clips with FFmpeg, can join the clips into one file and can remove the
 * source. execute and canExecute carry no work; cutExecute is the static entry point. It takes a
 * timeline map in which each value must hold exactly two markers. It validates the map, posts a
 * pre-modify event and asks for confirmation. It then runs the cuts and the optional merge inside
 * a progress dialog, and posts a deleted-entity event when the source is removed.
 */
package com.brametix.videocutjoin.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.ffmpeg.operator.VideoCutOperator;
import com.brametix.javacv.ffmpeg.operator.VideoMergeOperator;
import com.brametix.javacv.ffmpeg.util.FFMpegUtil;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.TimeUtils;
import com.brametix.util.Utils;
import com.brametix.util.file.FileUtil;
import com.brametix.util.thread.ThreadUtil;
import com.brametix.videocutjoin.util.TimelineComparator;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.bramp.ffmpeg.job.FFmpegJob;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class VideoCutExecuteHandler {
	@Inject
	IEventBroker eventBroker;

	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart mPart, 
			@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		
	}
	
	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_PART) MPart mPart, 
			@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		return true;
	}

	public static void cutExecute(
			MovieFileEntity mFile,
			Map<String, List<TimelineEntity>> timelineMap, 
			String outputFolderPathFromCombo,
			boolean isFileMerge,
			boolean isOrgFileDelete,
			IEventBroker eventBroker) throws IOException {
		// An empty map returns without any dialog or event.
		if(timelineMap.isEmpty()) return;
		
		for(String name : timelineMap.keySet()) {
			List<TimelineEntity> list = timelineMap.get(name);
			if(list.size()!=2) {
				AMDialog.warning("Cut 라인 구성 오류", "Cut 라인은 Start와 End영역 각각 두개로 지정되어 있어야 합니다.:" +list.size());
				return;
			}
		}

		// The event is posted before the confirmation, so it goes out even when the user cancels.
		eventBroker.post("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM", "Video cut");
		
		boolean isOk = AMDialog.isConfirmed(""+timelineMap.size()+"개의 자르기 실행을 진행하시겠습니까 ?");
		if(!isOk) return ;
		
		String outputDirPath = "";
		if(Utils.isEmpty(outputFolderPathFromCombo)) {
			File orgF = new File(mFile.getFilePath());
			outputDirPath = orgF.getParentFile().getAbsolutePath();
		}else {
			outputDirPath = outputFolderPathFromCombo;
		}

		// Each clip name gets a two-digit index: the first sorted key yields name~C01.ext, the
		// second name~C02.ext. The padding keeps name order equal to cut order up to 99 clips, and
		// the later sort of outputFileList depends on that.
		String outputFileNameBase = mFile.getFileName()+"~C%02d";
		String ext = mFile.getFileExt();
		
		List<String> keyList = new ArrayList<>(timelineMap.keySet());
		Collections.sort(keyList);
		
		
		String inputPath = mFile.getFilePath();
		
		// A separate copy is needed because outputDirPath is reassigned, and a lambda may capture
		// only effectively final locals.
		String fOutputDirPath = outputDirPath;
		ThreadUtil.runProgressDialog((monitor) -> {
			
			SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

			// Cutting gets all 100 ticks, or 50 when a merge follows. With 4 cuts and a merge,
			// each cut advances the bar by 12.5.
			int split = 100;
			if(isFileMerge) {
				split =  50;
			}
			SubMonitor childMonitor = subMonitor.split(split);

			List<String> outputFileList = new ArrayList<>();

			try {
				int i = 1;
				childMonitor.setWorkRemaining(keyList.size());
				for(String cutKey : keyList) {
					SubMonitor cutMonitor = childMonitor.split(1);

					String outputPath = fOutputDirPath+File.separator + String.format(outputFileNameBase, i)+"."+ext;
					i++;
					
					cutMonitor.subTask("자르기중 - "+outputPath);
					List<TimelineEntity> timeList = timelineMap.get(cutKey);
					// Sorts the caller's list in place with TimelineComparator, so index 0 is
					// taken as the start and index 1 as the end.
					Collections.sort(timeList, new  TimelineComparator());
					
					if(timeList.size()!=2) {
						System.err.println("can not cut : timeline size error : "+timeList.size());
						continue;
					}
					
					TimelineEntity startE = timeList.get(0);
					TimelineEntity endE = timeList.get(1);
					
					System.out.println("startE.getTimeMs():"+startE.getTimeMs());
					
					
					String start = TimeUtils.toSecondDetailFromMills(startE.getTimeMs());
					String to = TimeUtils.toSecondDetailFromMills(endE.getTimeMs());
					

					VideoCutOperator op = new VideoCutOperator();

					FFmpegJob.State result = op.videoCutSSTO(inputPath, -1L, start, to, outputPath, cutMonitor);
					
					// A cut that does not finish deletes its partial output and throws. The catch
					// then takes over, which skips the merge and leaves the source file in place.
					if(result==FFmpegJob.State.FINISHED) {
					}else {
						FileUtil.delete(outputPath);
						throw new InterruptedException("자르기 실패");
					}
					outputFileList.add(outputPath);
					cutMonitor.done();
					
					childMonitor.worked(1);
				}
				childMonitor.done();

				if(isFileMerge) {
					SubMonitor childMonitor2 = subMonitor.split(50);

					Collections.sort(outputFileList);
					
					// 합치기
					if(outputFileList.size()>1) {
						File inputFile = FFMpegUtil.createMergeInputTextFile(outputFileList);

						String outputPath = fOutputDirPath+File.separator + mFile.getFileName()+"~C00."+ext;
						
						childMonitor2.subTask("자른 파일 병합중 - "+outputPath);

						VideoMergeOperator mOp = new VideoMergeOperator();
						FFmpegJob.State mResult = mOp.videoMerge(inputFile.getAbsolutePath(), outputPath, childMonitor2);
						
						// Clips are deleted only after the merge finishes. A merge that does not
						// finish keeps the clips and does not stop the source deletion below.
						if(mResult==FFmpegJob.State.FINISHED) {
							for(String cutFilePath : outputFileList) {
								FileUtil.delete(cutFilePath);
							}
						}
					}
					childMonitor2.done();
				}

				// 원본 삭제
				if(isOrgFileDelete) {
					// The database row is removed before the file goes to trash, and only then are
					// listeners handed the entity through the event broker.
					AMDB.getMovieFileDB().deleteMovieFile(mFile.getFilePath());

					FileUtil.trash(new File(mFile.getFilePath()));

					eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", mFile);
				}

			}catch(Exception ex) {
				ex.printStackTrace();
				// Any exception ends the task with a printed stack trace and an error dialog run
				// through GUIHelper.syncExec.
				GUIHelper.syncExec(()->{
					AMDialog.error("오류 발생", "영상 자르는 작업중 오류가 발생하였습니다.");
				});
			}finally {
				subMonitor.done();
			}
		});
	}
	
	


}
