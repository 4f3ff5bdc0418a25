/*
 * Feeds the per-type hours and landings chart from a HourTypeStatistics model and filters it by
 * aircraft type. inputChanged caches the view's chart and its four datasets, then moves this
 * listener from the old model to the new one. Each model change stores the new statistics and
 * schedules asyncUpdateChart, whose updateChart refills the datasets. The onlyThisTypes set is the
 * filter: an empty set means every type, and setTypes replaces the set and redraws once a view is
 * attached.
 */
package de.CalmeTro.skylog.statistics.ui.charts.hourType;

import de.CalmeTro.skylog.statistics.HourTypeStatistics;
import de.CalmeTro.skylog.statistics.HourTypeStatisticsData;
import de.CalmeTro.skylog.statistics.HourTypeStatisticsType;
import de.CalmeTro.skylog.statistics.ui.charts.HourLandingsStatisticsViewContentsProvider;
import de.CalmeTro.skylog.statistics.ui.charts.IChartStatisticsView;
import de.CalmeTro.skylog.statistics.ui.charts.IJFreeChartStatisticsView;
import de.CalmeTro.util.Pair;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.jfree.data.xy.AbstractIntervalXYDataset;

/**
 * This class acts as content provider for the view
 * {@link HourTypeChartStatisticsView}.
 *
 */
public class HourTypeChartStatisticsViewContentsProvider extends HourLandingsStatisticsViewContentsProvider 
implements IPropertyChangeListener
{
	/**
	 * Latest statistics received from a change event; it is null until the first event, and until
	 * then updateChart does nothing.
	 */
	private HourTypeStatistics stats;
	private final Set<String> onlyThisTypes = new HashSet<String>();

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		stats = (HourTypeStatistics)event.getNewValue();
		asyncUpdateChart();
	}
	
	@Override
	protected void updateChart()
	{
		if (stats == null) {
			return;
		}
		
		clearAllDatasets();
		
    	// Both flags may be set, which fills all four datasets; with neither set, the datasets
    	// stay empty after the clear.
    	if (showSingleTimes) {
    		
    		updateDataset(hoursDataset, HourTypeStatisticsType.HOURS_FLIGHT);
    		updateDataset(landingsDataset, HourTypeStatisticsType.LANDINGS);
    	}

    	if (showCommulatedTimes) {
    		
    		updateDataset(accumulatedHoursDataset, HourTypeStatisticsType.HOURS_FLIGHT);
    		updateDataset(accumulatedLandingsDataset, HourTypeStatisticsType.LANDINGS);
    	}
    	
    	updateSubtitle();
	}
	
	private void updateDataset(AbstractIntervalXYDataset dataset, HourTypeStatisticsType statisticType) 
	{
		for (String acType : stats.getTypes()) {
			
			if (shouldBeShown(acType)) {
			
				Pair<HourTypeStatisticsType, String> key = new Pair<HourTypeStatisticsType, String>(statisticType, acType);
				HourTypeStatisticsData data = stats.getStatistic(key);
				updateDataset(dataset, statisticType, data);
			}
		}
	}
	
	private boolean shouldBeShown(String acType) 
	{
		// Example: with the filter {A, B}, a type C is skipped; with an empty filter every type
		// passes.
		if (onlyThisTypes.isEmpty()) {
			return true;
		}
		
		return onlyThisTypes.contains(acType);
	}

	/**
	 * Called when the stats input to the view are changed.
	 */	
	@Override
	public void inputChanged(IChartStatisticsView view, Object inputOLD, Object inputNEW)
	{
		this.view = view;
		chartComposite = ((IJFreeChartStatisticsView)view).getChartComposite();
		chart = ((IJFreeChartStatisticsView)view).getChart();

		IHourTypeChartStatisticsView htView = (IHourTypeChartStatisticsView)view;
		hoursDataset = htView.getHoursDataset();
		landingsDataset = htView.getLandingsDataset();
		accumulatedHoursDataset = htView.getAccumulatedHoursDataset();
		accumulatedLandingsDataset = htView.getAccumulatedLandingsDataset();
		
		// The view and dataset references above are refreshed even when the input is unchanged,
		// because this identity check comes after them.
		if (inputOLD == inputNEW) {
			return;
		}

		if (inputOLD != null) {
			((HourTypeStatistics)inputOLD).removePropertyChangeListener(this);
		}
		
		if (inputNEW != null) {
			((HourTypeStatistics)inputNEW).addPropertyChangeListener(this);
		}
    }

	public Set<String> getTypes() 
	{
		// Returns a copy, so callers can edit the result without touching the filter.
		return new HashSet<String>(onlyThisTypes);
	}

	public void setTypes(Collection<String> types) 
	{
		onlyThisTypes.clear();
		onlyThisTypes.addAll(types);
		
		// Before inputChanged has supplied a view, the filter is only stored, and it applies on
		// the next chart update.
		if (view == null) {
			return;
		}
		
		asyncUpdateChart();
	}
}
