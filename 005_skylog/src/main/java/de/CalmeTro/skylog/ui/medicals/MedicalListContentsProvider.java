package de.CalmeTro.skylog.ui.medicals;

import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content provider for a list whose input is a {@code Set<Medical>}.
 */
class MedicalListContentsProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		return ((Set<?>) inputElement).toArray();
	}
}
