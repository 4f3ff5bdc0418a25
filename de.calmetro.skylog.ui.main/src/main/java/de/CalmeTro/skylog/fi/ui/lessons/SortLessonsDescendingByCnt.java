/*
 * Orders viewer elements by count, largest first, by swapping the operands of Integer.compare:
 * counts 3 and 7 give compare(7, 3) > 0, so the 3 sorts after the 7.
 */
package de.CalmeTro.skylog.fi.ui.lessons;

import de.CalmeTro.fly.fi.ILessonDao;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sort lessons descending according to their counts.
 */
class SortLessonsDescendingByCnt extends ViewerComparator {

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        // Both elements must implement ILessonDao, or the cast throws ClassCastException.
        ILessonDao entry1 = (ILessonDao) e1;
        ILessonDao entry2 = (ILessonDao) e2;
        // Equal counts give 0.
        return Integer.compare(entry2.getCount(), entry1.getCount());
    }
}
