/*
 * Lets the user pick a CSS theme by its label from a blocking list dialog, then applies it and
 * stores the label as a preference. The labels and ids arrays are parallel: position i holds the
 * label and ID of the same theme. The chosen label is mapped back to its ID by position, so when
 * two labels are equal, the first one wins.
 */
package de.CalmeTro.skylog.ui;

import de.CalmeTro.rcp.jface.GenericArrayContentProvider;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import java.util.List;

import javax.inject.Named;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.service.prefs.BackingStoreException;

public final class SwitchThemeHandler {
	
	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, IThemeEngine themeEngine) {
		
		List<ITheme> themes = themeEngine.getThemes();
		
		// Both arrays are filled in the theme engine's list order, which keeps label i and ID i
		// together.
		String[] labels = new String[themes.size()];
		String[] ids = new String[themes.size()];
		
		int i=0;
		
		for (ITheme t : themes) {
			labels[i] = t.getLabel();
			ids[i++] = t.getId();
		}
		
		final ListDialog diag = new ListDialog(shell);
		diag.setLabelProvider( new LabelProvider());
		diag.setContentProvider( new GenericArrayContentProvider());
		diag.setInput( labels);
		diag.setMessage(Nls.instance.getString("Dialog.selectTheme.msg"));
		diag.setTitle(Nls.instance.getString("Title.selectTheme"));
		diag.setBlockOnOpen(true);
		diag.open();
		
		Object[] selection = diag.getResult();
		
		// A cancelled or empty dialog returns null or no elements, and the theme stays as it is.
		if (selection == null || selection.length == 0) return;

		final String theme = (String) selection[0];

		i = 0;
		
		for (String l : labels) {
			if (l.equals(theme)) {
				// The second argument asks the theme engine to persist the choice.
				themeEngine.setTheme( ids[i], true);
				
				// The preference stores the theme's label, not its ID.
				IPreferenceStore pStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, Preferences.NODE);
			    pStore.setValue("ui.theme", theme);
			    
			    try {
					Preferences.getDefault().flush();
				} catch (BackingStoreException e) {
					// If flushing fails, the new theme still stays applied for this session.
					e.printStackTrace();
				}
			    break;
			}
			i++;
		}
	}
}
