package de.CalmeTro.skylog.ui.medicals;

import de.CalmeTro.fly.Medical;
import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.Nls;

import java.util.Set;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Implements a dialog that is used to select a particular {@link Medical} of
 * a {@link Person}.
 */
class MedicalSelectionDialog extends ListDialog {

	/**
	 * Creates a new instance of this dialog.
	 * 
	 * @param parent
	 *            The {@link Shell} that is the parent, i.e. controlling parent,
	 *            for this instance of the dialog.
	 * @param input
	 *            The {@link Set} of {@link Medical}s that contains exactly the
	 *            data items that shall be selectable. This must not be
	 *            <code>null</code> and it must not be the empty set.
	 */
	public MedicalSelectionDialog(Shell parent, Set<Medical> input) {
		// init must run after super so the ListDialog fields it sets exist.
		super(parent);
		init(input);
	}

	/**
	 * initializes this instance.
	 * 
	 * @param input
	 *            See parameter description of the {@code MedicalSelectionDialog}
	 *            {@link MedicalSelectionDialog#MedicalSelectionDialog(Shell, Set)
	 *            constructor}.
	 */
	private void init(Set<Medical> input) {
		// Takes the holder from an arbitrary element, so the set must be non-empty and all entries
		// are assumed to share one holder.
		Person holder = input.iterator().next().getHolder();
		setMessage(Nls.instance.getFormattedTemplate("Messages.medical.SelectForHolder",
				holder.getFullName()));
		setTitle(Nls.instance.getString("Title.Select.Medical"));
		setLabelProvider(new MedicalLabelProvider());
		setContentProvider(new MedicalListContentsProvider());
		setInput(input);
		// Blocking open makes getSelection valid right after open returns, which the handlers rely
		// on.
		setBlockOnOpen(true);
	}

	/**
	 * This method returns the {@link Medical} that has been selected by the
	 * user or {@code null} if the user canceled the dialog.
	 * 
	 * @return The appropriate {@link Medical}. The method should be called
	 *         after the dialog has been closed by the user.
	 */
	public Medical getSelection() {
		Object[] sel = getResult();
		// getResult is null when the dialog was cancelled.
		if (sel == null || sel.length == 0)
			return null;
		// The ListDialog here is used for a single selection, so at most one result is expected.
		assert sel.length == 1;
		return (Medical) sel[0];
	}
}
