package de.CalmeTro.skylog.ui.persons;

import de.CalmeTro.fly.Person;

import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Comparator which returns the pilots first followed by all others.
 */
class SortPersonsPilotsFirst extends ViewerComparator
{
  @Override
  public int category(Object element)
  {
    Person p = (Person) element;
    // Lower category sorts first; inside each category the inherited label comparison applies.
    return p.isPilot() ? 0 : 1;
  }
}
