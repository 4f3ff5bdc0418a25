/*
 * Supplies a viewer with the strings of a SortedSet input, in the set's own order; any other input
 * type fails the cast with ClassCastException.
 */
package de.CalmeTro.rcp.jface;

import java.util.SortedSet;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SortedStringSetContentProvider implements IStructuredContentProvider {

  @Override
  @SuppressWarnings("unchecked")
  public Object[] getElements(Object inputElement) {
    SortedSet<String> strings = (SortedSet<String>) inputElement;
    return strings.toArray();
  }

  @Override
  public void dispose() {
  }

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
  }

}
