package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.skylog.Nls;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Creates a dialog window for the selection of a lesson.
 *
 */
class LessonSelectionDialog extends ListDialog {

	/**
	 * Constructs a new LessonSelectionDialog.
	 *
	 * @param parent
	 *               the shell for this dialog
	 */
	public LessonSelectionDialog(final Shell parent) {
		super(parent);
	}

	/**
	 * Constructs a new LessonSelectionDialog.
	 *
	 * @param parent
	 *               the shell for this dialog
	 * @param input
	 *               list content, an unmodifiable list is expected
	 */
	public LessonSelectionDialog(final Shell parent, final List<Lesson> input) {
		super(parent);
		init(input);
	}

	/**
	 * Initializes this dialog.
	 *
	 * @param input
	 *               list content, an unmodifiable list is expected
	 */
	private void init(final List<Lesson> input) {
		setTitle(Nls.instance.getString("Title.Select.Lesson"));
		setLabelProvider(new LessonLabelProvider());
		setContentProvider(new LessonListContentsProvider());
		setInput(input);
		setBlockOnOpen(true);
	}

	/**
	 * Returns the first lesson selected by the user.
	 *
	 * @return Lesson the first selected element or <code>null</code>
	 */
	public Lesson getFirstSelection() {
		final Object[] sel = getResult();
		if (sel == null || sel.length == 0) {
			return null;
		}
		// Only the first element is returned, even when the dialog allows several to be chosen.
		return (Lesson) sel[0];
	}

	/**
	 * The table of elements which are considered to be the current selection is being set. Re-reveal the new selected
	 * elements.
	 *
	 */
	@Override
	public void create() {
		super.create();
		// The table only exists after super.create(), so an initial selection can be revealed only
		// here.
		final IStructuredSelection sel = getTableViewer().getStructuredSelection();
		if (sel != null) {
			final Object o = sel.getFirstElement();
			if (o != null) {
				getTableViewer().reveal(o);
			}
		}
	}

}
