/*
 * Creates Syllabus combo adapters only through static factories, labelling each syllabus with
 * getName(). Order follows the iteration order of the given Set, so a HashSet gives no fixed
 * order.
 */
package de.CalmeTro.skylog.dao.util;

import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.rcp.completer.ComboAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class SyllabusAdapter extends ComboAdapter<Syllabus> {

    public static SyllabusAdapter create(final Set<Syllabus> syllabuses) {
        final List<Syllabus> elements = new ArrayList<>(syllabuses);
        // createNames is public, so callers can rebuild a label list that matches an element list
        // index for index.
        final List<String> names = createNames(elements);
        return new SyllabusAdapter(elements, names);
    }

    public static List<String> createNames(final List<Syllabus> elements) {
        final List<String> names = new ArrayList<>(elements.size());
        for (final Syllabus syllabus : elements) {
            names.add(syllabus.getName());
        }
        return names;
    }

    public static SyllabusAdapter createEmpty() {
        return new SyllabusAdapter(Collections.emptyList(), Collections.emptyList());
    }

    private SyllabusAdapter(final List<Syllabus> elements, final List<String> names) {
        super(new ArrayList<>(elements), new ArrayList<>(names));
    }
}
