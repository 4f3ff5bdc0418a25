/*
 * Labels each StudentLog with its toString() text and with an icon path chosen from its training
 * state.
 */
package de.CalmeTro.skylog.dao.provider;

import de.CalmeTro.fly.fi.StudentLog;

public class StudentLogsLabelProvider extends AbstractLabelProvider {

    /** {@inheritDoc} */
    @Override
    public String getText(final Object element) {
        final StudentLog sl = (StudentLog) element;
        return sl.toString();
    }

    @Override
    protected String getRelativeImagePath(final Object element) {
        final StudentLog sl = (StudentLog) element;
        // A completed training selects the civil pilot wings icon, and any other log gets the
        // student wings icon.
        if (sl.isTrainingCompleted()) {
            return "/icons/civilPilotWings16.gif";
        }
        return "icons/studentWings16.gif";
    }
}
