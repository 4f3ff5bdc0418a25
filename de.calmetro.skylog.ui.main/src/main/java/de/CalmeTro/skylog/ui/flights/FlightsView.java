/*
 * Shows the flights of the selected flight logs in a table part. It keeps four optional viewer
 * filters and a sort by flight count, and the on/off state of most of them is mirrored in menu and
 * toolbar items. createPartControl wires the content and label providers, a double-click edit
 * wizard and aircraft drop support, then restores filters and sort from the part's persisted
 * state, which savePartState writes back. Input arrives through selectionChanged, which sets the
 * viewer input asynchronously on the UI thread. Search builds a sorted set of matching flights,
 * lets SearchHelper step through it, and skips flights that the active filters hide.
 */
package de.CalmeTro.skylog.ui.flights;

import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.rcp.model.MPartUtils;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IAircraftManager;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.ui.AbstractViewWithTable;
import de.CalmeTro.skylog.ui.IViewSearcher;
import de.CalmeTro.skylog.ui.SearchHelper;
import de.CalmeTro.skylog.ui.SearchResults;
import de.CalmeTro.skylog.ui.flights.wizards.EditFlightWizard;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;
import de.CalmeTro.skylog.util.jface.dnd.AircraftNewFlightDropAdapter;
import de.CalmeTro.skylog.util.jface.dnd.AircraftTransfer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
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
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Implementation of the flight details view. Renders flights with table layout.
 */
public class FlightsView extends AbstractViewWithTable implements IViewSearcher<FlightLogEntry> {

	/**
	 * Keys in the part's persisted state, written by savePartState and read by
	 * initFilterAndSorting. Sort and night filter are stored as "1" or "0". The duty, rating and
	 * attendants keys are removed while their filter is off, so an absent key means no filter.
	 */
	public static final String SETTINGS_SORT = "FlightsView.Sort";
	public static final String SETTINGS_ATTENDANTS_FILTER = "FlightsView.AttendantsFilter";
	public static final String SETTINGS_RATING_FILTER = "FlightsView.RatingFilter";
	public static final String SETTINGS_DUTY_FILTER = "FlightsView.DutyFilter";
	public static final String SETTINGS_NIGHT_FILTER = "FlightsView.NightFilter";

	public static final String SETTINGS_COLUMN_WIDTHS = "FlightsView.ColumnWidth";

	public static final String ID = "de.calmetro.skylog.ui.main.part.flights";

	/**
	 * The listener and the drop adapter are kept in fields so dispose can detach the same
	 * instances that were registered.
	 */
	private IDoubleClickListener dcl;
	private AircraftNewFlightDropAdapter dropAdapter;

	/** Null = no filter. */
	private PilotDutyFilter pilotDutyFilter;

	/**
	 * Like pilotDutyFilter, each of these is null while its filter is off; searchNext checks the
	 * same fields to skip flights the table does not show.
	 */
	private NightFlightFilter nightFlightFilter;
	private UsedRatingFilter usedRatingFilter;
	private AttendantFilter attendantFilter;
	/**
	 * True installs SortFlightsDescendingByCnt, and computeSearchResult orders its results in the
	 * same direction; false means no comparator at all.
	 */
	boolean newestFlightFirst = false;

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

	/** Used for searching. */
	private SearchHelper<FlightLogEntry> searchHelper;

	@Override
	protected String getPartId() {
		return ID;
	}

	@Override
	protected String getSettingsColumnWidthKey() {
		return SETTINGS_COLUMN_WIDTHS;
	}

	/**
	 * The superclass call creates viewer, which everything after it uses. initFilterAndSorting
	 * runs last because the filter and sort methods add to the viewer and set the part's menu and
	 * toolbar items.
	 */
	@PostConstruct
	public void createPartControl(final Composite parent, EMenuService menuService, MApplication app,
			@Named(IServiceConstants.ACTIVE_SHELL) final Shell shell) {
		super.createPartControl(parent, partService, modelService, app,
				new FlightsContentsProvider(dataManagerService.getDataManager()), new FlightsLabelProvider());
		initSelectionProvider(viewer);

		menuService.registerContextMenu(viewer.getControl(), "de.calmetro.skylog.ui.main.flightsPart.popupmenu");

		final Shell s = shell;

		IDataManager dm = dataManagerService.getDataManager();

		// double click editor.
		this.dcl = event -> {
			// this will open up the editor to edit the selected flight
			FlightLogEntry f =
				(FlightLogEntry) FlightsView.this.selectionService.getSelection(FlightsView.ID);
			// The selection of this part is cast straight to a FlightLogEntry, and that single
			// flight is handed to the edit wizard in a dialog on the active shell.
			EditFlightWizard wizard = new EditFlightWizard(f);
			WizardDialog d = new WizardDialog(s, wizard);
			d.open();
		};
		viewer.addDoubleClickListener(this.dcl);

		// drag & drop: dropping an aircraft creates a new flight.
		IAircraftManager acm = dataManagerService.getDataManager().getAircraftManager();
		// Aircraft transfers are the only drop data type accepted by the table.
		Transfer[] transfers = new Transfer[] { AircraftTransfer.getInstance(acm) };

		dropAdapter = new AircraftNewFlightDropAdapter(viewer, dm);
		// The adapter is also registered as a selection listener for the flight logs part and the
		// person part; dispose removes both registrations under the same ids.
		selectionService.addSelectionListener("de.calmetro.skylog.ui.main.part.flightlogs", dropAdapter);
		selectionService.addSelectionListener("de.calmetro.skylog.ui.main.part.person", dropAdapter);
		viewer.addDropSupport(DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_MOVE, transfers, dropAdapter);

		initFilterAndSorting(partService);
	}

	/**
	 * Store the persisted state (filter settings, sorting, etc) in the model
	 * for saving.
	 */
	@PersistState
	public void savePartState(EModelService modelService, MApplication app) {

		// Column widths are saved by the superclass first, then this view's keys are written into
		// the same part's persisted state, found in the model by ID.
		super.saveTableState(modelService, app);
		MPart part = (MPart) modelService.find(ID, app);
		Map<String, String> state = part.getPersistedState();
		// Night filter and sort always get a value. The other three keys are removed when their
		// filter is off, so the next initFilterAndSorting reads null and leaves that filter off.
		state.put(SETTINGS_NIGHT_FILTER, this.nightFlightFilter != null ? "1" : "0");
		state.put(SETTINGS_SORT, this.newestFlightFirst ? "1" : "0");
		if (this.pilotDutyFilter != null) {
			// Duty and rating are stored by name and restored with Duty.fromName and
			// RatingType.forName; attendants round-trip through Person.personsToString and the
			// person manager's stringToPersons.
			state.put(SETTINGS_DUTY_FILTER, this.pilotDutyFilter.getDuty().getName());
		} else {
			state.remove(SETTINGS_DUTY_FILTER);
		}
		if (this.usedRatingFilter != null) {
			state.put(SETTINGS_RATING_FILTER, this.usedRatingFilter.getRating().getName());
		} else {
			state.remove(SETTINGS_RATING_FILTER);
		}
		if (this.attendantFilter != null) {
			state.put(SETTINGS_ATTENDANTS_FILTER, Person.personsToString(this.attendantFilter.getAttendants()));
		} else {
			state.remove(SETTINGS_ATTENDANTS_FILTER);
		}
	}

	private void initFilterAndSorting(EPartService partService) {
		MPart part = partService.findPart(ID);
		Map<String, String> state = part.getPersistedState();
		// With no saved sort, preferences decide: sorting is applied only if "Views.sort.default"
		// is true, and then "Views.sort.defaultRecentFirst" picks the direction. If that default
		// is off, sortFlights is not called and newestFlightFirst stays false. A saved "1" sorts
		// newest first, while any other saved value sorts ascending.
		String sortOption = state.get(SETTINGS_SORT);
		if (sortOption == null) {
			boolean sortPerDefault =
				Preferences.getDefault().getBooleanPreference("Views.sort.default");
			if (sortPerDefault) {
				boolean recentFirstDefault =
					Preferences.getDefault().getBooleanPreference("Views.sort.defaultRecentFirst");
				sortFlights(recentFirstDefault);
			}
		} else {
			sortFlights("1".equals(sortOption));
		}
		String filter = state.get(SETTINGS_NIGHT_FILTER);
		// Each filter method is called even when its key is absent, so the filter ends up off and
		// its menu and toolbar items are set to unselected.
		filterNightFlights(filter != null && "1".equals(filter));
		filter = state.get(SETTINGS_DUTY_FILTER);
		Duty duty = filter != null ? Duty.fromName(filter) : null;
		filterDuty(duty);
		filter = state.get(SETTINGS_RATING_FILTER);
		RatingType rating = filter != null ? RatingType.forName(filter) : null;
		filterUsedRating(rating);
		filter = state.get(SETTINGS_ATTENDANTS_FILTER);
		if (filter == null) {
			filterAttendants(false, null);
		} else {
			// restore the persisted attendants filter.
			Collection<Person> persons = this.dataManagerService.getDataManager().getPersonManager().stringToPersons(filter);
			filterAttendants(true, persons);
		}
	}

	@Override
	protected TableColumnSpec[] createTableColumnSpec(Table t) {
		// The order here is the table's column order. searchFlight matches against the label
		// provider's text for column index 1, the second entry (date), so reordering these specs
		// changes what that search step compares.
		TableColumnSpec[] press = {
			new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Flightlog.entry.cnt"), SWT.RIGHT, true, 5, 5),
			new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Flightlog.entry.date"), SWT.RIGHT, true, 18),
			new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Flightlog.entry.registration"), SWT.LEFT,
				true, 13), new TableColumnSpec(t,
					Nls.instance.getStringNoCr("Properties.Flightlog.entry.type"), SWT.LEFT, true, 9),
			new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Flightlog.entry.class"), SWT.LEFT, true, 4),
			new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Flightlog.entry.from"), SWT.LEFT, true, 5),
			new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Flightlog.entry.to"), SWT.LEFT, true, 5),
			new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Flightlog.entry.pilot"), SWT.LEFT, true, 15),
			new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Flightlog.entry.duty"), SWT.LEFT, true, 5),
			new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Flightlog.entry.attendants"), SWT.LEFT, true,
				15), new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Flightlog.entry.duties"),
					SWT.LEFT, true, 1),
			new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Flightlog.entry.offBlock"), SWT.RIGHT, true,
				10), new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Flightlog.entry.onBlock"),
					SWT.RIGHT, true, 10),
			new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Flightlog.entry.totalFlightTime"), SWT.RIGHT,
				true, 10), new TableColumnSpec(t,
					Nls.instance.getStringNoCr("Properties.Flightlog.entry.takeOff"), SWT.RIGHT, true, 10),
			new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Flightlog.entry.landing"), SWT.RIGHT, true,
				10), new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Flightlog.entry.totalTimeAirborne"),
					SWT.RIGHT, true, 10),
			new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Flightlog.entry.noOfLandings"), SWT.RIGHT,
				true, 1), new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Flightlog.entry.flightRules"),
					SWT.LEFT, true, 1),
			new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Flightlog.entry.specialTimes"), SWT.RIGHT,
				true, 1), new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Flightlog.entry.purpose"),
					SWT.LEFT, true, 1),
			new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Flightlog.entry.remarksConfirmation"),
				SWT.LEFT, true, 1)
		};

		return press;
	}

	@PreDestroy
	@Override
	public void dispose() {
		// Undoes the registrations made in createPartControl: the double-click listener and both
		// selection listeners of the drop adapter.
		this.viewer.removeDoubleClickListener(this.dcl);
		selectionService.removeSelectionListener("de.calmetro.skylog.ui.main.part.flightlogs", dropAdapter);
		selectionService.removeSelectionListener("de.calmetro.skylog.ui.main.part.person", dropAdapter);
	}

	@Focus
	@Override
	public void setFocus() {
		super.setFocus();
	}

	/**
	 * Re-injected whenever the active part or selection changes. A single FlightLog becomes the
	 * only input. An array whose first element is a FlightLog becomes the input as a list, in
	 * selection order. An empty selection while the flight logs part is active clears the table.
	 */
	@Inject
	public void selectionChanged(@Optional @Named(IServiceConstants.ACTIVE_PART) MPart part,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Object[] objects,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) FlightLog log) {
		if (log != null) {
			updateSelection(Collections.singletonList(log));
			return;
		}

		if (objects != null && objects.length > 0) {
			// Selections whose first element is not a FlightLog, such as flights selected in this
			// view, leave the input unchanged.
			if (!(objects[0] instanceof FlightLog)) {
				return;
			}
			List<FlightLog> logs = new ArrayList<>(objects.length);
			for (Object o : objects) {
				logs.add((FlightLog) o);
			}
			updateSelection(logs);
		}
		boolean fromLogsView = (part != null
			&& "de.calmetro.skylog.ui.main.part.flightlogs".equals(part.getElementId()));

		// The flight logs part is active with no selection, so the input is set to null and the
		// table empties.
		if (objects == null && fromLogsView) {
			updateSelection(null);
		}
	}

	/**
	 * Returns quietly before the viewer or its control exists and after disposal. setInput is
	 * posted through asyncExec, so callers need not be on the UI thread. Exceptions from setInput
	 * are swallowed and nothing is reported.
	 */
	private void updateSelection(List<FlightLog> flightLogs) {
		if (viewer == null) {
			return;
		}
		Control ctrl = viewer.getControl();
		if (ctrl == null || ctrl.isDisposed()) {
			return;
		}
		this.uis.asyncExec(() -> {
			try {
				viewer.setInput(flightLogs);
			} catch (Exception e) {
				// We tried.
			}
		});
	}

	/**
	 * Lets other code show a single log, going through the same asynchronous path as a selection
	 * change.
	 */
	public void setSelectedLog(FlightLog log) {
		updateSelection(Collections.singletonList(log));
	}

	/**
	 * @param flight the flight to select in the table
	 */
	@Override
	public void setSelection(FlightLogEntry flight) {
		// A null flight is ignored. The selection is posted asynchronously with reveal true, so
		// the row is scrolled into view.
		if (flight == null) {
			return;
		}
		Control ctrl = viewer.getControl();
		if (ctrl == null || ctrl.isDisposed()) {
			return;
		}
		this.uis.asyncExec(() -> viewer.setSelection(new StructuredSelection(flight), true));
	}

	public void filterDuty(Duty duty) {
		MMenuElement menuItem =
			MPartUtils.findMenuItem("de.calmetro.skylog.ui.main.flightsPart.menu.filterDuty", part);
		MToolBarElement toolbarItem =
			MPartUtils.findToolbarItem("de.calmetro.skylog.ui.main.flightsPart.toolbar.filterDuty", part);
		// A new duty replaces the field with a new filter. The older filter is removed from the
		// viewer first.
		boolean selected = duty != null;
		// A new duty replaces the current filter, and the old one is removed from the viewer first
		// so duty filters never stack. For example, filterDuty(A) then filterDuty(B) leaves only
		// B's filter, and filterDuty(null) removes it and clears the field.
		if (selected) {
			if (this.pilotDutyFilter != null) {
				viewer.removeFilter(this.pilotDutyFilter);
			}
			this.pilotDutyFilter = new PilotDutyFilter(duty);
			viewer.addFilter(this.pilotDutyFilter);
		} else if (this.pilotDutyFilter != null) {
			viewer.removeFilter(this.pilotDutyFilter);
			this.pilotDutyFilter = null;
		}
		((ToolItemImpl) toolbarItem).setSelected(selected);
		((MenuItemImpl) menuItem).setSelected(selected);

	}

	/**
	 * Whether flights without night information pass is read from the "night.filterLetNullPass"
	 * preference when the filter is created, so a changed preference takes effect the next time
	 * the filter is switched on.
	 */
	public void filterNightFlights(boolean filterActive) {
		MMenuElement menuItem =
			MPartUtils.findMenuItem("de.calmetro.skylog.ui.main.flightsPart.menu.filterNightFlight", part);
		MToolBarElement toolbarItem =
			MPartUtils.findToolbarItem("de.calmetro.skylog.ui.main.flightsPart.toolbar.filterNightFlight", part);
		if (filterActive) {
			boolean nullWillPass =
				Preferences.getDefault().getBooleanPreference("night.filterLetNullPass");
			this.nightFlightFilter = new NightFlightFilter(nullWillPass);
			viewer.addFilter(this.nightFlightFilter);
		} else if (this.nightFlightFilter != null) {
			viewer.removeFilter(this.nightFlightFilter);
			this.nightFlightFilter = null;
		}
		((ToolItemImpl) toolbarItem).setSelected(filterActive);
		((MenuItemImpl) menuItem).setSelected(filterActive);
	}

	/**
	 * attendants is only read when filterActive is true; initFilterAndSorting passes false with
	 * null, which just removes any existing filter.
	 */
	public void filterAttendants(boolean filterActive, Collection<Person> attendants) {
		MMenuElement menuItem =
			MPartUtils.findMenuItem("de.calmetro.skylog.ui.main.flightsPart.menu.filterAttendants", part);
		MToolBarElement toolbarItem =
			MPartUtils.findToolbarItem("de.calmetro.skylog.ui.main.flightsPart.toolbar.filterAttendants", part);
		if (filterActive) {
			if (this.attendantFilter != null) {
				viewer.removeFilter(this.attendantFilter);
			}
			this.attendantFilter = new AttendantFilter(attendants);
			viewer.addFilter(this.attendantFilter);
		} else if (this.attendantFilter != null) {
			viewer.removeFilter(this.attendantFilter);
			this.attendantFilter = null;
		}
		((ToolItemImpl) toolbarItem).setSelected(filterActive);
		((MenuItemImpl) menuItem).setSelected(filterActive);
	}

	/**
	 * Ascending order means no comparator, so rows appear in the content provider's order. The
	 * field and the menu and toolbar items follow the flag.
	 */
	public void sortFlights(boolean newestFirst) {
		MMenuElement menuItem =
			MPartUtils.findMenuItem("de.calmetro.skylog.ui.main.flightsPart.menu.sort", part);
		MToolBarElement toolbarItem =
			MPartUtils.findToolbarItem("de.calmetro.skylog.ui.main.flightsPart.toolbar.sort", part);
		this.newestFlightFirst = newestFirst;
		if (newestFirst) {
			viewer.setComparator(new SortFlightsDescendingByCnt());
		} else {
			viewer.setComparator(null);
		}
		((ToolItemImpl) toolbarItem).setSelected(newestFirst);
		((MenuItemImpl) menuItem).setSelected(newestFirst);
	}

	/**
	 * Unlike the other filter methods, this one has no menu or toolbar items to update; a new
	 * rating replaces the old filter in the same way as in filterDuty.
	 */
	public void filterUsedRating(RatingType rating) {
		if (rating != null) {
			if (this.usedRatingFilter != null) {
				viewer.removeFilter(this.usedRatingFilter);
			}
			this.usedRatingFilter = new UsedRatingFilter(rating);
			viewer.addFilter(this.usedRatingFilter);
		} else if (this.usedRatingFilter != null) {
			viewer.removeFilter(this.usedRatingFilter);
			this.usedRatingFilter = null;
		}
	}

	/**
	 * The helper is created lazily and dropped by resetSearch. If it already holds a result for
	 * this term, null is passed so it keeps stepping through that result; otherwise a fresh set is
	 * computed. The loop asks for the next hit until one passes every active filter, then selects
	 * it and returns true. It returns false once the helper yields null.
	 */
	@Override
	public boolean searchNext(String searchTerm) {

		if (this.searchHelper == null) {
			this.searchHelper = new SearchHelper<>();
		}

		SortedSet<FlightLogEntry> searchResult;
		if (this.searchHelper.hasRememberedSearchResult(searchTerm)) {
			// search result is held by helper, continue with it.
			searchResult = null;
		} else {
			// do a complete search to build up new search result.
			searchResult = computeSearchResult(searchTerm);
		}
		do {
			FlightLogEntry f = this.searchHelper.searchNext(searchTerm, searchResult);
			if (f == null) {
				// no (more) search results available.
				return false;
			}
			// Applies the same four filters the viewer uses, so the search only jumps to rows the
			// table actually shows.
			boolean visible = (this.attendantFilter == null || this.attendantFilter.test(f))
				&& (this.nightFlightFilter == null || this.nightFlightFilter.test(f))
				&& (this.usedRatingFilter == null || this.usedRatingFilter.test(f))
				&& (this.pilotDutyFilter == null || this.pilotDutyFilter.test(f));
			if (!visible) {
				// not visible in table, no use jumping to it.
				continue;
			}
			setSelection(f);
			return true;
		} while (true);
	}

	@Override
	public SearchResults<FlightLogEntry> getSearchResults(String searchTerm) {
		// Returns null unless a search for this exact term is remembered. Entries keep the result
		// set's order and are described with the default locale's date format.
		if (this.searchHelper == null || (!this.searchHelper.hasRememberedSearchResult(searchTerm))) {
			return null;
		}
		SortedSet<FlightLogEntry> searchResult = this.searchHelper.getSearchResult();
		DateFormat formatter = DateFormat.getDateInstance();
		List<String> strings = searchResult.stream()
			.map(f -> describeForSearchResult(f, formatter))
			.collect(Collectors.toList());
		return new SearchResults<>(this, searchTerm, new ArrayList<>(searchResult), strings);
	}

	private String describeForSearchResult(FlightLogEntry f, DateFormat formatter) {
		// Every name is followed by ", ", so attendants "A" and "B" give "A, B, ", and a flight
		// with no attendants gives "".
		String attendants =
			f.getAttendants().stream().map(Person::getFullName).reduce("", (result, attendant) -> {
				return result + attendant + ", ";
			});
		return Nls.instance.getFormattedTemplate("Search.result.flight", f.getCount(),
			formatter.format(f.getDateOfFlight()), f.getRegistration(), f.getDepartureIcaoOrName(),
			f.getDestinationIcaoOrName(), f.getPilot().getFullName(), attendants,
			f.getOffBlockOrTakeOffTimeString(), f.getOnBlockOrLandingTimeString());
	}

	/**
	 * Collects all flights of the current input matching the search term, in
	 * the order the table shows them.
	 */
	SortedSet<FlightLogEntry> computeSearchResult(String searchTerm) {
		// Flights come from the content provider, so the search covers the whole input, not just
		// the rows left after filtering.
		FlightsContentsProvider cp = (FlightsContentsProvider) viewer.getContentProvider();
		FlightLogEntry[] flights = cp.getFlights();
		// Flights of several logs may share a count; their place in the input tells them apart.
		Map<FlightLogEntry, Integer> position = new IdentityHashMap<>();
		for (int i = 0; i < flights.length; i++) {
			position.put(flights[i], i);
		}
		// Ordered by flight count in the same direction as the table sort.
		SortedSet<FlightLogEntry> searchResult = new TreeSet<>((this.newestFlightFirst
			? Comparator.comparingInt(FlightLogEntry::getCount).reversed()
			: Comparator.comparingInt(FlightLogEntry::getCount)).thenComparing(position::get));
		for (FlightLogEntry f : flights) {
			if (!searchFlight(f, searchTerm)) {
				continue;
			}
			searchResult.add(f);
		}
		return searchResult;
	}

	@Override
	public void resetSearch() {
		this.searchHelper = null;
	}

	/**
	 * Checks whether any searchable attribute of the flight matches the search
	 * term.
	 */
	private boolean searchFlight(FlightLogEntry f, String searchTerm) {
		// Prefix or suffix mode comes from the superclass and applies to every attribute. The
		// first matching attribute ends the check, in this order: date text, departure, count as a
		// decimal string, destination, registration, pilot, duty, flight rules, remarks, purpose,
		// then each attendant name and each attendant duty name.
		boolean searchPrefixOrSuffix = isSearchForPrefixOrSuffix();
		String attr =
			((FlightsLabelProvider) getViewer().getLabelProvider()).getColumnText(f, 1);

		if (searchAttribute(attr, searchTerm, searchPrefixOrSuffix)
			|| searchAttribute(f.getDepartureIcaoOrName(), searchTerm, searchPrefixOrSuffix)
			|| searchAttribute(Integer.toString(f.getCount()), searchTerm,
				searchPrefixOrSuffix)
			|| searchAttribute(f.getDestinationIcaoOrName(), searchTerm, searchPrefixOrSuffix)
			|| searchAttribute(f.getRegistration(), searchTerm, searchPrefixOrSuffix)
			|| searchAttribute(f.getPilot().getFullName(), searchTerm, searchPrefixOrSuffix)
			|| searchAttribute(f.getPilotDutyName(), searchTerm, searchPrefixOrSuffix)
			|| searchAttribute(f.getFlightRulesName(), searchTerm, searchPrefixOrSuffix)
			|| searchAttribute(f.getRemarks(), searchTerm, searchPrefixOrSuffix)
			|| searchAttribute(f.getPurpose(), searchTerm, searchPrefixOrSuffix)) {
			return true;
		}

		for (Person p : f.getAttendants()) {
			if ((searchAttribute(p.getFullName(), searchTerm, searchPrefixOrSuffix))) {
				return true;
			}
		}

		for (Duty d : f.getAttendantDuties()) {
			if (searchAttribute(d.getName(), searchTerm, searchPrefixOrSuffix)) {
				return true;
			}
		}

		return false;
	}

}
