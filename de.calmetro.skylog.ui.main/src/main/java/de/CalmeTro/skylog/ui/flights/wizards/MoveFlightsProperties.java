/*
 * Builds the body of the move-flights page: a checkbox table of the flights to move, a read-only
 * combo of candidate target logs and a read-only text with the source log's name. The constructor
 * must create the widgets (initGui, which calls initFields) before setDefaults, because
 * setDefaults writes into the combo adapter and viewer that initFields creates. Checking a row and
 * choosing a combo entry both reach the page-complete listener passed in, so the owning page can
 * check its state again; dispose detaches both listeners. The getters read the live widget state
 * on each call.
 */
package de.CalmeTro.skylog.ui.flights.wizards;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.SelectionAndFocusAdapter;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

// vim: tw=80:sw=4:ts=4
final class MoveFlightsProperties extends Composite {
	/**
	 * Viewer input; setDefaults reads element 0, so the list must not be empty.
	 */
	private final List<FlightLogEntry>            flights;
	/**
	 * Neighbours of the source log, either may be null; together they are the only entries the
	 * target combo can offer.
	 */
	private       FlightLog                       prevLog = null;	
	private       FlightLog                       nextLog = null;
	/**
	 * Set in setDefaults from the log of the first flight, not passed in.
	 */
	private       FlightLog                       sourceLog;
	
	private       Group                           flightsGroup;
	private       Group                           logsGroup;
	private       Table                           flightsTable;
	private       CheckboxTableViewer             flightsViewer;
	private       Label                           targetLogLabel;
	private       Combo                           targetLogsCombo;
	/**
	 * Maps combo positions to FlightLog objects, built from the parallel lists in initFields.
	 */
	private       ComboAdapter<FlightLog>         targetLogsComboAdapter;
	private       Label                           sourceLogLabel;
	private       Text                            soureLogName;

	private       SelectionAndFocusAdapter        pageCompleteListener;
	private       ICheckStateListener             checkStateListener;

	/**
	 * Its answer is applied last in setDefaults, so it overrides the single-neighbour default.
	 */
	private final IMoveFlightsPossibleTargetEstimator estimator;

	MoveFlightsProperties (final List<FlightLogEntry>                          flights,
						   final FlightLog                                     prevLog,
						   final FlightLog                                     nextLog,
						   final SelectionAndFocusAdapter                      pcl,
						   final IMoveFlightsPossibleTargetEstimator           estimator,
						   final Composite                                     parent, 
						   final int                                           style) {
		super (parent, style);
		this.flights = flights;
		this.prevLog = prevLog;
		this.nextLog = nextLog;
		// Only checked with assertions enabled; initFields registers this listener on the combo
		// and calls it from the check-state lambda without a null test.
		assert pcl != null;
		this.pageCompleteListener = pcl;
		this.estimator = estimator;
		initGui ();
		// Must follow initGui, since it uses flightsViewer, targetLogsComboAdapter and
		// soureLogName.
		setDefaults ();
		targetLogsCombo.setFocus ();
	}

	private void initGui () {
		GridLayout        gridLayout;

		gridLayout = new GridLayout ();

		gridLayout.marginLeft = gridLayout.marginRight = 5;
		gridLayout.marginHeight = gridLayout.marginWidth = 5;		
		gridLayout.numColumns = 1;
		this.setLayout (gridLayout);

		// Has to run before the layout-data lines below, which dereference the groups and widgets
		// it creates.
		initFields ();

		// The flights group grabs space in both directions so the table takes any extra height;
		// the logs group below only grows horizontally.
		flightsGroup.setLayoutData (new GridData (SWT.FILL, SWT.FILL, true, true));
		gridLayout = new GridLayout ();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 3;
		gridLayout.marginWidth = 3;
		flightsGroup.setLayout (gridLayout);
		flightsTable.setLayoutData (new GridData (SWT.FILL, SWT.FILL, true, true));

		logsGroup.setLayoutData (new GridData (SWT.FILL, SWT.FILL, true, false));
		gridLayout = new GridLayout ();
		// Four columns hold target label, combo, source label and text in creation order, so they
		// share one row.
		gridLayout.numColumns = 4;
		gridLayout.marginHeight = 3;
		gridLayout.marginWidth =  3;
		logsGroup.setLayout (gridLayout);

		targetLogLabel.setLayoutData (new GridData (SWT.LEFT, SWT.CENTER, false, false));
		targetLogsCombo.setLayoutData (new GridData (SWT.LEFT, SWT.CENTER, true, false));

		sourceLogLabel.setLayoutData (new GridData (SWT.LEFT, SWT.CENTER, false, false));
		soureLogName.setLayoutData (new GridData (SWT.LEFT, SWT.CENTER, true, false));
	}

	private void setDefaults () {
		// Throws IndexOutOfBoundsException on an empty list.
		this.sourceLog = this.flights.get (0).getLog ();
		this.soureLogName.setText (sourceLog.getName ());
		// With exactly one neighbour it is preselected, e.g. prevLog null and nextLog set selects
		// nextLog; with both set neither branch selects anything.
		if ((this.prevLog == null) && (this.nextLog != null)) {
			this.targetLogsComboAdapter.select (nextLog);
		}
		if ((this.nextLog == null) && (this.prevLog != null)) {
			this.targetLogsComboAdapter.select (prevLog);
		}
		// Every row starts checked, so by default all flights passed in are moved.
		this.flightsViewer.setAllChecked (true);
		// Applied after the neighbour defaults so a non-null estimate wins, also when both
		// neighbours exist.
		final FlightLog possibleTarget = estimator.getPossibleTarget ();
		if (possibleTarget != null) {
			this.targetLogsComboAdapter.select(possibleTarget);
		}
	}

	private Table createTable (Composite parent) {
		// Stored in the field before createColumns, which reads this.flightsTable; SWT.CHECK gives
		// the row checkboxes the CheckboxTableViewer works with.
		flightsTable = new Table (parent, SWT.CHECK | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

		final TableLayout layout = new TableLayout ();
		flightsTable.setLayout (layout);
		flightsTable.setLinesVisible (true);
		flightsTable.setHeaderVisible (true);

		createColumns ();
		return flightsTable;
	}

	private void createColumns () {
		final Table                     t = this.flightsTable;

		final TableColumnSpec[]         tcSpecs = createTableColumnSpec (t);
		// Columns are created in array order, which fixes their left-to-right order.
		for (int i = 0; i < tcSpecs.length; i++) tcSpecs[i].createColumn ();
	}

	private TableColumnSpec[] createTableColumnSpec (final Table t) {
		final TableColumnSpec [] tcSpecs = {
				new TableColumnSpec (t, Nls.instance.getStringNoCr ("Properties.Flight.entryNo"), /* header */
						SWT.LEFT, /* alignment */
						true, /* resize */ 
						7, /* weight */
						7 /*  minWidth */
						),
						new TableColumnSpec (t, Nls.instance.getStringNoCr ("Properties.Flight.dateOfFlight"), /* header */
								SWT.LEFT, /* alignment */
								true, /* resize */ 
								13, /* weight */
								13 /* minWidth */
								),
								new TableColumnSpec (t, Nls.instance.getStringNoCr ("Properties.Flight.airfieldFrom"), /* header */
										SWT.LEFT, /* alignment */
										true, /* resize */ 
										10, /* weight */
										10 /* minWidth */
										),
										new TableColumnSpec (t, Nls.instance.getStringNoCr ("Properties.Flight.airfieldTo"), /* header */
												SWT.LEFT, /* alignment */
												true, /* resize */ 
												10, /* weight */
												10 /* minWidth */
												)
		};


		return tcSpecs;
	}

	private void initFields () {
		flightsGroup = new Group (this, SWT.NONE);
		flightsGroup.setText (Nls.instance.getString ("Properties.MoveFlights"));
		// createTable also assigns flightsTable as a side effect.
		this.flightsViewer = new CheckboxTableViewer (createTable (flightsGroup));
		this.flightsViewer.setContentProvider (new FlightLogEntriesSketchContentsProvider ());
		this.flightsViewer.setLabelProvider (new FlightLogEntriesSketchLabelProvider ());
		this.flightsViewer.setInput (flights);
		// Ignores the check event and passes null as the selection event, so every check or
		// uncheck makes the page test completeness again.
		this.checkStateListener = event -> this.pageCompleteListener.widgetSelected (null);
		this.flightsViewer.addCheckStateListener (checkStateListener);
		
		logsGroup = new Group (this, SWT.NONE);
		logsGroup.setText (Nls.instance.getString ("Properties.MoveFlights.TargetFlightLogs"));
		
		targetLogLabel = new Label (logsGroup, SWT.NONE);
		targetLogLabel.setText (Nls.instance.getString ("Properties.MoveFlights.TargetFlightLog"));
		targetLogsCombo = new Combo (logsGroup, SWT.READ_ONLY);
		
		List<FlightLog> logList;
		List<String>    nameList;
		
		// With no neighbours both lists are empty, so the combo has no entries to choose.
		if ((prevLog == null) && (nextLog == null)) {
			logList = Collections.emptyList ();
			nameList = Collections.emptyList ();
		} else {
			// Capacity two: at most prevLog and nextLog are added, prevLog first.
			logList = new ArrayList<> (2);
			nameList = new ArrayList<> (2);
		
			if (prevLog != null) {
				logList.add (prevLog);
				nameList.add (prevLog.getName ());
			}
		
			if (nextLog != null) {
				logList.add (nextLog);
				nameList.add (nextLog.getName ());
			}
		}
		
		targetLogsComboAdapter = new ComboAdapter<> (logList, nameList);
		targetLogsComboAdapter.setCombo (targetLogsCombo);
		// Same listener instance that the check-state lambda calls, so both kinds of change lead
		// to the same check.
		this.targetLogsCombo.addSelectionListener (pageCompleteListener);
		
		sourceLogLabel = new Label (logsGroup, SWT.NONE);
		sourceLogLabel.setText (Nls.instance.getString ("Properties.MoveFlights.SourceFlightLog"));
		soureLogName = new Text (logsGroup, SWT.READ_ONLY);
	}

	@Override
	public void dispose () {
		// Each listener is removed before super.dispose while the widgets still exist; nulling the
		// fields makes a second dispose skip the removal.
		if (this.pageCompleteListener != null) {
			this.targetLogsCombo.removeSelectionListener (pageCompleteListener);
			pageCompleteListener = null;
		}
		if (this.checkStateListener != null) {
			this.flightsViewer.removeCheckStateListener (checkStateListener);
			this.checkStateListener = null;
		}
		super.dispose ();
	}

	public List<FlightLogEntry> getFlights () {
		// Each element is a FlightLogEntry because the viewer input is the flights list.
		Object[] checkedElements = flightsViewer.getCheckedElements ();
	
		List<FlightLogEntry> checkedFlights;
		checkedFlights = new ArrayList<> (checkedElements.length);
	
		for (Object el : checkedElements) {
			checkedFlights.add ((FlightLogEntry) el);
		}
		return checkedFlights;
	}

	/**
	 * Filled in by setDefaults, which the constructor always runs.
	 */
	public FlightLog getSourceLog () {
		return this.sourceLog;
	}

	/**
	 * Read from the combo on each call; the page treats null as no target selected.
	 */
	public FlightLog getTargetLog () {
		return this.targetLogsComboAdapter.getSelection ();
	}
}
