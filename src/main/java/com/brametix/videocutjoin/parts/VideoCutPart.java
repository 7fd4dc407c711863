/*
 * Shows a video player beside a list of cuts, split left and right by a draggable sash. The
 * workbench injects the fields, then calls postConstruct, which lays out the parent, builds both
 * panes and passes this part's context into each so they get their own injected services. The
 * refresh and selection hooks do nothing.
 */
package com.brametix.videocutjoin.parts;

import com.brametix.core.parts.AMPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.entity.MovieFileEntity;
import com.brametix.player.video.composite.VideoCutPlayerComp;
import com.brametix.videocutjoin.comp.VideoCutListComp;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.ui.controls.CustomSashForm;

public class VideoCutPart extends AMPart<MovieFileEntity> {

	/**
	 * Handed to each child composite so it gets its injected members from this part's context.
	 */
	@Inject
	private IEclipseContext context;
	
	@Inject
    UISynchronize sync;

    @Inject
    ESelectionService selectionService;

    @Inject
    EMenuService menuService;

    @Inject
    IAMPartService amPartService;

    @Inject
    IEventBroker eventBroker;

    private CustomSashForm mainSash;


    @PostConstruct
    public void postConstruct(Composite parent) {
        GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
        // One column with no margins or spacing, so the sash fills the whole parent.
        GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(1).applyTo(parent);

        {
            // A horizontal sash places its children left to right in creation order.
            mainSash = new CustomSashForm(parent, SWT.HORIZONTAL);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(mainSash);
            GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(1).applyTo(mainSash);

            mainSash.setNoHideLeft(true);
            mainSash.setSashWidth(15);
            
            VideoCutPlayerComp playerComp = new VideoCutPlayerComp(mainSash);
            // Injection runs after the constructor, so the constructor cannot use the composite's
            // injected members.
            ContextInjectionFactory.inject(playerComp, context);
            
            // Created second, so this list is the right-hand pane.
            VideoCutListComp cutInfoComp = new VideoCutListComp(mainSash);
            ContextInjectionFactory.inject(cutInfoComp, context);
            
            // There is one weight per child, so this runs after both panes exist; the player gets
            // 10/13 of the width (about 77%) and the list 3/13.
            mainSash.setWeights(new int[] {10, 3});
        }
    }
    
    
    /**
     * Does nothing for this part.
     */
    @Override
	public void refresh() {
    }
    
    
    /**
     * Selected entities are ignored here.
     */
    @Override
	protected void receiveSelectedEntity(List<Object> entityList) {
	}
}
