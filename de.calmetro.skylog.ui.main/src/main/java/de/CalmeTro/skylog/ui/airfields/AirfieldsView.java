package de.CalmeTro.skylog.ui.airfields;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IAirfieldManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.provider.AirfieldTableLabelProvider;
import de.CalmeTro.skylog.dao.provider.AirfieldsContentsProvider;
import de.CalmeTro.skylog.ui.AbstractViewWithTable;
import de.CalmeTro.skylog.ui.IViewSearcher;
import de.CalmeTro.skylog.ui.SearchHelper;
import de.CalmeTro.skylog.ui.SearchResults;
import de.CalmeTro.skylog.ui.airfields.wizards.AirfieldWizard;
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

import org.eclipse.e4.ui.di.Focus;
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
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Shows a list of all Airfields.
 * 
 *
 */
public final class AirfieldsView extends AbstractViewWithTable implements IViewSearcher<Airfield> {

	/** the id of the Airfields View. */
	public static final String ID = "de.calmetro.skylog.ui.main.part.airfields";
	/** the settings key for column with persistence */
	public static final String SETTINGS_COLUMN_WIDTHS = "AirfieldsView.ColumnWidth";
	/** the settings key for sort by name */
	public static final String SETTINGS_SORT_NAME = "AirfieldsView.SortName";
	/** the settings key for hiding all none icao airfields */
	public static final String SETTINGS_FILTER_ICAO = "AirfieldsView.FilterNoneICAO";

	private IDoubleClickListener dcl;
	private boolean sortByName = false;
	private boolean filterIcao = false;
	@Inject
	IDataManagerService dataManagerService;
	

	@Inject EPartService partService;

	@Inject
	EModelService modelService;

	@Inject
	MPart part;

	@Inject 
	ESelectionService selectionService;

	@Inject
	protected UISynchronize uis;

	private SearchHelper<Airfield> searchHelper;


	@Override
	@SuppressWarnings("restriction")
	protected String getPartId() {
		return ID;
	}

	@Override
	protected String getSettingsColumnWidthKey() {
		return SETTINGS_COLUMN_WIDTHS;
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	@PostConstruct
	public void createPartControl(Composite parent, EMenuService menuService, MApplication app,
			@Named(IServiceConstants.ACTIVE_SHELL)Shell shell) {
		// Filter and sorter are restored only after the viewer exists and has its input, because
		// both act on the viewer directly.
		super.createPartControl(parent, partService, modelService,app, 
				new AirfieldsContentsProvider(dataManagerService.getDataManager()), 
				new AirfieldTableLabelProvider());
		viewer.setInput(dataManagerService.getDataManager().getAirfieldManager());
		initSelectionProvider(viewer);
		initFilter(partService);
		initSorter(partService);

		menuService.registerContextMenu(viewer.getControl(), "de.calmetro.skylog.ui.main.airfieldsPart.popupmenu");

		// The double-click reads the current selection from the selection service, set through
		// initSelectionProvider, rather than from the event; the wizard opens for that airfield.
		this.dcl = event -> {
			Airfield a = (Airfield) selectionService.getSelection("de.calmetro.skylog.ui.main.part.airfields");
			WizardDialog d = new WizardDialog(shell, new AirfieldWizard(a));
			d.open();
		};
		viewer.addDoubleClickListener(dcl);

	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	@Override
	@Focus
	public void setFocus() {
		super.setFocus();
	}

	/**
	 * Save the state of the airfields part.
	 * 
	 * @param modelService
	 */
	@PersistState
	public void savePartState(EModelService modelService, MApplication app) {
		super.saveTableState(modelService, app);
		MPart aPart = (MPart) modelService.find("de.calmetro.skylog.ui.main.part.airfields", app);
		Map<String, String> state = aPart.getPersistedState();
		state.put(SETTINGS_SORT_NAME, sortByName?"1":"0");
		state.put(SETTINGS_FILTER_ICAO, filterIcao?"1":"0");
	}

	/**
	 * Keeps the default ICAO sort when no value was persisted.
	 */
	private void initSorter(EPartService partService) {
		MPart aPart = partService.findPart("de.calmetro.skylog.ui.main.part.airfields");
		Map<String, String> state = aPart.getPersistedState();
		String sort = state.get(SETTINGS_SORT_NAME);
		if (sort != null) {
			setSortAirfieldByName("1".equals(sort));
		}
	}

	/**
	 * Sets the sorting of the view. If <tt>b</tt> is <tt>true</tt>, airfields
	 * are sorted by name. Otherwise, they are sorted by ICAO code.
	 * 
	 * @param b
	 *            if <tt>true</tt> airfields are sorted by name, else by ICAO code
	 */
	public void setSortAirfieldByName(boolean b) {
		sortByName = b;
		sort();
	}

	/**
	 * Sets the filter for airfields. If <tt>b</tt> is <tt>true</tt>, all none
	 * ICAO airfields are filtered. Otherwise, they stay in the list.
	 * 
	 * @param b
	 */
	public void setFilterIcaoAirfields(boolean b) {
		filterIcao = b;
		filter();
	}

	/**
	 * filter() is also called when nothing was persisted, so any stale filters are cleared.
	 */
	private void initFilter(EPartService partService) {
		MPart aPart = partService.findPart("de.calmetro.skylog.ui.main.part.airfields");
		Map<String, String> state = aPart.getPersistedState();
		String filterActive = state.get(SETTINGS_FILTER_ICAO);
		if (filterActive != null) {
			setFilterIcaoAirfields("1".equals(filterActive));
		}
		filter();
	}

	/**
	 * Removes every filter before re-adding the ICAO filter, so repeated calls never stack
	 * filters.
	 */
	public void filter() {
		viewer.resetFilters();
		if (filterIcao) {
			viewer.addFilter(new IsIcaoAirfield());
		}
	}

	/**
	 * Sorts the airfields in this view.
	 */
	public void sort() {
		final ViewerComparator s = 
				sortByName ? new SortAirfieldsByName() : new SortAirfieldsByIcao();
				viewer.setComparator(s);
	}

	@Override
	protected TableColumnSpec[] createTableColumnSpec(Table t) {
		return new TableColumnSpec[] {
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Airfield.icao"), SWT.LEFT, true, 5, 5),
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Airfield.name"), SWT.LEFT, true, 10, 10),
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Airfield.position"), SWT.LEFT, true, 20, 20)
		};
	}

	/**
	 * Disposes of any resources associated with the View.
	 */
	@Override
	@PreDestroy
	public void dispose() {
		if (dcl != null) {
			viewer.removeDoubleClickListener(dcl);
			dcl = null;
		}
	}

	
	/**
	 * This is a callback that will search for the next occurrence of the given search term.
	 */
	@Override
	public boolean searchNext(String searchTerm){
		if (searchHelper == null) {
			searchHelper = new SearchHelper<Airfield>();
		}
		final boolean searchPrefixOrSuffix = isSearchForPrefixOrSuffix();
		SortedSet<Airfield> searchResult;
		if (searchHelper.hasRememberedSearchResult(searchTerm)) {
			searchResult = null;
		} else {
			final IAirfieldManager am = dataManagerService.getDataManager().getAirfieldManager();
			// The TreeSet orders hits by Airfield's natural ordering, whatever order the view is
			// sorted in.
			searchResult = new TreeSet<Airfield>(am.getAirfields().stream()
					.filter(ac -> searchAttribute(ac.getIcaoAndName(), searchTerm, searchPrefixOrSuffix))
					.collect(Collectors.toSet()));
		}
		IsIcaoAirfield filter = new IsIcaoAirfield();

		while (true) {
			Airfield af = searchHelper.searchNext(searchTerm, searchResult);
			if (af == null) {
				break;
			}
			// Matches with a null ICAO code are skipped only while the ICAO filter is active.
			boolean visible = filterIcao == false || filter.test(af) == true;
			if (visible) {
				setSelection(af);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Resets the view's search, i.e. the view start search over if triggered by next search 
	 * request  
	 */
	@Override
	public void resetSearch() {
		searchHelper = null;
	}
	
	/**
	 * Returns the view's search results if any, <code>null</code> otherwise.
	 * Calling <code>searchNext</code> in case of an active search result
	 * does not reset the search <code>SearchResults</code>. Instead the
	 * remembered results are used by the view.
	 * @param searchTerm 
	 */
	@Override
	public SearchResults<Airfield> getSearchResults(String searchTerm) {
		if (searchHelper != null && searchHelper.hasRememberedSearchResult(searchTerm)) {
			final SortedSet<Airfield> searchResult = searchHelper.getSearchResult();
			List<String> strings = searchResult.stream().map(af -> af.getIcaoAndName()).collect(Collectors.toList());		
			return new SearchResults<Airfield>(this, searchTerm,  new ArrayList<Airfield>(searchResult), strings);
		}
		return null;
	}
	
	@Override
	public void setSelection(Airfield af) {
		if (af == null) {
			return;
		}
		Control ctrl = viewer.getControl();
		if (ctrl == null || ctrl.isDisposed()) {
			return;
		}
		uis.asyncExec(() -> {
			viewer.setSelection(new StructuredSelection(af), true);
		});
	}
}
