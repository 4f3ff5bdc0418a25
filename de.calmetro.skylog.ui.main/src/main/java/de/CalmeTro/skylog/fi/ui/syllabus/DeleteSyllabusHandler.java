/*
 * Deletes the tracked syllabus after the user confirms it, and shows any problems the syllabus
 * manager reports. The command is enabled only while the database is connected and a syllabus is
 * selected.
 */
package de.CalmeTro.skylog.fi.ui.syllabus;

import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.ISyllabusManager;
import de.CalmeTro.util.MessageCollector;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public final class DeleteSyllabusHandler extends SyllabusSelectionTracker
{
    @Execute
    public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
            IDataManagerService dms)
    {
        // Relies on canExecute having required a selection. Without one, confirmDeletion would
        // fail on selectedSyllabus.getName().
        assert selectedSyllabus != null;

        if (!confirmDeletion(shell))
        {
            return;
        }
        ISyllabusManager sm = dms.getDataManager().getSyllabusManager();
        // The manager reports problems in a MessageCollector, and only a non-empty collector opens
        // the error dialog.
        MessageCollector errors = sm.delete(selectedSyllabus);
        if (!errors.isEmpty())
        {
            MessageDialog.openForMessageCollector(shell, errors);
        }
        // The selection is cleared even when errors were reported, so the handler stays disabled
        // until the tracker receives a new syllabus.
        selectedSyllabus = null;
    }

    @CanExecute
    public boolean isDatabaseConnected(IDataManagerService dms)
    {
        if (dms.getDataManager().isDbConnected() && isSyllabusSelected())
        {
            return true;
        }
        return false;
    }

    private boolean confirmDeletion(Shell s)
    {

        // The confirmation text is built from a localized template filled in with the syllabus
        // name.
        String msg = Nls.instance.getFormattedTemplate(
                "Messages.syllabus.confirmDelete",
                selectedSyllabus.getName());

        return MessageDialog.openQuestion(s, Nls.instance.getString("Title.ConfirmDeletion"), msg,
                false);
    }

}
