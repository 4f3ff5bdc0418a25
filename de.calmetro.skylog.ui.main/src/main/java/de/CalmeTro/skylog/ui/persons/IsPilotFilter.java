package de.CalmeTro.skylog.ui.persons;

import de.CalmeTro.fly.Person;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Predicate;

import org.eclipse.jface.viewers.Viewer;

/**
 * Dieser {@link ViewerFilter} läßt nur Personen ein, die Piloten sind.
 */
class IsPilotFilter extends PersonFilter implements Predicate<Person> {

	/**
	 * Im Viewer werden nur Objekte dargestellt, für die Personen stehen.
	 * <p>
	 * Abhängig von {@link Person#isPilot()}
	 */
	public IsPilotFilter() {
		// An empty list leaves allowedPersons null in PersonFilter, so only the pilot check
		// applies.
		super(Collections.emptyList());
	}

	/**
	 * Im Viewer werden nur Objekte dargestellt, für die Personen stehen, die in
	 * <code>persons</code> enthalten sind.
	 * <p>
	 * Abhängig von {@link Person#isPilot()}
	 * 
	 * @param persons
	 *            Liste der erlaubten Personen
	 */
	public IsPilotFilter(Collection<Person> persons) {
		super(persons);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		Person p = (Person) element;
		// With no allowed list, every pilot passes; otherwise a person must be a pilot and in the
		// list.
		if (allowedPersons == null) {
			return p.isPilot();
		} else if (p.isPilot() && super.select(viewer, parentElement, element)) {
			return true;
		}

		return false;
	}

	@Override
	public boolean test(Person p) {
		// Mirrors select() so the same rule applies outside a viewer.
		if (allowedPersons == null) {
			return p.isPilot();
		} else if (p.isPilot() && allowedPersons.contains(p)) {
			return true;
		}

		return false;
	}

}
