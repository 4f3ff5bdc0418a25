package de.CalmeTro.skylog.ui.flights;

import de.CalmeTro.fly.Duty;
import de.CalmeTro.rcp.jface.GenericArrayContentProvider;
import de.CalmeTro.skylog.Nls;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Select one duty from a given list of duties, e.g. the possible duties of a
 * pilot or crew attendant.
 * 
 */
class DutySelectionDialog extends ListDialog {

	public DutySelectionDialog(Shell parent, Duty[] input, String msg) {
		super(parent);
		init(input, msg);
	}

	private void init(Duty[] input, String msg) {
		setMessage(msg);
		setTitle(Nls.instance.getString("Title.Select.Duty"));
		setLabelProvider(new DutiesLabelProvider());
		setContentProvider(new GenericArrayContentProvider());
		setInput(input);
		setBlockOnOpen(true);
	}

	/**
	 * Returns null when the dialog was cancelled or no duty was chosen, otherwise the single chosen duty.
	 */
	public Duty getSelection() {
		Object[] sel = getResult();
		if (sel == null || sel.length == 0) {
			return null;
		} else {
			// The list is expected to allow exactly one selection, so only the first result is
			// returned.
			assert (sel.length == 1);
			return (Duty) sel[0];
		}
	}

}
