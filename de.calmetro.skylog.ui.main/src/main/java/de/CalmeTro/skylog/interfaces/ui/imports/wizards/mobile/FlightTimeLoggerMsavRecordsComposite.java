/*
 * Lists MSAV records in a plain SWT table with four read-only text columns (flight, time, altitude
 * and location) and lets the user choose which records to take. setRecords rebuilds the rows in
 * list order and selects all of them. The owner then reads the selection count and indices, which
 * match positions in the list it passed in. The table allows several rows to be selected, and row
 * selections reach the listener given to the constructor.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerMsavRecord;
import de.CalmeTro.skylog.ui.Describe;
import de.CalmeTro.skylog.util.jface.StatefulCompositeWIthTable;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;

import java.util.List;

import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Composite that displays a table of the FlightTimeLogger imported records.
 */
class FlightTimeLoggerMsavRecordsComposite extends StatefulCompositeWIthTable {

	/**
	 * Differs from the completer composite's key, so the two tables keep separate entries.
	 */
	private static final String SETTINGS_COLUMN_WIDTHS_RECORDS = "msav.recordsTable";

	private Group recordGroup;

	private String[] columns;

	/**
	 * Create a new instance of this composite
	 * 
	 * @param listener
	 *            the listener that is informed if the selection changes.
	 * @param parent
	 *            the parent composite in which this composite should be
	 *            rendered.
	 * @param style
	 *            the SWT style for this composite.
	 */
	FlightTimeLoggerMsavRecordsComposite(SelectionListener listener,
			Composite parent, int style) {
		super(listener, parent, style);
		// computeTableColumnSpec reads these keys while initGui builds the table.
		initColumns();
		initGui();
		table.setFocus();
		asnycGetState();
	}

	@Override
	protected String getTableColumnWidthsKey() {
		return SETTINGS_COLUMN_WIDTHS_RECORDS;
	}

	protected void initColumns() {
		// The order matches the item.setText indices 0 to 3 in setRecords.
		columns = new String[4];
		columns[0] = "Properties.FlightTimeLoggerMsavRecord.flight";
		columns[1] = "Properties.FlightTimeLoggerMsavRecord.time";
		columns[2] = "Properties.FlightTimeLoggerMsavRecord.alt";
		columns[3] = "Properties.FlightTimeLoggerMsavRecord.location";
	}

	/**
	 * Passes the table itself, which createTable assigns before calling this method.
	 */
	protected TableColumnSpec[] computeTableColumnSpec() {
		// @formatter:off
		return new TableColumnSpec[] {
				new TableColumnSpec(table, Nls.instance
						.getString(columns[0]), SWT.LEFT, true, 100),
				new TableColumnSpec(table, Nls.instance
						.getString(columns[1]), SWT.LEFT, true, 60),
				new TableColumnSpec(table, Nls.instance
						.getString(columns[2]), SWT.LEFT, true, 60),
				new TableColumnSpec(table, Nls.instance
						.getString(columns[3]), SWT.LEFT, true, 150) };
		// @formatter:on
	}

	protected void initGui() {
		GridLayout layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;

		this.setLayout(layout);

		initFields();

		recordGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		recordGroup.setLayout(new FillLayout(SWT.VERTICAL));
	}

	@Override
	protected void initFields() {
		super.initFields();

		recordGroup = new Group(this, SWT.NONE);
		recordGroup.setText(Nls.instance
				.getString("Properties.FlightTimeLoggerMsavRecord.records"));

		// Builds the table inside recordGroup, so the group must exist first.
		createTable();
		table.addSelectionListener(selectionListener);
	}

	protected int getTableStyles() {
		// SWT.MULTI allows any subset of records to be selected.
		return SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI;
	}

	protected void createTable() {
		table = new Table(recordGroup, getTableStyles());
		TableLayout layout = new TableLayout();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayout(layout);

		TableColumnSpec[] tcSpecs = computeTableColumnSpec();
		for (int i = 0; i < tcSpecs.length; i++) {
			TableColumn tc = tcSpecs[i].createColumn();
			tc.setImage(null);
		}
	}

	void setRecords(List<FlightTimeLoggerMsavRecord> records) {
		// Clears earlier rows so that a repeated call replaces the list instead of appending to
		// it.
		table.removeAll();
		for (FlightTimeLoggerMsavRecord record : records) {
			TableItem item = new TableItem(table, SWT.NONE);
			FlightTimeLoggerMsavRecord msav = record;
			item.setText(0, Describe.flight(msav));
			item.setText(1, record.getTimeAsString());
			item.setText(2, Integer.toString(record.getAlt()));
			item.setText(3, record.getLocation());
		}
		// All rows start selected. An empty list leaves nothing selected.
		table.selectAll();
	}

	int getNoOfSelectedRecords() {
		return table.getSelectionCount();
	}

	int[] getSelectionIndices() {
		// For example, with records [a, b, c] and b deselected, this returns [0, 2].
		return table.getSelectionIndices();
	}

	@Override
	public void dispose() {
		// Setting the field to null keeps a repeated dispose from removing the listener again.
		if (selectionListener != null) {
			table.removeSelectionListener(selectionListener);
			selectionListener = null;
		}
		super.dispose();
	}

	@Override
	protected String getDialogSettingsSection() {
		return FlightTimeLoggerDataImportWizard.class.getSimpleName();
	}
}
