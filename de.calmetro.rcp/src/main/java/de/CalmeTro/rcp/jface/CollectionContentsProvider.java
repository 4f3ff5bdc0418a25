package de.CalmeTro.rcp.jface;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content provider for an input that is a collection; the elements come in the collection's order.
 */
public class CollectionContentsProvider extends ArrayContentProvider {
}
