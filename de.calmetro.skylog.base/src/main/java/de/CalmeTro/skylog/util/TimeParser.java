package de.CalmeTro.skylog.util;

import de.CalmeTro.util.Time;

import java.text.ParseException;

/**
 * User input for time may be various formats. This class
 * parses as many as it can think of.
 */
public class TimeParser {
    /**
     * Created lazily by getDefault; the class keeps no other state, so every caller shares this
     * one parser.
     */
    private static TimeParser instance = null;

    /**
     * All formats supported by TimeParser.
     */
    private static String[] formats = new String[] { "HH:mm", "HH.mm", "HH-mm", "HH mm" };

    /**
     * Allows to work with the default instance.
     * 
     * @return The one and only instance of time parser.
     */
    public static TimeParser getDefault() {
        // Unsynchronized check, so two threads racing here may each build an instance.
        if (instance == null) {
            instance = new TimeParser();
        }
        return instance;
    }

    /**
     * Only one instance is allowed.
     */
    private TimeParser() {}

    /**
     * Try to parse a time from a given input string.
     * 
     * @param input Text to format. Should be formatted as HHmm.
     * @param context A potential context time. If the input string cannot be
     * properly formatted but it represents only minutes, the context's hours
     * is taken to build a minimal time that is valid.
     * @return A time, if possible to parse, null else.
     */
    public Time parse(String input, Time context) {
        // Allow for different formats.
        for (String f : formats) {
            // Formats are tried in array order and the first one that parses wins; a failed format
            // falls through to the next.
            try {
                return Time.parse(f, input);
            }
            catch (ParseException e) {
                // Ignore.
            }
        }
        
        // Check if it is a plain int value.
        try {
            // Input that fits no separator format is read as digits: up to two are minutes, more
            // are hours followed by minutes.
            int i = input.length();
            if (i <= 2) {
                int mins = Integer.parseInt(input);
                // A bare minute value must lie in 0..59; otherwise there is no time.
                if (mins < 0 || mins >= 60) {
                    return null;
                }
                // Without a context the hour is 0, so "7" gives 00:07; with a context at 14:xx it
                // gives 14:07.
                return (context != null ? new Time(context.getHours(), mins, 0)
                        : new Time(0, mins, 0));
            } else {
                // The first two characters are always the hours, so "0930" gives 09:30 and "930"
                // gives hours 93, which is rejected.
                int hrs = Integer.parseInt(input.substring(0, 2));
                int mins = Integer.parseInt(input.substring(2));
                if (mins < 0 || mins >= 60 || hrs < 0 || hrs >= 24) {
                    return null;
                }
                return new Time(hrs, mins, 0);
            }
        } catch (NumberFormatException nfex) {
            // Any non-numeric part, or an empty input, ends here as null.
            return null;
        }
    }


}
