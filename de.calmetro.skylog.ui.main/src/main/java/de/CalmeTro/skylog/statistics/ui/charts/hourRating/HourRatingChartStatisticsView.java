/*
 * Hosts the rating-filtered hours-and-landings chart as an Eclipse e4 part and hands all dataset
 * work to a contents provider that it creates in createPartControl. The rating filter lives in the
 * provider's two sets, one for class ratings and one for other ratings. initState rebuilds those
 * sets from the part's saved settings, and savePartState writes them back under the same two keys.
 * setInput passes the old and new input to the provider before storing the new one, so the
 * provider can move its listener. The provider must be installed before initState runs, because
 * initState reaches it through getContentsProvider.
 */
package de.CalmeTro.skylog.statistics.ui.charts.hourRating;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.skylog.statistics.HourRatingStatistics;
import de.CalmeTro.skylog.statistics.ui.charts.HourLandingsChartView;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.PersistState;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.title.TextTitle;

/**
 * Shows the logged hours and landings per rating as a chart.<br>
 * 
 * All the work of updating the statistics data is done in
 * {@link HourRatingChartStatisticsViewContentsProvider}.<br>
 * 
 */
@SuppressWarnings("restriction")
public class HourRatingChartStatisticsView extends HourLandingsChartView
    implements IHourRatingChartStatisticsView
{
    /**
     * Part identifier, also used as the key of the settings map that initState reads and
     * savePartState writes.
     */
    public static final String ID =
        "de.calmetro.skylog.ui.main.part.HourRatingChartStatisticsView";

    /**
     * Settings key for the shown class ratings, stored as the string produced by
     * AircraftClass.aircraftClassesToString.
     */
    public static final String SETTINGS_SHOW_CLASSRATINGS =
        "HourRatingChartStatisticsView.ShowClassRatings";

    /**
     * Settings key for the shown non-class ratings, stored as the string produced by
     * RatingType.ratingTypesToString.
     */
    public static final String SETTINGS_SHOW_RATINGS =
        "HourRatingChartStatisticsView.ShowRatings";

    /**
     * Injected part model element, passed to the cumulation and aggregation menu selection helpers
     * in initState.
     */
    @Inject
    MPart part;

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSettingsKeyPrefix() {
        return "HourRatingChartStatisticsView.";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getChartTitleKey() {
        return "Title.Chart.hoursAndLandings";
    }

    public HourRatingChartStatisticsView() {
        super();
    }

    @PostConstruct
    @Override
    public void createPartControl(final Composite parent) {
        // The provider is created before the parent setup and before initState, which casts and
        // uses it through getContentsProvider.
        setContentsProvider(new HourRatingChartStatisticsViewContentsProvider());
        super.createPartControl(parent);
        initState();
    }
    
    @Override
    public Class<?> getStatisticsClass() {
        return HourRatingStatistics.class;
    }
    
    /**
     * Changes in input are passed to local contents provider.
     * @param newInput
     */
    @Override
    public void setInput(Object newInput){
        // The provider receives the previous input before the field is overwritten, so it can
        // unregister from the old statistics object and register on the new one.
        contentsProvider.inputChanged(this, input, newInput);
        input = newInput;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final HourRatingChartStatisticsViewContentsProvider getContentsProvider() {
        // The cast holds only after createPartControl has installed a
        // HourRatingChartStatisticsViewContentsProvider.
        return (HourRatingChartStatisticsViewContentsProvider) contentsProvider;
    }

    /**
     * {@inheritDoc}
     */
    @PreDestroy
    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Each stored aircraft class and rating type is wrapped in a RatingTypeMapper and merged into
     * one set. A missing key adds nothing, so when neither key is present the set stays empty and
     * the provider shows every rating.
     */
    public void initState() {
        Map<String, String> state = initState(ID);
        Set<RatingTypeMapper> allRatings = new HashSet<RatingTypeMapper>();
        String settingValue = state.get(SETTINGS_SHOW_CLASSRATINGS);
        if (settingValue != null) {
            Set<AircraftClass> acClasses =
                AircraftClass.stringToAircraftClasses(settingValue);
            for (AircraftClass acc : acClasses) {
                allRatings.add(new RatingTypeMapper(acc));
            }
        }
        settingValue = state.get(SETTINGS_SHOW_RATINGS);
        if (settingValue != null) {
            Set<RatingType> ratings =
                RatingType.stringToRatingTypes(settingValue);
            for (RatingType rt : ratings) {
                allRatings.add(new RatingTypeMapper(rt));
            }
        }

        // The provider splits the mappers back into its two sets, and it redraws only once
        // setInput has given it a view.
        getContentsProvider().setRatingTypes(allRatings);
        setCumulationMenuItemSelection(part);
        setAggregationMenuItemSelection(part);
    }

    /**
     * {@inheritDoc}
     */
    @Focus
    @Override
    public void setFocus() {
        super.setFocus();
    }

    /**
     * Both filter sets are converted to strings in the part's state map under ID, and initState
     * reverses these conversions on the next start.
     */
    @PersistState
    public void savePartState(MApplication app) {
        Map<String, String> state = saveState(ID, app);
        Set<AircraftClass> acClasses =
            getContentsProvider().getClassRatings();
        state.put(SETTINGS_SHOW_CLASSRATINGS,
            AircraftClass.aircraftClassesToString(acClasses));
        Set<RatingType> ratings = getContentsProvider().getRatings();
        state.put(SETTINGS_SHOW_RATINGS,
            RatingType.ratingTypesToString(ratings));
    }

    @Override
    protected String getChartFileNameKey() {
        return "FileName.Chart.RatingHoursAndLandings";
    }

    @Override
    public void updateSubtitle() {
        // The existing source subtitle is updated in place rather than a new title being added.
        String titleText = computeFlightLogBasedTitle();
        TextTitle title = getSourceSubtitle();
        title.setText(titleText);
    }
}
