package de.CalmeTro.skylog.ui.persons;

import de.CalmeTro.fly.Person;

import java.util.Collection;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Dieser {@link ViewerFilter} läßt nur Personen ein, die in einer Liste von
 * erlaubten Personen enthalten sind.
 *
 */
class PersonFilter extends ViewerFilter {

    /**
     * Null means no restriction; it stays null whenever the constructor receives an empty
     * collection.
     */
    protected Collection<Person> allowedPersons = null;

    /**
     * @param persons
     *            Liste der erlaubten Personen; ist sie leer, wird nicht
     *            gefiltert
     */
    public PersonFilter(Collection<Person> persons) {
	// An empty list disables filtering instead of hiding everything; a null argument throws
	// NullPointerException.
	if (!persons.isEmpty()) {
	    allowedPersons = persons;

	}
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
	// in element steht ein Objekt mit dem Interface 'Person'
	Person p = (Person) element;
	if (allowedPersons == null) {
	    return true;
	}
	// Membership uses Person.equals via the collection's contains.
	return allowedPersons.contains(p);
    }

}
