/*
 * Handles the copy-syllabus command. It opens the copy wizard for the syllabus held by
 * SyllabusSelectionTracker, or shows a localized error when no syllabus is selected. The command
 * is enabled whenever the database is connected.
 */
package de.CalmeTro.skylog.fi.ui.syllabus;

import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.fi.ui.syllabus.wizards.CopySyllabusWizard;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class CopySyllabusHandler extends SyllabusSelectionTracker
{
    @Execute
    public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
            IDataManagerService dms)
    {
        // selectedSyllabus is the field inherited from the tracker.
        Syllabus edit = selectedSyllabus;
        if (selectedSyllabus != null)
        {
            WizardDialog d = new WizardDialog(shell, new CopySyllabusWizard(
                    edit));
            d.open();
        }
        else
        {
            MessageDialog.openError(shell, Nls.instance.getString("Title.Error"),
                    Nls.instance.getString("Error.Syllabus.selectToCopy"));
        }
    }

    /**
     * Enablement ignores the selection, so running the command with nothing selected is handled by
     * the error branch of execute.
     */
    @CanExecute
    public boolean isDatabaseConnected(IDataManagerService dms)
    {
        return dms.getDataManager().isDbConnected();
    }

}
