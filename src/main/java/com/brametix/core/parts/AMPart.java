/*
 * Connects each part to the event broker: the injected selectedEntity hands every posted list
 * straight to the subclass, which also supplies refresh.
 */
package com.brametix.core.parts;

import jakarta.inject.Inject;

import java.util.List;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;

/**
 * Base of the parts: each takes every entity list posted on TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM.
 */
public abstract class AMPart<T> {
	@Inject
	protected MPart mPart;

	@Inject
	@Optional
	public void selectedEntity(@UIEventTopic("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM") List<Object> entityList) {
		receiveSelectedEntity(entityList);
	}

	protected abstract void receiveSelectedEntity(List<Object> entityList);

	public abstract void refresh();
}
