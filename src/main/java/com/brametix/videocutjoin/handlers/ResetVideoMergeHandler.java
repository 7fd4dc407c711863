/*
 * Takes the selected entries of a FileVideoInfoPart out of their merge groups by clearing their
 * new file names. It then dissolves any group left with a single member. canExecute enables the
 * command when at least one selected entry has a non-empty new file name. Each entry whose name is
 * cleared is moved to the end of the part's list before the part is refreshed.
 */
package com.brametix.videocutjoin.handlers;

import com.brametix.entity.MediaFileEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.util.Utils;
import com.brametix.videocutjoin.parts.FileVideoInfoPart;

import jakarta.inject.Named;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class ResetVideoMergeHandler {
	
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart mPart, 
			@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		Object obj = mPart.getObject();
		if(obj instanceof FileVideoInfoPart) {
			FileVideoInfoPart part = ((FileVideoInfoPart)obj);
			List<MovieFileEntity> selectedList = part.getSelectedList();
			List<String> removeFileNameList = new ArrayList<>();
			
			for(MovieFileEntity one : selectedList) {
				removeFileNameList.add(one.getNewFileName());
				one.setNewFileName("");
				part.getList().remove(one);
				part.getList().add(one);
			}
			
			// Counts entries per new file name after the selected entries were cleared. Every
			// cleared entry falls under the "" key, which the next loop skips.
			Map<String, Long> countMap = part.getList().stream()
					.collect(Collectors.groupingBy(MediaFileEntity::getNewFileName, Collectors.counting()));

			// 목록을 수정하므로 복사본을 순회
			for(MovieFileEntity mEntity :  new ArrayList<>(part.getList())) {
				String newFileName = mEntity.getNewFileName();
				
				if(Utils.isEmpty(newFileName)) continue;
				
				Long cnt = countMap.get(newFileName);
				
				// Example: if A, B and C share one name and A and B are reset, C's count is 1, so
				// C is cleared too. Resetting only A leaves B and C at count 2, and both are
				// untouched.
				if(cnt==1) {
					mEntity.setNewFileName("");
					part.getList().remove(mEntity);
					part.getList().add(mEntity);
				}
			}
			
			part.refresh();
		}
		
	}

	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_PART) MPart mPart, 
			@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		Object obj = mPart.getObject();
		if(obj instanceof FileVideoInfoPart) {
			FileVideoInfoPart part = ((FileVideoInfoPart)obj);
			List<MovieFileEntity> selectedList = part.getSelectedList();
			
			for(MovieFileEntity one : selectedList) {
				if(Utils.isNotEmpty(one.getNewFileName())) {
					return true;
				}
			}
		}
		return false;
	}
	
	
}
