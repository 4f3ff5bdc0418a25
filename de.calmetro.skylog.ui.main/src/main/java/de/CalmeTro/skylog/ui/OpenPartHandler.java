/*
 * Opens a workbench part by its model id, first offering to switch to the perspective that holds
 * it when the active perspective does not contain it. The command handler passes its injected
 * services to the static open method, which other classes can also call with their own services.
 */
package de.CalmeTro.skylog.ui;

import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.Shell;

public final class OpenPartHandler { 

	@Inject
	EPartService partService;
	
	@Inject
	EModelService modelService;
	
	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, MApplication  app,
			            @Named("de.calmetro.skylog.ui.main.commandparameter.openPart") String id) {
		open(shell, app, id, modelService, partService);
	}

	public static void open(final Shell shell, final MApplication  app, final String id, final EModelService modelService, 
			    final EPartService partService) {
		// If the id is not found in the model, the perspective check is skipped and showPart is
		// still attempted.
		MPart part = (MPart) modelService.find(id, app);
		if (part != null) {
			// ask to switch perspective if the part is not contained in the active perspective
			MPerspective neededPerspective = modelService.getPerspectiveFor(part);
			// A null perspective means the part is not inside any perspective, so no question is
			// asked.
			if (neededPerspective != null) {
				List<MPart> foundViews = modelService.findElements(app, id, MPart.class, null, EModelService.IN_ACTIVE_PERSPECTIVE);
				// Asks only when the part is absent from the active perspective; if the user declines,
				// showPart still runs in the current perspective.
				if (foundViews.isEmpty()) {
					String msg = Nls.instance.getFormattedTemplate("Messages.needPerspectiveToActivatePart", part.getLocalizedLabel(), neededPerspective.getLocalizedLabel());
					if (MessageDialog.openQuestion(shell, Nls.instance.getString("Title.Question"), msg, false)) {
						partService.switchPerspective(neededPerspective);
					}
				} 
			}
		}
		// ACTIVATE both shows the part and gives it focus.
		partService.showPart(id, EPartService.PartState.ACTIVATE);
	}

}
