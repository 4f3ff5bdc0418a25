/*
 * Converts a LessonUpdate to and from one line of space-separated key=value text, and back.
 * toString writes the date first in the default locale's short date format, then the long flag
 * keys, a positive landing count, and numbered started/completed entries of the form
 * "syllabus/exercise". Parsing runs KeyValueParser, rejects any unknown key, then updateFrom
 * copies the values onto the LessonUpdate. Because findBooleanAttr returns false when neither key
 * is present, every flag setter is called, and an absent flag overwrites the old value with false.
 */
package de.CalmeTro.skylog.interfaces.imports.updates;

import de.CalmeTro.skylog.util.KeyValueParser;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Utility class to create a short, single line string representation of a {@link LessonUpdate}, and
 * to parse such a string into a {@link LessonUpdate} object. Single line means, that individual
 * lesson updates are written as:
 * <tt>date=30.03.2021 cc cvfr emer atts tri sim nothome=1 started="PPL(A)/28" completed="PPL(A)/22"</tt>
 * for example.
 *
 * Date is always written first.
 *
 */
class SimplifiedLessonUpdateConverter {

    /**
     * Each flag has a long and a short key. The writer emits only the long form, and the reader
     * accepts either.
     */
    private static final String DATE = "date";
    private static final String CROSS_COUNTRY = "crosscountry";
    private static final String CROSS_COUNTRY_SHORT = "cc";
    private static final String SIMULATOR = "simulator";
    private static final String SIMULATOR_SHORT = "sim";
    private static final String CVFR = "cvfr";
    private static final String UNUSUAL_ATTITUDES = "unusualAttitudes";
    private static final String UNUSUAL_ATTITUDES_SHORT = "atts";
    private static final String EMERGENCY_TRAINING = "emergencyTraining";
    private static final String EMERGENCY_TRAINING_SHORT = "emer";
    private static final String TRIANGLE = "triangle";
    private static final String TRIANGLE_SHORT = "tri";
    private static final String LDGS_NOT_HOME = "landingsNotHome";
    private static final String LDGS_NOT_HOME_SHORT = "nothome";
    private static final String STARTED_PREFIX = "started";
    private static final String COMPLETED_PREFIX = "completed";
    private static final String SYLLABUS_EXERCISE_SEP = "/";

    /**
     * Keys that parse accepts by exact match. Numbered started/completed keys are accepted
     * separately by pattern in isKnownArgumentKey.
     */
    private static final String[] ALL_ARGUMENT_KEYS =
            {
                    DATE,
                    CROSS_COUNTRY,
                    CROSS_COUNTRY_SHORT,
                    SIMULATOR,
                    SIMULATOR_SHORT,
                    CVFR,
                    UNUSUAL_ATTITUDES,
                    UNUSUAL_ATTITUDES_SHORT,
                    EMERGENCY_TRAINING,
                    EMERGENCY_TRAINING_SHORT,
                    TRIANGLE,
                    TRIANGLE_SHORT,
                    LDGS_NOT_HOME,
                    LDGS_NOT_HOME_SHORT
            };

    /**
     * The single shared instance, since the constructor is private. It holds no mutable state,
     * because getDateFormat builds a new formatter on each call.
     */
    final static SimplifiedLessonUpdateConverter singleton =
            new SimplifiedLessonUpdateConverter();

    private SimplifiedLessonUpdateConverter() { }

    /**
     * The output can end with a space, because toStringOmitDate ends each item with one. The
     * isBlank check only avoids a lone space after the date when nothing else is set.
     */
    public String toString(LessonUpdate lu) {
        StringBuilder b = new StringBuilder();
        b.append(DATE).append('=').append( getDateFormat().format(lu.getDateOfLesson()) );
        final String s = toStringOmitDate(lu);
        if (!s.isBlank()) {
            b.append(' ').append(s);
        }
        return b.toString();
    }

    private DateFormat getDateFormat() {
        // Writing and parsing use this same locale-dependent format, so text written under one
        // default locale may fail to parse under another.
        return DateFormat.getDateInstance(DateFormat.SHORT);
    }

    public String toStringOmitDate(LessonUpdate lu) {
        StringBuilder b = new StringBuilder();
        if (lu.isCrossCountry()) {
            b.append(CROSS_COUNTRY).append(' ');
        }
        if (lu.isSimulator()) {
            b.append(SIMULATOR).append(' ');
        }
        if (lu.isCvfr()) {
            b.append(CVFR).append(' ');
        }
        if (lu.isUnusualAttitudes()) {
            b.append(UNUSUAL_ATTITUDES).append(' ');
        }
        if (lu.isEmergencyTraining()) {
            b.append(EMERGENCY_TRAINING).append(' ');
        }
        if (lu.isTriangle()) {
            b.append(TRIANGLE).append(' ');
        }
        // Only positive counts are written. On reading, updateFrom likewise ignores counts that
        // are not positive.
        if (lu.getNoOfLandingsNotHomeBase() > 0) {
            b.append(LDGS_NOT_HOME).append('=')
                    .append(lu.getNoOfLandingsNotHomeBase()).append(' ');
        }
        b.append(exercisesToString(STARTED_PREFIX, lu.getExercisesStarted()));
        b.append(exercisesToString(COMPLETED_PREFIX, lu.getExercisesCompleted()));
        return b.toString();
    }

    /**
     * Numbers the entries from 0 within each prefix, e.g. two started references S/3 and T/1 give
     * started0="S/3" started1="T/1" with a trailing space. The numbers only keep keys distinct,
     * and the reader ignores them.
     */
    private String exercisesToString(String keyPrefix, List<ExerciseTemplateReference> exercises) {
        if (exercises.isEmpty()) {
            return "";
        }
        int ctr = 0;
        StringBuilder b = new StringBuilder();
        for (ExerciseTemplateReference r : exercises) {
            b.append(keyPrefix).append(Integer.toString(ctr++))
                    .append('=').append('"')
                    .append(r.getSyllabusName()).append(SYLLABUS_EXERCISE_SEP)
                    .append(r.getExerciseId())
                    .append('"').append(' ');
        }
        return b.toString();
    }

    /**
     * Applies the text to an existing update without needing a date. A date key passes parse but
     * is not read here. Exercises are added, not replaced.
     */
    public void updateFrom(LessonUpdate lu, String update) {
        Map<String, String> map = parse(update);
        updateFrom(lu, map);
    }

    /**
     * The date is required, and findDateAttr throws IllegalArgumentException("date") when it is
     * missing or unparsable.
     */
    public LessonUpdate from(String s) {
        Map<String, String> map = parse(s);
        Date date = findDateAttr(map);
        if (date == null) {
            throw new IllegalArgumentException("Cannot find the date in " + s);
        }
        LessonUpdate lu = new LessonUpdate(date);
        updateFrom(lu, map);
        return lu;
    }

    private void updateFrom(LessonUpdate lu, Map<String, String> attrs) {
        Boolean b = findBooleanAttr(attrs, Set.of(CROSS_COUNTRY, CROSS_COUNTRY_SHORT));
        if (b != null) {
            lu.setCrossCountry(b);
        }
        b = findBooleanAttr(attrs, Set.of(SIMULATOR, SIMULATOR_SHORT));
        if (b != null) {
            lu.setSimulator(b);
        }
        b = findBooleanAttr(attrs, Set.of(CVFR));
        if (b != null) {
            lu.setCvfr(b);
        }
        b = findBooleanAttr(attrs, Set.of(UNUSUAL_ATTITUDES, UNUSUAL_ATTITUDES_SHORT));
        if (b != null) {
            lu.setUnusualAttitudes(b);
        }
        b = findBooleanAttr(attrs, Set.of(EMERGENCY_TRAINING, EMERGENCY_TRAINING_SHORT));
        if (b != null) {
            lu.setEmergencyTraining(b);
        }
        b = findBooleanAttr(attrs, Set.of(TRIANGLE, TRIANGLE_SHORT));
        if (b != null) {
            lu.setTriangle(b);
        }
        // A bare key yields 0 and an absent key yields null. Either of these, or any value that is
        // not positive, leaves the current count unchanged.
        Integer i =
                findIntegerAttr(attrs, Set.of(LDGS_NOT_HOME, LDGS_NOT_HOME_SHORT));
        if (i != null) {
            if (i > 0) {
                lu.setNoOfLandingsNotHomeBase(i);
            }
        }
        // Values are collected into a HashSet, so duplicate references collapse and the order in
        // which they are added is unspecified.
        Set<String> exercises = findStringPrefixAttr(attrs, STARTED_PREFIX);
        for (String s : exercises) {
            lu.addExerciseStarted(exerciseTemplateReferenceFromString(s));
        }
        exercises = findStringPrefixAttr(attrs, COMPLETED_PREFIX);
        for (String s : exercises) {
            lu.addExerciseCompleted(exerciseTemplateReferenceFromString(s));
        }
    }

    /**
     * Any key that is not recognised throws IllegalArgumentException, with the key itself as the
     * message, before anything is applied.
     */
    private Map<String, String> parse(String s) {
        KeyValueParser parser = new KeyValueParser(' ');
        Map<String, String> map = parser.parse(s);
        for (String k : map.keySet()) {
            if (!isKnownArgumentKey(k)) {
                throw new IllegalArgumentException(k);
            }
        }
        return map;
    }

    private boolean isKnownArgumentKey(String key) {
        // Pattern.matches must match the whole key, and [0-9]* also allows the bare key "started"
        // or "completed" with no number.
        if (Pattern.matches(STARTED_PREFIX + "[0-9]*", key)
                || Pattern.matches(COMPLETED_PREFIX + "[0-9]*", key)) {
             return true;
        }
        for ( String knownKey : ALL_ARGUMENT_KEYS) {
            if (knownKey.contentEquals(key)) {
                return true;
            }
        }
        return false;
    }

    private Date findDateAttr(Map<String, String> attrs) {
        String date = attrs.get(DATE);
        if (date == null) {
            throw new IllegalArgumentException(DATE);
        }
        try {
             return getDateFormat().parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException(DATE);
        }
    }

    /**
     * Searches for an attribute with one of the keys in <tt>keys</tt> to represent a boolean
     * attribute.
     *
     * @param attrs The attributes to be searched.
     * @param keys The keys to be used in the search.
     *
     * @return <tt>true</tt> if this update object should be set to <tt>true</tt>, <tt>false</tt>
     * in all other cases.
     */
    private boolean findBooleanAttr(Map<String, String> attrs, Set<String> keys) {
        // Set.of has unspecified iteration order, so if both the long and short key are given,
        // which one decides is unspecified.
        for (String key : keys) {
            // after parse we only have string values
            String val = attrs.get(key);
            if (val == null) {
                continue;
            }
            if (val.isEmpty()) {
                // has been set dependend on existing or missing attribute
                return true;
            }
            // Boolean.valueOf gives true only for "true", ignoring case. For example, sim=yes sets
            // the flag to false.
            return Boolean.valueOf(val);
        }
        return false;
    }

    private Set<String> findStringPrefixAttr(Map<String, String> attrs, String keyPrefix) {
        Set<String> answer = new HashSet<>();
        for (String key: attrs.keySet()) {
            if (key.startsWith(keyPrefix)) {
                // Only the values are kept; the numbered key names are dropped.
                answer.add(attrs.get(key));
            }
        }
        return answer;
    }

    private ExerciseTemplateReference exerciseTemplateReferenceFromString(String s) {
        // The reference must split into exactly two parts. "A/B/1" gives three and throws. "S/"
        // gives one, because split drops trailing empty strings, and also throws.
        String[] parts = s.split(SYLLABUS_EXERCISE_SEP);
        if (parts.length != 2) {
            throw new IllegalArgumentException();
        }
        return new ExerciseTemplateReference(parts[0], parts[1]);
    }

    /**
     * Returns null when no key is present, 0 for a bare key, and otherwise the parsed integer. A
     * value that is not numeric throws IllegalArgumentException with the message "key=value".
     */
    private Integer findIntegerAttr(Map<String, String> attrs, Set<String> keys) {
        for (String key : keys) {
            // after parse we only have string values
            String val = attrs.get(key);
            if (val == null) {
                continue;
            }
            if (val.isEmpty()) {
                // has been set dependend on existing or missing attribute
                return 0;
            }
            try {
                return Integer.valueOf(val);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(key + "=" + val);
            }
        }
        return null;
    }
}
