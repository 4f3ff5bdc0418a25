/*
 * Command handler that switches the window to the perspective whose element ID is given in the
 * command parameter. The command is enabled only while that perspective is not the active one.
 */
package de.CalmeTro.skylog.ui;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public final class SwitchPerspectiveHandler {
	@Execute
	public void execute(MApplication app, EModelService modelService, EPartService partService, 
			@Named("de.calmetro.skylog.ui.main.commandparameter.switchPerspective") String id)
	{
		// The element found by this ID is cast to MPerspective, so the parameter must name a
		// perspective.
		MPerspective p = (MPerspective) modelService.find(id, app);
		partService.switchPerspective(p);
	}
	
	@CanExecute
	public boolean isPerspectiveNotVisible(MApplication app, EModelService modelService, EPartService partService, MWindow win,
			@Named("de.calmetro.skylog.ui.main.commandparameter.switchPerspective") String id)
	{
		// Compares the active perspective's element ID with the requested one.
		return !modelService.getActivePerspective(win).getElementId().equals(id);
	}
}
