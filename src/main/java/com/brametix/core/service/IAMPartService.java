package com.brametix.core.service;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;

public interface IAMPartService {
	/**
	 * Makes visible (with activate, activates) the part that shows the entity, where the perspective of the part
	 * from holds it; else does nothing.
	 */
	void showPart(MPart from, Object entity, boolean activate);
}
