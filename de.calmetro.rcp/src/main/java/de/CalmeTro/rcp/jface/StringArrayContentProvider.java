package de.CalmeTro.rcp.jface;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content provider for an input that is an array of strings.
 */
public class StringArrayContentProvider extends ArrayContentProvider {
}
