/*
 * Combo adapter for Person that grows its element list and its full-name label list in sorted
 * order, adding a selected person who is not yet listed.
 */
package de.CalmeTro.skylog.dao.util;

import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.completer.ComboAdapter;

import java.util.ArrayList;
import java.util.List;

public class PersonAdapter extends ComboAdapter<Person> {

    public PersonAdapter(final List<Person> elements, final List<String> names) {
        super(new ArrayList<>(elements), new ArrayList<>(names));
    }

    @Override
    public void select(final Person element) {
        final int index = elements.indexOf(element);
        // Only a non-null person missing from elements is inserted before delegating.
        if (element != null && index < 0) {
            addPerson(element);
        }
        super.select(element);
    }

    /** Fügt die Person sortiert ein, sofern sie noch nicht enthalten ist. */
    public void addPerson(final Person p) {
        if (elements.contains(p)) {
            return;
        }

        // insertBefore stops at the first person greater than p, or reaches size() when there is
        // none, in which case p is appended.
        int insertBefore = 0;
        for (final Person person : elements) {
            if (person.compareTo(p) >= 1) {
                break;
            }
            insertBefore++;
        }
        if (insertBefore >= elements.size()) {
            elements.add(p);
            names.add(p.getFullName());
        } else {
            elements.add(insertBefore, p);
            names.add(insertBefore, p.getFullName());
        }
        add(p.getFullName(), insertBefore);
    }

}
