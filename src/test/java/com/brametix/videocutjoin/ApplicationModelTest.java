/*
 * Loads the application model from the classpath with EMF and checks its structure: which parts
 * sit in each perspective, the popup menu and handlers on the table parts, that each class
 * contributed from this bundle loads, and that the open-perspective handlers switch to the right
 * perspective. Lookups walk the whole model tree. The handler test runs the real handlers through
 * e4 injection with proxy services that record the perspective passed to the part service.
 */
package com.brametix.videocutjoin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.model.type.PerspectiveType;
import com.brametix.videocutjoin.handlers.OpenVideoCutHandler;
import com.brametix.videocutjoin.handlers.OpenVideoMergeHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.internal.workbench.E4XMIResourceFactory;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationElement;
import org.eclipse.e4.ui.model.application.MContribution;
import org.eclipse.e4.ui.model.application.commands.MHandler;
import org.eclipse.e4.ui.model.application.impl.ApplicationPackageImpl;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MHandledMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.junit.jupiter.api.Test;

/**
 * The application model that starts the plug-in, and the menu handlers that switch its perspectives.
 */
class ApplicationModelTest {
	/**
	 * Loaded anew for each test instance, so tests do not share model state.
	 */
	private final MApplication app = load();

	private static MApplication load() {
		// Touching the package instance registers the application model's EMF package, which the
		// XMI loader needs to resolve the model types.
		ApplicationPackageImpl.eINSTANCE.getClass();
		ResourceSet resourceSet = new ResourceSetImpl();
		// Maps the e4xmi extension to the e4 XMI resource factory; without it the resource set has
		// no factory to parse the file.
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("e4xmi", new E4XMIResourceFactory());
		return (MApplication) resourceSet.getResource(URI.createURI(ApplicationModelTest.class.getResource("/Application.e4xmi")
				.toString()), true).getContents().get(0);
	}

	private <T> List<T> all(Class<T> type) {
		List<T> found = new ArrayList<>();
		((EObject) app).eAllContents().forEachRemaining(o -> {
			if (type.isInstance(o)) {
				found.add(type.cast(o));
			}
		});
		return found;
	}

	private MPerspective perspective(PerspectiveType type) {
		// Matches by element id; orElseThrow fails the test when the model lacks the perspective.
		return all(MPerspective.class).stream().filter(p -> p.getElementId().equals(type.getID())).findFirst().orElseThrow();
	}

	private List<String> classesOf(List<? extends MApplicationElement> elements) {
		return elements.stream().map(e -> ((MContribution) e).getContributionURI().replaceAll(".*/", "")).toList();
	}

	private String handlerOf(MHandledMenuItem item) {
		// Finds the handlers bound to the very command object of the menu item and returns the
		// first one's class name.
		return classesOf(app.getHandlers().stream().filter(h -> h.getCommand() == item.getCommand()).toList()).get(0);
	}

	@Test
	void perspectivesHoldTheirPartsAndTheTablePartsTheMergePopup() throws Exception {
		// The order follows the model's containment order, which the list assertion depends on.
		List<MPart> cutParts = all(MPart.class).stream().filter(p -> perspectiveOf(p) == perspective(PerspectiveType.VideoCut)).toList();
		assertEquals(List.of("com.brametix.videocutjoin.parts.SimpleFileListPart", "com.brametix.videocutjoin.parts.VideoCutPart"),
				classesOf(cutParts));
		List<MPart> mergeParts = all(MPart.class).stream().filter(p -> perspectiveOf(p) == perspective(PerspectiveType.VideoMerge)).toList();
		assertEquals(List.of("com.brametix.videocutjoin.parts.FileVideoInfoPart"), classesOf(mergeParts));

		// Checks the first part of each perspective; each must carry the same popup menu with the
		// three merge handlers in this order.
		for (MPart part : List.of(cutParts.get(0), mergeParts.get(0))) {
			MMenu popup = part.getMenus().get(0);
			assertEquals("com.brametix.movie.popupmenu.videomerge", popup.getElementId());
			assertEquals(List.of("com.brametix.videocutjoin.handlers.AddVideoMergeHandler", "com.brametix.videocutjoin.handlers.AutoMergeHandler",
					"com.brametix.videocutjoin.handlers.ResetVideoMergeHandler"),
					popup.getChildren().stream().map(i -> handlerOf((MHandledMenuItem) i)).toList());
		}
		List<MContribution> contributions = new ArrayList<>(all(MPart.class));
		contributions.addAll(app.getHandlers());
		contributions.addAll(app.getAddons());
		// Each part, handler and addon class contributed from this bundle must load; Class.forName
		// throws, failing the test, when a name does not resolve to a class.
		for (String uri : contributions.stream().map(MContribution::getContributionURI).toList()) {
			if (uri.startsWith("bundleclass://com.brametix.videocutjoin/")) {
				Class.forName(uri.replaceAll(".*/", ""));
			}
		}
		assertTrue(app.getHandlers().stream().map(MHandler::getContributionURI).anyMatch(u -> u.endsWith("OpenFolderHandler")));
	}

	private static MPerspective perspectiveOf(MPart part) {
		EObject o = (EObject) part;
		// Climbs the containment chain to the nearest perspective; a part outside any perspective
		// gives null and so matches neither filter above.
		while (o != null && !(o instanceof MPerspective)) {
			o = o.eContainer();
		}
		return (MPerspective) o;
	}

	@Test
	void menuHandlersSwitchToTheirPerspective() {
		List<Object> switched = new ArrayList<>();
		IEclipseContext context = EclipseContextFactory.create();
		context.set(MApplication.class, app);
		context.set(IEventBroker.class, UiTestSupport.proxy(IEventBroker.class, (method, args) -> null));
		// The model service answers any call with the perspectives whose id equals the call's
		// second argument.
		context.set(EModelService.class, UiTestSupport.proxy(EModelService.class, (method, args) -> all(MPerspective.class)
				.stream().filter(p -> p.getElementId().equals(args[1])).toList()));
		// Every part-service call records its first argument, so switched collects the
		// perspectives in call order.
		context.set(EPartService.class, UiTestSupport.proxy(EPartService.class, (method, args) -> switched.add(args[0])));

		// Merge runs before cut, which fixes the order expected below.
		ContextInjectionFactory.make(OpenVideoMergeHandler.class, context).execute(null, null);
		ContextInjectionFactory.make(OpenVideoCutHandler.class, context).execute(null, null);

		assertEquals(List.of(perspective(PerspectiveType.VideoMerge), perspective(PerspectiveType.VideoCut)), switched);
		// canExecute is checked on plain instances, without injection and with a null argument.
		assertTrue(new OpenVideoCutHandler().canExecute(null) && new OpenVideoMergeHandler().canExecute(null));
	}
}
