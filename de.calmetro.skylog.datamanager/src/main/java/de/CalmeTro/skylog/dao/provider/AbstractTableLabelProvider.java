package de.CalmeTro.skylog.dao.provider;

import de.CalmeTro.skylog.prefs.Preferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * base class for the TableLabelProviders which handle the table line striping
 * for all table viewers in a common way.
 */
public abstract class AbstractTableLabelProvider extends LabelProvider
		implements IColorProvider {

	/**
	 * provides the color information to the underlying Table instance.
	 * 
	 * color value depends on the UI theme we extract from the preference store,
	 * it can be different based on a dark or bright background.
	 */
	private final Color color;
	/**
	 * simple toggle which is used to track, which line number we work on.
	 * effectively, this is the origin of the line coloring.
	 */
	private boolean even = false;
	/**
	 * Only equality with the previous element is tracked, so the stripe flips on each new row as
	 * it is asked in turn.
	 */
	private Object lastElement = null;

	/**
	 * constructor to build our instance which maps to the color of a
	 * bright or dark theme.
	 */
	protected AbstractTableLabelProvider() {
		// Theme is read once at construction; a later theme change does not alter this provider's
		// stripe color.
		final IPreferenceStore pStore = new ScopedPreferenceStore(
				InstanceScope.INSTANCE,
				Preferences.NODE);
		final String activeTheme = pStore.getString("ui.theme");
		// Either word in the theme name selects the darker stripe color.
		final boolean isDark = activeTheme.contains("dunkel")
				|| activeTheme.contains("dark");
		// Display.getCurrent needs the UI thread, so the provider must be built there.
		this.color = isDark ? new Color(Display.getCurrent(), 108, 124, 147)
				: new Color(Display.getCurrent(), 208, 224, 247);
	}

	/**
	 * no column images are provided.
	 * 
	 * @param element
	 *            the element for which to provide the label image.
	 * @param columnIndex
	 *            zero-based column index, ignored anyway.
	 */
	public Image getColumnImage(final Object element, final int columnIndex) {
		return null;
	}

	/**
	 * returns null which reflects a 'do not care' about the foreground
	 * color.
	 * 
	 * @param element
	 *            the element for which to provide the foreground color.
	 */
	@Override
	public Color getForeground(final Object element) {
		return null;
	}

	/**
	 * default implementation of the method we have to override. We'll use a
	 * simple toggle here to allow the striping by element position, for all
	 * viewers, not the columns.
	 * 
	 * @param element
	 *            the element for which to provide the background color.
	 * @return our color or null for every other element.
	 */
	@Override
	public Color getBackground(final Object element) {
		// Repeated calls for the same element, one per column, keep the same color; striping
		// depends on call order, not on the row index.
		if (!element.equals(this.lastElement)) {
			this.even = !this.even;
			this.lastElement = element;
		}
		return this.even ? null : this.color;
	}

	/**
	 * dispose override for cleaning up our Color instance.
	 */
	@Override
	public void dispose() {
		// The color was allocated here and is owned by this provider.
		this.color.dispose();
		super.dispose();
	}
}
