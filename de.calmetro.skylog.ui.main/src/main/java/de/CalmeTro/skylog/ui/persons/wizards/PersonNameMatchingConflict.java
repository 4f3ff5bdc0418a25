/*
 * Groups one person with the other persons whose names clash with it, as the two levels of a tree.
 * Each entry keeps a back-reference to its owning conflict, so an entry node can reach the
 * conflict's person and its sibling entries.
 */
package de.CalmeTro.skylog.ui.persons.wizards;

import de.CalmeTro.fly.Person;

import java.util.Collection;
import java.util.LinkedList;

final class PersonNameMatchingConflict {

    private final Person person;

    private final Collection<PersonNameMatchingConflictEntry> conflicts;



    PersonNameMatchingConflict(final Person p)
    {
        super();
        this.person = p;
        this.conflicts = new LinkedList<PersonNameMatchingConflictEntry>();
    }

    void addConflict(final Person p)
    {
        // Duplicates are not filtered, so adding the same person twice yields two entries.
        this.conflicts.add(new PersonNameMatchingConflictEntry(p, PersonNameMatchingConflict.this));
    }

    Person getPerson()
    {
        return this.person;
    }

    Collection<PersonNameMatchingConflictEntry> getConflicts()
    {
        // Returns the internal list itself, so changes by callers affect this conflict.
        return this.conflicts;
    }

    static final class PersonNameMatchingConflictEntry {

        private final Person person;

        private final PersonNameMatchingConflict conflict;



        PersonNameMatchingConflictEntry(final Person p,
                final PersonNameMatchingConflict c)
        {
            super();
            this.person = p;
            this.conflict = c;
        }

        Person getPerson()
        {
            return this.person;
        }

        PersonNameMatchingConflict getConflict()
        {
            return this.conflict;
        }

    }

}
