/*
 * Builds combo adapters over StudentLogs, labelled by toString(), only through the static
 * factories because the constructor is private. Element order follows the iteration order of the
 * given Set.
 */
package de.CalmeTro.skylog.dao.util;

import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.rcp.completer.ComboAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class StudentLogAdapter extends ComboAdapter<StudentLog> {

    public static StudentLogAdapter create(final Set<StudentLog> logs) {
        final List<StudentLog> elements = new ArrayList<>(logs);
        final List<String> names = createNames(elements);
        return new StudentLogAdapter(elements, names);
    }

    public static List<String> createNames(final List<StudentLog> elements) {
        // names.get(i) is the label for elements.get(i).
        final List<String> names = new ArrayList<>(elements.size());
        for (final StudentLog log : elements) {
            names.add(log.toString());
        }
        return names;
    }

    public static StudentLogAdapter createEmpty() {
        // The constructor copies these empty immutable lists into ArrayLists, so the adapter's
        // lists can grow.
        return new StudentLogAdapter(Collections.emptyList(), Collections.emptyList());
    }

    private StudentLogAdapter(final List<StudentLog> elements, final List<String> names) {
        super(new ArrayList<>(elements), new ArrayList<>(names));
    }
}
