/*
 * Shows sun times for a chosen airfield, elevation in feet and start date, with one table row per
 * day that fits into the table's visible height. The part control puts an airfield combo, an
 * elevation spinner and a date chooser above the table. It restores the last airfield and
 * elevation from the part's persisted state, or else selects the home base of the person who owns
 * the most flight logs, and then fills the table asynchronously. Every change of airfield,
 * elevation, date or table size goes through setInput, which combines these values with the night
 * preferences into ObservationParameters for SunTimesContentProvider. Airfield-manager property
 * changes that count as a new database connection rebuild the airfield adapter, and while no
 * airfield is selected, a selected flight log makes the view pick its owner's home base.
 */
package de.CalmeTro.skylog.ui;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.completer.CompletingCombo;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IAirfieldManager;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.util.AirfieldAdapter;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.util.AirfieldSerializer;
import de.CalmeTro.skylog.util.comboadapter.DateChoosenAdapter;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;
import de.CalmeTro.skylog.util.swt.widgets.DateChooser;

import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The view for displaying local sunset/sunrise.
 *
 */
public final class SunTimesView extends AbstractViewWithTable implements IPropertyChangeListener {

    /** The part id. */
    public static final String ID = "de.calmetro.skylog.ui.main.part.suntimes";

    /* Settings related */
    public static final String SETTINGS_AIRFIELD = "SunTimesView.Airfield";
    /**
     * Persisted-state key for the elevation; savePartState writes it only when the spinner is
     * above zero, and initState reads it only when an airfield key is present.
     */
    public static final String SETTINGS_ELEV = "SunTimesView.Elev";
    /**
     * Key under which the base class stores the column widths; it is handed over through
     * getSettingsColumnWidthKey.
     */
    public static final String SETTINGS_COLUMN_WIDTHS = "SunTimesView.ColumnWidth";

    /** Array to store the used images. Global, so we can release at dispose-time */
    private final Image[] images = new Image[5];
    /**
     * Slot indexes into images; createPartControl fills each slot through exactly one getImage
     * call, and dispose releases all five.
     */
    private final static int AIRFIELD_IMAGE = 0;
    private final static int ELEV_IMAGE = 1;
    private final static int  CALENDAR_IMAGE = 2;
    private final static int  SUNRISE_IMAGE = 3;
    private final static int  SUNSET_IMAGE = 4;

    /**
     * Active shell that serves as the parent of the missing-position error dialog.
     */
    private Shell shell;
    private CompletingCombo airfieldCombo;

    /**
     * Feeds airfields to the combo and reports its selection; propertyChange replaces it, so
     * methods read the field each time rather than keeping a copy.
     */
    private AirfieldAdapter airfieldAdapter;

    /**
     * One listener shared by the airfield combo and the elevation spinner: it persists the state
     * first and then refreshes the table.
     */
    private org.eclipse.swt.events.SelectionListener configSelectionListener;

    private Spinner elevSpinner;
    private DateChooser dateChooser;
    /**
     * Registered both as a date listener and as a focus listener; dispose removes both
     * registrations.
     */
    private DateChoosenAdapter dateChoosenListener;

    /**
     * Kept so that setInput can pass it the number of days before each new input.
     */
    private SunTimesContentProvider contentProvider;

    /** The selected airfield without position that was last reported, or null. */
    private Airfield missingPositionAirfield;

    /**
     * modelService and app are used to find this part's MPart, whose persisted state holds the
     * airfield, the elevation and the table settings.
     */
    @Inject
    EPartService partService;

    @Inject
    IDataManagerService dataManagerService;

    @Inject
    EModelService modelService;

    @Inject
    MApplication app;

    @Override
    protected String getPartId() {
        return ID;
    }

    @Override
    protected String getSettingsColumnWidthKey() {
        return SETTINGS_COLUMN_WIDTHS;
    }

    @PostConstruct
    public void createPartControl(Composite parent, @Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
        IAirfieldManager afManager = dataManagerService.getDataManager().getAirfieldManager();
        // Registration that lets propertyChange rebuild the adapter; dispose removes this listener
        // again.
        afManager.addPropertyChangeListener(this);

        this.shell = shell;

        // Top-Level: ScrolledComposite
        final ScrolledComposite scroller = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        scroller.setExpandVertical(true);
        scroller.setExpandHorizontal(true);
        scroller.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        // This composite will contain the labels and editors
        Composite composite = new Composite(scroller, SWT.NONE);
        // Five columns: the airfield icon and a combo spanning four cells; then the elevation
        // icon, the spinner, the feet label, the calendar icon and the date chooser; then the
        // table area spanning all five.
        composite.setLayout(new GridLayout(5, false));

        scroller.setContent(composite);
        // With both expand flags set, the content follows the scroller's size, and scrollbars only
        // appear once the area is smaller than 230 by 160 pixels.
        scroller.setMinWidth(230);
        scroller.setMinHeight(160);

        /* Airfield */
        Label airfieldLabel = new Label(composite, SWT.NONE);
        airfieldLabel.setImage(getImage(AIRFIELD_IMAGE, "Bitburg-Tower16.gif"));
        airfieldLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        // The adapter gets a reference to the combo, so it can call methods on it later.
        airfieldCombo = new CompletingCombo(composite, SWT.READ_ONLY);
        airfieldCombo.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 4, 1));

        // The same preference decides the adapter again in propertyChange, so a changed preference
        // only takes effect after a connection change or when the view is reopened.
        boolean icaoOnly = Preferences.getDefault().getBooleanPreference("limit.selection.airfields.SunTimesView.icao");
        this.airfieldAdapter =  icaoOnly ? afManager.getIcaoAirfieldsAdapter() : afManager.getAirfieldsAdapter();
        this.airfieldAdapter.setCombo(airfieldCombo);

        this.configSelectionListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Persist the selection at once, then refresh the table.
                savePartState(modelService, app);
                // The state is saved before the refresh, so the persisted airfield and elevation
                // match what the table shows.
                setInput();
            }
        };
        airfieldCombo.addSelectionListener(this.configSelectionListener);

        /* Elevation */
        Label elevLabel = new Label(composite, SWT.NONE);
        elevLabel.setImage(getImage(ELEV_IMAGE, "altimeter16.gif"));
        elevLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        this.elevSpinner = new Spinner(composite, SWT.SINGLE | SWT.BORDER);
        this.elevSpinner.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        this.elevSpinner.setMaximum(30000);
        this.elevSpinner.setMinimum(0);
        this.elevSpinner.addSelectionListener(this.configSelectionListener);

        Label ftLabel = new Label(composite, SWT.NONE);
        ftLabel.setText(Nls.instance.getString("Properties.SunTimes.elevationFeet"));
        ftLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        /* Date */
        Label calLabel = new Label(composite, SWT.NONE);
        calLabel.setImage(getImage(CALENDAR_IMAGE, "calendar16.gif"));
        calLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        this.dateChooser = new DateChooser(composite, SWT.NONE);
        this.dateChooser.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        this.dateChooser.setOneClickSelection(true);
        this.dateChoosenListener = new DateChoosenAdapter() {
            @Override
            public void dateChosen(Date date) {
                setInput();
            }
        };
        this.dateChooser.addDateChooserListener(this.dateChoosenListener);
        this.dateChooser.addFocusListener(this.dateChoosenListener);

        /* Begin Table config */
        // Whith two added labels to display the images for day raise and sunset
        final Composite tableArea = new Composite(composite, SWT.NONE);
        tableArea.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 5, 1));
        // Three cells: the sunrise image, the table in the middle and the sunset image; their
        // order follows the order in which the three controls are created.
        tableArea.setLayout(new GridLayout(3, false));

        final Label sunriseImg = new Label(tableArea, SWT.NONE);
        sunriseImg.setImage(getImage(SUNRISE_IMAGE, "sunrise32x70.gif"));
        GridDataFactory.defaultsFor(sunriseImg).align(SWT.LEFT, SWT.TOP).grab(false, true).applyTo(sunriseImg);

        this.contentProvider = new SunTimesContentProvider();
        // The base class creates the viewer and the table in tableArea; because this call falls
        // between the two image labels, the table lands in the middle grid cell.
        createPartControl(tableArea, partService, modelService, app, contentProvider, new SunTimesTableLabelProvider());

        // viewer is the field the base class set up in the call above; its control must grab space
        // so that the images stay at their natural width.
        GridDataFactory.defaultsFor(viewer.getControl()).grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(viewer.getControl());

        final Label sunsetImg = new Label(tableArea, SWT.NONE);
        sunsetImg.setImage(getImage(SUNSET_IMAGE, "sunset32x70.gif"));
        GridDataFactory.defaultsFor(sunsetImg).align(SWT.RIGHT, SWT.TOP).grab(false, true).applyTo(sunsetImg);
        /* End Table config */

        table.addControlListener( ControlListener.controlResizedAdapter( evt -> setInput() ));

        // Runs before the first input so that the restored airfield and elevation are already part
        // of the first ObservationParameters.
        initState();

        // Run setInput later on the UI thread, once the table has its size
        Display.getDefault().asyncExec(this::setInput);
    } // createPartControl

    private void setInput() {
        // One row costs the item height plus one pixel, and one row's worth is subtracted from the
        // table height; for an item height of 17 and a table height of 200, itemHeight is 18,
        // availHeight is 182 and rows is 10 under integer division.
        final int itemHeight = table.getItemHeight() + 1;
        final int availHeight = table.getSize().y - itemHeight;

        final int rows = availHeight / itemHeight;
        // Before layout the table height is 0 and rows comes out as -1; the resize listener and
        // the queued asyncExec call compute it again once the table has a size.
        contentProvider.setNoOfDays(rows);

        Airfield af = (Airfield) airfieldAdapter.getSelection();

        // The error is reported once per selected airfield. An airfield without position is not used as input.
        if (af != null && af.getPosition() == null) {
            // Reference comparison, so resizes and date changes for the same airfield do not open
            // the dialog again; only a switch to another airfield without a position reports
            // again.
            if (af != missingPositionAirfield) {
                MessageDialog.openError(shell, Nls.instance.getString("Title.Error"), Nls.instance.getString("Error.SunTimes.AirfieldMissingPosition"));
            }
            missingPositionAirfield = af;
            // The table then gets a null airfield rather than one without coordinates.
            af = null;
        } else {
            // Clearing this means that selecting the airfield without position again after another
            // one reports the error again.
            missingPositionAirfield = null;
        }
        Preferences prefs = Preferences.getDefault();
        // The night preferences are read on every refresh, so changes to them show up at the next
        // resize or input change.
        int minutes = prefs.getIntPreference("night.minutesFromSun");
        boolean useTwilight = prefs.getBooleanPreference("night.useTwilight");

        viewer.setInput(new SunTimesContentProvider.ObservationParameters(af, this.elevSpinner.getSelection(), this.dateChooser.getDate(), useTwilight, minutes));
        // haveWidthInformation belongs to the base class; the column widths are fitted only on the
        // first input and only when no saved widths were found.
        if (!haveWidthInformation) {
            optimizeColumnWidthIfWidthInfoIsMissing();
            haveWidthInformation = true;
        }

    }

    @Override
    protected TableColumnSpec[] createTableColumnSpec(Table t) {
        // Five centered columns with the date in the middle, between sunrise and sunset, which
        // matches the sunrise and sunset images placed left and right of the table.
        TableColumnSpec spec[] = new TableColumnSpec[] {//
                new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.SunTimes.bcmt"), SWT.CENTER, true, 5, 5),  //
                new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.SunTimes.sunrise"), SWT.CENTER, true, 5, 5), //
                new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.SunTimes.date"), SWT.CENTER, true, 5, 5),  //
                new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.SunTimes.sunset"), SWT.CENTER, true, 5, 5), //
                new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.SunTimes.ecet"), SWT.CENTER, true, 5, 5)
        };
        return spec;
    }

    private void initState() {

        // Looks the part up by ID in the application model; the persisted state map belongs to
        // that MPart.
        MPart part = (MPart) modelService.find(getPartId(), app);
        final Map<String, String> state = part.getPersistedState();
        final IDataManager dm = dataManagerService.getDataManager();

        String airfieldString = state.get(SETTINGS_AIRFIELD);
        if (airfieldString != null) {
            // If deserialization gives null, no airfield is selected, but the saved elevation is
            // still restored.
            Airfield af = AirfieldSerializer.getDefault(dm.getAirfieldManager()).deserialize(airfieldString);
            if (af != null) {
                airfieldAdapter.select(af);
            }
            String anIntegerString = state.get(SETTINGS_ELEV);
            if (anIntegerString != null) {
                // The value was written by savePartState with Integer.toString; text that is not a
                // number makes parseInt throw NumberFormatException.
                int i = Integer.parseInt(anIntegerString);
                this.elevSpinner.setSelection(i);
            }
        } else { // Set select the home base of the most-logging person

            // Without a database connection, nothing is selected; propertyChange calls initState
            // again after a connection change.
            if (!dm.isDbConnected()) return;

            // Groups every flight log by its owner and then counts each group, for example person
            // A with 3 logs and person B with 5.
            Map<Person, List<FlightLog>> personToLogs = dm.getFlightLogManager().getFlightLogs().stream().collect(Collectors.groupingBy(FlightLog::getOwner));

            Map<Person, Integer> personToNoOfLogs = personToLogs.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().size()));

            // Keeps the larger count, so B with 5 wins over A with 3; on a tie the strict
            // comparison keeps the later entry, and the map's iteration order decides which that
            // is.
            java.util.Optional<Map.Entry<Person, Integer>> mostLoggedPerson = personToNoOfLogs.entrySet().stream().reduce((e1, e2) -> e1.getValue() > e2.getValue() ? e1 : e2);

            mostLoggedPerson.ifPresent(p -> {
                Airfield af1 = p.getKey().getHomeBase();
                if (af1 != null) {
                    airfieldAdapter.select(af1);
                }
            });
        }
    }

    @Override
    @Focus
    public void setFocus() {
        // Focus goes to the date chooser whenever the part is activated.
        dateChooser.setFocus();
    }

    private Image getImage(int imageId, String path) {
        // Resolves icons/<path> inside this class's bundle; each call creates a new Image that
        // this view owns until dispose releases it.
        final Bundle bundle = FrameworkUtil.getBundle(SunTimesView.class);
        final URL url = FileLocator.find(bundle, new Path("icons/" + path), null);
        final ImageDescriptor image = ImageDescriptor.createFromURL(url);
        final Image im = image.createImage();
        // Stored in its slot so that dispose can release it, since SWT images are operating-system
        // resources that must be disposed explicitly.
        images[imageId] = im;
        return im;
    }

    @Override
    @PreDestroy
    public void dispose() {

        // Unregistered first, so a later airfield-manager event cannot reach a view whose widgets
        // are being torn down.
        dataManagerService.getDataManager().getAirfieldManager().removePropertyChangeListener(this);

        for (int i = 0; i < images.length; i++) {
            images[i].dispose();
        }
        // The widgets may already be disposed together with their parent, so listeners are only
        // removed from live widgets; nulling the field makes a second dispose call skip this
        // block.
        if (this.dateChoosenListener != null) {
            if (!dateChooser.isDisposed()) {
                this.dateChooser.removeFocusListener(this.dateChoosenListener);
                this.dateChooser.remDateChooserListener(this.dateChoosenListener);
            }
            this.dateChoosenListener = null;
        }
        if (this.configSelectionListener != null) {
            if (!airfieldCombo.isDisposed())
                this.airfieldCombo.removeSelectionListener(this.configSelectionListener);
            if (!this.elevSpinner.isDisposed())
                this.elevSpinner.removeSelectionListener(this.configSelectionListener);
            this.configSelectionListener = null;
        }
    }

    public void savePartState(EModelService modelService, MApplication app) {
        // The base class saves the table state first; then the airfield and the elevation are
        // written to the same MPart's persisted state.
        super.saveTableState(modelService, app);
        MPart part = (MPart) modelService.find(getPartId(), app);

        Map<String, String> state = part.getPersistedState();

        Airfield af = (Airfield) airfieldAdapter.getSelection();
        // With no selection, or an elevation of 0, the existing keys are left untouched, so
        // earlier values stay stored.
        if (af != null) {
            state.put(SETTINGS_AIRFIELD, AirfieldSerializer.getDefault(dataManagerService.getDataManager().getAirfieldManager()).serialize(af));
        }
        final int elev = this.elevSpinner.getSelection();
        if (elev > 0) {
            state.put(SETTINGS_ELEV, Integer.toString(elev));
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {

        // A null combo means the part control has not been built yet, so there is nothing to
        // rebind.
        if (this.airfieldCombo == null) {
            return;
        }

        final String propID = event.getProperty();

        if (isPropertyDatabaseConnectionChanged(propID)) {

            final boolean icaoOnly = Preferences.getDefault().getBooleanPreference("limit.selection.airfields.SunTimesView.icao");

            final IAirfieldManager afManager = dataManagerService.getDataManager().getAirfieldManager();

            // A new adapter is taken from the current data manager and attached to the existing
            // combo, and initState then reselects the saved airfield or the top owner's home base.
            this.airfieldAdapter = icaoOnly ? afManager.getIcaoAirfieldsAdapter() : afManager.getAirfieldsAdapter();

            this.airfieldAdapter.setCombo(this.airfieldCombo);

            initState();

            setInput();
        }
    }

    protected boolean isPropertyDatabaseConnectionChanged(String propId) {
        // Properties with the prefix "X" are treated as database connection changes.
        return propId.startsWith("X");
    }

    /**
     * Called by injection whenever the active part or selection changes, and possibly before
     * createPartControl, which is why a null adapter ends the call.
     */
    @Inject
    public void selectionChanged(@Optional @Named(IServiceConstants.ACTIVE_PART) MPart part, @Optional
    @Named(IServiceConstants.ACTIVE_SELECTION) Object[] objects, @Optional
    @Named(IServiceConstants.ACTIVE_SELECTION) FlightLog log) {
        // Do nothing if field was already selected
        if (airfieldAdapter == null || airfieldAdapter.isDisposed()) {
            return;
        }
        Airfield af = (Airfield) airfieldAdapter.getSelection();
        if (af != null) {
            return;
        }
        // A selection that is itself a FlightLog is used first; otherwise only the first element
        // of an array selection is checked, and only if it is a FlightLog.
        if (log != null) {
            setHomeFieldOfOwner(log);
        } else if (objects != null && objects.length > 0) {
            if (!(objects[0] instanceof FlightLog)) {
                return;
            }
            FlightLog l = (FlightLog) objects[0];
            setHomeFieldOfOwner(l);
        }
    }

    // Selects the home base of the log's owner.
    private void setHomeFieldOfOwner(FlightLog l) {
        Person owner = l.getOwner();
        Airfield home = owner.getHomeBase();
        // When the owner has no home base, the combo stays without a selection.
        if (home != null) {
            airfieldAdapter.select(home);
        }
    }
}
