/*
 * Eclipse e4 part that shows the general statistics table, built on AbstractStatisticsView with
 * this package's content and label providers. Once the base class has built the table, it restores
 * the zero-value filter and the sort mode from the part's persisted state and registers a context
 * menu. savePartState writes both flags back as "1" or "0" after saving the table state.
 * setFlightsRange, setSorting and setFilter are package-level entry points. They change the
 * statistic's flight number range, or the viewer's comparator and filters.
 */
package de.CalmeTro.skylog.statistics.ui.general;

import de.CalmeTro.fly.statistics.GeneralStatsData;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.statistics.GeneralStatistic;
import de.CalmeTro.skylog.statistics.ui.AbstractStatisticsView;
import de.CalmeTro.skylog.statistics.ui.DefaultSortStatistics;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;

import java.util.Map;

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
 * View showing general statistics of flights.
 * 
 */
public class GeneralStatisticsView extends AbstractStatisticsView<GeneralStatsData<?>> {
	/**
	 * The ID of this view.
	 */
	public static final String ID = "de.calmetro.skylog.ui.main.part.generalStatistics";
	/**
	 * Keys into the part's persisted state map; the stored flag values are "1" for true and "0"
	 * for false.
	 */
	public static final String SETTINGS_COLUMN_WIDTHS = "GeneralStatsView.ColumnWidth";
	public static final String SETTINGS_SORT_TYPE = "GeneralStatsView.SortType";
	public static final String SETTINGS_NOTZERO_FILTER = "GeneralStatsView.NonZeroFilter";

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

	/**
	 * These flags mirror the current viewer setup and are what savePartState persists; they stay
	 * false when no persisted value exists.
	 */
	private boolean sortbyName = false;
	private boolean filterActive = false;

	/**
	 * @see de.CalmeTro.skylog.statistics.ui.AbstractStatisticsView#getPartId()
	 */
	@Override
	protected String getPartId() {
		return ID;
	}

	@Override
	public Class<GeneralStatistic> getStatisticsClass() {
		return GeneralStatistic.class;
	}

	@Override
	protected String getSettingsColumnWidthKey() {
		return SETTINGS_COLUMN_WIDTHS;
	}

	/**
	 * Create the part's control.
	 *
	 * @param parent
	 */
	@PostConstruct
	public void createPartControl(Composite parent, EMenuService menuService, MApplication app,
			@Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		// The base call must run first because initFilter, initSorter and the menu registration
		// all use the viewer it creates.
		createPartControl(parent, partService, modelService, app, new GeneralStatisticsContentsProvider(),
				new GeneralStatisticsLabelProvider());
		initFilter(partService, menuService);
		initSorter(partService);
		// Register context menu
		menuService.registerContextMenu(viewer.getControl(), "de.calmetro.skylog.ui.main.generalStatistics.popupmenu");
	}

	@Override
	protected TableColumnSpec[] createTableColumnSpec(Table t) {
		// Seven columns whose index order is relied on by GeneralStatisticsLabelProvider's column
		// switch; the two shortest periods use the constructor without the extra width argument.
		return new TableColumnSpec[] {
				/* 0: Type */
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.GeneralData.Type"), SWT.LEFT, true,
						7, 30),
				/* 1: Total */
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.GeneralData.Total"), SWT.RIGHT,
						true, 7, 5),
				/* 2: Last 365 */
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.GeneralData.Last365"), SWT.RIGHT,
						true, 7, 5),
				/* 3: Last 182 */
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.GeneralData.Last182"), SWT.RIGHT,
						true, 7, 5),
				/* 4: Last 90 */
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.GeneralData.Last90"), SWT.RIGHT,
						true, 7, 5),
				/* 5: Last 60 */
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.GeneralData.Last60"), SWT.RIGHT,
						true, 5),
				/* 6: Last 30 */
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.GeneralData.Last30"), SWT.RIGHT,
						true, 5) };
	}

	/* ---- Persistence --------------------------- */
	@PersistState
	public void savePartState(EModelService modelService, MApplication app) {
		// save columns width
		super.saveTableState(modelService, app);
		// The persisted state map is written to in place, so the flags are saved along with the
		// part's model state.
		MPart aPart = (MPart) modelService.find(ID, app);
		Map<String, String> state = aPart.getPersistedState();
		// Store filter and sorter state
		state.put(SETTINGS_NOTZERO_FILTER, filterActive ? "1" : "0");
		state.put(SETTINGS_SORT_TYPE, sortbyName ? "1" : "0");
	}

	/* End of persistence ---- */

	@Override
	@PreDestroy
	public void dispose() {
		super.dispose();
	}

	/**
	 * lower and upper are flight numbers passed to the statistic's bounds; updateStatistics then
	 * recomputes the table with the new range.
	 */
	void setFlightsRange(int lower, int upper) {
		GeneralStatistic generalStatistics = getStatistic();
		generalStatistics.setLeastUsedFlightNo(lower);
		generalStatistics.setMaxUsedFlightNo(upper);
		updateStatistics();
	}

	void setSorting(boolean byName) {
		sortbyName = byName;
		// Replaces any earlier comparator: true sorts by name, false uses DefaultSortStatistics.
		ViewerComparator comparator = sortbyName ? new SortGeneralStatisticsByName() : new DefaultSortStatistics();
		viewer.setComparator(comparator);
	}

	private void initSorter(EPartService partService) {
		MPart aPart = partService.findPart(ID);
		Map<String, String> state = aPart.getPersistedState();
		String sort = state.get(SETTINGS_SORT_TYPE);
		if (sort != null) {
			// Any stored value other than "1" selects the default sort; with no stored value,
			// setSorting is not called at all.
			setSorting("1".equals(sort));
		}
	}

	private void initFilter(EPartService partService, EMenuService menuService) {
		MPart aPart = partService.findPart(ID);
		Map<String, String> state = aPart.getPersistedState();
		String isFilterActive = state.get(SETTINGS_NOTZERO_FILTER);
		if (isFilterActive != null) {
			setFilter("1".equals(isFilterActive));
		}
	}

	/**
	 * Enabling adds one new IsNotZeroValuedStatisticsFilter per call; disabling calls
	 * resetFilters, which removes every filter on the viewer.
	 */
	void setFilter(boolean enabled) {
		filterActive = enabled;
		if (filterActive) {
			viewer.addFilter(new IsNotZeroValuedStatisticsFilter());
		} else {
			viewer.resetFilters();
		}
	}
}
