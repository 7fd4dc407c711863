/*
 * Groups the entries selected in a FileVideoInfoPart into one merge set by giving each of them the
 * same new file name. canExecute enables the command only while two or more entries are selected.
 * execute checks that count again and requires all entries to share one codec. It then proposes a
 * name built from the first entry, lets the user edit it in a dialog, stamps the name on each
 * entry and refreshes the part.
 */
package com.brametix.videocutjoin.handlers;

import com.brametix.entity.MovieFileEntity;
import com.brametix.model.rule.CDEPNoManager;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;
import com.brametix.videocutjoin.parts.FileVideoInfoPart;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class AddVideoMergeHandler {
	
	@Inject
	IEventBroker eventBroker;
	

	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart mPart, 
			@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		Object obj = mPart.getObject();
		
		if(obj instanceof FileVideoInfoPart) {
			FileVideoInfoPart part = ((FileVideoInfoPart)obj);
			List<MovieFileEntity> selectedList = part.getSelectedList(); 
			
			// With one entry or none selected there is nothing to group, so execute does nothing.
			if(selectedList.size()>1) {
				// A null or empty codec on the first entry becomes "", so it matches other entries
				// whose codec is also missing.
				String codec = selectedList.get(0).getCodec();
				if(Utils.isEmpty(selectedList.get(0).getCodec())) {
					codec = "";	
				}
				// Every entry must match the first codec, an empty or null codec counting as "". One
				// mismatch warns and aborts before any entry is changed.
				for(MovieFileEntity one : selectedList) {
					if(codec.equals(Utils.isEmpty(one.getCodec()) ? "" : one.getCodec())) {
					}else {
						AMDialog.warning("현재 지원 안함", "현재 코덱이 일치하는 영상에 대해서만 합치기를 수행할수 있습니다.");
						return;
					}
				}
				// Only the first entry's file name feeds the proposed name, because the loop stops
				// after one pass.
				String newFileName = "";
				for(MovieFileEntity mf : selectedList) {
					newFileName = CDEPNoManager.getGroupStrCanLikeQuery(mf.getFileName());
					break;
				}
				newFileName = newFileName + "~am";
				newFileName = AMDialog.ask(shell, "파일명 확인", "합쳐질 파일명", newFileName);
				
				// Removing and re-adding an entry moves it to the end of the part's list, so
				// grouped entries end up last, in selection order.
				for(MovieFileEntity one : selectedList) {
					one.setNewFileName(newFileName);
					part.getList().remove(one);
					part.getList().add(one);
				}
				
				part.refresh();
				
			}
		}
		
	}

	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_PART) MPart mPart, 
			@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		Object obj = mPart.getObject();
		if(obj instanceof FileVideoInfoPart) {
			FileVideoInfoPart part = ((FileVideoInfoPart)obj);
			List<MovieFileEntity> selectedList = part.getSelectedList();
			if(selectedList.size()>1) {
				return true;
			}
		}
		return false;
	}
	
	
}
