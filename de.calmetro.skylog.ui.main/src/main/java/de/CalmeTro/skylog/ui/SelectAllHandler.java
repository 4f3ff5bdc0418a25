/*
 * Handles "select all" for any part whose object implements ISelectAllView. Both methods call the
 * support check first, which throws IllegalArgumentException for other parts, so the casts cannot
 * fail. The command is enabled only while the view's viewer has non-null input.
 */
package de.CalmeTro.skylog.ui;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;

/**
 * Handler for 'select all' menu items or toolbar icons.
 * 
 */
public final class SelectAllHandler {
	@Execute
	public void execute(MPart part) {
		checkPartSupported(part);
		ISelectAllView view = (ISelectAllView)part.getObject();
		view.selectAll();
	}

	private void checkPartSupported(MPart part) {
		Object view = part.getObject();
		if (!(view instanceof ISelectAllView))
			throw new IllegalArgumentException("SelectAll not supported for "
					+ view);
	}
	
    @CanExecute
    public boolean canExecute(MPart part) {
    	checkPartSupported(part);
		ISelectAllView v = (ISelectAllView)part.getObject();
    	if (v.getViewer().getInput() != null)
    		return true;
    	return false;
    }
}
