package de.CalmeTro.skylog.dao.provider;

import de.CalmeTro.fly.RatingTypeMapper;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * hand-made simple implementation returning the List as array from the
 * <code>inputElement</code> given by the controlling view or dialog.
 * <p />
 * this implementation takes a List of RatingTypeMapper instances as
 * delivered by the RatingFinder class.
 */
public class RatingMapperContentProvider implements IStructuredContentProvider {

	/**
	 * return the elements of the given List.
	 * 
	 * @param inputElement
	 *            the input element bound to the view/dialog, a List of
	 *            RatingTypeMapper.
	 * @return the elements the dialog shall show in its combo.
	 */
	@Override
	public Object[] getElements(final Object inputElement) {
		// Unchecked cast; the input must be a List of RatingTypeMapper as returned by
		// RatingFinder.
		final List<RatingTypeMapper> allRatings = (List<RatingTypeMapper>) inputElement;
		return allRatings.toArray();
	}

	/**
	 * empty; no additional resources here to be cleaned up.
	 */
	@Override
	public void dispose() {
	}

	/**
	 * empty; nothing to do on input changes.
	 */
	@Override
	public void inputChanged(final Viewer viewer, final Object oldInput,
			final Object newInput) {
	}
}
