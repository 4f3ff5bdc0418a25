/*
 * Feeds a JFace tree from a list of syllabus placeholders: the list's elements are the roots, and
 * a syllabus placeholder's exercises are its children. The list given to inputChanged is kept so
 * that getParent can search it for an exercise's syllabus.
 */
package de.CalmeTro.skylog.fi.ui.studentlog.wizards;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree of a student log's exercises: the input is a {@code List<SyllabusPlaceholder>}, whose
 * syllabi are the roots; the children of a syllabus are its exercise placeholders.
 */
class ExerciseTreeContentsProvider implements ITreeContentProvider
{
	private List<?> syllabuses = Collections.emptyList();

	@Override
	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput)
	{
		// Any input that is not a list leaves an empty list, so getParent then finds nothing.
		syllabuses = newInput instanceof List ? (List<?>) newInput : Collections.emptyList();
	}

	@Override
	public Object[] getElements(final Object inputElement)
	{
		return inputElement instanceof List ? ((List<?>) inputElement).toArray() : new Object[0];
	}

	@Override
	public Object[] getChildren(final Object parentElement)
	{
		if (parentElement instanceof SyllabusPlaceholder)
		{
			return ((SyllabusPlaceholder) parentElement).getExercises().toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(final Object element)
	{
		if (element instanceof ExercisePlaceholder)
		{
			for (final Object o : syllabuses)
			{
				// Linear search; the first syllabus that contains the exercise is returned.
				if (o instanceof SyllabusPlaceholder && ((SyllabusPlaceholder) o).getExercises().contains(element))
				{
					return o;
				}
			}
		}
		return null;
	}

	@Override
	public boolean hasChildren(final Object element)
	{
		return element instanceof SyllabusPlaceholder && !((SyllabusPlaceholder) element).getExercises().isEmpty();
	}
}
