package de.CalmeTro.skylog.ui.licences;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content provider for a list whose input is a {@code Set<Licence>}.
 */
class LicenceListContentsProvider extends ArrayContentProvider {
}
