/*
 * Shows per-aircraft statistics in a single-selection table and lets the user search it by
 * registration. createPartControl builds the table from AircraftStatisticsContentsProvider and
 * AircraftStatisticsLabelProvider, wires the selection provider, restores the sort mode and
 * registers the context menu. The sort mode lives in sortByName, which setSorting turns into a
 * viewer comparator and savePartState persists as "1" or "0". Searches go through a SearchHelper
 * that remembers the candidate aircraft for a term, so repeated searchNext calls step through them
 * and getSearchResults can list them; resetSearch drops the helper.
 */
package de.CalmeTro.skylog.statistics.ui.flightSpecific;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.statistics.AircraftData;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IAircraftManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.statistics.AircraftStatistics;
import de.CalmeTro.skylog.statistics.ui.AbstractStatisticsView;
import de.CalmeTro.skylog.statistics.ui.DefaultSortStatistics;
import de.CalmeTro.skylog.ui.IViewSearcher;
import de.CalmeTro.skylog.ui.SearchHelper;
import de.CalmeTro.skylog.ui.SearchResults;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.ui.di.PersistState;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class AircraftStatisticsView extends AbstractStatisticsView<AircraftData>
implements IViewSearcher<AircraftData>
{
	public final static String ID = "de.calmetro.skylog.ui.main.part.aircraftStatistics";
	
	/*
	 * Settings keys
	 */
    public static final String SETTINGS_COLUMN_WIDTHS = "AircraftStatsView.ColumnWidth";
    /**
     * Persisted-state key for the sort mode, stored as "1" when sortByName is true and "0"
     * otherwise.
     */
    public static final String SETTINGS_SORT_TYPE = "AircraftStatsView.SortType";

    @Inject IDataManagerService dataManagerService;
    @Inject EPartService partService;
    @Inject EModelService modelService;
    @Inject MPart part;
    @Inject ESelectionService selectionService;
	
    protected FlightLog selectedLog = null;
    
    private boolean sortByName = false;
    
    // used for search results. Set to null if the
    // search shall be completely reset.
    private SearchHelper<Aircraft> searchHelper;
    
	@Override
	public Class<AircraftStatistics> getStatisticsClass() 
	{	
		return AircraftStatistics.class;
	}

	@Override
	protected String getSettingsColumnWidthKey() 
	{
		return SETTINGS_COLUMN_WIDTHS;
	}
	
	@Override
	protected String getPartId()
	{
		return ID;
	}

	@Override
	protected int getSelectionMode()
	{
		return SWT.SINGLE | SWT.FULL_SELECTION;
	}
	
	@PostConstruct
	public void createPartControl(Composite parent, EMenuService menuService, MApplication app, @Named (IServiceConstants.ACTIVE_SHELL) Shell shell) 
	{
		createPartControl(parent, partService, modelService, app, new AircraftStatisticsContentsProvider(), new AircraftStatisticsLabelProvider());
		initSelectionProvider(viewer);
		// setSorting calls viewer.setComparator, so initSorter has to run after the call above has
		// set up the viewer.
		initSorter(partService);
		menuService.registerContextMenu(viewer.getControl(), "de.calmetro.skylog.ui.main.aircraftStatistics.popupmenu");
	}

	@Override
	protected TableColumnSpec[] createTableColumnSpec(Table t)
	{
		// Column order here must match the indices in
		// AircraftStatisticsLabelProvider.getColumnText: rank, registration and type, the flight,
		// landing and time totals, last use, and then the four type-specific totals.
		return new TableColumnSpec[] {
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.AircraftData.No"), 		  SWT.RIGHT, true, 7, 5),
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.AircraftData.Registration"), SWT.LEFT, true, 7, 7),
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.AircraftData.noOfUses"), SWT.RIGHT, true, 7, 5),
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.AircraftData.noOfLandings"), SWT.RIGHT, true, 5),
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.AircraftData.FlightTime"), SWT.RIGHT, true, 15),
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.AircraftData.TimeAirborne"), SWT.RIGHT, true, 15),
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.AircraftData.lastUse"), SWT.LEFT, true, 10),

				// These are type specific
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.AircraftData.noOfUsesForType"), SWT.RIGHT, true, 7, 5),
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.AircraftData.noOfLandingsForType"), SWT.RIGHT, true, 5),
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.AircraftData.FlightTimeForType"), SWT.RIGHT, true, 15),
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.AircraftData.TimeAirborneForType"), SWT.RIGHT, true, 15)
		};
	}

	@PersistState
	public void savePartState(EModelService modelService, MApplication app)
	{
		// Column widths are saved by the superclass first; the sort flag is then added to the same
		// part's persisted state, found by ID.
		super.saveTableState(modelService, app);

		MPart statisticsPart = (MPart)modelService.find(ID, app);
		Map<String, String> state = statisticsPart.getPersistedState();
		state.put(SETTINGS_SORT_TYPE, sortByName ? "1" : "0");
	}
	
	/**
	 * Called by the framework when the view is destroyed.
	 */
	@Override
	@PreDestroy
	public void dispose() 
	{
        super.dispose();
    }
	
	private void initSorter(EPartService partService) 
	{
		MPart statisticsPart = (MPart)partService.findPart(ID);
		Map<String, String> state = statisticsPart.getPersistedState();
		
		String sort = state.get(SETTINGS_SORT_TYPE);
		
		// Without a saved value setSorting is not called, so the viewer keeps whatever comparator
		// it already has.
		if (sort != null) {
			setSorting("1".equals(sort));
		}
	}

	void setSorting(boolean byName) 
	{
		this.sortByName = byName;
		
		ViewerComparator s = sortByName ? new SortAircraftStatisticsByTimeAirborneForType() : new DefaultSortStatistics();
		viewer.setComparator(s);
	}

	@Override
	public boolean searchNext(String searchTerm) 
	{
		// The helper is created lazily; resetSearch sets it back to null, so the next search
		// starts with a fresh helper.
		if (searchHelper == null) {
			searchHelper = new SearchHelper<Aircraft>();
		}
		
		boolean searchPrefixOrSuffix = isSearchForPrefixOrSuffix();
		SortedSet<Aircraft> searchResult;
		
		// For a term already searched, no candidate set is rebuilt; null is passed to the helper,
		// which holds the remembered result.
		if (searchHelper.hasRememberedSearchResult(searchTerm)) {
			
			searchResult = null;
		}
		else {

			IAircraftManager am = dataManagerService.getDataManager().getAircraftManager();
	
			// Candidates are the aircraft whose registration matches through searchAttribute in
			// the prefix-or-suffix mode read above, plus those returned by the registration
			// abbreviation query. The TreeSet merges both in Aircraft's natural order and drops
			// entries that compare equal.
			Stream<Aircraft> fromTable = am.getAircrafts().stream()
											 .filter(candidate -> searchAttribute(candidate.getRegistration(), searchTerm, searchPrefixOrSuffix));
			searchResult = new TreeSet<Aircraft>(fromTable.collect(Collectors.toSet()));
			searchResult.addAll(am.queryAircraftRegistrationAbbrev(searchTerm));
		}
		
		// Steps through candidates until one has a statistics entry, which is then selected.
		// Aircraft without statistics in the current data are skipped, and a null from the helper
		// ends the search with false.
		for (;;) {
			
			Aircraft ac = searchHelper.searchNext(searchTerm, searchResult);
			
			if (ac == null) {
				break;
			}

			AircraftStatistics statistics = getStatistic();
			
			AircraftData data = statistics.getStatistic(ac);
			
			if (data != null) {
				setSelection(data);
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void resetSearch() {

		searchHelper = null;
	}
	
	@Override
	public SearchResults<AircraftData> getSearchResults(String searchTerm) 
	{
		// No result list is built when no search has run or the remembered result belongs to a
		// different term.
		if (searchHelper == null || !searchHelper.hasRememberedSearchResult(searchTerm)) {
			return null;
		}
		
		SortedSet<Aircraft> searchResult = searchHelper.getSearchResult();
		List<AircraftData> results = new ArrayList<AircraftData>(searchResult.size());
		
		// Aircraft without an entry in the current statistics are left out, so the results can be
		// shorter than the remembered set.
		for (Aircraft ac : searchResult) {
			
			AircraftStatistics statistics = getStatistic();
			
			AircraftData data = statistics.getStatistic(ac);
			
			if (data != null) {

				results.add(data);
			}
		}
		
		List<String> strings = results.stream().map(this::describeForSearchResult).collect(Collectors.toList());
		
		return new SearchResults<AircraftData>(this, searchTerm, results, strings);
	}
	
	private String describeForSearchResult(AircraftData d)
	{
		Aircraft ac = d.getAc();
		
		// Each description fills the Search.result.aircraft template with the registration and the
		// detailed type and name.
		return Nls.instance.getFormattedTemplate("Search.result.aircraft", ac.getRegistration(), ac.getDetailTypeAndName());
	}
}
