/*
 * Shows solo lessons in a table part, with optional person and date filters and an optional
 * newest-first sort. SoloLessonsViewModel holds the filters. setInput copies the view's flags into
 * it and sets it again as viewer input, and filter changes, person selections and startup all end
 * there. Filter and sort flags and the date are kept in the part's persisted state: saveState
 * writes them and initFilterAndSorting reads them back. The menu and toolbar check marks follow
 * the flags, and double-clicking a row opens the lesson wizard for the selected lesson.
 */
package de.CalmeTro.skylog.fi.ui.lessons;

import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.ILesson;
import de.CalmeTro.rcp.model.MPartUtils;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.fi.ui.lessons.wizards.LessonWizard;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.ui.AbstractViewWithTable;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.PersistState;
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
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class SoloLessonsView extends AbstractViewWithTable {

	/**
	 * The same ID finds the part for persisted state and selects the part's selection in the
	 * double-click listener.
	 */
	public static final String ID = "de.calmetro.skylog.ui.main.part.SoloLessonsPart"; //$NON-NLS-1$

	// keys used in the part's persisted state
	public static final String SETTINGS_COLUMN_WIDTHS = "SoloLessonsView.ColumnWidth"; //$NON-NLS-1$
	public static final String SETTINGS_FILTER_PERSON = "SoloLessonsView.FilterPerson"; //$NON-NLS-1$
	public static final String SETTINGS_FILTER_DATE = "SoloLessonsView.FilterDate"; //$NON-NLS-1$
	public static final String SETTINGS_DATE = "SoloLessonsView.Date"; //$NON-NLS-1$
	public static final String SETTINGS_SORT_DESC = "SoloLessonsView.LessonsSortDesc"; //$NON-NLS-1$

	/**
	 * One default-locale format both writes and parses the stored date. A date written under
	 * another locale fails to parse and leaves the filter date null.
	 */
	private final DateFormat dateFormatter = DateFormat.getDateInstance();

	/**
	 * Null until createPartControl creates it; setInput returns early while it is null.
	 */
	private SoloLessonsViewModel model;
	/**
	 * The last person seen in the active selection; the person filter applies only once this is
	 * set.
	 */
	private Person selectedPerson;
	private Date filterDate = null;
	private boolean dateFilterActive = false;
	private boolean personFilterActive = false;
	private boolean sortDesc;

	private IDoubleClickListener dcl;

	@Inject
	IDataManagerService dataManagerService;
	@Inject
	EPartService partService;
	@Inject
	EModelService modelService;
	@Inject
	MPart part;
	@Inject
	ESelectionService theSelectionService;

	@Override
	protected String getPartId() {
		return ID;
	}

	@Override
	protected String getSettingsColumnWidthKey() {
		return SETTINGS_COLUMN_WIDTHS;
	}

	@PostConstruct
	public void createPartControl(Composite parent, EMenuService menuService, MApplication app, @Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		IDataManager dataManager = dataManagerService.getDataManager();
		createPartControl(parent, partService, modelService, app, new SoloLessonsContentsProvider(dataManager), new SoloLessonsLabelProvider());
		// The model is created after the table, and setInput then fills the table for the first
		// time.
		model = new SoloLessonsViewModel(dataManager);
		setInput();
		// The rows are numbered wrappers; the selection service gets the wrapped lessons, which the
		// lesson handlers expect, one as is and several as an array.
		viewer.addSelectionChangedListener(event -> {
			final Object[] rows = ((IStructuredSelection) event.getSelection()).toArray();
			final Object[] lessons = new Object[rows.length];
			for (int i = 0; i < rows.length; i++)
				lessons[i] = ((ILesson) rows[i]).getLesson();
			// Two selected rows give an array of two lessons; an empty selection gives null.
			theSelectionService.setSelection(lessons.length == 0 ? null : lessons.length == 1 ? lessons[0] : lessons);
		});
		menuService.registerContextMenu(viewer.getControl(), "de.calmetro.skylog.ui.main.SoloLessonsPart.popupmenu"); //$NON-NLS-1$

		final Shell s = shell;
		dcl = event -> {
			// The selection for this part, as set by the listener above; a double-click on one row
			// makes it that row's lesson.
			final ILesson l = (ILesson) theSelectionService.getSelection(ID);
			final WizardDialog d = new WizardDialog(s, new LessonWizard(l.getLog(), l));
			d.open();
		};
		viewer.addDoubleClickListener(dcl);

		// This must run after the viewer and part model exist, since it sets the comparator and
		// the check marks.
		initFilterAndSorting();
	}

	@Override
	@Focus
	public void setFocus() {
		super.setFocus();
	}

	@Override
	protected TableColumnSpec[] createTableColumnSpec(Table t) {
		return new TableColumnSpec[] { new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Lesson.GlobalCount"), SWT.RIGHT, true, 6), //$NON-NLS-1$
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Lesson.Count"), SWT.RIGHT, true, 6), //$NON-NLS-1$
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Lesson.dateOfLesson"), SWT.RIGHT, true, 12), //$NON-NLS-1$
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Lesson.fi"), SWT.LEFT, true, 20), //$NON-NLS-1$
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Lesson.Student"), SWT.LEFT, true, 20), //$NON-NLS-1$
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Lesson.timeAirborne"), SWT.RIGHT, true, 12), //$NON-NLS-1$
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Lesson.flightTime"), SWT.RIGHT, true, 12), //$NON-NLS-1$
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Lesson.landings"), SWT.RIGHT, true, 5), //$NON-NLS-1$
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Lesson.CrossCountry"), SWT.CENTER, true, 1), //$NON-NLS-1$
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Lesson.Triangle"), SWT.CENTER, true, 1), //$NON-NLS-1$
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Lesson.TrainedRatings"), SWT.LEFT, true, 10), //$NON-NLS-1$
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Lesson.Remark"), SWT.LEFT, true, 10) }; //$NON-NLS-1$
	}

	@Override
	@PreDestroy
	public void dispose() {
		// The listener is removed before the base class disposes the viewer.
		if (dcl != null) {
			viewer.removeDoubleClickListener(dcl);
			dcl = null;
		}
		super.dispose();
	}

	private void initFilterAndSorting() {

		MPart aPart = partService.findPart(ID);
		Map<String, String> state = aPart.getPersistedState();

		String sorting = state.get(SETTINGS_SORT_DESC);
		// A stored "1" means descending and anything else ascending. Without a stored value the
		// sort is descending only when both preferences are true.
		if (sorting != null) {
			sortDirection("1".equals(sorting)); //$NON-NLS-1$
		} else {
			boolean sortPerDefault = Preferences.getDefault().getBooleanPreference("Views.sort.default"); //$NON-NLS-1$
			boolean recentFirstDefault = Preferences.getDefault().getBooleanPreference("Views.sort.defaultRecentFirst"); //$NON-NLS-1$
			sortDirection(sortPerDefault && recentFirstDefault);
		}
		
		String filterActive = state.get(SETTINGS_FILTER_PERSON);
		// A missing key keeps the field's default of false.
		if (filterActive != null) {
			personFilterActive = "1".equals(filterActive); //$NON-NLS-1$
		}

		filterActive = state.get(SETTINGS_FILTER_DATE);
		if (filterActive != null) {
			dateFilterActive = "1".equals(filterActive); //$NON-NLS-1$
		}

		String filterDateString = state.get(SETTINGS_DATE);
		if (filterDateString != null) {
			try {
				// An unparseable date leaves the filter date null, so setInput clears the date
				// filter even when its flag is on.
				this.filterDate = dateFormatter.parse(filterDateString);
			} catch (ParseException e) {
				this.filterDate = null;
			}
		}

		// Applies the restored flags and date to the model.
		setInput();
	}

	public void setPersonFilter(boolean b) {
		final MMenuElement aMenuItem = MPartUtils.findMenuItem("de.calmetro.skylog.ui.main.SoloLessonsView.menu.filterPerson", part); //$NON-NLS-1$
		final MToolBarElement aToolbarElement = MPartUtils.findToolbarItem("de.calmetro.skylog.ui.main.lessonsSoloPart.toolbar.filterPerson", part); //$NON-NLS-1$
		((ToolItemImpl) aToolbarElement).setSelected(b);
		((MenuItemImpl) aMenuItem).setSelected(b);
		this.personFilterActive = b;
		setInput();
	}

	public void setDateFilter(boolean b, Date date) {
		final MMenuElement aMenuItem = MPartUtils.findMenuItem("de.calmetro.skylog.ui.main.SoloLessonsView.menu.filterDate", part); //$NON-NLS-1$
		final MToolBarElement aToolbarElement = MPartUtils.findToolbarItem("de.calmetro.skylog.ui.main.lessonsSoloPart.toolbar.filterDate", part); //$NON-NLS-1$
		((ToolItemImpl) aToolbarElement).setSelected(b);
		((MenuItemImpl) aMenuItem).setSelected(b);
		this.dateFilterActive = b;
		// A null date is kept as given; setInput then clears the date filter.
		this.filterDate = date;
		setInput();
	}

	public Date getFilterDate() {
		return filterDate;
	}

	@PersistState
	public void saveState(EModelService modelService, MApplication app) {
		saveTableState(modelService, app);
		// Looks the part up in the application model by ID and writes each flag as "1" or "0".
		MPart aPart = (MPart) modelService.find(ID, app);
		Map<String, String> state = aPart.getPersistedState();

		state.put(SETTINGS_FILTER_PERSON, personFilterActive ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$
		state.put(SETTINGS_FILTER_DATE, dateFilterActive ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$
		state.put(SETTINGS_SORT_DESC, sortDesc ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$
		// With no date, nothing is written and any date stored earlier stays, to be read back at
		// the next start.
		if (filterDate != null) {
			state.put(SETTINGS_DATE, dateFormatter.format(filterDate));
		}
	}

	void setInput() {
		if (model == null || viewer.getControl().isDisposed())
			return;
		// The person filter needs both the flag and a remembered person. With the flag on and no
		// person selected yet, the list stays unfiltered.
		if (personFilterActive && selectedPerson != null)
			model.setPersonFilter(selectedPerson);
		else
			model.clearPersonFilter();
		if (dateFilterActive && filterDate != null)
			model.setDateFilter(filterDate);
		else
			model.clearDateFilter();
		// Setting the input again makes getElements read the model with its new filters.
		viewer.setInput(model);
	}

	@Inject
	public void selectionChanged(@Named(IServiceConstants.ACTIVE_SELECTION) @Optional Person p) {
		// Keeps the last selected person when the selection holds no person.
		if (p == null)
			return;
		selectedPerson = p;
		setInput();
	}

	public void sortDirection(boolean descending) {
		final MMenuElement aMenuItem = MPartUtils.findMenuItem("de.calmetro.skylog.ui.main.SoloLessonsView.menu.sortNewestFirst", part); //$NON-NLS-1$
		final MToolBarElement aToolbarElement = MPartUtils.findToolbarItem("de.calmetro.skylog.ui.main.lessonsSoloPart.toolbar.sortNewestFirst", part); //$NON-NLS-1$
		// sortDesc is set before sort() because sort reads it.
		sortDesc = descending;
		sort();
		((ToolItemImpl) aToolbarElement).setSelected(descending);
		((MenuItemImpl) aMenuItem).setSelected(descending);
	}

	private void sort() {
		ViewerComparator c;
		// Descending uses SortLessonsDescendingByCnt. Ascending removes the comparator, so the
		// rows keep the order the model gives them.
		if (sortDesc)
			c = new SortLessonsDescendingByCnt();
		else
			c = null;
		viewer.setComparator(c);
	}
}
