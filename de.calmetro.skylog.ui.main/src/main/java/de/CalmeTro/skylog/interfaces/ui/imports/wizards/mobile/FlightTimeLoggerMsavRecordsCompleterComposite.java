/*
 * Shows a list of imported MSAV records in a JFace table viewer and lets the user correct each
 * record's time and location in place. initColumns must run before initGui, because the column
 * specs read the column keys while initGui builds the group, the viewer and the table. The five
 * columns show a status icon, the flight, the time, the altitude and the location. Only the time
 * and location cells are editable. Each edit writes straight into the record object, refreshes the
 * viewer and sends a synthetic selection event to the listener, so the owner can re-check the
 * records. The two status icons are created in initGui and released in dispose.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.rcp.jface.NoEditingSupport;
import de.CalmeTro.rcp.jface.StringEditingSupport;
import de.CalmeTro.rcp.jface.TableViewerNavigationHelper;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerMsavRecord;
import de.CalmeTro.skylog.ui.Describe;
import de.CalmeTro.skylog.ui.SunTimesView;
import de.CalmeTro.skylog.util.jface.StatefulCompositeWIthTable;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;
import de.CalmeTro.util.Time;

import java.net.URL;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Composite that displays a table which shows FlightTimeLogger imported
 * records, validation state and some editable record data.
 */
class FlightTimeLoggerMsavRecordsCompleterComposite extends
		StatefulCompositeWIthTable {
	/**
	 * Key returned by getTableColumnWidthsKey. It differs from the key in the plain records
	 * composite, so the two tables do not share this setting.
	 */
	private static final String SETTINGS_COLUMN_WIDTHS_RECORDS = "msav.completerPage.recordsTable";

	/**
	 * Created in createTable; its table is also stored in the inherited table field.
	 */
	private TableViewer recordsViewer;

	/**
	 * Holds the list reference passed to setRecords, not a copy. getRecords and the content
	 * provider hand out this same list, so cell edits change the caller's record objects.
	 */
	private List<FlightTimeLoggerMsavRecord> records;

	/**
	 * Shown for records with status 2.
	 */
	private Image red;

	/**
	 * Shown for records with status 0.
	 */
	private Image green;

	private Group recordGroup;

	/**
	 * Localization keys used both for the column headers and as the viewer's column properties.
	 * Their order must match the order of computeTableColumnSpec.
	 */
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
	FlightTimeLoggerMsavRecordsCompleterComposite(SelectionListener listener,
			Composite parent, int style) {
		super(listener, parent, style);
		// Must come before initGui, which builds the column specs from these keys.
		initColumns();
		initGui();
		// The table exists only after initGui has run initFields and createTable.
		table.setFocus();
		asnycGetState();
	}

	@Override
	protected String getTableColumnWidthsKey() {
		return SETTINGS_COLUMN_WIDTHS_RECORDS;
	}

	protected int getTableStyles() {
		return SWT.H_SCROLL | SWT.V_SCROLL;
	}

	protected void initColumns() {
		columns = new String[5];
		columns[0] = "Properties.FlightTimeLoggerMsavRecord.status";
		columns[1] = "Properties.FlightTimeLoggerMsavRecord.flight";
		columns[2] = "Properties.FlightTimeLoggerMsavRecord.time";
		columns[3] = "Properties.FlightTimeLoggerMsavRecord.alt";
		columns[4] = "Properties.FlightTimeLoggerMsavRecord.location";
	}

	/**
	 * Each spec pairs a header, an alignment, a width and a label provider with editing support.
	 * Only the time (index 2) and location (index 4) columns get real editors; the others use
	 * NoEditingSupport.
	 */
	protected TableColumnSpec[] computeTableColumnSpec() {
		// @formatter:off
		return new TableColumnSpec[] {
				new TableColumnSpec(recordsViewer, Nls.instance
						.getString(columns[0]), SWT.LEFT, true, 60,
						new RecordsLabelProviderStatus(),
						new NoEditingSupport(recordsViewer)),
				new TableColumnSpec(recordsViewer, Nls.instance
						.getString(columns[1]), SWT.LEFT, true, 100,
						new RecordsLabelProviderFlight(),
						new NoEditingSupport(recordsViewer)),
				new TableColumnSpec(recordsViewer, Nls.instance
						.getString(columns[2]), SWT.LEFT, true, 60,
						new RecordsLabelProviderTime(),
						new TimeEditingSupport(recordsViewer)),
				new TableColumnSpec(recordsViewer, Nls.instance
						.getString(columns[3]), SWT.LEFT, true, 60,
						new RecordsLabelProviderAltitude(),
						new NoEditingSupport(recordsViewer)),
				new TableColumnSpec(recordsViewer, Nls.instance
						.getString(columns[4]), SWT.LEFT, true, 150,
						new RecordsLabelProviderLocation(),
						new LocationEditingSupport(recordsViewer)) };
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

		// Creates recordGroup and the table, so the group's layout data can only be set after this
		// call.
		initFields();

		recordGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		recordGroup.setLayout(new FillLayout(SWT.VERTICAL));

		// Each call allocates a new SWT image, which dispose releases.
		red = getImage("red16.gif");
		green = getImage("green16.gif");
	}

	protected void createTable() {
		// No SWT.MULTI here, so only one row can be selected at a time.
		recordsViewer = new TableViewer(recordGroup, SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.FULL_SELECTION | SWT.BORDER);
		// The inherited field must point at the viewer's table, because fireEvent, dispose and the
		// base class use it.
		table = recordsViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayout(new TableLayout());

		TableColumnSpec[] tcSpecs = computeTableColumnSpec();
		for (int i = 0; i < tcSpecs.length; i++) {
			TableViewerColumn tc = tcSpecs[i].createViewerColumn();
			tc.getColumn().setImage(null);
		}

		// Uses the same localization keys as property names for the columns.
		recordsViewer.setColumnProperties(columns);
		recordsViewer.setContentProvider(new RecordsContentProvider());
	}

	@Override
	protected void initFields() {
		super.initFields();

		recordGroup = new Group(this, SWT.NONE);
		recordGroup.setText(Nls.instance
				.getString("Properties.FlightTimeLoggerMsavRecord.records"));

		createTable();
		// Row selections in the table reach the same listener that fireEvent calls.
		table.addSelectionListener(selectionListener);
		TableViewerNavigationHelper.configureNavigation(recordsViewer);
	}

	/**
	 * Set the imported records to be displayed and refresh the state.
	 * 
	 * @param records
	 *            all records that should be selectable for import into the data
	 *            storage.
	 */
	void setRecords(List<FlightTimeLoggerMsavRecord> records) {
		// Keeps the reference so that edits and getRecords work on the caller's list.
		this.records = records;
		recordsViewer.setInput(records);

		// Notifies the listener right away, so the owner can evaluate the newly set records.
		updateState();
	}

	List<FlightTimeLoggerMsavRecord> getRecords() {
		if (records == null) {
			// Before setRecords is called, callers get an immutable empty list instead of null.
			return Collections.emptyList();
		}
		return records;
	}

	protected void updateState() {
		// Re-reads every cell from the records, so edited values and status icons appear.
		recordsViewer.refresh();

		fireEvent();
	}

	private void fireEvent() {
		// Builds a KeyUp event on the table and calls widgetSelected directly, so the listener
		// reacts even though the user selected nothing.
		Event event = new Event();
		event.widget = table;
		event.display = table.getDisplay();
		event.type = SWT.KeyUp;
		selectionListener.widgetSelected(new SelectionEvent(event));
	}

	private Image getImage(String path) {
		// The icons are looked up under "icons/" in the bundle that contains SunTimesView.
		Bundle bundle = FrameworkUtil.getBundle(SunTimesView.class);
		URL url = FileLocator.find(bundle, new Path("icons/" + path), null);
		ImageDescriptor image = ImageDescriptor.createFromURL(url);
		return image.createImage();
	}

	@Override
	public void dispose() {
		// Images are OS resources owned by this composite. Setting the fields to null keeps a
		// repeated dispose from releasing them twice.
		if (red != null) {
			red.dispose();
			red = null;
		}
		if (green != null) {
			green.dispose();
			green = null;
		}
		// The listener is detached before the base class is disposed.
		if (selectionListener != null) {
			table.removeSelectionListener(selectionListener);
			selectionListener = null;
		}
		super.dispose();
	}

	@Override
	protected String getDialogSettingsSection() {
		// Returns the same section name as the other MSAV composite, so both store their settings
		// under the wizard's simple class name.
		return FlightTimeLoggerDataImportWizard.class.getSimpleName();
	}

	protected class RecordsContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			// Ignores inputElement and reads the records field, which setRecords assigns together
			// with the input. Before that the table stays empty.
			if (records == null) {
				return new Object[0];
			}
			return records.toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * FlightTimeLogger record status label provider for the record table.
	 */
	private class RecordsLabelProviderStatus extends ColumnLabelProvider {
		public Image getImage(Object element) {
			FlightTimeLoggerMsavRecord record = (FlightTimeLoggerMsavRecord) element;
			int status = record.getStatus();
			Image image = null;

			// Status 0 gives the green icon and 2 the red one. Any other value leaves the cell
			// without an image and trips the assertion when assertions are enabled.
			switch (status) {
			case 0:
				image = green;
				break;
			case 2:
				image = red;
				break;
			default:
				assert (false);
			}
			return image;
		}

		public String getText(Object element) {
			// The status column shows only the icon, so its text is empty.
			return "";
		}
	}

	/**
	 * FlightTimeLogger record flight label provider for the record table
	 */
	private class RecordsLabelProviderFlight extends ColumnLabelProvider {
		public String getText(Object element) {
			FlightTimeLoggerMsavRecord record = (FlightTimeLoggerMsavRecord) element;
			return Describe.flight(record);
		}
	}

	/**
	 * FlightTimeLogger record time label provider for the record table.
	 */
	private class RecordsLabelProviderTime extends ColumnLabelProvider {
		public String getText(Object element) {
			FlightTimeLoggerMsavRecord record = (FlightTimeLoggerMsavRecord) element;
			return record.getTimeAsString();
		}
	}

	/**
	 * FlightTimeLogger record altitude label provider for the record table.
	 */
	private class RecordsLabelProviderAltitude extends ColumnLabelProvider {
		public String getText(Object element) {
			FlightTimeLoggerMsavRecord record = (FlightTimeLoggerMsavRecord) element;
			// For example, an altitude of 1500 is shown as "1500".
			return Integer.toString(record.getAlt());
		}
	}

	/**
	 * FlightTimeLogger record location label provider for the record table.
	 */
	private class RecordsLabelProviderLocation extends ColumnLabelProvider {
		public String getText(Object element) {
			FlightTimeLoggerMsavRecord record = (FlightTimeLoggerMsavRecord) element;
			return record.getLocation();
		}
	}

	/**
	 * FlightTimeLogger record time editing support for the record table.
	 */
	private class TimeEditingSupport extends StringEditingSupport {
		/**
		 * Create a new cell editing support for a given table viewer.
		 * 
		 * @param viewer
		 *            the viewer for which this editing support should be used.
		 * @NOTNULL
		 */
		public TimeEditingSupport(TableViewer viewer) {
			super(viewer);
		}

		protected Object getValue(Object element) {
			FlightTimeLoggerMsavRecord record = (FlightTimeLoggerMsavRecord) element;
			// The editor starts from the same text that the time column displays.
			return record.getTimeAsString();
		}

		protected void setValue(Object element, Object value) {
			FlightTimeLoggerMsavRecord record = (FlightTimeLoggerMsavRecord) element;
			// A null value becomes the text "null", which neither time pattern accepts.
			String text = String.valueOf(value);
			try {
				// Seconds are tried first, then hours and minutes only. "14:05:30" passes the
				// first parse and "14:05" passes the second. "1405" fails both, shows the error
				// dialog and leaves the record's time unchanged.
				Time time = Time.parse("HH:mm:ss", text);
				record.setTime(time);
			} catch (ParseException e) {
				// Format without seconds?
				try {
					Time time = Time.parse("HH:mm", text);
					record.setTime(time);
				} catch (ParseException ex) {
					MessageDialog.openError(getShell(), Nls.instance
							.getString("Title.Error"), Nls.instance
							.getString("Error.format.time"));
				}
			}

			// Runs even after a failed parse, so the cell falls back to the record's unchanged
			// time.
			updateState();
			viewer.refresh();
		}
	}

	/**
	 * FlightTimeLogger record location editing support for the record table.
	 */
	private class LocationEditingSupport extends StringEditingSupport {

		/**
		 * Create a new cell editing support for a given table viewer.
		 * 
		 * @param viewer
		 *            the viewer for which this editing support should be used.
		 * @NOTNULL
		 */
		public LocationEditingSupport(TableViewer viewer) {
			super(viewer);
		}

		protected Object getValue(Object element) {
			FlightTimeLoggerMsavRecord record = (FlightTimeLoggerMsavRecord) element;
			return record.getLocation();
		}

		protected void setValue(Object element, Object value) {
			FlightTimeLoggerMsavRecord record = (FlightTimeLoggerMsavRecord) element;
			// Any text is stored without checks, including an empty string. A null value is stored
			// as "null".
			record.setLocation(String.valueOf(value));

			updateState();
			viewer.refresh();
		}
	}
}
