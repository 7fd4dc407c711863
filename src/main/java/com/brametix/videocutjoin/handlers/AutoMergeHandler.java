/*
 * Builds merge groups across every entry of a FileVideoInfoPart once the user confirms. A first
 * pass counts how many entries map to each key from getGroupFileName. A second pass sets that key
 * as the new file name of each entry whose key is shared by more than one entry. The part is
 * refreshed when at least one entry was stamped; otherwise an information dialog is shown instead.
 */
package com.brametix.videocutjoin.handlers;

import com.brametix.entity.MovieFileEntity;
import com.brametix.model.rule.CDEPNoManager;
import com.brametix.ui.AMDialog;
import com.brametix.videocutjoin.parts.FileVideoInfoPart;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class AutoMergeHandler {
	
	@Inject
	IEventBroker eventBroker;
	
	
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart mPart, 
			@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {

		boolean isOk = AMDialog.isConfirmed("모든 분할 영상에 대해서, 합치기 영상 정보를 구성하시겠습니까?");
		if(!isOk) {
			return ;
		}
		
		Object obj = mPart.getObject();
		if(obj instanceof FileVideoInfoPart) {

			FileVideoInfoPart part = ((FileVideoInfoPart)obj);
			
			List<MovieFileEntity> allList = part.getList();

			Map<String, Integer> map = new HashMap<String, Integer>();

			for(MovieFileEntity one : allList) {
				String key = getGroupFileName(one.getFileName());
				if(!map.containsKey(key)) {
					map.put(key, 1);
				}else {
					int cnt = map.get(key);
					map.put(key, cnt+1);
				}
			}
			
			boolean isUpdate = false;
			// Example: if three entries map to key K and one maps to L, the three get K as their
			// new file name. The L entry keeps whatever new file name it already had, because
			// single-entry groups are never cleared here.
			for(MovieFileEntity one : allList) {
				String key = getGroupFileName(one.getFileName());
				int cnt = map.get(key);
				
				if(cnt>1) {
					isUpdate = true;
					one.setNewFileName(key);
				}
			}
			
			if(isUpdate) {
				part.refresh();
			}else {
				AMDialog.inform("분할 영상이 존재하지 않습니다.");
			}
			
		}
		
		
	}
		
	/**
	 * The key is the CDEPNoManager group string plus "~am", the same form AddVideoMergeHandler
	 * proposes as its default name.
	 */
	private static String getGroupFileName(String fileName) {
		return CDEPNoManager.getGroupStrCanLikeQuery(fileName) + "~am";
	}

	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_PART) MPart mPart, 
			@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		//모든 항목에 대해서 처리하므로 항상 실행 가능.
		return true;
	}
	
	
}
