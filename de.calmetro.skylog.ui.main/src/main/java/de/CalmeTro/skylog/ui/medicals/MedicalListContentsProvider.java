package de.CalmeTro.skylog.ui.medicals;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content provider for a list whose input is a {@code Set<Medical>}.
 */
class MedicalListContentsProvider extends ArrayContentProvider {
}
