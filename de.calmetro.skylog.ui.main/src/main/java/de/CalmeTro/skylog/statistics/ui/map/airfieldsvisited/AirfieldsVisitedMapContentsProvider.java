/*
 * Turns an AirfieldStatistics input into the array of markers shown by AirfieldVisitedView and
 * tells the map where each marker sits. inputChanged stores the view, creates a fresh dataset and
 * moves this listener from the old statistics object to the new one. A property change from the
 * statistics replaces the stored statistics and queues a full rebuild. Each rebuild refills the
 * dataset with one entry per airfield that has a position, records the pilot's home base entry,
 * pushes the data to the view and refreshes its subtitle.
 */
package de.CalmeTro.skylog.statistics.ui.map.airfieldsvisited;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.Position;
import de.CalmeTro.fly.statistics.AirfieldData;
import de.CalmeTro.skylog.statistics.AirfieldStatistics;
import de.CalmeTro.skylog.statistics.ui.charts.ChartStatisticsViewContentsProvider;
import de.CalmeTro.skylog.statistics.ui.charts.IChartStatisticsView;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.nebula.widgets.geomap.PointD;
import org.eclipse.nebula.widgets.geomap.jface.LocationProvider;
import org.eclipse.swt.widgets.Display;

/**
 * Content provider for displaying data in a geomap.
 *
 * <ul>
 * <li>It implements a {@link LocationProvider} for the
 * <code>org.eclipse.nebula.widgets.geomap.GeoMapViewer</code> which may be
 * displayed by the GeoMap component.</li>
 * </ul>
 */
class AirfieldsVisitedMapContentsProvider extends ChartStatisticsViewContentsProvider implements LocationProvider, IPropertyChangeListener
{

    /**
     * Statistics currently shown; while it is null, rebuilds leave the dataset unchanged.
     */
    private AirfieldStatistics    stats;
    private boolean                   showLandings = false;

    private AirfieldsDataset dataset;
    /**
     * Dataset entry of the pilot's home base from the last rebuild, or null.
     */
    private AirfieldDataEntry           homebase;

    @Override
    public void propertyChange(final PropertyChangeEvent event)
    {
        // The new value of the event is taken as the new statistics object, and the map is
        // refitted to all markers.
        this.stats = (AirfieldStatistics) event.getNewValue();
        asyncUpdateChart(true);
    }

    public void asyncUpdateChart(final boolean revealAll)
    {
        // No view is set until inputChanged has run, so earlier requests are dropped.
        if (this.view == null) {
            return;
        }
        Display.getDefault().asyncExec(() -> updateChart(revealAll));
    }

    @Override
    protected void asyncUpdateChart()
    {
        asyncUpdateChart(false);
    }

    /**
     * The dataset is rebuilt before the view reads it, and the subtitle is refreshed last.
     */
    private void updateChart(final boolean revealAll)
    {
        updateDataset();
        ((AirfieldVisitedView) this.view).updateMapMarkers(this.dataset, revealAll);
        updateSubtitle();
    }

    private void updateDataset()
    {
        if (this.stats == null) {
            return;
        }

        this.dataset.clear();

        final Person pilot = ((AirfieldVisitedView) this.view).getPilot();
        final Airfield home = pilot != null ? pilot.getHomeBase() : null;
        // Cleared before the loop so a home base missing from the new statistics leaves no stale
        // entry.
        this.homebase = null;

        // The set copy iterates each airfield once, even if the statistics list it more than once.
        final Set<Airfield> airfields = new HashSet<>(this.stats.getAirfields());
        for (final Airfield af : airfields)
        {
            final AirfieldData data = (AirfieldData) this.stats.getStatistic(af);
            int visits;
            if (this.showLandings)
            {
                visits = data.getNoOfLandings();
            }
            else
            {
                visits = data.getNoOfVisitingFlights();
            }
            final AirfieldDataEntry ade = this.dataset.addAirfield(af, visits);
            // Airfields without a position are not added, so they can never become the home base
            // entry.
            if (ade != null && af.equals(home))
            {
                this.homebase = ade;
            }
        }
    }

    @Override
    public void inputChanged(final IChartStatisticsView aView, final Object oldInput, final Object newInput)
    {
        this.view = aView;
        // A new dataset is made even when the input is unchanged.
        this.dataset = new AirfieldsDataset();
        if (oldInput == newInput)
        {
            return;
        }
        if (oldInput != null)
        {
            ((AirfieldStatistics) oldInput).removePropertyChangeListener(this);
        }
        if (newInput != null)
        {
            ((AirfieldStatistics) newInput).addPropertyChangeListener(this);
        }
        this.stats = (AirfieldStatistics) newInput;
        // Runs at once rather than through the display queue, and fits the map to all markers.
        updateChart(true);
    }

    public void setShowLandings(final boolean show)
    {
        this.showLandings = show;
        asyncUpdateChart(false);
    }

    public boolean isShowLandings()
    {
        return this.showLandings;
    }

    @Override
    protected void updateSubtitle()
    {
        this.view.updateSubtitle();
    }

    /**
     * Only entries from the dataset reach this method, and they all have a position, so the
     * position is not checked for null.
     */
    public PointD getLonLat(final Object element)
    {
        if (element == null)
        {
            return null;
        }
        final AirfieldDataEntry ade = (AirfieldDataEntry) element;
        final Position p = ade.airfield.getPosition();
        return new PointD(p.longitude2decimal(), p.latitude2decimal());
    }

    public boolean setLonLat(final Object element, final double lon, final double lat)
    {
        return false; // can't move markers
    }

    AirfieldDataEntry getHomebase()
    {
        return this.homebase;
    }

    /**
     * Linear search over the backing array. Returns null when the airfield is not in the dataset,
     * for instance when it has no position.
     */
    AirfieldDataEntry getEntry(final Airfield af)
    {
        // the data array may contain unused (null) slots
        for (final AirfieldDataEntry ade : this.dataset.getData())
        {
            if (ade != null && ade.airfield.equals(af))
            {
                return ade;
            }
        }
        return null;
    }

}
