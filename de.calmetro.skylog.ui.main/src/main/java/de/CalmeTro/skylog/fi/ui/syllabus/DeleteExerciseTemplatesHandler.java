/*
 * Deletes the selected exercise templates once the user confirms. The selection is injected either
 * as a single ExerciseTemplate or as an Object[], and ISelectionUtils merges both forms into one
 * list. canExecute enables the command only while the database is connected and something is
 * selected.
 */
package de.CalmeTro.skylog.fi.ui.syllabus;

import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.ISyllabusManager;
import de.CalmeTro.skylog.util.ISelectionUtils;

import java.util.List;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class DeleteExerciseTemplatesHandler
{

    @Execute
    public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
            IDataManagerService dms,
            @Optional
            @Named(IServiceConstants.ACTIVE_SELECTION)
            ExerciseTemplate l,
            @Optional
            @Named(IServiceConstants.ACTIVE_SELECTION)
            Object[] objects)
    {
        // Both injected selection forms are empty, which canExecute should already have excluded.
        if (l == null && (objects == null || objects.length == 0))
        { // this should not happen
            throw new IllegalArgumentException(
                    "template must be non-null or objects[] must not be empty");
        }
        List<ExerciseTemplate> selectedTemplates = ISelectionUtils
                .getSelectedExerciseTemplates(l, objects);
        assert !selectedTemplates.isEmpty();

        // Declining the dialog returns before anything is deleted.
        if (!confirmDeletion(shell, selectedTemplates))
        {
            return;
        }

        ISyllabusManager sm = dms.getDataManager().getSyllabusManager();
        // Templates are deleted one at a time. An exception from one deletion ends the loop and
        // leaves the later templates in place.
        for (ExerciseTemplate et : selectedTemplates)
        {
            sm.deleteExerciseTemplate(et);
        }
    }

    /**
     * Builds the question text from the first template's syllabus name and the number of
     * templates. Each exercise id follows on its own line after a blank line. For two templates,
     * the text is the header, an empty line, and then the two ids. When the templates come from
     * several syllabuses, only the first template's syllabus is named.
     */
    private boolean confirmDeletion(Shell s,
            List<ExerciseTemplate> selectedExerciseTemplates)
    {
        Syllabus syllabus = selectedExerciseTemplates.iterator().next()
                .getSyllabus();
        StringBuilder b = new StringBuilder();
        b.append(Nls.instance.getFormattedTemplate(
                "Messages.exerciseTemplate.deleteExerciseTemplates", syllabus
                        .getName(), Integer.valueOf(selectedExerciseTemplates
                        .size())));
        b.append('\n');
        for (ExerciseTemplate et : selectedExerciseTemplates)
        {
            b.append('\n');
            b.append(et.getExerciseId());
        }

        return MessageDialog.openQuestion(s, Nls.instance.getString("Title.ConfirmDeletion"),  b.toString(), false);
    }

    /**
     * Returns true only when both the database connection and a selection are present.
     */
    @CanExecute
    public boolean canExecute(
            IDataManagerService dms,
            @Optional
            @Named(IServiceConstants.ACTIVE_SELECTION)
            Object[] objects,
            @Optional
            @Named(IServiceConstants.ACTIVE_SELECTION)
            ExerciseTemplate l)
    {
        if (dms.getDataManager().isDbConnected()
                && ISelectionUtils.hasSelection(l, objects))
        {
            return true;
        }
        return false;
    }

}
