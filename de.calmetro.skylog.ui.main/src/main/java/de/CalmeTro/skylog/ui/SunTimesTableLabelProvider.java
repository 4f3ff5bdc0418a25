/*
 * Renders each SunTimesRecord as five table columns: begin of twilight, sunrise, date, sunset and
 * end of twilight. Times use HH:mm, and the date shows the abbreviated weekday followed by
 * day.month.two-digit year. Any other column index throws IllegalArgumentException.
 */
package de.CalmeTro.skylog.ui;

import de.CalmeTro.fly.astro.SunTimesRecord;
import de.CalmeTro.skylog.dao.provider.AbstractTableLabelProvider;

import java.text.SimpleDateFormat;

import org.eclipse.jface.viewers.ITableLabelProvider;

/**
 * Table label provider for the sun times table.
 * 
 */
class SunTimesTableLabelProvider extends AbstractTableLabelProvider implements
        ITableLabelProvider {

    /**
     * The formatter is an instance field, so each label provider has its own; its output follows
     * the default locale, for example in weekday names.
     */
    private final SimpleDateFormat dateFormater = new SimpleDateFormat(
            "E dd.MM.yy");

    private static final String FMT = "HH:mm";

    public String getColumnText(Object element, int columnIndex) {
        final SunTimesRecord ts = (SunTimesRecord) element;
        switch (columnIndex) {
        case 0:
            return ts.getBcmt().format(FMT);
        case 1:
            return ts.getSunrise().format(FMT);
        // The date sits in the middle column, between sunrise and sunset.
        case 2:
            return dateFormater.format(ts.getDate());
        case 3:
            return ts.getSunset().format(FMT);
        case 4:
            return ts.getEcet().format(FMT);
        default:
            throw new IllegalArgumentException("Unknown column index "
                    + columnIndex);
        }
    }
}
