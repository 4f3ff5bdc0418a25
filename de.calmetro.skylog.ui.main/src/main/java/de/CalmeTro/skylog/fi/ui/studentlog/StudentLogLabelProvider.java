package de.CalmeTro.skylog.fi.ui.studentlog;

import de.CalmeTro.skylog.dao.provider.StudentLogsLabelProvider;

/**
 * Label of a student log in lists and combos: the text and icon of {@link StudentLogsLabelProvider}.
 */
public class StudentLogLabelProvider extends StudentLogsLabelProvider {
}
