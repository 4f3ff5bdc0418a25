/*
 * Sets the sort direction of the solo lessons view from the checked state of the menu or tool item
 * that triggered it. The handler is enabled only while the data manager reports a database
 * connection.
 */
package de.CalmeTro.skylog.fi.ui.lessons;

import de.CalmeTro.skylog.dao.IDataManagerService;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;

public final class SortSoloLessonsHandler {
    @Execute
    public void execute(final MPart part, @Optional final MMenuItem menu, @Optional final MToolItem tool) {
        // The part passed in must hold a SoloLessonsView, or this cast throws.
        SoloLessonsView slv = (SoloLessonsView)part.getObject();
        // sortiert wird absteigend, sobald Tool- oder Menu-Eintrag ausgewählt ist:
        boolean selected= (tool!=null && tool.isSelected()) || (menu!=null && menu.isSelected());
        // If both items are absent or unchecked, false is passed here.
        slv.sortDirection(selected);
    }
    
    
    
    @CanExecute
    public boolean isDatabaseConnected(IDataManagerService dms) {
      return dms.getDataManager().isDbConnected();
    }    
}
