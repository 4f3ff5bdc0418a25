/*
 * Presents a set of licences as a blocking list and returns the one the user chose through
 * getSelection.
 */
package de.CalmeTro.skylog.ui.licences;

import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.Nls;

import java.util.Set;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

class LicenceSelectionDialog extends ListDialog {

	public LicenceSelectionDialog(Shell parent, Set<Licence> input) {
		super(parent );
		init(input);
	}

	/**
	 * The holder is read from the first licence, so input must not be empty, and the message names
	 * that holder for the whole set.
	 */
	private void init(Set<Licence> input) {
		Person holder = input.iterator().next().getHolder();
		setMessage(Nls.instance.getFormattedTemplate("Messages.Licence.SelectForHolder",
				holder.getFullName()));
		setTitle(Nls.instance.getString("Title.Select.Licence"));
		setLabelProvider(new LicenceLabelProvider());
		setContentProvider(new LicenceListContentsProvider());
		setInput(input);
		// Blocking makes open return only after the dialog is closed, so callers can read
		// getSelection right after open.
		setBlockOnOpen(true);
	}
	
	public Licence getSelection() {
		Object[] sel = this.getResult();
		// The result is null when the dialog was cancelled, and empty when nothing was chosen.
		if (sel == null || sel.length == 0) {
			return null;
		}
		// Only the first selected element is returned.
		assert sel.length == 1;
		return (Licence) sel[0];
	}

}
