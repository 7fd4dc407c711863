package com.brametix.app.handlers;

import com.brametix.entity.MyFileFolder;

import java.util.List;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Main menu "폴더 열기": posts the chosen folder, to be scanned from disk, to the parts.
 */
public class OpenFolderHandler {
	@Execute
	public void execute(Shell shell, IEventBroker eventBroker) {
		String path = new DirectoryDialog(shell).open();
		if (path != null) {
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", List.of(new MyFileFolder(path, null)));
		}
	}
}
