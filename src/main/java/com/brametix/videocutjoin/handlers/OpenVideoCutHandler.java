/*
 * Switches the workbench to the video cut perspective, and the command is enabled only for some
 * media types. execute takes MApplication, EPartService and EModelService from the injected
 * context. It finds the perspectives whose element ID equals PerspectiveType.VideoCut's ID and
 * switches to the first match. canExecute reads the configured media type from ConfigManager each
 * time the framework evaluates it.
 */
package com.brametix.videocutjoin.handlers;

import com.brametix.conf.ConfigManager;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.PerspectiveType;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.Shell;

public class OpenVideoCutHandler {
	
	@Inject
	IEclipseContext context;
	
	@Inject
	IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart mPart) {

		MApplication app = context.get(MApplication.class);
		EPartService partService = context.get(EPartService.class);
		EModelService model = context.get(EModelService.class);

		List<MPerspective> allPerspectives = model.findElements(app, PerspectiveType.VideoCut.getID(), MPerspective.class,null);
		
		// If the model holds no perspective with that ID, get(0) throws IndexOutOfBoundsException.
		partService.switchPerspective(allPerspectives.get(0));
	}

	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_PART) MPart mPart) {
		
		MediaType mediaType = ConfigManager.instance().getMediaType();
		
		// Only Adult, Movie and TV enable the command; any other media type, including null, makes
		// the else branch return false.
		if(mediaType == MediaType.Adult
		|| mediaType == MediaType.Movie
		|| mediaType == MediaType.TV
		) {
		}else {
			return false;
		}
		
		return true;

	}
	
	
	
}
