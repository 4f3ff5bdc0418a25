package de.CalmeTro.rcp.jface;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content provider for an input that is an array of any element type.
 */
public class GenericArrayContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		return (Object[]) inputElement;
	}
}
