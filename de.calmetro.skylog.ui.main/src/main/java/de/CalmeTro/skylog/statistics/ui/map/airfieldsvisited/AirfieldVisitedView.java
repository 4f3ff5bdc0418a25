/*
 * Shows a map with one marker per airfield in the current airfield statistics, labelled with how
 * often it was visited or landed at. The view puts a subtitle label above a GeoMapViewer and
 * passes statistics input to an AirfieldsVisitedMapContentsProvider, which rebuilds the marker
 * dataset and calls back updateMapMarkers. GeoMapLabelImageProvider draws each marker. The
 * landings mode is restored from the part's persisted state on creation and saved on persist. A
 * preference listener, added in createControls and removed in dispose, swaps the tile server when
 * that preference changes. Map changes are queued with asyncExec on the control's display.
 */
package de.CalmeTro.skylog.statistics.ui.map.airfieldsvisited;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Position;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.rcp.model.MPartUtils;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IAirfieldManager;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.statistics.AirfieldStatistics;
import de.CalmeTro.skylog.statistics.ui.charts.ChartView;
import de.CalmeTro.skylog.statistics.ui.charts.IChartStatisticsView;

import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.PersistState;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBarElement;
import org.eclipse.e4.ui.model.application.ui.menu.impl.MenuItemImpl;
import org.eclipse.e4.ui.model.application.ui.menu.impl.ToolItemImpl;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.nebula.widgets.geomap.GeoMap;
import org.eclipse.nebula.widgets.geomap.GeoMapUtil;
import org.eclipse.nebula.widgets.geomap.OsmTileServer;
import org.eclipse.nebula.widgets.geomap.PointD;
import org.eclipse.nebula.widgets.geomap.TileServer;
import org.eclipse.nebula.widgets.geomap.jface.GeoMapViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * View on the number of flights or landings per airfield, represented as number
 * in a circle on the airfield location on a map.
 *
 */
public class AirfieldVisitedView extends ChartView implements IChartStatisticsView, IPropertyChangeListener {
    /**
     * Model id of this part, used by both initState and savePartState to find the part whose
     * persisted state holds the settings.
     */
    public final static String ID                   = "de.calmetro.skylog.ui.main.part.AirfieldVisitedMapsView";
    /**
     * Persisted-state key for the landings mode; the stored value is "1" for landings and "0" for
     * visits.
     */
    public final static String SETTINGS_SHOW_LANDINGS = "AirfieldVisitedMapsView.showLandings";

    /**
     * Injected part whose model holds the menu and toolbar items that setShowLandings keeps
     * checked in step with the mode.
     */
    @Inject
    private MPart              part;

    private Label              subtitle;
    private GeoMapViewer       geoMapViewer;
    /**
     * The same object is also registered as the inherited contents provider; getContentsProvider
     * reads it back through that inherited field.
     */
    private AirfieldsVisitedMapContentsProvider     contentProvider;
    /**
     * Last airfield chosen in the centering dialog, offered as the preselection the next time the
     * dialog opens.
     */
    private Airfield                                previousSelection;

    /**
     * Builds the widgets, wires the viewer to its providers, restores saved state and then starts
     * listening for preference changes.
     */
    @PostConstruct
    public void createControls(final Composite parent) {
        // One column: the subtitle row on top and the map below it, taking the remaining space.
        parent.setLayout(new GridLayout(1, false));

        this.subtitle = new Label(parent, SWT.CENTER | SWT.BORDER);
        this.subtitle.setLayoutData(
            new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

        final Composite mapComposite = new Composite(parent, SWT.BORDER);
        mapComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        mapComposite.setLayout(new FillLayout());

        // FillLayout on the parent composite lets the viewer fill the whole bordered map area.
        this.geoMapViewer = new GeoMapViewer(mapComposite, SWT.NONE);
        this.contentProvider = new AirfieldsVisitedMapContentsProvider();
        // The content provider must exist before configureMapViewer, because it is installed there
        // as the viewer's location provider.
        this.setContentsProvider(this.contentProvider);

        configureMapViewer();
        register();

        // Runs after the viewer is configured, because restoring the mode updates the provider and
        // the menu and toolbar items and then queues a redraw.
        initState();

        Preferences.getDefault().getPrefs().addPropertyChangeListener(this);
    }

    @Focus
    public void onFocus() {
        this.geoMapViewer.getControl().setFocus();
    }

    @Override
    public void updateSubtitle() {
        this.subtitle.setText(computeFlightLogBasedTitle());
    }

    @Override
    public Class<?> getStatisticsClass() {
        return AirfieldStatistics.class;
    }

    @PreDestroy
    public void dispose() {
        Preferences.getDefault().getPrefs().removePropertyChangeListener(this);
        unregister();
    }

    /**
     * The provider receives the old input before the field is overwritten, because inputChanged
     * needs it to detach its listener from the previous statistics.
     */
    @Override
    public void setInput(final Object newInput) {
        this.contentsProvider.inputChanged(this, this.input, newInput);
        this.input = newInput;
    }

    private void configureMapViewer() {
        setTileServer();
        // The label provider gets this view so that tooltips can ask whether landings or visits
        // are shown.
        this.geoMapViewer.setLabelProvider(new GeoMapLabelImageProvider(this));
        this.geoMapViewer.setLocationProvider(this.contentProvider);
        // The viewer input is an array of AirfieldDataEntry, so an ArrayContentProvider turns it
        // into one element per slot.
        this.geoMapViewer.setContentProvider(new ArrayContentProvider());
        final IAirfieldManager am = this.dataManagerService.getDataManager().getAirfieldManager();
        // Looks up a fixed airfield by its ICAO code to give the map a first center; nothing is
        // centered if it is missing or has no position.
        final Airfield edfe = am.queryByIcaoAndName(new Airfield("EDFE", null));
        if (edfe != null) {
            final Position p = edfe.getPosition();
            if (p != null) {
                final GeoMap map = geoMapViewer.getGeoMap();
                geoMapViewer.getControl().getDisplay().asyncExec(() -> {
                    map.setZoom(10);
                    final PointD pp = new PointD(p.longitude2decimal(), p.latitude2decimal());
                    // The pixel position is computed for zoom 10, the same level set just before,
                    // so the center matches the shown zoom.
                    map.setCenterPosition(GeoMapUtil.computePosition(pp, 10));
                });
            }
        }
    }

    /**
     * Uses the stored tile server preference, or the first OSM server if none is stored; the
     * stored object must be a TileServer, since it is cast.
     */
    private void setTileServer() {
        Object tileServerPreference = Preferences.getDefault().getTileServerPreference();
        if (tileServerPreference == null) {
            tileServerPreference = OsmTileServer.TILESERVERS[0];
        }
        this.geoMapViewer.getGeoMap().setTileServer((TileServer) tileServerPreference);
    }

    /**
     * Called by the contents provider after each dataset rebuild; revealAll fits the map to all
     * markers instead of keeping the current view.
     */
    void updateMapMarkers(final AirfieldsDataset dataset, final boolean revealAll) {
        // Queued updates can arrive after the part is closed, so a disposed control is left
        // untouched.
        if (this.geoMapViewer.getControl().isDisposed()) {
            return;
        }
        this.geoMapViewer.getControl().getDisplay().asyncExec(() -> {
            // The whole backing array goes to the viewer, including unused null slots after
            // size(); a null dataset clears the markers.
            this.geoMapViewer.setInput(dataset != null ? dataset.getData() : null);
            if (revealAll) {
                this.geoMapViewer.revealAll();
            }

        });
    }

    /**
     * The home base entry comes from the provider's last dataset rebuild. It is null when there is
     * no pilot or home base, or when the home base is not in the statistics or has no position,
     * and then only an information dialog is shown.
     */
    void centerHome() {
        final AirfieldDataEntry home = getContentsProvider().getHomebase();
        if (home != null) {
            centerAirfield(home);
        } else {
            MessageDialog.openInformation(getShell(), Nls.instance.getString("Title.Information"), Nls.instance.getString("Dialog.airfieldmap.noHomebase")); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * The dialog lists airfields from the statistics this view shows, found through
     * getStatisticsClass. Cancelling it yields null and leaves the map and the stored selection
     * unchanged.
     */
    void askAndCenterAirfield() {
        final InputAirfieldDatasetEntryDialog dialog = new InputAirfieldDatasetEntryDialog(this.shell,
            (AirfieldStatistics) this.statisticsViewManagerService.getStatistic(getStatisticsClass()), this.previousSelection);
        dialog.open();
        final Airfield airfield = dialog.getValue();
        if (airfield == null) {
            return;
        }
        // getEntry returns the dataset entry for the chosen airfield, or null when the airfield
        // was left out of the dataset.
        centerAirfield(getContentsProvider().getEntry(airfield));

        this.previousSelection = airfield;
    }

    void centerAirfield(final AirfieldDataEntry entry) {
        // Resets the content provider and queues a marker refresh without refitting, then scrolls
        // the map to the entry.
        this.geoMapViewer.getControl().getDisplay().asyncExec(() -> {
            this.geoMapViewer.setContentProvider(new ArrayContentProvider());
            getContentsProvider().asyncUpdateChart(false);
            this.geoMapViewer.reveal(entry, true);
        });
    }

    @Override
    public boolean isDbConnected() {
        return this.dataManagerService.getDataManager().isDbConnected();
    }

    /**
     * Changes the counted value in the provider, which queues a redraw, then sets the checked
     * state of the menu and toolbar items. Both items must exist in the part model with these ids,
     * since the results are cast and used without a null check.
     */
    void setShowLandings(final boolean show) {
        getContentsProvider().setShowLandings(show);

        final MMenuElement aMenuItem = MPartUtils.findMenuItem("de.calmetro.skylog.ui.main.part.AirfieldVisitedMapsView.menu.showLandings", this.part);
        final MToolBarElement aToolbarElement = MPartUtils.findToolbarItem("de.calmetro.skylog.ui.main.part.AirfieldVisitedMapsView.toolbar.showLandings", this.part);

        ((ToolItemImpl) aToolbarElement).setSelected(show);
        ((MenuItemImpl) aMenuItem).setSelected(show);
    }

    boolean isShowLandings() {
        return getContentsProvider().isShowLandings();
    }

    public final AirfieldsVisitedMapContentsProvider getContentsProvider() {
        return (AirfieldsVisitedMapContentsProvider) this.contentsProvider;
    }

    private boolean isNullOrEmpty(final String s) {
        if (s == null) {
            return true;
        }
        if (s.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Looks into the part's state and restores the values.
     */
    protected void initState() {
        // The persisted map has no entry for this key until savePartState has run once, and then
        // the provider keeps its default of visits.
        final MPart aPart = this.partService.findPart(ID);
        final Map<String, String> state = aPart.getPersistedState();
        String s;

        s = state.get(SETTINGS_SHOW_LANDINGS);
        if (!isNullOrEmpty(s)) {
            // Any integer other than 1 selects visits, for example "0"; text that is not an
            // integer throws NumberFormatException.
            final Integer i = Integer.valueOf(s);
            setShowLandings(i.intValue() == 1);
        }

        // Queues the first marker drawing without refitting the map, so the center chosen in
        // configureMapViewer is kept.
        getContentsProvider().asyncUpdateChart(false);
    }

    /**
     * Persists the part's state so that it's the same as the user see it after
     * restarting.
     */
    @PersistState
    public void savePartState(final MApplication app) {
        final MPart aPart = (MPart) this.modelService.find(ID, app);
        final Map<String, String> state = aPart.getPersistedState();

        // Writes the value in the "1"/"0" form that initState parses.
        state.put(SETTINGS_SHOW_LANDINGS, isShowLandings() ? "1" : "0");
    }

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        final String prop = event.getProperty();
        // Only the tile server preference is handled; every other property change is ignored.
        if ("Stats.Map.TileServer".equals(prop)) {
            this.geoMapViewer.getControl().getDisplay().asyncExec(() -> {
                setTileServer();
                // After the tile server is swapped, resetting the content provider and queuing an
                // update redraws the markers on the new tiles.
                this.geoMapViewer.setContentProvider(new ArrayContentProvider());
                getContentsProvider().asyncUpdateChart(false);
            });
        }
    }
}
