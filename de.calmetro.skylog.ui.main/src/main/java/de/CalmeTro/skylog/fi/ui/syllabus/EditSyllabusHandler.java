/*
 * Opens the syllabus wizard for editing an existing syllabus or creating a new one. When a
 * syllabus is selected and any syllabuses exist, the user first picks from a sorted list headed by
 * a create-new entry. That entry makes the wizard start with null, which means a new syllabus.
 * Cancelling the picker closes nothing further and opens no wizard.
 */
package de.CalmeTro.skylog.fi.ui.syllabus;

import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.ISyllabusManager;
import de.CalmeTro.skylog.fi.ui.syllabus.wizards.SyllabusWizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public final class EditSyllabusHandler extends SyllabusSelectionTracker
{
    @Execute
    public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
            IDataManagerService dms)
    {
        // With nothing selected, edit stays null and the wizard opens straight away to create a
        // new syllabus. The selection only controls whether the picker is shown.
        Syllabus edit = selectedSyllabus;

        if (selectedSyllabus != null)
        {
            ISyllabusManager sm = dms.getDataManager().getSyllabusManager();
            Set<Syllabus> syllabuses = sm.getSyllabuses();
            if (!syllabuses.isEmpty())
            {
                // The picked syllabus replaces the current selection as the one to edit.
                edit = askSyllabus(shell, syllabuses);
                if (edit == null)
                {
                    return;
                }
                if (edit instanceof CreateNewSyllabus)
                {
                    edit = null;
                }
            }
        }

        WizardDialog d = new WizardDialog(shell, new SyllabusWizard(edit));
        d.open();
    }

    @CanExecute
    public boolean isDatabaseConnected(IDataManagerService dms)
    {
        return dms.getDataManager().isDbConnected();
    }

    /**
     * Sorts a copy of the set, then inserts the create-new entry at index 0. Because the entry is
     * added after sorting, it always stays first. Returns null when the dialog is cancelled.
     */
    private Syllabus askSyllabus(Shell s, Set<Syllabus> syllabusSet)
    {
        List<Syllabus> syllabuses = new ArrayList<Syllabus>(syllabusSet);
        Collections.sort(syllabuses);
        syllabuses.add(0, new CreateNewSyllabus());

        SyllabusSelectionDialog diag = new SyllabusSelectionDialog(s,
                syllabuses);
        diag.setMessage(Nls.instance.getString("Dialog.syllabus.selectForEdit"));
        diag.setTitle(Nls.instance.getString("Title.Select.Syllabus"));
        diag.open();
        if (diag.getReturnCode() == Window.CANCEL)
        {
            return null;
        }
        else
        {
            return diag.getFirstSelection();
        }
    }

    /**
     * Placeholder object to get a link to creating new Syllabus.
     *
     */
    private class CreateNewSyllabus extends Syllabus
    {
        /**
         * Always reports itself as smaller. The list in askSyllabus places this entry by inserting
         * it at index 0, not by sorting it.
         */
        public int compareTo(Syllabus s)
        {
            return -1;
        }

        @Override
        public String getName() {
            return Nls.instance.getString("Properties.Syllabus.createNew");
        }
    }
}
