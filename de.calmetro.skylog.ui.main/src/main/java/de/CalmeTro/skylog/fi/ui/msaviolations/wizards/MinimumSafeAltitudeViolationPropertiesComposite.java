/*
 * Builds the SWT form in which a user picks a flight from a flight log and enters the time and
 * location of a minimum safe altitude violation. The log combo drives the flights table: choosing
 * a log refills the table, and getFlight turns the selected row back into a log entry by its
 * position. A slider sets the time by interpolating between the selected flight's take-off and
 * landing times. Every input reports to one shared page-complete listener. The composite runs
 * either in create mode, or in edit mode, where the flight comes from the edited violation and the
 * log combo, time field and slider are disabled.
 */
package de.CalmeTro.skylog.fi.ui.msaviolations.wizards;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.ui.Describe;
import de.CalmeTro.skylog.util.SelectionAndFocusAdapter;
import de.CalmeTro.skylog.util.jface.DataComposite;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;
import de.CalmeTro.skylog.util.swt.widgets.TimeText;
import de.CalmeTro.util.Time;

import java.text.DateFormat;

import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class MinimumSafeAltitudeViolationPropertiesComposite extends DataComposite
{
    /**
     * Pattern handed to the TimeText for the violation time.
     */
    static final String HH_MM = "HH:mm";

    // Flight
    private Group flightGroup;
    private Group msavGroup;

    private Label logLabel;
    private Combo logCombo;
    private ComboAdapter<FlightLog> logAdapter;

    private Table flightsTable;
    /**
     * Created on the flights table in initFields and released in dispose.
     */
    private GC tableGc;

    private Label timeLabel;
    private TimeText time;

    private Scale timeScale;

    private Label locationLabel;
    private Text locationText;

    /**
     * The listeners are kept in fields so that dispose can detach exactly the instances it
     * registered.
     */
    private SelectionListener flightSelectionListener;
    private SelectionListener logSelectionListener;
    /**
     * Supplied by the owning page and shared by all inputs; every change ends in a call on it,
     * which is how the page re-checks completeness.
     */
    private SelectionAndFocusAdapter pageCompleteListener;
    private SelectionListener sliderSelectionListener;

    private final IFlightLogManager fManager;
    /**
     * True when creating a new violation; it decides which controls are enabled, whether
     * setDefaults acts and where getFlight reads the flight from.
     */
    private final boolean canModifyKey;

    /**
     * Set only by setFields; while it is set in edit mode, getFlight returns this violation's
     * flight instead of reading the table.
     */
    private MinimumSafeAltitudeViolation editedMsaV = null;

    /**
     * Short, locale-dependent date format for the table's date column.
     */
    private final DateFormat dateFormater = DateFormat.getDateInstance(DateFormat.SHORT);


    /**
     * A null pcl is rejected because every listener registration and fireFocusLostEvent use it;
     * initGui must run before setEnablement, which reads the widgets and the table selection.
     */
    public MinimumSafeAltitudeViolationPropertiesComposite(SelectionAndFocusAdapter pcl, Composite parent, int style, boolean createNew)
    {
        super(parent, style);
        if (pcl == null)
            throw new IllegalArgumentException("pcl must not be null");
        canModifyKey = createNew;
        fManager = dataManager.getFlightLogManager();
        pageCompleteListener = pcl;

        initGui();

        setEnablement();
        // Focus goes to the first editable field: time in create mode, location in edit mode,
        // where time is disabled.
        if (canModifyKey)
            time.setFocus();
        else
            locationText.setFocus();

    }

    /**
     * Selects the last row of the current log, but only in create mode, only while no flight is
     * chosen yet and only when the combo has a log selected.
     */
    protected void setDefaults()
    {
        // don't touch fields if fields not editable
        if (!canModifyKey)
            return;

        // don't touch if fields already filled
        if (getFlight() != null)
            return;

        FlightLog log = logAdapter.getSelection();
        if (log == null)
            return;

        // default to the last flight of the log
        flightsTable.setSelection(flightsTable.getItemCount() - 1);
        flightsTable.showSelection();

        setEnablement();
        // Selecting a table row from code raises no SWT selection event, so a synthetic focus-lost
        // event tells the page-complete listener to re-check.
        fireFocusLostEvent(flightsTable);
    }

    /**
     * Builds a focus event whose widget and data are the given control and passes it straight to
     * the page-complete listener's focusLost.
     */
    private void fireFocusLostEvent(Control c)
    {
        // Create a fake FocusEvent in order to trigger a pagecomplete update.
        Event event = new Event();
        event.data = c;
        event.widget = c;
        FocusEvent fe = new FocusEvent(event);
        pageCompleteListener.focusLost(fe);
    }

    /**
     * Creates and initializes all visual elements of this control.<br>
     * It's the constructors job to call this method.
     */
    protected void initGui()
    {
        GridLayout layout = new GridLayout();
        layout.marginLeft = 5;
        layout.marginRight = 5;
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.numColumns = 1;
        setLayout(layout);

        // The widgets must exist before the layout data below is applied to them.
        initFields();

        flightGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 3;
        layout.marginWidth = 3;
        flightGroup.setLayout(layout);

        logLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        logCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The table spans both columns of the flight group and takes the remaining space.
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.horizontalSpan = 2;
        flightsTable.setLayoutData(gd);

        msavGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        layout = new GridLayout();
        layout.numColumns = 3;
        layout.marginHeight = 3;
        layout.marginWidth = 3;
        msavGroup.setLayout(layout);

        timeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        time.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        timeScale.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        locationLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        // The location field spans the two columns that the time field and slider fill in the row
        // above.
        locationText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        layout();
    }

    /**
     * Initializes all fields.
     */
    private void initFields()
    {

        flightGroup = new Group(this, SWT.NONE);
        flightGroup.setText(Nls.instance.getString("Properties.MsaViolation.Flight"));
        logLabel = new Label(flightGroup, SWT.SINGLE);
        logLabel.setText(Nls.instance.getString("Properties.MsaViolation.FlightLog"));
        logCombo = new Combo(flightGroup, SWT.READ_ONLY);
        // The adapter fills the combo and tracks its selection; the rest of the class reads the
        // chosen log through logAdapter.getSelection.
        logAdapter = fManager.getFlightLogAdapter();
        logAdapter.setCombo(logCombo);
        logCombo.addSelectionListener(pageCompleteListener);
        logCombo.addFocusListener(pageCompleteListener);
        logSelectionListener = new LogSelectionListener(this);
        logCombo.addSelectionListener(logSelectionListener);

        flightsTable = new Table(flightGroup, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
        tableGc = new GC(flightsTable);
        TableLayout layout = new TableLayout();

        flightsTable.setLinesVisible(true);
        flightsTable.setHeaderVisible(true);
        flightsTable.setLayout(layout);

        // The column order fixes the indices addFlight writes, from 0 for the count to 8 for the
        // attendants; column 0 also serves as the key for skipping duplicate rows.
        TableColumnSpec[] tcSpecs = new TableColumnSpec[] { new TableColumnSpec(flightsTable, Nls.instance.getString("Properties.flights.cnt"), SWT.LEFT, true, 50),
                new TableColumnSpec(flightsTable, Nls.instance.getString("Properties.flights.date"), SWT.LEFT, true, 150),
                new TableColumnSpec(flightsTable, Nls.instance.getString("Properties.flights.registration"), SWT.LEFT, true, 150),
                new TableColumnSpec(flightsTable, Nls.instance.getString("Properties.flights.from"), SWT.LEFT, true, 100),
                new TableColumnSpec(flightsTable, Nls.instance.getString("Properties.flights.to"), SWT.LEFT, true, 100),
                new TableColumnSpec(flightsTable, Nls.instance.getString("Properties.flights.takeoffTime"), SWT.RIGHT, true, 120),
                new TableColumnSpec(flightsTable, Nls.instance.getString("Properties.flights.landingTime"), SWT.RIGHT, true, 120),
                new TableColumnSpec(flightsTable, Nls.instance.getString("Properties.flights.pilot"), SWT.LEFT, true, 200),
                new TableColumnSpec(flightsTable, Nls.instance.getString("Properties.flights.attendants"), SWT.LEFT, true, 200), };
        for (int i = 0; i < tcSpecs.length; i++)
        {
            tcSpecs[i].createColumn();
        }

        flightsTable.addSelectionListener(pageCompleteListener);
        flightSelectionListener = new FlightSelectionListener();
        flightsTable.addSelectionListener(flightSelectionListener);


        msavGroup = new Group(this, SWT.NONE);
        msavGroup.setText(Nls.instance.getString("Properties.MsaViolation.MsaViolation"));

        timeLabel = new Label(msavGroup, SWT.SINGLE);
        timeLabel.setText(Nls.instance.getString("Properties.MsaViolation.time"));
        time = new TimeText(msavGroup, SWT.BORDER, SWT.SINGLE, HH_MM);
        time.addFocusListener(pageCompleteListener);

        timeScale = new Scale(msavGroup, SWT.HORIZONTAL);
        timeScale.setToolTipText(Nls.instance.getString("Properties.MsaViolation.time.sliderTooltip"));
        sliderSelectionListener = new TimeSliderSelectionListener(this);
        timeScale.addSelectionListener(sliderSelectionListener);

        locationLabel = new Label(msavGroup, SWT.SINGLE);
        locationLabel.setText(Nls.instance.getString("Properties.MsaViolation.location"));
        locationText = new Text(msavGroup, SWT.SINGLE | SWT.BORDER);
        locationText.addFocusListener(pageCompleteListener);
    }


    /**
     * Appends one row for the entry unless a row with the same count text already exists, so
     * adding the same flight twice leaves a single row. The pilot column shows the name followed
     * by the duty in parentheses.
     */
    private void addFlight(FlightLogEntry f)
    {
        assert f != null;
        String cnt = Integer.toString(f.getCount());
        TableItem[] items = flightsTable.getItems();
        for (TableItem existing : items)
        {
            if (existing.getText(0).equals(cnt))
                return;
        }
        TableItem item = new TableItem(flightsTable, 0);
        item.setText(0, cnt);
        item.setText(1, dateFormater.format(f.getDateOfFlight()));
        item.setText(2, f.getAc().getRegistration());
        item.setText(3, f.getDepartureIcaoOrName());
        item.setText(4, f.getDestinationIcaoOrName());
        item.setText(5, f.getTakeOffTimeString());
        item.setText(6, f.getLandingTimeString());
        StringBuilder b = new StringBuilder();
        b.append(f.getPilotName()).append(" (").append(f.getPilotDutyName()).append(')');
        item.setText(7, b.toString());
        item.setText(8, Describe.attendants(f));
    }


    /**
     * Clears the table, then adds the log's entries in the order getEntries returns them, which is
     * the order getFlight relies on when mapping rows to entries.
     */
    private void setFlights(FlightLog log)
    {
        flightsTable.removeAll();
        for (FlightLogEntry f : log.getEntries())
            addFlight(f);
    }

    /**
     * In create mode, the selected row index is added to the log's first entry count. With a first
     * entry of 12 and row 3 selected, entry 15 is returned. No selection, or an index past the
     * last entry count, gives null.
     */
    public FlightLogEntry getFlight()
    {
        if (!canModifyKey && editedMsaV != null)
            return editedMsaV.getFlight();
        int sel = flightsTable.getSelectionIndex();
        if (sel == -1)
            return null;
        FlightLog log = logAdapter.getSelection();
        assert log != null;
        int offset = log.getFirstEntryCount();
        if (offset + sel > log.getLastEntryCount())
            return null;
        else
            return log.getEntry(offset + sel);
    }

    public Time getTime()
    {
        return time.getTime();
    }

    public String getLocationDescription()
    {
        return locationText.getText();
    }

    /**
     * Meant for edit mode only, as the assert states. It selects the flight's log in the combo,
     * puts just that flight into the table and copies the time and location into the form. A null
     * argument is ignored.
     */
    public void setFields(MinimumSafeAltitudeViolation msav)
    {
        if (msav == null)
            return; // fail gracefully
        assert !canModifyKey;
        editedMsaV = msav;
        FlightLogEntry flight = msav.getFlight();
        logAdapter.select(flight.getLog());
        addFlight(flight);
        // The flight was added as the only row, so row 0 is the flight.
        flightsTable.setSelection(0);
        setEnablement();

        time.setTime(msav.getTime());
        locationText.setText(msav.getLocationDescription());
    }

    /**
     * Selects the log, reloads its flights and applies the defaults, which may select the last
     * flight; a null log leaves everything unchanged.
     */
    public void setFlightLog(FlightLog log)
    {
        if (log == null)
            return;  // fail gracefully
        logAdapter.select(log);
        setFlights(log);
        setDefaults();
    }

    /**
     * setFlightLog reloads the table first. The row index is then the flight's count minus the
     * log's first entry count: count 15 in a log starting at 12 is row 3. The later setDefaults
     * call does nothing because a flight is now selected.
     */
    public void setFlight(FlightLogEntry flight)
    {
        if (flight == null)
            return; // fail gracefully
        FlightLog log = flight.getLog();
        setFlightLog(log);
        flightsTable.setSelection(flight.getCount() - log.getFirstEntryCount());
        flightsTable.showSelection();
        setDefaults();
        setEnablement();
    }

    /**
     * The log and time controls are editable only when creating. The slider also needs a selected
     * flight, because it interpolates inside that flight's times. The location field is never
     * disabled here.
     */
    private void setEnablement()
    {
        boolean e = canModifyKey;
        logCombo.setEnabled(e);
        time.setEnabled(e);
        FlightLogEntry f = getFlight();
        timeScale.setEnabled(e && f != null);
    }


    /**
     * Detaches every listener registered in initFields and disposes the GC before the superclass
     * disposes the widgets; an SWT GC is an operating-system resource that must be disposed
     * explicitly.
     */
    @Override
    public void dispose()
    {
        if (logSelectionListener != null)
        {
            logCombo.removeSelectionListener(logSelectionListener);
            logSelectionListener = null;
        }
        if (flightSelectionListener != null)
        {
            flightsTable.removeSelectionListener(flightSelectionListener);
            flightSelectionListener = null;
        }
        if (sliderSelectionListener != null)
        {
            timeScale.removeSelectionListener(sliderSelectionListener);
            sliderSelectionListener = null;
        }
        if (pageCompleteListener != null)
        {
            logCombo.removeSelectionListener(pageCompleteListener);
            logCombo.removeFocusListener(pageCompleteListener);
            flightsTable.removeSelectionListener(pageCompleteListener);
            time.removeFocusListener(pageCompleteListener);
            locationText.removeFocusListener(pageCompleteListener);
            pageCompleteListener = null;
        }
        if (tableGc != null && !tableGc.isDisposed())
        {
            tableGc.dispose();
            tableGc = null;
        }
        super.dispose();
    }


    /**
     * Refills the table for the newly chosen log first, then forwards the event, so completeness
     * is checked against the new table content.
     */
    private class LogSelectionListener extends SelectionAdapter
    {
        private final MinimumSafeAltitudeViolationPropertiesComposite c;

        LogSelectionListener(MinimumSafeAltitudeViolationPropertiesComposite comp)
        {
            super();
            c = comp;
        }

        @Override
        public void widgetSelected(SelectionEvent e)
        {
            FlightLog log = c.logAdapter.getSelection();
            c.setFlightLog(log);
            c.pageCompleteListener.widgetSelected(e);
        }
    }

    // make sure some components only enabled if meaningful/necessary
    private class FlightSelectionListener extends SelectionAdapter
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            setEnablement();
        }
    }

    /**
     * Maps the slider position to a time between the selected flight's take-off and landing.
     */
    private class TimeSliderSelectionListener extends SelectionAdapter
    {
        private final MinimumSafeAltitudeViolationPropertiesComposite c;

        TimeSliderSelectionListener(MinimumSafeAltitudeViolationPropertiesComposite comp)
        {
            super();
            c = comp;
        }

        @Override
        public void widgetSelected(SelectionEvent e)
        {
            FlightLogEntry f = c.getFlight();
            // setEnablement() has disabled the component
            // if no flight has been selected.
            // we should never get a selection event for a disabled widget,
            // but let's be paranoiac here.
            if (f == null)
                return;
            int to = f.getTakeOffTime().asSeconds();
            int ldg = f.getLandingTime().asSeconds();
            // With minimum 0, maximum 100 and position 25, p is 0.25. A take-off at 36000 s and a
            // landing at 39600 s then give a diff of 900 and a time of 36900 s, which is 10:15.
            double p = (double) (c.timeScale.getSelection() - c.timeScale.getMinimum()) / c.timeScale.getMaximum();
            int diff = (int) ((ldg - to) * p);
            Time t = Time.FromSeconds(to + diff);
            // The result is clamped so it never lies after the landing time.
            if (t.after(f.getLandingTime()))
                t = f.getLandingTime();
            c.time.setTime(t);
            // Setting the time from code raises no focus event on the time field, so the
            // page-complete listener is called directly.
            c.pageCompleteListener.widgetSelected(e);
        }
    }

}
