package de.CalmeTro.skylog.ui.licences;

import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content provider for a list whose input is a {@code Set<Licence>}.
 */
class LicenceListContentsProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		return ((Set<?>) inputElement).toArray();
	}
}
