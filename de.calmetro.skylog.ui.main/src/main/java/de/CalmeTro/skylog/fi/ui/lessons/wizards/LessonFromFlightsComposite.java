/*
 * Shows flight log entries in a table and, for the selected rows, compiles lesson data that the
 * user can copy field by field into a lesson model. setFlights wraps each entry in a
 * FlightLessonAdapter and adds one table row per distinct count, keeping an adapter list whose
 * indices match the rows. Every selection change, whether from the table or from the select-all
 * and deselect-all buttons, runs FlightSelectionListener. It checks the selected adapters with
 * FlightLessonAdapter.checkConsistent, stores the result in compiledSelection and fills the
 * read-only fields, enabling an accept button only where a value exists. The accept buttons then
 * copy values from compiledSelection into the ILessonDataAdapter, which setLessonDataAdapter must
 * supply before any button is pressed.
 */
package de.CalmeTro.skylog.fi.ui.lessons.wizards;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.FlightLessonAdapter;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.util.jface.SkylogWizard;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;
import de.CalmeTro.util.Time;

import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

class LessonFromFlightsComposite extends Composite {

	/**
	 * Adapters in table row order: index i belongs to table row i, which getFlightsSelection
	 * relies on. Null until setFlights has run.
	 */
	private List<FlightLessonAdapter> flights;
	
	private Group flightsData;
	private Table flightsTable;
	/**
	 * Bound to the flights table and used only to measure text widths in optimizeColumnWidths.
	 */
	private GC tableGc;
	
	/**
	 * Icons for the per-field accept buttons (small) and the accept-all button (large).
	 */
	private Image acceptImage = null;
	private Image acceptLargeImage = null;
	
	// These are fields depending from flights table and flights selection
	private Text statusText;
	private Button selectAllButton;
	private Button deselectAllButton;
	
	private Label studentLabel;
	private Text studentText;
	private Button studentAcceptButton;
	
	private Label fiLabel;
	private Text fiText;
	private Button fiAcceptButton;
	
	private Label dateLabel;
	private Text dateText;
	private Button dateAcceptButton;

	private Label blockLabel;
	private Text blockText;
	private Button blockAcceptButton;
	
	private Button acceptAllButton;
	
	private Label soloTimeLabel;
	private Text soloTimeText;
	private Button soloTimeAcceptButton;
	
	private Label airborneLabel;
	private Text airborneText;
	private Button airborneAcceptButton;

	private Label landingsLabel;
	private Text landingsText;
	private Button landingsAcceptButton;

	private Label landingsNotHomeLabel;
	private Text landingsNotHomeText;
	private Button landingsNotHomeAcceptButton;
	
	private Label remarksLabel;
	private Text remarksText;
	private Button remarksAcceptButton;
	
	// Fields with knowledge over current selection
	private final DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
	
	
	// Listener
	private SelectionListener flightSelectionActionListener;

	/**
	 * Recomputes every derived field from the current table selection. selectAllFlights and
	 * deselectAllFlights also call it directly, passing a null event.
	 */
	private SelectionListener flightSelectionListener;
	
	
	// The data model for changes done via accep buttons
	private ILessonDataAdapter lessonDataAdapter;
	
	/**
	 * Handle pressings on any of the accept buttons
	 */
	private SelectionListener acceptListener;
	
	// the compiled data resulting from the last flight selection
	private FlightLessonAdapter.FlightLessonSetCheckResult compiledSelection = null;
	
	//
	// Public API
	//
	
	public LessonFromFlightsComposite(final Composite parent, final int style) {
		super(parent, style);

		initGui();
		
		// Deferred to a later UI event, so rows added with setFlights right after construction are
		// already in the table when everything is selected and the derived fields are computed.
		getDisplay().asyncExec(this::selectAllFlights);
	}
	
	void setLessonDataAdapter(final ILessonDataAdapter lds) {
		// Checked only when assertions are enabled. The accept listener calls this adapter without
		// a null check, so it must be set before any accept button can be pressed.
		assert lds != null;
		
		this.lessonDataAdapter = lds;
	}
	
	//
	// Implementation
	//
	
	
	protected void initGui() {					
		GridLayout layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		// Three columns per row: label, value field, accept button. GridLayout fills cells in
		// child creation order, so the creation order in initFields decides which widgets share a
		// row.
		layout.numColumns = 3;
		setLayout(layout);
		
		// Creates every widget; the layout-data calls below assume they already exist.
		initFields();
		
		// Flights group
		GridData gd;
		gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.horizontalSpan = 3;
		// The group spans the full width and ten grid rows and grabs extra space in both
		// directions.
		gd.verticalSpan = 10;
		flightsData.setLayoutData(gd);
		
		layout = new GridLayout();
		layout.numColumns = 3;
		// Inside the group the table takes a full row; statusText, select-all and deselect-all
		// share the row below it.
		flightsData.setLayout(layout);
		
		gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.horizontalSpan = 3;
		flightsTable.setLayoutData(gd);
		
		statusText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		
		selectAllButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		deselectAllButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

		studentLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		studentText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		studentAcceptButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

		fiLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		fiText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		fiAcceptButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

		dateLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		dateText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		dateAcceptButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

		blockLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		blockText.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		blockAcceptButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

		soloTimeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		soloTimeText.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		soloTimeAcceptButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

		airborneLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		airborneText.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		airborneAcceptButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

		landingsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		landingsText.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		landingsAcceptButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

		landingsNotHomeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		landingsNotHomeText.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		landingsNotHomeAcceptButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

		remarksLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		// The remarks field spans three grid rows and is the only value field that grows
		// vertically with the composite.
		gd.verticalSpan = 3;
		remarksText.setLayoutData(gd);
		remarksAcceptButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

		gd = new GridData(GridData.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = 3;
		acceptAllButton.setLayoutData(gd);

		
		layout();
		
		// At this point the table has no rows yet, so each width comes from the header text plus
		// padding.
		optimizeColumnWidths();
	}

	/**
	 * Every accept button starts disabled and shares acceptListener, which tells the buttons apart
	 * by event source. This depends on acceptListener and acceptImage being created before the
	 * first call.
	 */
	private Button createAcceptButton() {
		Button b = new Button(this, SWT.PUSH);
		b.setText(Nls.instance.getString("dialog.accept"));
		b.setImage(acceptImage);
		b.setToolTipText(Nls.instance.getString("dialog.accept"));
		b.setEnabled(false);
		b.addSelectionListener(acceptListener);
		return b;
	}
	
	private void initFields() {
		//
		// Fields for flights table
		//
		
		flightsData = new Group(this, SWT.NULL);
		flightsData.setText(Nls.instance.getString("Properties.flights"));
		
		// MULTI lets several flights be selected so their values can be combined into one lesson;
		// FULL_SELECTION highlights whole rows.
		flightsTable = new Table(flightsData, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.MULTI);
		tableGc = new GC(flightsTable);
		// SWT does not call dispose when a parent is disposed, so the GC and the images below are
		// also released by dispose listeners.
		final GC gc = tableGc;
		flightsTable.addDisposeListener(e -> gc.dispose());
		
		TableLayout layout = new TableLayout();
		flightsTable.setLinesVisible(true);
		flightsTable.setHeaderVisible(true);
		flightsTable.setLayout(layout);

		// The column order fixes the indices used by addFlight's setText calls and by its
		// duplicate check on column 0.
		TableColumnSpec [] tcSpecs = new TableColumnSpec[] {
				new TableColumnSpec(flightsTable, Nls.instance.getString("Properties.flights.cnt"), SWT.LEFT, true, 50),
				new TableColumnSpec(flightsTable, Nls.instance.getString("Properties.flights.from"), SWT.LEFT, true, 100),
				new TableColumnSpec(flightsTable, Nls.instance.getString("Properties.flights.to"), SWT.LEFT, true, 100),		
				new TableColumnSpec(flightsTable, Nls.instance.getString("Properties.flights.flightTime"), SWT.RIGHT, true, 100),
				new TableColumnSpec(flightsTable, Nls.instance.getString("Properties.flights.timeAirborne"), SWT.RIGHT, true, 100),
				new TableColumnSpec(flightsTable, Nls.instance.getString("Properties.flights.timeSolo"), SWT.RIGHT, true, 100),
				new TableColumnSpec(flightsTable, Nls.instance.getString("Properties.flights.landings"), SWT.RIGHT, true, 100),
				new TableColumnSpec(flightsTable, Nls.instance.getString("Properties.flights.landingsNotHome"), SWT.RIGHT, true, 100),			
		};
		
		for (int i = 0; i < tcSpecs.length; i++) {
			tcSpecs[i].createColumn();
		}

		flightSelectionListener = new FlightSelectionListener(this);
		flightsTable.addSelectionListener(flightSelectionListener);
		
		statusText = new Text(flightsData, SWT.BORDER | SWT.READ_ONLY);
		// Status messages are output only; the user cannot type into this field.
		statusText.setEditable(false);
		
		flightSelectionActionListener = new FlightSelectionAction();
		// Created here, before the first createAcceptButton call below, because each accept button
		// registers acceptListener when it is made.
		acceptListener = new AcceptButtonListener();
		
		selectAllButton = new Button(flightsData, SWT.PUSH);
		selectAllButton.setText(Nls.instance.getString("Properties.flights.selectAll"));
		selectAllButton.addSelectionListener(flightSelectionActionListener);

		deselectAllButton = new Button(flightsData, SWT.PUSH);
		deselectAllButton.setText(Nls.instance.getString("Properties.flights.deselectAll"));
		deselectAllButton.addSelectionListener(flightSelectionActionListener);

		// Loaded before any accept button is created, since createAcceptButton puts acceptImage on
		// each one.
		acceptImage = getImageDescriptor("rightUp16.gif").createImage();
		acceptLargeImage = getImageDescriptor("rightUp30.gif").createImage();
		final Image small = acceptImage, large = acceptLargeImage;
		addDisposeListener(e -> { small.dispose(); large.dispose(); });
		
		//
		// fields for data that can be derived from selecetd flights by either using e.g. sum
		//
		
		studentLabel = new Label(this, SWT.NULL);
		studentLabel.setText(Nls.instance.getString("Properties.Lesson.Student"));
		
		studentText = new Text(this, SWT.BORDER | SWT.READ_ONLY);

		studentAcceptButton = createAcceptButton();
		
		fiLabel = new Label(this, SWT.NULL);
		fiLabel.setText(Nls.instance.getString("Properties.Lesson.fi"));
		
		fiText = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		
		fiAcceptButton = createAcceptButton();
		
		dateLabel = new Label(this, SWT.NULL);
		dateLabel.setText(Nls.instance.getString("Properties.Lesson.dateOfLesson"));
		
		dateText = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		
		dateAcceptButton = createAcceptButton();
		
		blockLabel = new Label(this, SWT.NULL);
		blockLabel.setText(Nls.instance.getString("Properties.Lesson.flightTime"));

		blockText = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		// The time and count fields are limited to six characters.
		blockText.setTextLimit(6);

		blockAcceptButton = createAcceptButton();

		soloTimeLabel = new Label(this, SWT.NULL);
		soloTimeLabel.setText(Nls.instance.getString("Properties.Lesson.timeSolo"));
		
		soloTimeText = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		soloTimeText.setTextLimit(6);
		
		soloTimeAcceptButton = createAcceptButton();
		
		airborneLabel = new Label(this, SWT.NULL);
		airborneLabel.setText(Nls.instance.getString("Properties.Lesson.timeAirborne"));
		
		airborneText = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		airborneText.setTextLimit(6);
		
		airborneAcceptButton = createAcceptButton();

		landingsLabel = new Label(this, SWT.NULL);
		landingsLabel.setText(Nls.instance.getString("Properties.Lesson.landings"));
		
		landingsText = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		landingsText.setTextLimit(6);
		
		landingsAcceptButton = createAcceptButton();

		landingsNotHomeLabel = new Label(this, SWT.NULL);
		landingsNotHomeLabel.setText(Nls.instance.getString("Properties.Lesson.landingsNotHome"));
		
		landingsNotHomeText = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		landingsNotHomeText.setTextLimit(6);
		
		landingsNotHomeAcceptButton = createAcceptButton();
		
		remarksLabel = new Label(this, SWT.NULL);
		remarksLabel.setText(Nls.instance.getString("Properties.Lesson.Remark"));
		
		// The remarks field is multi-line with scroll bars and, unlike the other value fields, is
		// not read-only.
		remarksText = new Text(this, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		
		remarksAcceptButton = createAcceptButton();
		
		// The accept-all button starts disabled; enableAcceptAll turns it on once any individual
		// accept button is enabled.
		acceptAllButton = new Button(this, SWT.PUSH);
		acceptAllButton.setText(Nls.instance.getString("dialog.acceptAll"));
		acceptAllButton.setImage(acceptLargeImage);
		acceptAllButton.setToolTipText(Nls.instance.getString("dialog.acceptAll"));
		acceptAllButton.setEnabled(false);
		acceptAllButton.addSelectionListener(acceptListener);
	}
	
	private void optimizeColumnWidths() {
		final int n = flightsTable.getColumnCount();
		
		int [] widths = new int[n];
		Arrays.fill(widths, 0);
		
		// The width of one "M" is added to every measured text as padding. For example, a 40-pixel
		// cell text with a 10-pixel M needs 50 pixels.
		final int mWidth = tableGc.textExtent("M").x;
		
		TableItem [] items = flightsTable.getItems();
		// Takes the widest padded cell text in each column across all rows.
		for (int rowNo = 0; rowNo < items.length; rowNo++) {
			TableItem item = items[rowNo];
			for (int colNo = 0; colNo < n; colNo++) {
				final String content = item.getText(colNo);
				final int neededWidth = tableGc.textExtent(content).x + mWidth;
				widths[colNo] = Math.max(widths[colNo], neededWidth);
			}			
		}
				
		// Also respect width of the header
		for (int colNo = 0; colNo < n; ++colNo) {
			TableColumn col = flightsTable.getColumn(colNo);
			final String header = col.getText();
			// A column is never narrower than its padded header, even when all its cells are
			// shorter or the table is empty.
			int w = Math.max(tableGc.textExtent(header).x + mWidth, widths[colNo]);
			col.setWidth(w);
		}
	}
	
	public void addFlight(final FlightLessonAdapter f) {
		if (f == null)
			throw new IllegalArgumentException("f must not be null");
		
		// The flight count, as text, identifies a row: column 0 holds it, and the duplicate check
		// compares against it.
		final String cnt = Integer.toString(f.getCount());
		
		// check some duplicate entries
		for (TableItem i : flightsTable.getItems()) {
			if (i.getText(0).equals(cnt)) {
				return;
			}
		}

		TableItem item = new TableItem(flightsTable, SWT.NULL);
		item.setText(0, cnt);
		item.setText(1, f.getDepartureIcaoOrName());
		item.setText(2, f.getDestinationIcaoOrName());
		item.setText(3, f.getTotalFlightTimeString());
		item.setText(4, f.getTotalTimeAirborneString());
		item.setText(5, f.getSoloTimeString());
		item.setText(6, Integer.toString(f.getNoOfLandings()));
		item.setText(7, Integer.toString(f.getNoOfLandingsNotHomeBase()));
	}
	
	public void setFlights(final List<FlightLogEntry> flights) {
		if (flights == null)
			throw new IllegalArgumentException("f must not be null");
		
		// The list and the table rows are replaced rather than appended to. The adapter list and
		// the table rows are built in the same loop so their indices line up: a flight that adds
		// no row is not listed.
		this.flights = new ArrayList<>(flights.size());
		flightsTable.removeAll();
				
		for (FlightLogEntry f : flights) {			
			FlightLessonAdapter fla = new FlightLessonAdapter(f);
			
			addFlight(fla);
			
			// Example with counts 5, 5, 6: the first adds a row (1 > 0, listed), the second is a
			// duplicate (1 > 1 fails, skipped), and the third adds a row (2 > 1, listed).
			if (flightsTable.getItemCount() > this.flights.size())
				this.flights.add(fla);
		}
	}

	// >>> resource management <<< 
	
	@Override
	public void dispose() {
		// Each listener field is set to null after removal, so a second dispose call skips these
		// removals.
		if (acceptListener != null) {		
			// free listener
			studentAcceptButton.removeSelectionListener(acceptListener);
			fiAcceptButton.removeSelectionListener(acceptListener);
			dateAcceptButton.removeSelectionListener(acceptListener);
			blockAcceptButton.removeSelectionListener(acceptListener);
			soloTimeAcceptButton.removeSelectionListener(acceptListener);
			airborneAcceptButton.removeSelectionListener(acceptListener);
			landingsAcceptButton.removeSelectionListener(acceptListener);
			landingsNotHomeAcceptButton.removeSelectionListener(acceptListener);
			remarksAcceptButton.removeSelectionListener(acceptListener);
			acceptAllButton.removeSelectionListener(acceptListener);
			acceptListener = null;
		}
			
		if (flightSelectionActionListener != null) {
			selectAllButton.removeSelectionListener(flightSelectionActionListener);
			deselectAllButton.removeSelectionListener(flightSelectionActionListener);
			flightSelectionActionListener = null;
		}
		
		if (flightSelectionListener != null) {
			flightsTable.removeSelectionListener(flightSelectionListener);
			flightSelectionListener = null;
		}

		// dispose images
		if (acceptImage != null) {
			acceptImage.dispose();
			acceptImage = null;
		}
		
		if (acceptLargeImage != null) {
			acceptLargeImage.dispose();
			acceptLargeImage = null;
		}

		// dispose resources of the parent
		super.dispose();
		
		// dispose locally created resources
		if (tableGc != null && !tableGc.isDisposed()) {
			// The table's dispose listener, run during super.dispose(), has normally released this
			// GC already; the isDisposed check avoids releasing it again.
			tableGc.dispose();
			tableGc = null;
		}
	}
	
	//
	// Private logic
	//
	
	protected void selectAllFlights() {
		// Table.selectAll sends no selection event, so the listener is run by hand. It ignores its
		// event argument, which is why null is accepted.
		flightsTable.selectAll();
		
		// The listener field is null after dispose, and then the derived fields are not
		// recomputed.
		if (flightSelectionListener != null)
			flightSelectionListener.widgetSelected(null);
	}

	protected void deselectAllFlights() {
		flightsTable.deselectAll();
		
		if (flightSelectionListener != null)
			flightSelectionListener.widgetSelected(null);
	}
	
	protected List<FlightLessonAdapter> getFlightsSelection() {
		// Selection indices are table row indices and map directly to positions in flights.
		int sel[] = flightsTable.getSelectionIndices();
		
		// The early return means flights is not read, so this also works before setFlights has
		// assigned it.
		if (sel.length == 0)
			return Collections.emptyList();
		
		List<FlightLessonAdapter> answer = new ArrayList<>(sel.length);
		for (int i = 0; i < sel.length; i++) {
			answer.add(flights.get(sel[i]));
		}
		
		return answer; 		 
	}
	
	private void clearAllFlightsDependingTextFields() {
		// Used when nothing is selected: it clears the status and every derived field and disables
		// all accept buttons, including accept-all. compiledSelection keeps its last value, but no
		// enabled button can reach it.
		statusText.setText("");
		
		studentText.setText("");
		studentAcceptButton.setEnabled(false);
		
		fiText.setText("");
		fiAcceptButton.setEnabled(false);
		
		dateText.setText("");
		dateAcceptButton.setEnabled(false);

		blockText.setText("");
		blockAcceptButton.setEnabled(false);
		
		soloTimeText.setText("");
		soloTimeAcceptButton.setEnabled(false);

		airborneText.setText("");
		airborneAcceptButton.setEnabled(false);

		landingsText.setText("");
		landingsAcceptButton.setEnabled(false);


		landingsNotHomeText.setText("");
		landingsNotHomeAcceptButton.setEnabled(false);

		remarksText.setText("");
		remarksAcceptButton.setEnabled(false);
		
		acceptAllButton.setEnabled(false);
	}
	
	private void enableAcceptAll() {
		// Accept-all is enabled if at least one queried button is enabled. It must run after the
		// individual setters have set those buttons' states.
		boolean enable = false;
		
		// Non-short-circuit OR: every button state is queried.
		enable |= studentAcceptButton.isEnabled();
		enable |= fiAcceptButton.isEnabled();
		enable |= blockAcceptButton.isEnabled();
		enable |= soloTimeAcceptButton.isEnabled();
		enable |= airborneAcceptButton.isEnabled();
		enable |= landingsAcceptButton.isEnabled();
		enable |= landingsNotHomeAcceptButton.isEnabled();
		enable |= remarksAcceptButton.isEnabled();		
		
		acceptAllButton.setEnabled(enable);
	}

	//
	// Listener
	//
	
	private class FlightSelectionAction extends SelectionAdapter {
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			LessonFromFlightsComposite c = LessonFromFlightsComposite.this;
			// This listener serves both buttons, and the event source decides the action. Any
			// other source does nothing.
			Control s = (Control) e.getSource();
			
			if (s == c.selectAllButton) {
				c.selectAllFlights();
			}
			
			if (s == c.deselectAllButton) {
				c.deselectAllFlights();
			}			
		}		
	}
	
	private void setStatus(final FlightLessonAdapter.FlightLessonSetCheckResult check) {
		// A consistent selection shows a single message. Otherwise each status is shown, separated
		// by ", ".
		if (check.isConsistent()) {
			statusText.setText(Nls.instance.getString("Properties.flights.canBeConsideredAsLesson"));
		} else {
			StringBuilder b = new StringBuilder();
			boolean first = true;
			
			for (FlightLessonAdapter.FlightLessonSetStatus s : check.status) {
				if (!first) {
					b.append(", ");
				}
				
				// Each status value's toString completes a message key. For example, a status X
				// looks up "Properties.flights.X".
				String key = "Properties.flights." + s.toString();
				b.append(Nls.instance.getString(key));
				
				first = false;
			}
			
			statusText.setText(b.toString());
		}
	}
	
	private String time2String(Time t) {
		// A missing time is shown as the localized unknown-value text, and the calling setters
		// then disable the matching accept button.
		if (t == null)
			return Nls.instance.getString("unknownValue");
		
		// The day field appears only when the time reaches at least one whole day. Shorter times
		// show hours and minutes only.
		return t.format(t.getDays() > 0 ? "d:HH:mm" : "HH:mm");
	}
	
	private void setTotalFlighTime(final Time t) {
		blockText.setText(time2String(t));
		
		// Because a missing total disables this button, and canAccept checks whether the button is
		// enabled, accept-all never copies an unknown time.
		blockAcceptButton.setEnabled(t != null);
	}
	
	private void setTotalTimeAitborne(final Time t) {
		airborneText.setText(time2String(t));
		
		airborneAcceptButton.setEnabled(t != null);
	}
	
	private void setTotalSoloTime(final Time t) {
		soloTimeText.setText(time2String(t));
		
		soloTimeAcceptButton.setEnabled(t != null);
	}
	
	private void setNoOfLandings(final int l) {
		// A primitive count always has a value, so its accept button is always enabled after a
		// selection.
		landingsText.setText(Integer.toString(l)); // cannot be null
		
		landingsAcceptButton.setEnabled(true);
	}
	
	private void setNoOfLandingsNotAtHomeBase(final int l) {
		landingsNotHomeText.setText(Integer.toString(l)); // cannot be null
		
		landingsNotHomeAcceptButton.setEnabled(true);		
	}
	
	private void setRemarks(final String s) {
		if (s.length() > 0)
			remarksText.setText(s);
		
		// Accept is offered only for non-empty remarks.
		remarksAcceptButton.setEnabled(s.length() > 0);		
	}
	
	private void setFi(final Person p) {
		// A missing person shows an empty field and disables the matching accept button.
		if (p == null)
			fiText.setText("");
		else
			fiText.setText(p.getFullName());
		
		fiAcceptButton.setEnabled(p != null);
	}
	
	private void setDate(final Date d) {
		// Dates use the short date style of the default locale.
		if (d == null)
			dateText.setText("");
		else
			dateText.setText(dateFormatter.format(d));
		
		dateAcceptButton.setEnabled(d != null);
	}
	
	private void setStudent(final Person p) {
		if (p == null)
			studentText.setText("");
		else
			studentText.setText(p.getFullName());
		
		studentAcceptButton.setEnabled(p != null);		
	}
	
	private class FlightSelectionListener extends SelectionAdapter {
		private final LessonFromFlightsComposite c;
		
		FlightSelectionListener(final LessonFromFlightsComposite comp) {
			this.c = comp;
		}
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			// The listener works from the whole current selection, not from the event, so it gives
			// the same result whether a click or a direct call triggers it.
			List<FlightLessonAdapter> selectedFlights = c.getFlightsSelection();
			
			if (selectedFlights.isEmpty()) {
				c.clearAllFlightsDependingTextFields();
				return;
			}
			
			// The separator preference is passed unchanged to checkConsistent together with the
			// selected adapters.
			final String separators = Preferences.getDefault().getStringPreference("flightsAsLesson.separator");
			
			FlightLessonAdapter.FlightLessonSetCheckResult check = 
					FlightLessonAdapter.checkConsistent(selectedFlights, separators);
			// Stored before the fields are updated. The accept listener reads this object, not the
			// text fields, so accepted values are always the compiled ones.
			c.compiledSelection = check;
			
			c.setStatus(check);
			
			c.setFi(check.fi);
			c.setDate(check.date);
			c.setStudent(check.student);
						
			c.setTotalFlighTime(check.totalFlightTime);
			c.setTotalTimeAitborne(check.totalTimeAirborne);
			c.setTotalSoloTime(check.totalTimeSolo);
			c.setNoOfLandings(check.landings);
			c.setNoOfLandingsNotAtHomeBase(check.landingsNotHome);
			c.setRemarks(check.getRemarks());
			
			// Must run last, because it reads the enabled states that the setters above have just
			// set.
			c.enableAcceptAll();
		}		
	}
	
	private class AcceptButtonListener extends SelectionAdapter {
		
		/**
		 * Pressing fiAcceptButton makes only the instructor check true. Pressing accept-all makes
		 * every check true whose own button is enabled at that moment.
		 */
		private boolean canAccept(final Control source, final Button b) {
			LessonFromFlightsComposite c = LessonFromFlightsComposite.this;
			
			// accept-all only takes over values whose own accept button is enabled
			if ((source == c.acceptAllButton && b.isEnabled())
			||	source == b) 	{
				return true;
			} else {
				return false;
			}				
		}
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			LessonFromFlightsComposite c = LessonFromFlightsComposite.this;
			Control s = (Control) e.getSource();
			
			// This is non-null whenever a button fires: every accept button starts disabled and is
			// enabled only after FlightSelectionListener has stored a result.
			FlightLessonAdapter.FlightLessonSetCheckResult sel =
					c.compiledSelection;
			
			if (canAccept(s, c.studentAcceptButton))
				c.lessonDataAdapter.setStudent(sel.student);

			if (canAccept(s, c.fiAcceptButton))
				c.lessonDataAdapter.setInstructor(sel.fi);

			if (canAccept(s, c.dateAcceptButton))
				c.lessonDataAdapter.setDate(sel.date);
			
			if (canAccept(s, c.blockAcceptButton))
				c.lessonDataAdapter.setTotalFlightTime(sel.totalFlightTime);
			
			if (canAccept(s, c.soloTimeAcceptButton))
				c.lessonDataAdapter.setTotalTimeSolo(sel.totalTimeSolo);
			
			if (canAccept(s, c.airborneAcceptButton))
				c.lessonDataAdapter.setTotalTimeAirborne(sel.totalTimeAirborne);
			
			if (canAccept(s, c.landingsAcceptButton))
				c.lessonDataAdapter.setNoOfLandings(sel.landings);
			
			if (canAccept(s, c.landingsNotHomeAcceptButton))
				c.lessonDataAdapter.setNoOfLandingsNotHome(sel.landingsNotHome);
			
			if (canAccept(s, c.remarksAcceptButton))
				c.lessonDataAdapter.setRemarks(sel.getRemarks());
		}		
	}
	
	protected ImageDescriptor getImageDescriptor(String path) {
		// Icons are looked up under icons/ in the bundle that contains SkylogWizard, which may not
		// be the bundle of this class.
		Bundle bundle = FrameworkUtil.getBundle(SkylogWizard.class);
		URL url = FileLocator.find(bundle, new Path("icons/" + path), null);
		return ImageDescriptor.createFromURL(url);
	}
}
