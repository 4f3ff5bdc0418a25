package de.CalmeTro.skylog.statistics.ui.flightSpecific;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.statistics.AirfieldData;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IAirfieldManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.statistics.AirfieldStatistics;
import de.CalmeTro.skylog.statistics.ui.AbstractStatisticsView;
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

/**
 * Ansicht der Flugplatzstatistik.
 */
public class AirfieldStatisticsView extends AbstractStatisticsView<AirfieldData> implements IViewSearcher<AirfieldData> {
  /** Die Teil-ID diese Views. */
  public static final String ID = "de.calmetro.skylog.ui.main.part.airfieldStatistics";
  
  /** Schluessel unter dem die mit dieser View assoziierten Spaltenbreiten gespeichert sind.
   */
  public static final String SETTINGS_COLUMN_WIDTHS = "AirfieldStatsView.ColumnWidth";
  
  /**
   * Key in the part's persisted state for the sort mode: "1" means sort by name, "0" means sort by
   * visiting flights.
   */
  public static final String SETTINGS_SORT_TYPE = "AirfieldStatsView.SortType";
  
  /** Der Datenmanager-Service, gesetzt aus dem Kontext. */
  @Inject IDataManagerService dataManagerService;
  
  /** The part service. */
  @Inject EPartService partService;
  
  /** The model service. */
  @Inject EModelService modelService;
  
  /** Der Part der Statistikansicht. */
  @Inject MPart part;
  
  /** Der Selection Service des Fensters. */
  @Inject ESelectionService selectionService;
  
  /** Das selektierte Logbuch. */
  protected FlightLog selectedLog = null;
  
  /** Status des Sortierverfahrens: false=Sortierung nach Anzahl besuchender Flüge; true=Sortierung nach Flugplatzbezeichnung.*/
  private boolean sortByName = false;
  
  // View-Suchunterstützung
  private SearchHelper<Airfield> searchHelper;

  @Override
  public Class<AirfieldStatistics> getStatisticsClass() {
    return AirfieldStatistics.class;
  }
  
  @Override
  protected String getSettingsColumnWidthKey() {
    return SETTINGS_COLUMN_WIDTHS;
  }
  
  @Override
  protected String getPartId() {
    return ID;
  }
  
  @Override
  protected int getSelectionMode() {
    return SWT.SINGLE | SWT.FULL_SELECTION;
  }
  
  @PostConstruct
  public void createPartControl(Composite parent, EMenuService popupMenuService, MApplication app, @Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
    // The viewer is created here, so the selection provider and the sorter can only be set up
    // after this call.
    createPartControl(parent, partService, modelService, app, new AirfieldStatisticsContentsProvider(), new AirfieldStatisticsLabelProvider());
    initSelectionProvider(viewer);
    // Restores the sort mode saved by savePartState, which needs the viewer created above.
    initSorter(partService);
    
    // Popupmenu registrieren
    popupMenuService.registerContextMenu(viewer.getControl(), "de.calmetro.skylog.ui.main.airfieldStatistics.popupmenu");
  }  
  
  @Override
  protected TableColumnSpec[] createTableColumnSpec(Table t) {
    // The order of these specs is the column index order used by
    // AirfieldStatisticsLabelProvider.getColumnText.
    return new TableColumnSpec[] {
      new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.AirfieldData.No"), SWT.RIGHT, true, 7, 5),
      new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.AirfieldData.Registration"), SWT.LEFT, true, 7, 7),
      new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.AirfieldData.noOfVisits"), SWT.RIGHT, true, 7, 5),
      new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.AirfieldData.noOfLandings"), SWT.RIGHT, true, 5),
      new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.AirfieldData.lastVisit"), SWT.LEFT, true, 10),
    };
  }
  
  @PersistState
  public void savePartState(EModelService modelService, MApplication app) {
    super.saveTableState(modelService, app);
    
    // Statistikoptionen speichern
    final MPart aPart = (MPart) modelService.find(ID, app);
    final Map<String,String> state = aPart.getPersistedState();
    // Written as "1"/"0" so that initSorter can read it back with "1".equals.
    state.put(SETTINGS_SORT_TYPE, sortByName ? "1" : "0");
  }
  
  @Override
  @PreDestroy
  public void dispose() {
    super.dispose();
  }

  private void initSorter(EPartService partService) {
    final MPart aPart = partService.findPart(ID);
    final Map<String,String> state = aPart.getPersistedState();
    
    // Sortiermodus
    final String sort = state.get(SETTINGS_SORT_TYPE);
    // With no stored value the default sort by visiting flights stays, and no comparator is set
    // here.
    if (sort != null) {
      setSorting("1".equals(sort));
    }
  }
  
  /**
   * Called by the sort menu handler and at startup; replacing the comparator makes the viewer sort
   * again.
   */
  void setSorting(boolean byName) {
    sortByName = byName;
    
    final ViewerComparator s = sortByName ? new SortAirfieldStatisticsByName() : new SortAirfieldStatisticsByVisitingFlights();
    viewer.setComparator(s);
  } 

  @Override
  public boolean searchNext(String searchTerm) {
    if (searchHelper == null) {
      searchHelper = new SearchHelper<>();
    }

    // Proof if a new search should be started or if we are in an active search cycle
    final boolean searchPrefixOrSuffix = isSearchForPrefixOrSuffix();
    SortedSet<Airfield> searchResult;
    // For the same term the helper keeps its remembered set, so passing null continues the current
    // search cycle rather than starting a new one.
    if (searchHelper.hasRememberedSearchResult(searchTerm)) {
      searchResult = null; // no need to recalculate result (see code below)
    } else {
      // new search for new term
      
      // Calculate a list of all airfields matching the search pattern.
      final IAirfieldManager am = dataManagerService.getDataManager().getAirfieldManager();
      // The TreeSet puts the matches in the natural order of Airfield, which sets the order in
      // which searchNext visits them.
      searchResult = new TreeSet<>(
        am.getAirfields().stream().filter(
          ac -> searchAttribute(ac.getIcaoAndName(), searchTerm, searchPrefixOrSuffix)
        ).collect(Collectors.toSet()));
      // Set the list of all airfields matching the search pattern to the
      // search helper and start the search.
    }

    AirfieldData data = null;
    // Airfields that match but have no statistics entry are skipped, until one with data is found
    // or the helper runs out.
    do {
      Airfield actAf = searchHelper.searchNext(searchTerm, searchResult);
      if (actAf == null) {
        // Return when search has finished
        return false; // no match
      } else {
        // retrieve stats data for airfield to select this data
        AirfieldStatistics statistics = getStatistic();
        data = statistics.getStatistic(actAf);
      }
    } while (data == null);  // No stats for this airfield - start again from next on list
    
    setSelection(data);
    return true;
  }

  @Override
  public void resetSearch() {
    searchHelper = null;
  }
  
  @Override
  public SearchResults<AirfieldData> getSearchResults(final String searchTerm) {
    SearchResults<AirfieldData> result = null;
    // Returns null unless a search for this exact term has already run through searchNext.
    if (searchHelper != null && searchHelper.hasRememberedSearchResult(searchTerm)) {
      SortedSet<Airfield> searchResult = searchHelper.getSearchResult();
      List<AirfieldData> results = new ArrayList<>(searchResult.size());
      for (final Airfield ac : searchResult) {
        AirfieldStatistics statistics = getStatistic();
        AirfieldData data = statistics.getStatistic(ac);
        // Airfields without a statistics entry are left out, so the result list may be shorter
        // than the set of matches.
        if (data != null) {
          results.add(data);
        }
      }
      // The labels line up index by index with the results list.
      List<String> strings = results.stream()
        .map(d -> d.getAirfield().getIcaoAndName())
        .collect(Collectors.toList());
      result = new SearchResults<AirfieldData>(this, searchTerm, results, strings);
    }
    return result;
  }
}
