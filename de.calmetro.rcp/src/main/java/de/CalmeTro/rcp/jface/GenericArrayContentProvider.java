package de.CalmeTro.rcp.jface;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content provider for an input that is an array of any element type.
 */
public class GenericArrayContentProvider extends ArrayContentProvider {
}
