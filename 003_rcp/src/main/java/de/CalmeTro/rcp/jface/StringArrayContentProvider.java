package de.CalmeTro.rcp.jface;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content provider for an input that is an array of strings.
 */
public class StringArrayContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		return (String[]) inputElement;
	}
}
