package de.CalmeTro.skylog.ui;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.statistics.IStatistics;

import java.util.List;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;

/**
 * Interface for the service managing IStatistics views.
 *
 */
public interface IStatisticsViewManagerService {
	/**
     * Initialize the IStatisticsManager with the {@link ESelectionService}.
     * @param service the selection service
     * @param application the {@link MApplication}
     */
	void initialize(ESelectionService service, MApplication application);

	/**
	 * Register the view as IStatisticsView.
	 *
	 * @param view the view
	 */
	void register(IStatisticsView view);

	/**
	 * Unregister a view.
	 *
	 * @param view the view
	 */
	void unregister(IStatisticsView view);

	/**
	 * Update the statistics objects.
	 */
	void updateStatistics();

	/**
	 * Return the logs for which to calculate statistics.
	 *
	 * @return the logs to calculate statistics for
	 */
	List<FlightLog> getLogs();

	/**
	 * Return the pilot whose flight log to use.
	 *
	 * @return the pilot
	 */
	Person getPilot();

	/**
	 * Return the statistics object for a given statistics class.
	 *
	 * @param statisticsClass the statistics class
	 * @return the statistics or <code>null</code>
	 */
	IStatistics getStatistic(Class<?> statisticsClass);
}
