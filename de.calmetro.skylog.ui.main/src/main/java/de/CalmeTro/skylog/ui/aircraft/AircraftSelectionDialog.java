/*
 * Shows a blocking list dialog of all aircraft from the data manager's aircraft manager. After the
 * dialog closes, getFirstSelection returns the first chosen aircraft. When the dialog is created,
 * it scrolls to any preselected entry.
 */
package de.CalmeTro.skylog.ui.aircraft;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.provider.AircraftContentsProvider;
import de.CalmeTro.skylog.dao.provider.AircraftLabelProvider;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

public class AircraftSelectionDialog extends ListDialog {
	private final IDataManager dm;
	
	public AircraftSelectionDialog(Shell parent, IDataManager dm) {
		super(parent);
		this.dm= dm;
		init();
	}

	
	private void init() {
		setTitle(Nls.instance.getString("Title.Select.Aircraft"));
		setLabelProvider(new AircraftLabelProvider());
		setContentProvider(new AircraftContentsProvider(dm));
		setInput(dm.getAircraftManager());
		// Blocking means open() returns only after the user closes the dialog, so getResult is
		// ready right afterwards.
		setBlockOnOpen(true);
	}
	
	
	public Aircraft getFirstSelection() {
		// Returns null when the dialog was cancelled or nothing was chosen.
		Object[] sel= getResult();
		if (sel == null || sel.length == 0)
			return null;
		return (Aircraft)sel[0];
	}

	@Override
	public void create() {
		super.create();
		// Runs after super.create so the table viewer exists. It scrolls an initial selection into
		// view.
		IStructuredSelection sel= getTableViewer().getStructuredSelection();
		if (sel != null) {
			Object o= sel.getFirstElement();
			if (o != null)
				getTableViewer().reveal(o);
		}
	}
}
