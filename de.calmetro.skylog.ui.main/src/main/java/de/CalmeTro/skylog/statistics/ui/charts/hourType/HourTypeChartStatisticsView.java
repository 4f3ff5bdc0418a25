/*
 * Shows a chart of flight hours and landings per aircraft type, and keeps the type filter in the
 * part's persisted state. createPartControl installs a HourTypeChartStatisticsViewContentsProvider
 * before the inherited setup runs, then restores saved settings. setInput hands each new
 * HourTypeStatistics to that provider, which listens for changes and redraws the chart.
 * savePartState writes the provider's current type set under SETTINGS_SHOW_TYPES, and initState
 * reads it back on the next start.
 */
package de.CalmeTro.skylog.statistics.ui.charts.hourType;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.skylog.statistics.HourTypeStatistics;
import de.CalmeTro.skylog.statistics.ui.charts.HourLandingsChartView;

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
 * A statistics view which shows a chart with the number of 
 * landings and time spent per aircraft type. 
 *
 */
public class HourTypeChartStatisticsView extends HourLandingsChartView 
implements IHourTypeChartStatisticsView {

	/**
	 * The ID of this part.
	 */
	public static final String ID = "de.calmetro.skylog.ui.main.part.HourTypeChartStatisticsView"; //$NON-NLS-1$
	/**
	 * Persisted-state key for the type filter, written with Aircraft.typesToString and parsed with
	 * Aircraft.stringToTypes.
	 */
	public static final String SETTINGS_SHOW_TYPES = "HourTypeChartStatisticsView.ShowTypes";
	
	@Inject
    MPart part;
	
	@Override
	protected String getSettingsKeyPrefix() 
	{
		return "HourTypeChartStatisticsView.";
	}
	
	@Override
	protected String getChartTitleKey()
	{
		return "Title.Chart.hoursAndLandingsPerType";
	}
	
	@PostConstruct
    @Override
	public void createPartControl(Composite parent) {
		
		setContentsProvider(new HourTypeChartStatisticsViewContentsProvider());
		super.createPartControl(parent);
		
		initState();
	}

	@Override
	public Class<?> getStatisticsClass()
	{
		return HourTypeStatistics.class;
	}

	/**
	 * Register the given model as statistics provider.
	 */
	@Override
	public void setInput(Object newInput)
	{
		// The provider is told before input is replaced, because it needs the old value to detach
		// its listener from the previous statistics.
		contentsProvider.inputChanged(this, input, newInput);
		input = newInput;
	}
	
	@Override
	public final HourTypeChartStatisticsViewContentsProvider getContentsProvider()
	{
		return (HourTypeChartStatisticsViewContentsProvider)contentsProvider;
	}
	
	/**
     * Called by the framework when the view is destroyed.
     */
	@PreDestroy
	@Override
    public void dispose() 
	{
        super.dispose();
    }
	
    public void initState()
    {
    	Map<String, String> state = initState(ID);
    	
    	String typesString = state.get(SETTINGS_SHOW_TYPES);
    	
    	// With no saved value the provider keeps its empty filter, and an empty filter shows every
    	// type.
    	if (typesString != null) {
    		
    		Set<String> types = Aircraft.stringToTypes(typesString);
    		getContentsProvider().setTypes(types);
    	}
    	
    	setCumulationMenuItemSelection(part);
    	setAggregationMenuItemSelection(part);
    }
    
    /**
     * Called when the UI framework requests the part to store its state.
     */
    @PersistState
    public void savePartState(MApplication app)
    {
		Map<String, String> state = saveState(ID, app);
    	
    	Set<String> types = getContentsProvider().getTypes();
    	state.put(SETTINGS_SHOW_TYPES, Aircraft.typesToString(types));

	}
    
	@Override
	@Focus
	public void setFocus() 
	{
		super.setFocus();
	}

	@Override
	protected String getChartFileNameKey() 
	{
		return "FileName.Chart.TypeHoursAndLandings";
	}
	
	@Override
	public void updateSubtitle()
	{
		// Replaces the text of the existing source subtitle instead of adding a new title to the
		// chart.
		String titleText = computeFlightLogBasedTitle();
		TextTitle title = getSourceSubtitle();
		
		title.setText(titleText);
	}
}
