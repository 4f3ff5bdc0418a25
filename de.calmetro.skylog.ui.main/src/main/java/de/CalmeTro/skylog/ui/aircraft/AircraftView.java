/*
 * Shows all aircraft in a sortable table part. The optional filter and the sort-by-type choice are
 * restored from, and saved back to, the part's persisted state. createPartControl builds the
 * table, then applies the stored filter and sort. A double click opens the edit wizard for the
 * selection, and rows can be dragged out. searchNext and getSearchResults use a lazily created
 * SearchHelper that remembers the hits for the last term. searchNext skips hits hidden by the
 * aircraft filter.
 */
package de.CalmeTro.skylog.ui.aircraft;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IAircraftManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.provider.AircraftContentsProvider;
import de.CalmeTro.skylog.dao.provider.AircraftLabelProvider;
import de.CalmeTro.skylog.ui.AbstractViewWithTable;
import de.CalmeTro.skylog.ui.IViewSearcher;
import de.CalmeTro.skylog.ui.SearchHelper;
import de.CalmeTro.skylog.ui.SearchResults;
import de.CalmeTro.skylog.ui.aircraft.wizards.EditAircraftWizard;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;
import de.CalmeTro.skylog.util.jface.dnd.AircraftDragListener;
import de.CalmeTro.skylog.util.jface.dnd.AircraftTransfer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.ui.di.PersistState;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Shows all the aircraft.
 */
public final class AircraftView
        extends AbstractViewWithTable
        implements IViewSearcher<Aircraft> {
	public static final String ID = "de.calmetro.skylog.ui.main.part.aircraft";

	/**
	 * Keys into the part's persisted-state map. Sorting is stored as "1" or "0", and the filter as
	 * the string form given by Aircraft.aircraftToString.
	 */
	public static final String SETTINGS_COLUMN_WIDTHS = "AircraftView.ColumnWidth";
	public static final String SETTINGS_SORT_BY_TYPE = "AircraftView.SortByType";
	public static final String SETTINGS_AIRCRAFT_TO_SHOW = "AircraftView.AircraftToShow";
	public static final String SETTINGS_AIRCRAFT_FILTER_RECENT = "AircraftView.AircraftFilterRecent";
	private IDoubleClickListener dcl;

	@Inject IDataManagerService dataManagerService;
	@Inject EPartService partService;
	@Inject EModelService modelService;
	@Inject MPart part;
	@Inject ESelectionService selectionService;
	@Inject protected UISynchronize uis;

	private SearchHelper<Aircraft> searchHelper;
	/**
	 * An empty set means no filter is active and every aircraft is shown.
	 */
	private final Set<Aircraft> aircraftToShow= new HashSet<>();
	private boolean sortByType= false;

	@Override
	protected String getPartId() {
		return ID;
	}

	@Override
	protected String getSettingsColumnWidthKey() {
		return SETTINGS_COLUMN_WIDTHS;
	}

	@PostConstruct
	public void createPartControl(Composite parent, EMenuService menuService, MApplication app,
	        @Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		// The input must be set before initFilter and initSorter, because both act on the viewer
		// this call creates.
		createPartControl(parent, partService, modelService, app,
		        new AircraftContentsProvider(dataManagerService.getDataManager()),
		        new AircraftLabelProvider());
		viewer.setInput(dataManagerService.getDataManager().getAircraftManager());

		initSelectionProvider(viewer);
		menuService.registerContextMenu(viewer.getControl(),
		        "de.calmetro.skylog.ui.main.aircraftPart.popupmenu");

		initFilter(partService);
		initSorter(partService);

		final Shell s = shell;
		// Edits whatever the selection service currently reports for this part.
		dcl = event -> {
			Aircraft ac = (Aircraft) selectionService.getSelection(ID);
			EditAircraftWizard newWiz = new EditAircraftWizard(ac);
			WizardDialog d = new WizardDialog(s, newWiz);
			d.open();
		};
		viewer.addDoubleClickListener(dcl);

		IAircraftManager acm = dataManagerService.getDataManager().getAircraftManager();

		Transfer[] transfers = new Transfer[] { AircraftTransfer.getInstance(acm) };
		viewer.addDragSupport(DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_DEFAULT, transfers,
		        new AircraftDragListener(viewer, acm));
	}

	@Override
	protected TableColumnSpec[] createTableColumnSpec(Table t) {
		return new TableColumnSpec[] {
			new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Aircraft.Registration"), SWT.LEFT, true, 7, 7),
			new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Aircraft.Type"), SWT.LEFT, true, 7, 5),
			new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Aircraft.TypeDetails"), SWT.LEFT, true, 1),
			new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Aircraft.Name"), SWT.LEFT, true, 1),
			new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Aircraft.Manufacturer"), SWT.LEFT, true, 1) };
	}

	/**
	 * A read-only live view: a filter built from it sees later changes made through
	 * setAircraftToShow.
	 */
	public final Set<Aircraft> getAircraftToShow() {
		return Collections.unmodifiableSet(aircraftToShow);
	}

	/**
	 * @param aircraftToShow The aircraft to show (<b>not</b> "to exclude").
	 */
	public final void setAircraftToShow(Collection<Aircraft> aircraftToShow) {
		// Replaces the whole set rather than merging. An empty collection turns the filter off.
		this.aircraftToShow.clear();
		this.aircraftToShow.addAll(aircraftToShow);
		filter();
	}

	private boolean isAircraftFilterActive() {
		return !this.aircraftToShow.isEmpty();
	}

	/**
	 * An active set adds an AircraftFilter that shows only listed aircraft; an empty set calls
	 * resetFilters, removing every filter on the viewer.
	 */
	public void filter() {
		if (isAircraftFilterActive()) {
			ViewerFilter acFilter = new AircraftFilter(getAircraftToShow());
			viewer.addFilter(acFilter);
		} else {
			if (viewer != null)
				viewer.resetFilters();
		}
	}

	private void initFilter(EPartService partService) {
		MPart aPart = partService.findPart(ID);
		Map<String, String> state = aPart.getPersistedState();
		// No stored value leaves the set empty, so the filter() call that follows resets the
		// viewer's filters.
		String acFilter = state.get(SETTINGS_AIRCRAFT_TO_SHOW);
		if (acFilter != null)
			setAircraftToShow(dataManagerService.getDataManager().getAircraftManager()
			        .stringToAircraft(acFilter));
		filter();
	}

	@PersistState
	public void savePartState(EModelService modelService, MApplication app) {
		super.saveTableState(modelService, app);
		MPart aPart = (MPart) modelService.find(ID, app);
		Map<String, String> state = aPart.getPersistedState();
		state.put(SETTINGS_SORT_BY_TYPE, sortByType ? "1" : "0");
		// An empty set removes the key, so a cleared filter is not restored at the next start.
		if (!this.aircraftToShow.isEmpty())
			state.put(SETTINGS_AIRCRAFT_TO_SHOW, Aircraft.aircraftToString(this.aircraftToShow));
		else
			state.remove(SETTINGS_AIRCRAFT_TO_SHOW);
	}

	@Override
	public void dispose() {
		if (dcl != null) {
			// Removed before super.dispose, while the viewer is still available.
			viewer.removeDoubleClickListener(dcl);
			dcl = null;
		}

		super.dispose();
	}

	private void initSorter(EPartService partService) {
		MPart aPart = partService.findPart(ID);
		Map<String, String> state = aPart.getPersistedState();
		String sort = state.get(SETTINGS_SORT_BY_TYPE);
		// Without a stored value, no comparator is set here.
		if (sort != null)
			setSortAircraftByType("1".equals(sort));
	}

	public final void setSortAircraftByType(boolean b) {
		this.sortByType = b;
		// SortAircraftByType when enabled; otherwise a plain ViewerComparator.
		ViewerComparator s = sortByType ? new SortAircraftByType() : new ViewerComparator();
		viewer.setComparator(s);
	}

	/**
	 * @param searchTerm User search term. When searchTerm is identical to the previous
	 * one, the next hit of the remembered search result is selected.
	 */
	@Override
	public boolean searchNext(String searchTerm) {
		if (searchHelper == null) {
			searchHelper= new SearchHelper<>();
		}

		// filter the aircraft
		boolean searchPrefixOrSuffix= isSearchForPrefixOrSuffix();
		SortedSet<Aircraft> searchResult= null;
		// A fresh result is computed only for a new term; otherwise searchResult stays null and
		// the helper is given the term alone. The TreeSet merges registration matches with
		// abbreviation matches, drops duplicates and keeps them in Aircraft ordering.
		if (!searchHelper.hasRememberedSearchResult(searchTerm)) {
			IAircraftManager am = dataManagerService.getDataManager().getAircraftManager();
			searchResult = new TreeSet<>((Collection<? extends Aircraft>) am.getAircrafts().stream().filter(ac -> searchAttribute(ac.getRegistration(), searchTerm, searchPrefixOrSuffix)).collect(Collectors.toSet()));
			searchResult.addAll(am.queryAircraftRegistrationAbbrev(searchTerm));
		}

		Aircraft result;
		boolean visible;
		// Keeps asking the helper for the next hit until one passes the filter. A null result from
		// the helper ends the search with false.
		do {
			// let common code select the next aircraft according to the filtered aircraft
			result = searchHelper.searchNext(searchTerm, searchResult);
			if (result == null)
				return false;
			visible= aircraftToShow.isEmpty()
                    ||  aircraftToShow.contains(result);
		} while (!visible);

		setSelection(result);

		return true;
	}

	@Override
	public void resetSearch() {
		searchHelper = null;
	}

	@Override
	public void setSelection(Aircraft ac) {
		// A null aircraft is ignored. Selection is posted asynchronously and, with reveal set to
		// true, scrolls the row into view.
		if (ac == null)
			return;

		Control ctrl= viewer.getControl();
		if (ctrl != null  &&  !ctrl.isDisposed())
			uis.asyncExec(() -> viewer.setSelection(new StructuredSelection(ac), true));

	}

	@Override
	public SearchResults<Aircraft> getSearchResults(String searchTerm) {
		// Null unless the helper remembers a result for exactly this term.
		if (searchHelper == null || !searchHelper.hasRememberedSearchResult(searchTerm))
			return null;

		SortedSet<Aircraft> searchResult= searchHelper.getSearchResult();
		// Descriptions are built in the same sorted order as the aircraft list, so the two lists
		// match index by index.
		List<String> strings= searchResult.stream().map(this::describeForSearchResult).collect(Collectors.toList());
		return new SearchResults<>(this, searchTerm, new ArrayList<>(searchResult), strings);
	}

	private String describeForSearchResult(Aircraft ac) {
		return Nls.instance.getFormattedTemplate("Search.result.aircraft", ac.getRegistration(),
		        ac.getDetailTypeAndName());
	}
}
