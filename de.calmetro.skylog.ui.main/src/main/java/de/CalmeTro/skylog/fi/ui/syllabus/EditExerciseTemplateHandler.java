/*
 * Opens the exercise template wizard. It edits the selected template, or, when no template is
 * selected, hands over the tracked syllabus as the place for a new one. The overridden
 * selectionChanged records the active ExerciseTemplate selection, and execute reads that field
 * later.
 */
package de.CalmeTro.skylog.fi.ui.syllabus;

import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.fi.ui.syllabus.wizards.ExerciseTemplateWizard;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public final class EditExerciseTemplateHandler extends
        SyllabusSelectionTracker
{
    private ExerciseTemplate exerciseTemplateSelection;

    @Execute
    public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
            IDataManagerService dms)
    {
        ExerciseTemplate edit = exerciseTemplateSelection;
        // The syllabus is passed only when no template is selected. With a template, the wizard
        // receives null for the syllabus.
        Syllabus s = (edit == null) ? selectedSyllabus : null;

        WizardDialog d = new WizardDialog(shell, new ExerciseTemplateWizard(
                edit, s));
        d.open();
    }

    /**
     * Enablement depends only on the database connection, so execute can run with neither a
     * template nor a syllabus selected.
     */
    @CanExecute
    public boolean isDatabaseConnected(IDataManagerService dms)
    {
        return dms.getDataManager().isDbConnected();
    }

    @Override
    @Inject
    public void selectionChanged(
            @Optional
            @Named(IServiceConstants.ACTIVE_SELECTION)
            ExerciseTemplate template)
    {
        // The selection becomes null when the active selection is not an ExerciseTemplate, because
        // the parameter is @Optional.
        this.exerciseTemplateSelection = template;
    }

}
