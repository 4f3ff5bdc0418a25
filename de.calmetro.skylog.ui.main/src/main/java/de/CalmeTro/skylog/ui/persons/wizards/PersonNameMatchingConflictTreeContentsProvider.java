/*
 * Feeds a JFace tree viewer a two-level tree: the input list gives the top-level conflicts, each
 * conflict's entries become its children, and each entry points back to its conflict as parent, so
 * entries are always leaves.
 */
package de.CalmeTro.skylog.ui.persons.wizards;

import de.CalmeTro.skylog.ui.persons.wizards.PersonNameMatchingConflict.PersonNameMatchingConflictEntry;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree of name matching conflicts: the input is a {@code List<PersonNameMatchingConflict>}, each
 * conflict has its colliding persons ({@link PersonNameMatchingConflictEntry}) as children.
 */
class PersonNameMatchingConflictTreeContentsProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        // The input must be a List; any other input makes this cast throw ClassCastException.
        return ((List<?>) inputElement).toArray();
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof PersonNameMatchingConflict) {
            return ((PersonNameMatchingConflict) parentElement).getConflicts().toArray();
        }
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        if (element instanceof PersonNameMatchingConflictEntry) {
            return ((PersonNameMatchingConflictEntry) element).getConflict();
        }
        // Conflicts sit at the top level, so they and anything else but an entry have no parent.
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // Kept in step with getChildren, so a conflict without entries shows no expand arrow.
        return element instanceof PersonNameMatchingConflict
                && !((PersonNameMatchingConflict) element).getConflicts().isEmpty();
    }
}
