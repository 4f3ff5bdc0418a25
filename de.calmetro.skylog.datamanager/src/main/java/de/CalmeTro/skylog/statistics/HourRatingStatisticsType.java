/*
 * Enum of three per-rating statistic kinds: flight hours, airborne hours and landings.
 * nameForTimeSeries builds a key of the form "CONSTANT.rating", and localizedNameForTimeSeries
 * reads such a key back to build a display label with localized suffixes.
 */
package de.CalmeTro.skylog.statistics;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.skylog.dao.Nls;

/**
 * Enum for the different types of statistics.
 * 
 */
public enum HourRatingStatisticsType implements IHourAndLandingsStatisticsType {
    HOURS_FLIGHT, HOURS_AIRBORNE, LANDINGS;

    public boolean isHours() {
        return this != LANDINGS;
    }

    public boolean isAirborne() {
        return this == HOURS_AIRBORNE;
    }

    public boolean isFlight() {
        return this == HOURS_FLIGHT;
    }

    /**
     * The key is the constant name, a dot, and then either the aircraft class (for a class rating)
     * or the rating. For example, HOURS_AIRBORNE with a class rating gives "HOURS_AIRBORNE."
     * followed by the class. A null rating leaves a trailing dot.
     */
    public String nameForTimeSeries(RatingTypeMapper rating) {
        StringBuilder b = new StringBuilder();
        b.append(this);
        b.append('.');
        if (rating != null) {
            if (rating.isClassRating()) {
                b.append(rating.getAcClass());
            } else {
                b.append(rating.getRating());
            }

        }
        return b.toString();
    }

    /**
     * Build a localized name from a time series name of the form TYPE.rating.
     */
    public String localizedNameForTimeSeries(String s, boolean accumulated) {
        // The type is taken from the string, not from the receiver constant. The text must contain
        // a dot, because indexOf returns -1 without one and substring(0, -1) then throws.
        int dot = s.indexOf('.');
        String typeString = s.substring(0, dot);
        HourRatingStatisticsType type = HourRatingStatisticsType.valueOf(typeString);
        StringBuilder b = new StringBuilder();
        String ratingString = s.substring(dot + 1, s.length());
        String ratingName = "";
        // The part after the first dot is tried as an AircraftClass first. valueOf throws
        // IllegalArgumentException on no match, so the text is then tried as a RatingType, and
        // that call throws if neither matches.
        try {
            AircraftClass acc = AircraftClass.valueOf(ratingString);
            ratingName = acc.getName();
        } catch (IllegalArgumentException e) {
            RatingType rt = RatingType.valueOf(ratingString);
            ratingName = rt.getName();
        }
        b.append(ratingName);
        b.append(' ');
        // Landings get only the localized "Landings" word. Hour kinds get the optional accumulated
        // abbreviation and then the airborne or flight abbreviation.
        if (type == LANDINGS) {
            b.append(Nls.instance.getString("Landings"));
        } else {
            if (accumulated) {
                b.append(Nls.instance.getString("Abbrev.accumulated"));
            }
            b.append(' ');
            if (type.isAirborne()) {
                b.append(Nls.instance.getString("Abbrev.hours.airborne"));
            } else {
                b.append(Nls.instance.getString("Abbrev.hours.flight"));
            }
        }
        return b.toString();
    }
}
