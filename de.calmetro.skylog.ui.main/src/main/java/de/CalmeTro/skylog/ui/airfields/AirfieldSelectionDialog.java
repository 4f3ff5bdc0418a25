/*
 * Modal list dialog for picking an airfield from the data manager's airfield manager. The caller
 * opens it, which blocks until the dialog closes, and then reads the choice with
 * getFirstSelection.
 */
package de.CalmeTro.skylog.ui.airfields;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.provider.AirfieldLabelProvider;
import de.CalmeTro.skylog.dao.provider.AirfieldsContentsProvider;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

public class AirfieldSelectionDialog extends ListDialog {

	private final IDataManager dm;

	public AirfieldSelectionDialog(Shell parent, IDataManager dm) {
		super(parent);
		this.dm = dm;
		// init reads dm for the content provider and the input, so it must run after the field is
		// assigned.
		init();
	}

	private void init() {
		setTitle(Nls.instance.getString("Title.Select.Airfield"));
		setLabelProvider(new AirfieldLabelProvider());
		setContentProvider(new AirfieldsContentsProvider(dm));
		setInput(dm.getAirfieldManager());
		setBlockOnOpen(true);
	}

	public Airfield getFirstSelection() {
		Object[] sel = getResult();
		// A cancelled dialog or an empty choice yields null; if several airfields are chosen, only
		// the first counts.
		if (sel == null || sel.length == 0) {
			return null;
		}
		return (Airfield) sel[0];
	}

	@Override
	public void create() {
		super.create();
		IStructuredSelection sel = getTableViewer().getStructuredSelection();
		if (sel != null) {
			final Object o = sel.getFirstElement();
			if (o != null) {
				// Scrolls an already selected airfield into view once the table exists.
				getTableViewer().reveal(o);
			}
		}
	}
}
