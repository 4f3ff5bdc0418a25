/*
 * Walks through the flights behind a selected statistics row and selects each one in the flight
 * log and flight views. execute reads a "first", "next" or "last" parameter. It reuses the
 * iterator stored on the statistics view when isIteratorFor accepts it, and otherwise builds a new
 * one through setIterator. Selection always goes to the log first, then back to the statistics
 * row, then to the flight. Subclasses supply the iterator and decide whether an existing iterator
 * belongs to a row.
 */
package de.CalmeTro.skylog.statistics.ui.flightSpecific;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.statistics.IStatisticsData;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.statistics.AbstractStatisticFlightIterator;
import de.CalmeTro.skylog.statistics.IStatisticsManager;
import de.CalmeTro.skylog.statistics.ui.AbstractStatisticsView;
import de.CalmeTro.skylog.ui.flightlogs.FlightLogsView;
import de.CalmeTro.skylog.ui.flights.FlightsView;

import javax.inject.Inject;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.swt.widgets.Shell;

public abstract class StatisticsSelectFlightHandler<S extends IStatisticsData, D> {

	@Inject
	protected ESelectionService selectionService;
	@Inject
	protected EModelService modelService;
	@Inject
	protected MApplication app;

	/**
	 * Takes the iterator's current flight and selects its log before the flight itself, so the
	 * flights view has already been given that log through setSelectedLog when the flight is
	 * selected in it.
	 */
	protected void selectLogAndFlight(S statsData, AbstractStatisticsView<S> view,
			AbstractStatisticFlightIterator<S> iterator) {
		// ok, now we have to select the Flightlog
		FlightLogEntry flight = iterator.getCurFlight();
		FlightLog log = flight.getLog();
		selectFlightLog(statsData, log, view);
		selectFlight(flight);
	}

	protected void selectFlightLog(S statsData, FlightLog log,
			AbstractStatisticsView<S> view) {
		selectFlightLog(log);
		// Make sure not to loose the selection
		reselect(statsData, view);
	}

	/**
	 * Kept as its own method so subclasses can change how the statistics row is restored after the
	 * log selection.
	 */
	protected void reselect(S statsData, AbstractStatisticsView<S> view) {
		view.setSelection(statsData);
	}

	protected void selectFlightLog(FlightLog log) {
		getFlightLogsView().setSelection(log);
		// Make sure flight table view is also synchronized
		getFlightsView().setSelectedLog(log);
	}

	/**
	 * Finds the part by its fixed model id and casts its contributed object; if no part is found,
	 * getObject fails with a NullPointerException, and a different contribution fails the cast.
	 */
	private FlightLogsView getFlightLogsView() {
		MPart part = (MPart) modelService.find("de.calmetro.skylog.ui.main.part.flightlogs", app);
		return (FlightLogsView) part.getObject();
	}

	private FlightsView getFlightsView() {
		MPart part = (MPart) modelService.find("de.calmetro.skylog.ui.main.part.flights", app);
		return (FlightsView) part.getObject();
	}

	protected void selectFlight(FlightLogEntry flight) {
		getFlightsView().setSelection(flight);
	}

	/**
	 * Any param other than "first", "next" or "last", including null, ends in
	 * IllegalArgumentException; every accepted value ends with a log and flight selection.
	 */
	public void execute(Shell shell, MPart part, S selectedStatsData, String param,
			AbstractStatisticsView<S> view, IDataManager dm, IStatisticsManager sm) {
		// Check parameter:
		if ("first".equals(param)) {
			AbstractStatisticFlightIterator<S> iterator = setIterator(dm, sm, selectedStatsData, view);
			selectLogAndFlight(selectedStatsData, view, iterator);
		} else if ("next".equals(param)) {
			AbstractStatisticFlightIterator<S> iterator = view.getFlightIterator();
			// An existing iterator is advanced only when it was built for the currently selected
			// row; otherwise a new one is created and reset.
			if (iterator != null && isIteratorFor(selectedStatsData, iterator)) {
				// At the end, "next" wraps around: the user is told, the iterator is reset, and
				// the flight at the reset position is selected.
				if (iterator.atEnd()) {
					MessageDialog.openInformation(shell,
							Nls.instance.getString("Title.Information"), Nls
									.instance
									.getString("Info.FlightIterator.atEndTurnAround"));
					iterator.reset();
				} else {
					iterator.nextFlight();
				}
			} else {
				// A newly built iterator is not advanced, so the first "next" on a new row selects
				// the position set by reset.
				iterator = setIterator(dm, sm, selectedStatsData, view);
			}
			selectLogAndFlight(selectedStatsData, view, iterator);
		} else if ("last".equals(param)) {
			AbstractStatisticFlightIterator<S> iterator = view.getFlightIterator();
			if (iterator == null || !isIteratorFor(selectedStatsData, iterator)) {
				iterator = setIterator(dm, sm, selectedStatsData, view);
			}
			// Steps with nextFlight until atEnd, starting from the current position when the
			// iterator is reused.
			while (!iterator.atEnd()) {
				iterator.nextFlight();
			}
			selectLogAndFlight(selectedStatsData, view, iterator);
			return;
		} else
			throw new IllegalArgumentException("Unkown parameter " + param);
	}

	protected abstract AbstractStatisticFlightIterator<S> createFlightIterator(IDataManager dataManager,
			IStatisticsManager statsManager);

	/**
	 * Stores the iterator on the view before setting its data and resetting it, so later "next"
	 * and "last" calls find it through view.getFlightIterator.
	 */
	protected AbstractStatisticFlightIterator<S> setIterator(IDataManager dm,
			IStatisticsManager sm, S statsData, AbstractStatisticsView<S> view) {
		AbstractStatisticFlightIterator<S> iterator = createFlightIterator(dm, sm);
		view.setFlightIterator(iterator);
		iterator.setStatsData(statsData);
		iterator.reset();
		return iterator;
	}

	protected abstract boolean isIteratorFor(S selectedStatsData,
			AbstractStatisticFlightIterator<S> iterator);
}
