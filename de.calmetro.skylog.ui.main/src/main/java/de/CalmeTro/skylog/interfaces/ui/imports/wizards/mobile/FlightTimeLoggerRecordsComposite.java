package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;
import de.CalmeTro.skylog.util.jface.StatefulCompositeWIthTable;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;
import de.CalmeTro.skylog.util.swt.widgets.FlightLogSelectionComposite;

import java.util.SortedSet;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Composite that displays a table with FlightTimeLogger records to be
 * imported into the data storage.
 * 
 * The biggest portion of the composite is used by a table that is filled with
 * the parsed records. The table displays record information and all records
 * are selected initially.
 * 
 * Above the table the selector for the FlightLog and the import settings are
 * shown.
 */
class FlightTimeLoggerRecordsComposite extends StatefulCompositeWIthTable {

	/**
	 * This key keeps these column widths apart from the msav tables in the same wizard.
	 */
	private static final String SETTINGS_COLUMN_WIDTHS_RECORDS = "selectionPage.recordsTable";

	private FlightLogSelectionComposite logSelector;

	private Group recordGroup;

	private Group importSettingsGroup;

	private Button importAllButton;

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
	FlightTimeLoggerRecordsComposite(SelectionListener listener,
			Composite parent, int style) {
		super(listener, parent, style);
		// There are no column keys here, because initFields builds the columns directly.
		initGui();
		table.setFocus();
		asnycGetState();
	}

	@Override
	protected String getTableColumnWidthsKey() {
		return SETTINGS_COLUMN_WIDTHS_RECORDS;
	}

	/**
	 * Show the list of FlightTimeLogger records parsed by the parser.
	 * 
	 * All records are selected after they have been added to the table.
	 * 
	 * @param records
	 *            the records that were parsed from the FlightTimeLogger data
	 *            file.
	 */
	void setRecords(SortedSet<FlightTimeLoggerRecord> records) {
		table.removeAll();
		// The rows follow the sorted order of the set, so the selection indexes match that order.
		for (FlightTimeLoggerRecord record : records) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, record.getCallsignString());
			item.setText(1, record.getDepartureAirfieldName());
			item.setText(2, record.getDestinationAirfieldName());
			item.setText(3, record.getBlockOffDateTimeString());
			item.setText(4, record.getTakeOffTimeString());
			item.setText(5, record.getLandingTimeString());
			item.setText(6, Integer.toString(record.getLandings()));
			item.setText(7, record.getBlockOnTimeString());
			item.setText(8, record.getStudentString());
		}
		// Every parsed record starts selected.
		table.selectAll();
	}

	/**
	 * Set the {link FlightLog} to which the imported records should be assigned
	 * to.
	 * 
	 * @param log
	 *            the FlightLog to import the records to. The log is referenced
	 *            in the list of flight logs, so it should be equal
	 *            (".equals()") to one of the existing logs.
	 */
	void setFlightLog(FlightLog log) {
		// The log must equal one of the logs in the selector, or it cannot be selected.
		logSelector.setSelection(log);
	}

	FlightLog getFlightLog() {
		return logSelector.getSelection();
	}

	int getNoOfSelectedRecords() {
		return table.getSelectionCount();
	}

	int[] getSelectionIndices() {
		return table.getSelectionIndices();
	}

	boolean isImportAll() {
		// False means the msav-only radio button is checked; the two buttons share a group, so
		// only one is set.
		return importAllButton.getSelection();
	}

	protected void initGui() {
		GridLayout layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;

		this.setLayout(layout);

		// The fields must exist before their layout data is set below.
		initFields();

		logSelector.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		importSettingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));

		// Only the record group grabs the extra vertical space, so the table fills what the
		// selector and settings leave.
		recordGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		recordGroup.setLayout(new FillLayout(SWT.VERTICAL));
	}

	@Override
	protected void initFields() {
		super.initFields();

		logSelector = new FlightLogSelectionComposite(dataManager, this,
				SWT.NONE, Nls.instance
						.getString("Properties.FlightTimeLoggerRecord.log"),
				true);
		// A change of flight log also notifies the listener, so the page re-checks itself.
		logSelector.addSelectionListener(selectionListener);

		importSettingsGroup = new Group(this, SWT.NONE);
		importSettingsGroup.setText(Nls.instance
				.getString("Properties.FlightTimeLoggerRecord.settings"));
		GridLayout glayout = new GridLayout();
		glayout.marginLeft = 5;
		glayout.marginRight = 5;
		glayout.marginHeight = 5;
		glayout.marginWidth = 5;
		glayout.numColumns = 2;
		importSettingsGroup.setLayout(glayout);

		importAllButton = new Button(importSettingsGroup, SWT.RADIO);
		importAllButton.setText(Nls.instance
				.getString("Properties.FlightTimeLoggerRecord.settings.importAll"));
		importAllButton.addSelectionListener(selectionListener);
		GridDataFactory.defaultsFor(importAllButton).align(SWT.FILL,
				SWT.CENTER).applyTo(importAllButton);
		Button importMsavOnlyButton = new Button(importSettingsGroup, SWT.RADIO);
		importMsavOnlyButton
				.setText(Nls.instance
						.getString("Properties.FlightTimeLoggerRecord.settings.importMsavOnly"));
		importMsavOnlyButton.addSelectionListener(selectionListener);
		GridDataFactory.defaultsFor(importMsavOnlyButton).grab(true, false)
				.align(SWT.FILL, SWT.CENTER).applyTo(importMsavOnlyButton);
		// Import all is the default, so isImportAll is true until the user changes it.
		importAllButton.setSelection(true);

		recordGroup = new Group(this, SWT.SHADOW_IN);
		recordGroup.setText(Nls.instance
				.getString("Properties.FlightTimeLoggerRecord.records"));

		// @formatter:off
		table = new Table(recordGroup, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		TableLayout layout = new TableLayout();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayout(layout);

		// The spec order must match the text indexes 0 to 8 in setRecords.
		TableColumnSpec[] tcSpecs = new TableColumnSpec[] {
				new TableColumnSpec(table, Nls.instance
						.getString("Properties.FlightTimeLoggerRecord.aircraft"),
						SWT.LEFT, true, 60),
				new TableColumnSpec(table, Nls.instance
						.getString("Properties.FlightTimeLoggerRecord.from"),
						SWT.LEFT, true, 40),
				new TableColumnSpec(table, Nls.instance
						.getString("Properties.FlightTimeLoggerRecord.to"),
						SWT.LEFT, true, 40),
				new TableColumnSpec(table, Nls.instance
						.getString("Properties.FlightTimeLoggerRecord.blockOff"),
						SWT.LEFT, true, 180),
				new TableColumnSpec(table, Nls.instance
						.getString("Properties.FlightTimeLoggerRecord.takeOff"),
						SWT.LEFT, true, 100),
				new TableColumnSpec(table, Nls.instance
						.getString("Properties.FlightTimeLoggerRecord.landing"),
						SWT.TRAIL, true, 100),
				new TableColumnSpec(table, Nls.instance
						.getString("Properties.FlightTimeLoggerRecord.landings"),
						SWT.TRAIL, true, 20),
				new TableColumnSpec(table, Nls.instance
						.getString("Properties.FlightTimeLoggerRecord.blockOn"),
						SWT.LEFT, true, 100),
				new TableColumnSpec(table, Nls.instance
						.getString("Properties.FlightTimeLoggerRecord.student"),
						SWT.LEFT, true, 100)	};

		for (int i = 0; i < tcSpecs.length; i++) {
			tcSpecs[i].createColumn();
		}
		// @formatter:on

		table.addSelectionListener(selectionListener);
	}

	@Override
	public void dispose() {
		if (selectionListener != null) {
			logSelector.removeSelectionListener(selectionListener);
			// The logSelector listener is removed as well as the table listener, since both were
			// added in initFields.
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
