/*
 * Puts itself into the Eclipse context when created, so code that injects IAMPartService gets this
 * object. showPart brings the video cut part forward for a movie file. It looks only in the
 * perspective that holds the calling part, and only for the part with VIDEO_CUT_PART_ID, and it
 * returns quietly at each step that finds nothing.
 */
package com.brametix.core.service;

import com.brametix.entity.MovieFileEntity;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.util.List;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

/**
 * The IAMPartService of the application: an addon of the model, which puts itself into the application context.
 */
public class AMPartService implements IAMPartService {
	public static final String VIDEO_CUT_PART_ID = "com.brametix.videocutjoin.part.videocut";

	@Inject
	EModelService modelService;

	@Inject
	EPartService partService;

	/**
	 * Runs after field injection, so modelService and partService are set before anyone can look
	 * this service up.
	 */
	@PostConstruct
	public void register(IEclipseContext context) {
		context.set(IAMPartService.class, this);
	}

	@Override
	public void showPart(MPart from, Object entity, boolean activate) {
		// Only movie files have a part to show; other entities, and null, return at once.
		if (!(entity instanceof MovieFileEntity)) {
			return;
		}
		MPerspective perspective = modelService.getPerspectiveFor(from);
		if (perspective == null) {
			return;
		}
		// No tag filter; if several parts match, only the first is used.
		List<MPart> parts = modelService.findElements(perspective, VIDEO_CUT_PART_ID, MPart.class, null);
		if (parts.isEmpty()) {
			return;
		}
		// activate also gives the part focus; bringToTop only makes it visible.
		if (activate) {
			partService.activate(parts.get(0));
		} else {
			partService.bringToTop(parts.get(0));
		}
	}
}
