/*
 * Shows all flight logs as a tree, with each log expanding into its detail rows. The data comes
 * from the database's flight log manager. The part's persisted state keeps the sort settings and
 * the last selected log, identified by log name and the owner's three names. That state is written
 * on every selection change and restored when the part is created. The view also searches logs by
 * name or owner, using SearchHelper to step through matches. It can select all logs, and it marks
 * the sort menu and toolbar items to match the current order.
 */
package de.CalmeTro.skylog.ui.flightlogs;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Gender;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.model.MPartUtils;
import de.CalmeTro.rcp.model.SelectionProvidingPart;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.ui.ISelectAllView;
import de.CalmeTro.skylog.ui.IViewSearcher;
import de.CalmeTro.skylog.ui.SearchHelper;
import de.CalmeTro.skylog.ui.SearchResults;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogViewChild;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.PersistState;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBarElement;
import org.eclipse.e4.ui.model.application.ui.menu.impl.MenuItemImpl;
import org.eclipse.e4.ui.model.application.ui.menu.impl.ToolItemImpl;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class FlightLogsView extends SelectionProvidingPart implements IViewSearcher<FlightLog>, ISelectAllView {

	/**
	 * The part ID used both to find this part in the application model and to reach its persisted
	 * state.
	 */
	public static final String ID = "de.calmetro.skylog.ui.main.part.flightlogs";

	/**
	 * Sort flags are stored as "1" or "0". The selection keys store the log name plus the owner's
	 * name, first name and middle name, which is enough to look the log up again.
	 */
	public static final String SETTINGS_SORT_BY_OWNER = "FlightLogsView.FlightLogsSortByOwner";
	public static final String SETTINGS_SORT_DESC = "FlightLogsView.FlightLogsSortDesc";
	public static final String SETTINGS_SELECTION_LOGNAME = "FlightLogsView.SELECTION_LOGNAME";
	public static final String SETTINGS_SELECTION_OWNER_NAME = "FlightLogsView.SELECTION_OWNERNAME";
	public static final String SETTINGS_SELECTION_OWNER_FIRSTNAME = "FlightLogsView.SELECTION_OWNERFIRSTNAME";
	public static final String SETTINGS_SELECTION_OWNER_MIDDLENAME = "FlightLogsView.SELECTION_OWNERMIDDLENAME";

	protected TreeViewer viewer;

	/**
	 * Together with sortDescending, picks one of four comparators in sort().
	 */
	private boolean sortedByOwner;
	private boolean sortDescending;

	@Inject
	IDataManagerService dataManagerService;

	@Inject
	UISynchronize uis;
	

	@Inject
	MPart part;

	@Inject
	EModelService modelService;

	@Inject
	MApplication app;	
	
	/*
	 * needed for search to work properly
	 */
	private SearchHelper<FlightLog> searchHelper;

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	@PostConstruct
	public void createPartControl(Composite parent, EMenuService menuService, EPartService partService) {

		// The order matters: the input must be set before initSelection, which reads it through
		// viewer.getInput(). The sorter is set up after the selection is restored.
		viewer = new TreeViewer(parent);
		GridData gridData = new GridData(GridData.FILL_BOTH);

		viewer.getControl().setLayoutData(gridData);

		viewer.setContentProvider(new FlightLogContentsProvider());
		viewer.setLabelProvider(new FlightLogLabelProvider());

		IFlightLogManager fm = dataManagerService.getDataManager().getFlightLogManager();

		viewer.setInput(fm);

		initSelectionProvider(viewer);
		initSelection(partService);

		initSorter(partService);

		menuService.registerContextMenu(viewer.getControl(), "de.calmetro.skylog.ui.main.flightlogsPart.popupmenu");
	}

	public ContentViewer getViewer() {
		return viewer;
	}

	@Focus
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@PersistState
	public void savePartState(@Optional @Named(IServiceConstants.ACTIVE_SELECTION) FlightLog log,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) FlightLogViewChild logViewChild,
			EModelService modelService, MApplication app) {

		// If the part is not in the application model, nothing is saved.
		MPart aPart = (MPart) modelService.find(ID, app);
		if (aPart == null) {
			return;
		}

		Map<String, String> state = aPart.getPersistedState();
		state.put(SETTINGS_SORT_BY_OWNER, (sortedByOwner ? "1" : "0"));
		state.put(SETTINGS_SORT_DESC, (sortDescending ? "1" : "0"));

		// The active selection can be either a log or one of its detail rows; a detail row is
		// mapped to its log.
		if (log != null || logViewChild != null) {
			// save the selection as well
			FlightLog l = log != null ? log : logViewChild.getFlightlog();
			state.put(SETTINGS_SELECTION_LOGNAME, l.getName());
			state.put(SETTINGS_SELECTION_OWNER_NAME, l.getOwner().getName());
			state.put(SETTINGS_SELECTION_OWNER_FIRSTNAME, l.getOwner().getFirstName());
			state.put(SETTINGS_SELECTION_OWNER_MIDDLENAME, l.getOwner().getMiddleName());
		}
	}

	private void initSelection(EPartService partService) {

		// All four selection keys must be present. The owner is looked up first, then the log by
		// owner and name. If the owner lookup fails, nothing is selected, and setSelection ignores
		// a null log.
		MPart aPart = partService.findPart(ID);

		Map<String, String> state = aPart.getPersistedState();
		String logName = state.get(SETTINGS_SELECTION_LOGNAME);
		String ownerName = state.get(SETTINGS_SELECTION_OWNER_NAME);
		String ownerFirstName = state.get(SETTINGS_SELECTION_OWNER_FIRSTNAME);
		String ownerMiddleName = state.get(SETTINGS_SELECTION_OWNER_MIDDLENAME);

		if ((logName == null) || (ownerName == null) || (ownerFirstName == null) || (ownerMiddleName == null)) {
			return;
		}

		// Only the three names come from the persisted state; the looked-up person then replaces
		// this object.
		Person owner = new Person(ownerName, ownerFirstName, ownerMiddleName, Gender.FEMALE);
		IPersonManager pm = dataManagerService.getDataManager().getPersonManager();
		owner = pm.queryByName(owner);
		if (owner != null) {
			FlightLog query = new FlightLog(owner, logName);
			IFlightLogManager flm = (IFlightLogManager) viewer.getInput();
			FlightLog l = flm.queryByOwnerAndName(query);
			setSelection(l);
		}
	}

	@Inject
	public void selectionChanged(@Optional @Named(IServiceConstants.ACTIVE_SELECTION) FlightLogViewChild logViewChild,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) FlightLog log) {

		// A selected detail row counts as a selection of its log, so the stored state always names
		// a log.
		FlightLog selectedLog = logViewChild != null ? logViewChild.getFlightlog() : log;

		if (selectedLog == null) {
			return;
		}

		// Saving on every change keeps the persisted selection current, and findLogOwner depends
		// on it.
		savePartState(selectedLog, null, modelService, app);
	}

	public void setSelection(FlightLog l) {
		if (l == null) {
			return;
		}

		Control ctrl = viewer.getControl();
		if ((ctrl == null) || ctrl.isDisposed()) {
			return;
		}

		// The selection is applied on the UI thread; true makes the viewer reveal the selected
		// log.
		uis.asyncExec(() -> {
			viewer.setSelection(new StructuredSelection(l), true);
		});
	}

	/**
	 * restores sorting from the state stored in the MPart instance; where no
	 * state is stored, the preference settings "Views.sort.default" and
	 * "Views.sort.defaultRecentFirst" decide
	 */
	private void initSorter(EPartService partService) {

		// For example, with no stored state, "Views.sort.default" true and
		// "Views.sort.defaultRecentFirst" true, the view sorts by owner, descending. If the first
		// preference is false, the direction is ascending whatever the second says.
		boolean sortPerDefault = Preferences.getDefault().getBooleanPreference("Views.sort.default");
		boolean recentFirstDefault = Preferences.getDefault()
				.getBooleanPreference("Views.sort.defaultRecentFirst");

		MPart aPart = partService.findPart(ID);

		Map<String, String> state = aPart.getPersistedState();
		String sorting = state.get(SETTINGS_SORT_BY_OWNER);
		if (sorting != null) {
			sort("1".equals(sorting));
		}
		else {
			sort(sortPerDefault);
		}

		sorting = state.get(SETTINGS_SORT_DESC);
		if (sorting != null) {
			sortDirection("1".equals(sorting));
		}
		else {
			sortDirection(sortPerDefault && recentFirstDefault);
		}

	}

	/**
	 * The menu item is looked up before the state changes, and its checked state is set only after
	 * the viewer is re-sorted.
	 */
	public void sort(boolean byOwnerName) {

		// a) find the related menu item
		MMenuElement aMenuItem = MPartUtils.findMenuItem("de.calmetro.skylog.ui.main.flightlogsPart.menu.sortFlightlogs",
				part);

		// b) take action
		sortedByOwner = byOwnerName;
		this.sort();

		// c) adjust the menu item state last
		MenuItemImpl menuItem = (MenuItemImpl) aMenuItem;
		menuItem.setSelected(byOwnerName);
	}

	/**
	 * The direction is mirrored on both the menu item and the toolbar item, so both show the same
	 * checked state.
	 */
	public void sortDirection(boolean descending) {
		MMenuElement aMenuItem = MPartUtils
				.findMenuItem("de.calmetro.skylog.ui.main.flightlogsPart.menu.sortFlightlogs.descending", part);
		MToolBarElement aToolbarElement = MPartUtils.findToolbarItem(
				"de.calmetro.skylog.ui.main.flightlogsPart.toolbar.sortFlightlogs.descending", part);

		// b) take action
		sortDescending = descending;
		this.sort();

		// c) adjust the menu item state last
		ToolItemImpl toolbarItem = (ToolItemImpl) aToolbarElement;
		toolbarItem.setSelected(descending);

		MenuItemImpl menuItem = (MenuItemImpl) aMenuItem;
		menuItem.setSelected(descending);
	}

	private void sort() {
		ViewerComparator s;

		// The two flags choose among four comparators; for example, descending and not by owner
		// gives SortFlightLogsDescendingByName.
		if (sortDescending) {
			s = sortedByOwner ? new SortFlightLogsDescendingByOwner() : new SortFlightLogsDescendingByName();
		}
		else {
			s = sortedByOwner ? new SortFlightLogsByOwner() : new SortFlightLogsByName();
		}

		viewer.setComparator(s);
	}

	/**
	 * Finds the owner of the last selected log from the persisted state, without needing the view
	 * instance. Returns null if the part is not in the model, if any of the three names is
	 * missing, or if the person lookup finds nothing.
	 */
	public static Person findLogOwner(MApplication app, EModelService modelService, IDataManager dm) {

		Person logOwner = null;

		MPart part = (MPart) modelService.find(ID, app);
		if (part != null) {

			Map<String, String> state = part.getPersistedState();
			String ownerName = state.get(SETTINGS_SELECTION_OWNER_NAME);
			String ownerFirstName = state.get(SETTINGS_SELECTION_OWNER_FIRSTNAME);
			String ownerMiddleName = state.get(SETTINGS_SELECTION_OWNER_MIDDLENAME);

			if ((ownerName != null) && (ownerFirstName != null) && (ownerMiddleName != null)) {
				Person query = new Person(ownerName, ownerFirstName, ownerMiddleName, Gender.FEMALE);
				logOwner = dm.getPersonManager().queryByName(query);
			}
		}

		return logOwner;
	}

	/*
	 * implementation of IViewSearcher
	 */

	@Override
	public boolean searchNext(String searchTerm) {
		// The helper is created lazily; resetSearch discards it, so the next search starts with a
		// freshly computed result set.
		if (searchHelper == null) {
			searchHelper = new SearchHelper<>();
		}

		SortedSet<FlightLog> searchResult;
		if (searchHelper.hasRememberedSearchResult(searchTerm)) {
			searchResult = null; // we can reuse the last search result set of the SearchHelper
		}
		else {
			searchResult = computeSearchResult(searchTerm);
		}

		// A null result means there is no match to show, so the selection stays as it is.
		FlightLog l = searchHelper.searchNext(searchTerm, searchResult);
		if (l == null) {
			return false;
		}
		this.setSelection(l);
		return true;
	}

	@Override
	public void resetSearch() {
		searchHelper = null;
	}

	/**
	 * Collects every log whose name or owner's full name matches the term. The ordering follows
	 * the current sort direction: with sortDescending, a log with first entry count 120 comes
	 * before one with 45. Ties fall back to log name, then owner full name. Because a TreeSet
	 * drops elements that compare as equal, two logs sharing count, name and owner name appear
	 * only once.
	 */
	SortedSet<FlightLog> computeSearchResult(String searchTerm) {

		boolean searchPrefixOrSuffix = isSearchForPrefixOrSuffix();

		IFlightLogManager fm = dataManagerService.getDataManager().getFlightLogManager();

		// Results are ordered by first entry count; logs with the same count are ordered by name
		// and owner.
		Comparator<FlightLog> byCount =
				this.sortDescending ? ((l1, l2) -> Integer.compare(l2.getFirstEntryCount(), l1.getFirstEntryCount()))
						: (l1, l2) -> Integer.compare(l1.getFirstEntryCount(), l2.getFirstEntryCount());
		SortedSet<FlightLog> searchResult = new TreeSet<>(byCount.thenComparing(FlightLog::getName)
				.thenComparing(l -> l.getOwner().getFullName()));

		for (FlightLog l : fm.getFlightLogs()) {
			if (!searchLog(l, searchTerm, searchPrefixOrSuffix)) {
				continue;
			}

			searchResult.add(l);
		}

		return searchResult;
	}

	private boolean searchLog(FlightLog l, String searchTerm, boolean searchPrefixOrSuffix) {
		// search in the FlightLog fields: name, owner
		if (searchAttribute(l.getName(), searchTerm, searchPrefixOrSuffix) == false) {
			// The owner's full name is checked only when the name does not match.
			if (searchAttribute(l.getOwner().getFullName(), searchTerm, searchPrefixOrSuffix)==false) {
					return false;
			}
		}
		return true;
	}

	@Override
	public SearchResults<FlightLog> getSearchResults(String searchTerm) {
		// Returns null unless a search for this exact term has already been run. The descriptions
		// are built in the same order as the logs, so the two lists line up index by index.
		if ((searchHelper != null) && searchHelper.hasRememberedSearchResult(searchTerm)) {
			SortedSet<FlightLog> searchResult = searchHelper.getSearchResult();
			List<String> strings = searchResult.stream().map(this::describeForSearchResult).collect(Collectors.toList());
			return new SearchResults<>(this, searchTerm, new ArrayList<>(searchResult), strings);
		}

		return null;
	}

	private String describeForSearchResult(FlightLog l) {

		return Nls.instance.getFormattedTemplate("Search.result.flightlog", l.getName(), l.getOwner().getFullName(),
				l.getFirstEntryCount(), l.getLastEntryCount());
	}

	@Override
	public void selectAll() {
		
		Control ctrl = viewer.getControl();
		if ((ctrl == null) || ctrl.isDisposed()) {
			return;
		}
		
		IFlightLogManager fm = dataManagerService.getDataManager().getFlightLogManager();
		// The logs are copied into a list before the async block, so the selection uses the logs
		// present when selectAll was called.
		ArrayList<FlightLog> logs = new ArrayList<>(fm.getFlightLogs());

		uis.asyncExec(() -> {
			// Collapsing first keeps only the root log rows visible before they are all selected.
			viewer.collapseAll();
			viewer.setSelection(new StructuredSelection(logs), true);
		});

	}

}
