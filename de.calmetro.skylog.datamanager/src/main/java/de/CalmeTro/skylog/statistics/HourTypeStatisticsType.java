package de.CalmeTro.skylog.statistics;

import de.CalmeTro.skylog.dao.Nls;

/**
 * Enum for the different types of statistics.
 * 
 */
public enum HourTypeStatisticsType implements IHourAndLandingsStatisticsType {
    HOURS_FLIGHT, LANDINGS;

    public boolean isHours() {
        return this != LANDINGS;
    }

    /**
     * Name of a statistics for the corresponding time series and aircraft type.
     * 
     * @param type aircraft type
     * @return name for time series
     */
    public String nameForTimeSeries(String type) {
        StringBuilder b = new StringBuilder();
        b.append(this);
        b.append('.');
        if (type != null) {
            b.append(type);
        }

        return b.toString();
    }

    /**
     * Build a localized name from a time series name of the form TYPE.acType.
     */
    public String localizedNameForTimeSeries(String s, boolean accumulated) {
        // Splits on the first dot only, so an aircraft type that itself contains dots is kept
        // whole.
        int dot = s.indexOf('.');
        String typeString = s.substring(0, dot);
        HourTypeStatisticsType type = HourTypeStatisticsType.valueOf(typeString);
        StringBuilder b = new StringBuilder();
        String acTypeString = s.substring(dot + 1, s.length());
        b.append(acTypeString);
        b.append(' ');
        // The second space is appended even without the accumulated marker.
        if (accumulated) {
            b.append(Nls.instance.getString("Abbrev.accumulated"));
        }
        b.append(' ');
        if (type.isHours()) {
            b.append(Nls.instance.getString("Abbrev.hours.flight"));
        } else {
            b.append(Nls.instance.getString("Landings"));
        }
        return b.toString();
    }
}
