/*
 * Shows student logs in a tree viewer and lets the user sort completed logs last, hide completed
 * logs, and search the logs by student name. On creation the viewer gets its content and label
 * providers with the student log manager as input, and then filter and sort are restored from the
 * part's persisted state. For sorting, a preference is used when nothing was persisted. The two
 * flags sortedCompletedLogsLast and filterCompleted are read by sort(), filter() and searchNext(),
 * so a search skips logs the filter hides. savePartState writes both flags back as "1" or "0", and
 * selections are applied on the UI thread through UISynchronize.
 */
package de.CalmeTro.skylog.fi.ui.studentlog;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.rcp.model.MPartUtils;
import de.CalmeTro.rcp.model.SelectionProvidingPart;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.dao.provider.StudentLogsContentProvider;
import de.CalmeTro.skylog.dao.provider.StudentLogsLabelProvider;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.ui.IViewSearcher;
import de.CalmeTro.skylog.ui.SearchHelper;
import de.CalmeTro.skylog.ui.SearchResults;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogViewChild;

import java.text.DateFormat;
import java.util.ArrayList;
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
import org.eclipse.e4.ui.model.application.ui.menu.impl.MenuItemImpl;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class StudentLogsView extends SelectionProvidingPart
	implements IStudentLogProvider, IViewSearcher<StudentLog>
{
	/**
	 * Used to find this part both when restoring state (partService.findPart) and when saving it
	 * (modelService.find), so both paths depend on it matching the part's model id.
	 */
	public static final String ID = "de.calmetro.skylog.ui.main.part.studentlogs";
	/**
	 * Both settings keys index the part's persisted-state map, whose values are "1" for true and
	 * "0" for false.
	 */
	public static final String SETTINGS_SORT_COMPLETED_LAST = "StudentLogsView.CompletedLogsLast";
	public static final String SETTINGS_FILTER_COMPLETED = "StudentLogsView.FilterCompletedLogs";
	
	protected TreeViewer viewer;
	/**
	 * True selects the SortStudentLogsCompletedLast comparator, false selects
	 * SortStudentsLogsByName.
	 */
	private boolean sortedCompletedLogsLast;
	/**
	 * When true, IsNotCompletedStudentLog is installed as the viewer filter and searchNext skips
	 * the logs it rejects.
	 */
	private boolean filterCompleted;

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
	
	/**
	 * Created lazily by searchNext and set to null by resetSearch, so the next search after a
	 * reset starts from a freshly computed result.
	 */
	private SearchHelper<StudentLog> searchHelper;

	@PostConstruct
	public void createPartControl(Composite parent, EMenuService menuService, EPartService partService) {
		viewer = new TreeViewer(parent);
		
		GridData gridData = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL);
		viewer.getControl().setLayoutData(gridData);
		
		// The same data manager feeds the content provider and supplies the viewer input below.
		IDataManager dm = dataManagerService.getDataManager();
		viewer.setContentProvider(new StudentLogsContentProvider(dm));
		viewer.setLabelProvider(new StudentLogsLabelProvider());
		
		IStudentLogManager slm = dm.getStudentLogManager();
		viewer.setInput(slm);
		initSelectionProvider(viewer);
		
		// Both init methods read the persisted state of the part found by ID. initSorter also
		// ticks a menu item of the injected part, so the part must already be in the model here.
		initFilter(partService);
		initSorter(partService);
		
		menuService.registerContextMenu(
			viewer.getControl(),
			"de.calmetro.skylog.ui.main.studentlogsPart.popupmenu"
		);
	}
	
	@Focus
	public void setFocus() {
		viewer.getControl().setFocus();
	}
	
	@PersistState
	public void savePartState(
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) FlightLog log,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) FlightLogViewChild logViewChild,
			EModelService modelService,
			MApplication app)
	{
		// If the part is not found in the application model, nothing is persisted.
		MPart thisPart = (MPart)modelService.find(ID, app);
		if(thisPart == null) {
			return;
		}
		
		Map<String, String> state = thisPart.getPersistedState();
		state.put(
			SETTINGS_SORT_COMPLETED_LAST,
			sortedCompletedLogsLast ? "1" : "0"
		);	
		state.put(
			SETTINGS_FILTER_COMPLETED,
			filterCompleted ? "1" : "0"
		);	
	}
	
	@Override
	public StudentLog getStudentLog() {	
		// The cast relies on a TreeViewer returning a tree selection. Only the first selected
		// element is returned, and null when the selection is empty.
		ITreeSelection sel = (ITreeSelection)viewer.getStructuredSelection();

		if(sel.isEmpty()) {
			return null;
		}
		
		return (StudentLog)sel.getFirstElement();
	}
	
	private void initSorter(EPartService partService) {
		Preferences prefs = Preferences.getDefault();
		// This default applies only when the part has no persisted sort value. A persisted "1"
		// means completed logs last, and any other stored value means sort by name.
		boolean sortPerDefault = prefs.getBooleanPreference("Views.sort.default");
		
		MPart thisPart = partService.findPart(ID);
		Map<String, String> state = thisPart.getPersistedState();
		String sorting = state.get(SETTINGS_SORT_COMPLETED_LAST);
		if(sorting != null) {
			sort("1".equals(sorting));
		}
		else {
			sort(sortPerDefault);				
		}
	}
	
	/**
	 * Stores the flag, swaps the comparator, and then sets the menu item's checked state to match,
	 * so menu and viewer agree after a restore as well as after a menu action.
	 */
	public void sort(boolean completedLast) {
		MMenuElement aMenuItem = MPartUtils.findMenuItem(
				"de.calmetro.skylog.ui.main.studentlogsPart.menu.sortCompleted",
				part
		);

		sortedCompletedLogsLast = completedLast;
		sort();
		
		((MenuItemImpl)aMenuItem).setSelected(completedLast);
	}
	
	private void sort() {
		ViewerComparator s = sortedCompletedLogsLast ?
				new SortStudentLogsCompletedLast() : new SortStudentsLogsByName();
		viewer.setComparator(s);
	}

	private void initFilter(EPartService partService) {
		MPart thisPart = partService.findPart(ID);
		Map<String, String> state = thisPart.getPersistedState();
		// With no persisted value, filterCompleted keeps its false default, and filter() still
		// runs to install the matching filter set.
		String filterActive = state.get(SETTINGS_FILTER_COMPLETED);
		if(filterActive != null) {
			setFilterCompleted("1".equals(filterActive));
		}

		filter();
	}
	
	public void setFilterCompleted(boolean b) {
		filterCompleted = b;
		filter();
	}
	
	public void filter() {
		// resetFilters removes every viewer filter, not only IsNotCompletedStudentLog, before the
		// completed-log filter is added again if needed.
		viewer.resetFilters();
		if(filterCompleted) {
			viewer.addFilter(new IsNotCompletedStudentLog());
		}
	}
	
	@Override
	public boolean searchNext(String searchTerm) {
		if(searchHelper == null) {
			searchHelper = new SearchHelper<>();
		}
		
		SortedSet<StudentLog> searchResult;
		
		// For a term the helper already remembers, null is passed so the helper continues through
		// its stored result instead of starting over with a new set.
		if(searchHelper.hasRememberedSearchResult(searchTerm)) {
			searchResult = null;
		}
		else {
			searchResult = computeSearchResult(searchTerm);
		}
		IsNotCompletedStudentLog completedFiler =
				filterCompleted ? new IsNotCompletedStudentLog() : null;
		
		// Asks the helper for matches until one is visible under the current filter. Example:
		// matches A (completed) and B with the filter on; A is skipped, B is selected, and true is
		// returned. A null from the helper ends the search with false.
		while(true) {
			StudentLog log = searchHelper.searchNext(searchTerm, searchResult);
			if(log == null) {
				return false;
			}

			// completedFiler is non-null whenever filterCompleted is true, and the short-circuit
			// keeps it from being used otherwise.
			boolean visible = !filterCompleted ||
					completedFiler.test(log);
			if(!visible) {
				continue;
			}
			
			setSelection(log);
			return true;
		}
	}
	
	@Override
	public void resetSearch() {
		searchHelper = null;
	}
	
	SortedSet<StudentLog> computeSearchResult(String searchTerm)
	{
		// The TreeSet orders by StudentLog.compareTo, so two logs that compare as equal collapse
		// into one result.
		SortedSet<StudentLog> searchResult =
				new TreeSet<>((l1, l2) -> 
					{
						return l1.compareTo(l2);
					}
				);
		
		IStudentLogManager am = dataManagerService.getDataManager().
				getStudentLogManager();
		// The prefix-or-suffix mode is read once and applied to every log's student full name in
		// the loop.
		boolean searchPrefixOrSuffix = isSearchForPrefixOrSuffix();
		

		for(StudentLog log : am.getStudentLogs()) {
			if(
					searchAttribute(
							log.getStudent().getFullName(),
							searchTerm, searchPrefixOrSuffix
					)
			) {
				searchResult.add(log);
			}
		}
		
		return searchResult;
	}
	
	@Override
	public SearchResults<StudentLog> getSearchResults(String searchTerm) {
		// Returns null unless a search for exactly this term has already been remembered by the
		// helper.
		if(searchHelper == null || !searchHelper.hasRememberedSearchResult(searchTerm)) {
			return null;
		}
		
		SortedSet<StudentLog> searchResult = searchHelper.getSearchResult();
		DateFormat formatter = DateFormat.getDateInstance();
		// The descriptions keep the sorted set's order, so the i-th string describes the i-th log
		// in the list passed to SearchResults.
		List<String> strings = searchResult.stream()
				.map(l -> describeForSearchResult(l, formatter))
				.collect(Collectors.toList());
				
		return new SearchResults<>(this, searchTerm, new ArrayList<>(searchResult), strings);
	}
	
	private String describeForSearchResult(StudentLog l, DateFormat formatter) {
		// Syllabus names are joined with ", ", for example "A, B". If the joined text is blank,
		// "-" is shown instead.
		String syl = l.getSyllabuses().stream().
				map(Syllabus::getName).
				collect(Collectors.joining(", "));
		return Nls.instance.getFormattedTemplate(
				"Search.result.studentlog",
				l.getStudent().getFullName(),
				l.getAspiredLicence().getTitle(),
				RatingTypeMapper.ratings2string(l.getAspiredRatings()),
				syl.isBlank() ? "-" : syl,
				formatter.format(l.getTrainingStart())
		);
	}

	@Override
	public void setSelection(StudentLog log) {
		if(log == null) {
			return;
		}
		
		Control ctrl = viewer.getControl();
		// Nothing is selected once the viewer's control is gone or disposed.
		if(ctrl == null || ctrl.isDisposed()) {
			return;
		}
		
		// The selection is applied later on the UI thread, and the true argument asks the viewer
		// to reveal the selected log.
		uis.asyncExec(
			() ->
			{
				viewer.setSelection(
					new StructuredSelection(log),
					true
				);			
			}
		);
	}
}
