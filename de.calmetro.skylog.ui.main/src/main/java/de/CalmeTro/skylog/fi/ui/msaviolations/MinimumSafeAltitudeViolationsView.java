/*
 * Shows minimum safe altitude violations in a table part and lets the user filter, sort, search
 * and edit them. The view model holds the person and flight filters and queries the violation
 * manager. setInput copies the current toggle flags and the last selected person or flight into
 * the model, then hands the model to the viewer as input. Toggle and sort states are written to
 * the part's persisted state on save and read back during creation, with preferences as the
 * fallback for sorting. Handlers call setPersonFilter, setFlightFilter, sortDirection and select
 * on the part object, and search goes through a lazily created SearchHelper.
 */
package de.CalmeTro.skylog.fi.ui.msaviolations;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.rcp.model.MPartUtils;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.fi.ui.msaviolations.wizards.MinimumSafeAltitudeViolationWizard;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.ui.AbstractViewWithTable;
import de.CalmeTro.skylog.ui.IViewSearcher;
import de.CalmeTro.skylog.ui.SearchHelper;
import de.CalmeTro.skylog.ui.SearchResults;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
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
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class MinimumSafeAltitudeViolationsView extends AbstractViewWithTable
		implements
			IViewSearcher<MinimumSafeAltitudeViolation> {

	/**
	 * Part ID used to find this part in the model for state persistence and as the selection
	 * service key for the double-click editor.
	 */
	public static final String ID = "de.calmetro.skylog.ui.main.part.MsaViolationsPart";

	/**
	 * Keys under which column widths, the two filter toggles and the sort direction are stored;
	 * the toggles and the sort direction are written as "1" or "0".
	 */
	public static final String SETTINGS_COLUMN_WIDTHS = "MinimumSafeAltitudeViolationsView.ColumnWidth";
	public static final String SETTINGS_FILTER_PERSON = "MinimumSafeAltitudeViolationsView.FilterPerson";
	public static final String SETTINGS_FILTER_FLIGHT = "MinimumSafeAltitudeViolationsView.FilterFlight";

	public final static String SETTINGS_SORT_DESC = "MinimumSafeAltitudeViolationsView.MinimumSafeAltitudeViolationsSortDesc";

	@Inject
	IDataManagerService dataManagerService;

	@Inject
	EPartService partService;

	@Inject
	EModelService modelService;

	@Inject
	MPart part;

	@Inject
	ESelectionService selectionService;

	@Inject
	UISynchronize uis;

	private IDoubleClickListener dcl;

	/**
	 * Created after the table in createPartControl; until then setInput does nothing.
	 */
	private MinimumSafeAltitudeViolationsViewModel model;
	/**
	 * Last selected person and flight, kept even while the matching filter is off, so turning that
	 * filter on applies at once.
	 */
	private Person selectedPerson;
	private FlightLogEntry selectedFlight;

	@PostConstruct
	public void createPartControl(Composite parent,
			EMenuService menuService,
			MApplication app,
			@Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {

		// this is where we reference datamanagerservice to get data - CAUTION:
		// could be that someone
		// disconnects from db while the workbench is running, so access to
		// datamanagerservice may not
		// work. Null-pointer may be passed silently - keep this in mind.
		IDataManager dm = dataManagerService.getDataManager();

		// The table and its content and label providers must exist before setInput, which reads
		// the viewer's control.
		createPartControl(parent, partService, modelService, app,
				new MinimumSafeAltitudeViolationsContentsProvider(dm),
				new MinimumSafeAltitudeViolationsLabelProvider());
		model = new MinimumSafeAltitudeViolationsViewModel(dm);

		setInput();
		initSelectionProvider(viewer);
		// Runs after the first setInput and calls it again, so the persisted filter flags take
		// effect.
		initFilterAndSorting(partService);

		menuService.registerContextMenu(viewer.getControl(),
				"de.calmetro.skylog.ui.main.MsaViolationsView.popupmenu");

		// open edit wizard
		dcl = event -> {
			// Reads the selection this part publishes, keyed by its ID, rather than the event's
			// own selection.
			MinimumSafeAltitudeViolation msav = (MinimumSafeAltitudeViolation) selectionService
					.getSelection(
							"de.calmetro.skylog.ui.main.part.MsaViolationsPart");
			WizardDialog d = new WizardDialog(shell,
					new MinimumSafeAltitudeViolationWizard(msav, null, null));
			d.open();
		};

		viewer.addDoubleClickListener(dcl);
	}

	@Override
	@Focus
	public void setFocus() {
		super.setFocus();
	}

	@Override
	protected String getSettingsColumnWidthKey() {
		return SETTINGS_COLUMN_WIDTHS;
	}

	@Override
	protected String getPartId() {
		return ID;
	}

	void setInput() {
		if (model != null && !viewer.getControl().isDisposed()) {
			if (filterPerson && selectedPerson != null) {
				model.setPersonFilter(selectedPerson);
			} else {
				model.clearPersonFilter();
			}
			if (filterFlight && selectedFlight != null) {
				model.setFlightFilter(selectedFlight);
			} else {
				model.clearFlightFilter();
			}
			viewer.setInput(model);
		}
	}

	/**
	 * Both filters start off until persisted state says otherwise; sortDesc is set through
	 * sortDirection during creation.
	 */
	private boolean filterPerson = false;
	private boolean filterFlight = false;
	private boolean sortDesc;

	/**
	 * Both the menu item and the toolbar item get the new state, so they stay in step whichever
	 * one was clicked; the table is then refreshed.
	 */
	public void setPersonFilter(boolean active) {
		MMenuElement aMenuItem = MPartUtils.findMenuItem(
				"de.calmetro.skylog.ui.main.MsaViolationsView.menu.filterPerson", part);
		MToolBarElement aToolbarElement = MPartUtils.findToolbarItem(
				"de.calmetro.skylog.ui.main.MsaViolationsPart.toolbar.filterPerson", part);
		((ToolItemImpl) aToolbarElement).setSelected(active);
		((MenuItemImpl) aMenuItem).setSelected(active);

		filterPerson = active;
		setInput();
	}

	/**
	 * Same pattern as setPersonFilter, applied to the flight filter.
	 */
	public void setFlightFilter(boolean active) {
		MMenuElement aMenuItem = MPartUtils.findMenuItem(
				"de.calmetro.skylog.ui.main.MsaViolationsView.menu.filterFlight", part);
		MToolBarElement aToolbarElement = MPartUtils.findToolbarItem(
				"de.calmetro.skylog.ui.main.MsaViolationsPart.toolbar.filterFlight", part);
		((ToolItemImpl) aToolbarElement).setSelected(active);
		((MenuItemImpl) aMenuItem).setSelected(active);

		filterFlight = active;
		setInput();
	}

	/**
	 * @return the violations of the model, with the current filters applied
	 */
	public SortedSet<MinimumSafeAltitudeViolation> getDisplayedElements() {
		// Asks the model anew on each call, so the result follows the filters set by the last
		// setInput.
		return model.getViolations();
	}

	@PersistState
	public void saveState(EModelService modelService, MApplication app) {
		saveTableState(modelService, app);

		// Writes into the persisted state of the part found by ID in the application model, which
		// initFilterAndSorting reads on the next creation.
		MPart aPart = (MPart) modelService.find(ID, app);

		Map<String, String> state = aPart.getPersistedState();
		state.put(SETTINGS_FILTER_PERSON, filterPerson ? "1" : "0");
		state.put(SETTINGS_FILTER_FLIGHT, filterFlight ? "1" : "0");
		state.put(SETTINGS_SORT_DESC, sortDesc ? "1" : "0");
	}

	private void initFilterAndSorting(EPartService pService) {
		MPart aPart = pService.findPart(ID);
		Map<String, String> state = aPart.getPersistedState();

		// A missing key keeps the current value, and any stored value other than "1" counts as
		// off.
		String sortOption = state.get(MinimumSafeAltitudeViolationsView.SETTINGS_SORT_DESC);
		if (sortOption != null) {
			sortDirection("1".equals(sortOption));
		} else {

			// if there is no such option, obtain user defaults from settings
			// store
			boolean sortPerDefault = Preferences
					.getDefault()
					.getBooleanPreference("Views.sort.default");
			boolean recentFirstDefault = Preferences
					.getDefault()
					.getBooleanPreference("Views.sort.defaultRecentFirst");
			// Example: sort by default on but recent-first off gives false, so no comparator is
			// set.
			sortDirection(sortPerDefault && recentFirstDefault);
		}

		// filter person
		String filterActive = state.get(MinimumSafeAltitudeViolationsView.SETTINGS_FILTER_PERSON);
		if (filterActive != null) {
			filterPerson = "1".equals(filterActive);
		}

		// filter flight
		filterActive = state.get(MinimumSafeAltitudeViolationsView.SETTINGS_FILTER_FLIGHT);
		if (filterActive != null) {
			filterFlight = "1".equals(filterActive);
		}

		setInput();
	}

	@Override
	protected TableColumnSpec[] createTableColumnSpec(Table t) {
		return new TableColumnSpec[]{
				new TableColumnSpec(t,
						Nls.instance
								.getStringNoCr("Properties.MinimumSafeAltitudeViolationView.date"),
						SWT.RIGHT, true, 12),
				new TableColumnSpec(t,
						Nls.instance
								.getStringNoCr("Properties.MinimumSafeAltitudeViolationView.time"),
						SWT.RIGHT, true, 12),
				new TableColumnSpec(t,
						Nls.instance
								.getStringNoCr("Properties.MinimumSafeAltitudeViolationView.acReg"),
						SWT.LEFT, true, 20),
				new TableColumnSpec(t,
						Nls.instance
								.getStringNoCr("Properties.MinimumSafeAltitudeViolationView.location"),
						SWT.LEFT,
						true, 30), new TableColumnSpec(t,
						Nls.instance
								.getStringNoCr("Properties.MinimumSafeAltitudeViolationView.crew"),
						SWT.LEFT, true,
						30)};
	}

	@PreDestroy
	@Override
	public void dispose() {
		// The null check lets dispose run twice, or before the listener exists, without removing
		// it again.
		if (dcl != null) {
			viewer.removeDoubleClickListener(dcl);
			dcl = null;
		}
		super.dispose();
	}

	/**
	 * Both arguments come from the same active selection. A selection of any other type, such as a
	 * violation of this view, keeps the last person and flight.
	 */
	@Inject
	public void selectionChanged(
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Person person,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) FlightLogEntry flight) {
		if (person == null && flight == null) {
			return;
		}
		// A person selection sets the flight to null and the other way round, so only the filter
		// matching the new selection's type can apply.
		selectedPerson = person;
		selectedFlight = flight;
		setInput();
	}

	/**
	 * Selects the given violations in this view.
	 *
	 * @param violations The violations to select.
	 */
	public void select(Collection<MinimumSafeAltitudeViolation> violations) {
		// An empty collection gives an empty selection, which clears the table's selection; true
		// reveals the selected rows.
		StructuredSelection selection = new StructuredSelection(violations.toArray());

		viewer.setSelection(selection, true);
	}

	/**
	 * The flag is set before sort() reads it, then both toggle items are synced, so the restore in
	 * initFilterAndSorting also shows the restored state on the items.
	 */
	public void sortDirection(boolean descending) {
		MMenuElement aMenuItem = MPartUtils.findMenuItem(
				"de.calmetro.skylog.ui.main.MsaViolationsView.menu.sortNewestFirst", part);
		MToolBarElement aToolbarElement = MPartUtils.findToolbarItem(
				"de.calmetro.skylog.ui.main.MsaViolationsPart.toolbar.sortNewestFirst", part);

		sortDesc = descending;
		sort();

		((ToolItemImpl) aToolbarElement).setSelected(descending);
		((MenuItemImpl) aMenuItem).setSelected(descending);
	}

	private void sort() {
		ViewerComparator c;
		// Descending uses the count comparator; ascending sets no comparator, leaving the rows in
		// the content provider's order.
		if (sortDesc) {
			c = new SortMsaViolationsDescendingByCnt();
		} else {
			c = null;
		}
		this.viewer.setComparator(c);
	}

	/**
	 * Created on the first search and dropped by resetSearch, so the next search after a reset
	 * computes a fresh result.
	 */
	private SearchHelper<MinimumSafeAltitudeViolation> searchHelper;

	@Override
	public boolean searchNext(String searchTerm) {
		if (searchHelper == null) {
			searchHelper = new SearchHelper<>();
		}
		SortedSet<MinimumSafeAltitudeViolation> searchResult;
		// For a remembered term null is passed and nothing is recomputed; a new term gets a
		// freshly computed set.
		if (searchHelper.hasRememberedSearchResult(searchTerm)) {
			searchResult = null;
		} else {
			// will come here if search term has not been used before (or last
			// search term
			// is not equal any longer).
			searchResult = computeSearchResult(searchTerm);
		}
		MinimumSafeAltitudeViolation msav = searchHelper.searchNext(searchTerm, searchResult);
		// With no next match, failure is reported and the selection is left as it is.
		if (msav == null) {
			return false;
		}
		setSelection(msav);
		return true;
	}

	@Override
	public void resetSearch() {
		searchHelper = null;
	}

	/**
	 * @return the matching violations, sorted by flight count (descending if
	 *         the view is sorted descending).
	 */
	SortedSet<MinimumSafeAltitudeViolation> computeSearchResult(String searchTerm) {
		boolean searchPrefixOrSuffix = isSearchForPrefixOrSuffix();
		// The set orders by flight count, then by the model's order, so violations whose
		// flights share a count are all kept.
		List<MinimumSafeAltitudeViolation> all = new ArrayList<>(model.getViolations());
		Comparator<MinimumSafeAltitudeViolation> byCount = (e1, e2) -> Integer.compare(
				e1.getFlight().getCount(),
				e2.getFlight().getCount());
		// Example: counts 5, 3, 5 at list positions 0, 1, 2 give 1, 0, 2 ascending and 0, 2, 1
		// descending; ties keep list order in both directions because only the count part is
		// reversed.
		SortedSet<MinimumSafeAltitudeViolation> searchResult = new TreeSet<>(
				(sortDesc ? byCount.reversed() : byCount).thenComparingInt(all::indexOf));
		for (MinimumSafeAltitudeViolation msav : all) {
			FlightLogEntry f = msav.getFlight();
			String attr;

			// Column 0 text from the label provider is tried first, then the registration, crew
			// and location; the first match skips the remaining checks.
			attr = ((MinimumSafeAltitudeViolationsLabelProvider) getViewer().getLabelProvider())
					.getColumnText(msav, 0);
			boolean match = searchAttribute(attr, searchTerm,
					searchPrefixOrSuffix);

			if (!match) {
				match = searchAttribute(f.getRegistration(),
						searchTerm, searchPrefixOrSuffix);
			}
			if (!match) {
				attr = MinimumSafeAltitudeViolationsLabelProvider.getCrewDescription(f);
				match = searchAttribute(attr, searchTerm, searchPrefixOrSuffix);
			}
			if (!match) {
				match = searchAttribute(msav.getLocationDescription(),
						searchTerm, searchPrefixOrSuffix);
			}
			if (match) {
				searchResult.add(msav);
			}
		}
		return searchResult;
	}

	@Override
	public SearchResults<MinimumSafeAltitudeViolation> getSearchResults(
			String searchTerm) {
		// Returns null unless the helper remembers a result for this exact term.
		if (searchHelper == null || !searchHelper.hasRememberedSearchResult(searchTerm)) {
			return null;
		}
		SortedSet<MinimumSafeAltitudeViolation> searchResult = searchHelper.getSearchResult();
		// One date format for the default locale is shared across all rows.
		DateFormat formatter = DateFormat.getDateInstance();
		List<String> strings = searchResult
				.stream()
				.map(msav -> describeForSearchResult(msav, formatter))
				.collect(Collectors.toList());
		// The results and their descriptions come in the same order as the sorted set.
		return new SearchResults<>(this, searchTerm, new ArrayList<>(searchResult), strings);
	}

	private String describeForSearchResult(MinimumSafeAltitudeViolation msav, DateFormat formatter) {
		FlightLogEntry flight = msav.getFlight();
		// Fills the search result template with date, registration, time, location, pilot name and
		// attendant names joined by commas; no attendants gives an empty string.
		return Nls.instance
				.getFormattedTemplate(
						"Search.result.msav",
						formatter.format(flight.getDateOfFlight()),
						flight.getRegistration(),
						msav.getTime().format("HH:mm"),
						msav.getLocationDescription(),
						flight.getPilot().getFullName(),
						flight.getAttendants().stream().map(Person::getFullName)
								.collect(Collectors.joining(", ")));
	}

	@Override
	public void setSelection(MinimumSafeAltitudeViolation msav) {
		if (msav == null) {
			return;
		}
		// The disposed check happens now, but the selection itself is set later on the UI thread,
		// which also reveals the row.
		Control ctrl = viewer.getControl();
		if (ctrl != null && !ctrl.isDisposed()) {
			uis.asyncExec(() ->
					viewer.setSelection(new StructuredSelection(msav), true));
		}
	}

}
