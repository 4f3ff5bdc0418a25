/*
 * List dialog that lets the user pick from the given syllabuses, using syllabus-specific label and
 * content providers. It blocks when opened, and getFirstSelection returns the first chosen
 * syllabus afterwards.
 */
package de.CalmeTro.skylog.fi.ui.syllabus;

import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.Nls;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

@SuppressWarnings("restriction")
class SyllabusSelectionDialog extends ListDialog {

	public SyllabusSelectionDialog(Shell parent, List<Syllabus> input) {
		super(parent);
		init(input);
	}

	@SuppressWarnings("unchecked")
	private void init(List<Syllabus> input) {
		setTitle(Nls.instance.getString("Title.Select.Syllabus"));
		setLabelProvider(new SyllabusLabelProvider());
		setContentProvider(new SyllabusListContentsProvider());
		setInput(input);
		setBlockOnOpen(true);
	}

	public Syllabus getFirstSelection() {
		Object[] sel = getResult();
		if (sel == null || sel.length == 0) {
			// Returns null when the dialog was cancelled or nothing was chosen.
			return null;
		}
		return (Syllabus) sel[0];
	}
}
