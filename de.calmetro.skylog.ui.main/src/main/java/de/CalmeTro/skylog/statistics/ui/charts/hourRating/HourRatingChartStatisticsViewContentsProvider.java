/*
 * Fills the chart's four hour and landing datasets from per-rating statistics, filtered by the
 * user's chosen ratings. inputChanged binds the provider to a view's chart and datasets and moves
 * its listener from the old statistics object to the new one. Each property change then stores the
 * new statistics and requests an asynchronous redraw. updateChart clears all datasets and refills
 * the single datasets, the accumulated ones, or both, depending on the display flags. For that it
 * walks every statistics type, every aircraft class and every rating type used for statistics, and
 * keeps only ratings that pass the filter.
 */
package de.CalmeTro.skylog.statistics.ui.charts.hourRating;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.skylog.statistics.HourRatingStatistics;
import de.CalmeTro.skylog.statistics.HourRatingStatisticsData;
import de.CalmeTro.skylog.statistics.HourRatingStatisticsType;
import de.CalmeTro.skylog.statistics.ui.charts.HourLandingsStatisticsViewContentsProvider;
import de.CalmeTro.skylog.statistics.ui.charts.IChartStatisticsView;
import de.CalmeTro.skylog.statistics.ui.charts.IJFreeChartStatisticsView;
import de.CalmeTro.util.Pair;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.jfree.data.xy.AbstractIntervalXYDataset;

/**
 * This class updates a set of {@link AbstractIntervalXYDataset} based on the
 * content of {@link HourRatingStatistics}.<br>
 * The data can only be filtered by some {@link RatingTypeMapper} settings.<br>
 * The underlying {@link HourRatingStatistics} object is received via
 * {@link PropertyChangeEvent}s inside a property change listener.
 * 
 */
class HourRatingChartStatisticsViewContentsProvider
    extends HourLandingsStatisticsViewContentsProvider implements
    IPropertyChangeListener {
    /**
     * Latest statistics from a property change event; while it is null, updateChart does nothing.
     */
    private HourRatingStatistics stats;
    /**
     * Non-class ratings to show; getRatings returns this live set directly, so callers see later
     * changes.
     */
    private final Set<RatingType> onlyThisRatings = new HashSet<RatingType>();
    /**
     * Class ratings to show; when this set and the other filter set are both empty, shouldBeShown
     * lets every rating through.
     */
    private final Set<AircraftClass> onlyThisAcRatings = new HashSet<AircraftClass>();

    @Override
    public void propertyChange(PropertyChangeEvent event) {
	// The event's new value must be a HourRatingStatistics, otherwise this cast throws
	// ClassCastException.
	stats = (HourRatingStatistics) event.getNewValue();
	asyncUpdateChart();
    }

    @Override
    protected void updateChart() {
	if (stats == null) {
	    return;
	}
	// Clearing first keeps a dataset from holding old series after its display flag has been
	// switched off.
	clearAllDatasets();
	if (showSingleTimes) {
	    // The flags (not cumulated, hours) route the hour types here and only LANDINGS to the
	    // landings dataset, as decided in skipStatisticsType.
	    updateDataset(hoursDataset, false, true);
	    updateDataset(landingsDataset, false, false);
	}
	if (showCommulatedTimes) {
	    updateDataset(accumulatedHoursDataset, true, true);
	    updateDataset(accumulatedLandingsDataset, true, false);
	}
	updateSubtitle();
    }

    private void updateDataset(AbstractIntervalXYDataset dataset,
	    boolean cumulatedTimes, boolean hours) {
	// Every type that is not skipped is paired with each aircraft class and each
	// statistics-relevant rating type, and updateDatasetForRating then applies the user filter.
	for (HourRatingStatisticsType statisticsType : HourRatingStatisticsType
		.values()) {
	    if (skipStatisticsType(statisticsType, cumulatedTimes, hours)) {
		continue;
	    }
	    for (AircraftClass aircraftClass : AircraftClass.values()) {
		RatingTypeMapper rating = new RatingTypeMapper(aircraftClass);
		updateDatasetForRating(dataset, rating, statisticsType);
	    }
	    for (RatingType ratingType : RatingType.values()) {
		if (ratingType.isNotUsedForStatistics()) {
		    continue;
		}
		RatingTypeMapper rating = new RatingTypeMapper(ratingType);
		updateDatasetForRating(dataset, rating, statisticsType);
	    }
	}
    }

    private void updateDatasetForRating(AbstractIntervalXYDataset dataset,
	    RatingTypeMapper rating, HourRatingStatisticsType t) {
	if (shouldBeShown(rating)) {
	    Pair<HourRatingStatisticsType, RatingTypeMapper> key = new Pair<HourRatingStatisticsType, RatingTypeMapper>(
		    t, rating);
	    // Values are looked up by the pair of statistics type and rating mapper.
	    HourRatingStatisticsData data = (HourRatingStatisticsData) stats.getStatistic(key);
	    updateDataset(dataset, t, data);
	}
    }

    /**
     * Returns whether the given statistics type is left out of the dataset
     * for the current hours/landings and flight time settings.
     */
    protected boolean skipStatisticsType(HourRatingStatisticsType t,
	    boolean totalTimes, boolean hours) {
	// LANDINGS is kept only when hours is false, and any other type only where isHours matches
	// hours. With showFlighTimes on, airborne types are dropped, and with it off, flight types are
	// dropped. For example, an hours type whose isAirborne is true is skipped when showFlighTimes
	// is on.
	if (t == HourRatingStatisticsType.LANDINGS) {
	    return hours;
	} else if (t.isHours() != hours) {
	    return true;
	} else if (showFlighTimes && t.isAirborne()) {// case type is a
	    // flight/non flight category that
	    // should be neglected, return that
	    // flighttype should be skipped
	    return true;
	} else if (!showFlighTimes && t.isFlight()) {
	    return true;
	}
	return false;
    }

    private boolean shouldBeShown(RatingTypeMapper aRating) {
	// Once either set has entries, a rating passes only if it is in the set for its kind, so
	// choosing only class ratings hides every non-class rating.
	if (onlyThisAcRatings.isEmpty() && onlyThisRatings.isEmpty()) {
	    return true;
	}
	if (aRating.isClassRating()) {
	    return onlyThisAcRatings.contains(aRating.getAcClass());
	}
	return onlyThisRatings.contains(aRating.getRating());
    }

    @Override
    public void inputChanged(IChartStatisticsView aView, Object oldInput,
	    Object newInput) {
	// The view, chart and dataset references are refreshed before the same-input check, so a call
	// with an unchanged input still rebinds them.
	view = aView;
	chartComposite = ((IJFreeChartStatisticsView) view).getChartComposite();
	chart = ((IJFreeChartStatisticsView) view).getChart();
	IHourRatingChartStatisticsView hrView = (IHourRatingChartStatisticsView) view;
	hoursDataset = hrView.getHoursDataset();
	landingsDataset = hrView.getLandingsDataset();
	accumulatedHoursDataset = hrView.getAccumulatedHoursDataset();
	accumulatedLandingsDataset = hrView.getAccumulatedLandingsDataset();

	if (oldInput == newInput) {
	    return;
	}
	// Unregistering keeps the old statistics from pushing events into this provider after a
	// switch.
	if (oldInput != null) {
	    ((HourRatingStatistics) oldInput).removePropertyChangeListener(this);
	}
	if (newInput != null) {
	    ((HourRatingStatistics) newInput).addPropertyChangeListener(this);
	}
    }

    public Set<AircraftClass> getClassRatings() {
	return onlyThisAcRatings;
    }

    public Set<RatingType> getRatings() {
	return onlyThisRatings;
    }

    /**
     * Replaces both filters with the given mappers, putting class ratings in one set and the rest
     * in the other. The redraw is skipped until inputChanged has set view, because the chart and
     * dataset references come from there.
     */
    public void setRatingTypes(Set<RatingTypeMapper> ratings) {
	onlyThisAcRatings.clear();
	onlyThisRatings.clear();
	for (RatingTypeMapper r : ratings) {
	    if (r.isClassRating()) {
		onlyThisAcRatings.add(r.getAcClass());
	    } else {
		onlyThisRatings.add(r.getRating());
	    }
	}
	if (view == null) {
	    return;
	}
	asyncUpdateChart();
    }
}
