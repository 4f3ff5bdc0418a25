/*
 * Produces the cell text for a five-column exercise template table: id, reference, dual time, solo
 * time and objective. Null text fields are shown as empty strings, and the two time columns use
 * the template's own formatted strings. A column index outside 0 to 4 throws
 * IllegalStateException.
 */
package de.CalmeTro.skylog.fi.ui.syllabus;

import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.skylog.dao.provider.AbstractTableLabelProvider;

import org.eclipse.jface.viewers.ITableLabelProvider;

class ExerciseTemplateTableLabelProvider extends AbstractTableLabelProvider
implements ITableLabelProvider
{

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object,
     *      int)
     */
    public String getColumnText(Object element, int columnIndex)
    {
        // The cast assumes every row element is an ExerciseTemplate.
        ExerciseTemplate et = (ExerciseTemplate) element;

        switch (columnIndex)
        {
        case 0: // 'exerciseId',
            return ensureString(et.getExerciseId());

        case 1: // 'reference',
            return ensureString(et.getReference());

        case 2: // 'dualTime',
            return et.getDualTimeString();

        case 3: // 'soloTime',
            return et.getSoloTimeString();

        case 4: // 'objective'
            return ensureString(et.getObjective());

        default:
            throw new IllegalStateException("Uknown column index: "
                    + columnIndex);
        }
    }

    /**
     * Maps null to an empty string so that table cells never receive null.
     */
    private String ensureString(String s)
    {
        if (s == null)
        {
            return ""; //$NON-NLS-1$
        }
        return s;
    }

}
