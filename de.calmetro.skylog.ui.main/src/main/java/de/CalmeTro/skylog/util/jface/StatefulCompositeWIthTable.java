/*
 * Keeps a table's column widths in the preference state, restoring them when getState loads it and
 * saving them again on each resize. Subclasses must create the table and call initFields before
 * getState runs, since the restore reads table and registers columnResizeListener on it.
 */
package de.CalmeTro.skylog.util.jface;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * Base class for all composites with tables in the GUI.
 * 
 * @see StatefulDataComposite
 */
public abstract class StatefulCompositeWIthTable extends
		StatefulDataComposite {

	protected Table table;
	protected ControlAdapter columnResizeListener;
	protected SelectionListener selectionListener;

	protected StatefulCompositeWIthTable(SelectionListener selectionListener,
			Composite parent, int style) {
		super(parent, style);
		this.selectionListener = selectionListener;
	}

	protected abstract String getTableColumnWidthsKey();

	protected void initFields() {
		
		columnResizeListener = new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// Each resize saves the current widths under the subclass's key.
				saveTableState(getTableColumnWidthsKey(), table);
			}
		};
	}

	@Override
	protected IPreferenceStore getState() {

		IPreferenceStore pStore = super.getState();

		// Restore column widths
		String colWidths = pStore.getString(getPrefixedKey(getTableColumnWidthsKey()));
		if (colWidths != null && !colWidths.isEmpty()) {
			// Widths are stored as space-separated integers, so "120 80 200" restores three
			// columns.
			String[] widths = colWidths.split(" ");
			final int columnCount = widths.length;
			// A saved count that differs from the table's columns is ignored, leaving the default
			// widths.
			if (columnCount == table.getColumnCount()) {
				for (int col = 0; col < columnCount; col++) {
					String widthText = widths[col];
					// A non-numeric entry makes parseInt throw NumberFormatException.
					int width = Integer.parseInt(widthText);
					table.getColumn(col).setWidth(width);
				}
			}
		}
		addControlListener(table, columnResizeListener);

		return pStore;
	}

	@Override
	public void dispose() {
		// The null check and reset let a repeated dispose skip removing the listener again.
		if (columnResizeListener != null) {
			removeControlListener(table, columnResizeListener);
			columnResizeListener = null;
		}
		super.dispose();
	}
}
