package com.brametix.app.handlers;

import com.brametix.entity.MyFileFolder;
import com.brametix.model.type.DriveStatus;

import java.util.List;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;

/**
 * Main menu "전체 파일": posts the Total drive, whose files the parts read from the database.
 */
public class OpenAllFilesHandler {
	@Execute
	public void execute(IEventBroker eventBroker) {
		eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", List.of(new MyFileFolder("", DriveStatus.Total)));
	}
}
