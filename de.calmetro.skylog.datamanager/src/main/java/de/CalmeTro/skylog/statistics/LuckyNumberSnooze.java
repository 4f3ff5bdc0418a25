/*
 * Records the day a lucky-number notification was snoozed for an entity and reports whether that
 * snooze is still active. Items are stored in one string preference as "id#name#date" joined by
 * "##". The id is one of five category constants, any '#' in the name becomes '_', and the date is
 * written with the default DateFormat. Each setSnooze and isSnoozing first reloads the preference
 * into snoozeItems, so the set reflects the stored value. setSnooze then replaces any earlier item
 * for the same id and name and writes the whole set back. A snooze stays active for a configured
 * number of days after its stored date.
 */
package de.CalmeTro.skylog.statistics;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.statistics.GeneralStatisticsType;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.util.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Class that handles the snoozing of the lucky numbers notify message boxes for certain entities
 * like general statistics, aircraft types, aircraft, airfields and ratings.
 * 
 */
class LuckyNumberSnooze {
    /**
     * Singleton instance.
     */
    private static LuckyNumberSnooze instance;
    /**
     * Item separator in the serialized preference value.
     */
    private static final String ITEM_SEP = "##";
    /**
     * Field separator in the serialized preference value.
     */
    private static final String FIELD_SEP = "#";
    /**
     * Field separator substitute in the serialized preference value.
     */
    private static final String FIELD_SEP_SUBST = "_";
    /**
     * Id for the aircraft type statistics.
     */
    private static final int AIRCRAFT_TYPE_STATS = 1;
    /**
     * Id for the aircraft statistics.
     */
    private static final int AIRCRAFT_STATS = 2;
    /**
     * Id for the airfield statistics.
     */
    private static final int AIRFIELD_STATS = 3;
    /**
     * Id for the general statistics.
     */
    private static final int GENERAL_STATS = 4;
    /**
     * Id for the general statistics specific to rating type.
     */
    private static final int GENERAL_STATS_RATING = 5;
    /**
     * Preferences.
     */
    private final Preferences prefs;
    /**
     * Memory representation of the serialized preference value.
     */
    private final Set<String> snoozeItems = new HashSet<String>();
    /**
     * Formatter.
     */
    private final DateFormat formatter = DateFormat.getDateInstance();
    /**
     * Calendar instance shared for date computations.
     */
    private final Calendar cal = Calendar.getInstance();

    /**
     * @return singleton instance
     */
    static LuckyNumberSnooze getDefault() {
        // The instance is created on the first call and reused for every later call.
        if (instance == null) {
            instance = new LuckyNumberSnooze();
        }
        return instance;
    }

    private LuckyNumberSnooze() {
        prefs = Preferences.getDefault();
    }

    /**
     * The set is cleared before loading, so it holds exactly the items currently stored. The
     * method returns false only when no Preferences instance exists; setSnooze then does nothing
     * and isSnoozing reports false.
     */
    private boolean readPreference() {
        if (prefs == null) {
            return false;
        }
        String snoozePrefs = prefs.getStringPreference("Stats.luckyNumbers.notify.snooze");
        snoozeItems.clear();
        if (!StringUtils.isEmpty(snoozePrefs)) {
            final String[] items = snoozePrefs.split(ITEM_SEP);
            for (int i = 0; i < items.length; i++) {
                snoozeItems.add(items[i]);
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Items are joined with ITEM_SEP between them, not after the last. For example, two items give
     * "4#A#d1##2#B#d2", in HashSet iteration order. An empty set writes an empty string.
     */
    private void updatePreference() {
        final StringBuilder b = new StringBuilder();
        final int n = snoozeItems.size();
        int i = 0;
        for (String item : snoozeItems) {
            b.append(item);
            ++i;
            if (i < n) {
                b.append(ITEM_SEP);
            }
        }
        prefs.putStringPreference("Stats.luckyNumbers.notify.snooze", b.toString());
    }

    private String todayString() {
        return formatter.format(new Date());
    }

    /**
     * Because each item includes its date, removing the old item first keeps one item per id and
     * name. A repeated snooze therefore restarts the period from today.
     */
    private void setSnooze(int type, String name) {
        if (!readPreference()) {
            return;
        }
        removeSnooze(type, name);
        final StringBuilder b = new StringBuilder();
        // For example, type 2 with name "X" becomes "2#X#" followed by today's formatted date.
        b.append(type).append(FIELD_SEP).append(name).append(FIELD_SEP).append(todayString());
        snoozeItems.add(b.toString());
        updatePreference();
    }

    /**
     * Removal goes through the iterator, so the set can be changed while it is being walked. An
     * item is removed only when both the id and the name field match.
     */
    private void removeSnooze(int type, String name) {
        final Iterator<String> it = snoozeItems.iterator();
        while (it.hasNext()) {
            final String item = it.next();

            final String[] fields = parseItem(item);

            if (getId(fields) == type) {
                if (name.equals(fields[1])) {
                    it.remove();
                }
            }
        }
    }

    void setSnooze(GeneralStatisticsType type) {
        setSnooze(GENERAL_STATS, type.getName());
    }

    void setSnooze(RatingType rt) {
        setSnooze(GENERAL_STATS_RATING, rt.getName());
    }

    /**
     * Registration, aircraft type and airfield names pass through replaceFieldSeperator before
     * storing, so "A#1" is stored as "A_1" and cannot split into extra fields.
     */
    void setSnooze(Aircraft ac) {
        String name = replaceFieldSeperator(ac.getRegistration());
        setSnooze(AIRCRAFT_STATS, name);
    }

    void setSnooze(String acType) {
        String name = replaceFieldSeperator(acType);
        setSnooze(AIRCRAFT_TYPE_STATS, name);
    }

    void setSnooze(Airfield af) {
        String name = replaceFieldSeperator(af.getIcaoOrName());
        setSnooze(AIRFIELD_STATS, name);
    }

    /**
     * The id is in fields[0], the name in fields[1], and the date in the last field.
     */
    private String[] parseItem(String item) {
        return item.split(FIELD_SEP);
    }

    /**
     * Integer.valueOf throws NumberFormatException if the first field is not numeric.
     */
    private int getId(String[] fields) {
        String field = fields[0];
        return Integer.valueOf(field);

    }

    /**
     * An unparseable date yields null, which isSnoozing handles.
     */
    private Date getDate(String[] fields) {
        String field = fields[fields.length - 1];
        try {
            return formatter.parse(field);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Adds the configured days to the stored date using the shared Calendar. A date-only parse
     * gives midnight, so a snooze on day D with 7 days has its limit at D+7 00:00, and snoozing is
     * reported through the end of D+6.
     */
    private Date computeLimit(Date d) {
        int days = prefs.getIntPreference("Stats.luckyNumbers.notify.snooze.days");
        cal.setTime(d);
        cal.add(Calendar.DAY_OF_YEAR, days);
        return cal.getTime();
    }

    boolean isSnoozing(GeneralStatisticsType type) {
        return isSnoozing(GENERAL_STATS, type.getName());
    }

    boolean isSnoozing(RatingType rt) {
        return isSnoozing(GENERAL_STATS_RATING, rt.getName());
    }

    boolean isSnoozing(Airfield af) {
        String name = replaceFieldSeperator(af.getIcaoOrName());
        return isSnoozing(AIRFIELD_STATS, name);
    }

    boolean isSnoozing(Aircraft ac) {
        String name = replaceFieldSeperator(ac.getRegistration());
        return isSnoozing(AIRCRAFT_STATS, name);
    }

    boolean isSnoozing(String acType) {
        String name = replaceFieldSeperator(acType);
        return isSnoozing(AIRCRAFT_TYPE_STATS, name);
    }

    /**
     * The param is replaced again, which has no effect on names already converted. Only the first
     * item with a matching id and name decides the result. If its date cannot be read, it is
     * dropped from the in-memory set and false is returned right away, so the loop does not
     * continue after the removal.
     */
    boolean isSnoozing(int typeId, String param) {
        if (!readPreference()) {
            return false;
        }
        String p = replaceFieldSeperator(param);
        final Date today = new Date();
        for (String item : snoozeItems) {
            final String[] fields = parseItem(item);
            if (getId(fields) == typeId) {
                if (p.equals(fields[1])) {
                    Date d = getDate(fields);
                    if (d == null) {
                        // This must be an error
                        snoozeItems.remove(item);
                        return false;
                    }
                    return today.before(computeLimit(d));
                }
            }
        }
        return false;
    }

    /**
     * String.replace swaps every occurrence, not just the first.
     */
    private String replaceFieldSeperator(String s) {
        return s.replace(FIELD_SEP, FIELD_SEP_SUBST);
    }
}
