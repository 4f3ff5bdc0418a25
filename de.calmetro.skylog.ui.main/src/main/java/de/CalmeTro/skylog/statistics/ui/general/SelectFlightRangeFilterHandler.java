package de.CalmeTro.skylog.statistics.ui.general;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.util.Pair;

import java.util.List;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * Enter a range of flights/date for filtering statistics.
 */
public final class SelectFlightRangeFilterHandler {

  /**
   * Never assigned here; the view is taken from the part on each execute.
   */
  @SuppressWarnings("unused")
  protected GeneralStatisticsView view = null;

  /**
   * -1 stands for an open bound, meaning from the first flight.
   */
  private int lower = -1;

  /**
   * -1 stands for an open bound, meaning up to the last flight.
   */
  private int upper = -1;

  /**
   * @param shell
   *          The active shell
   * @param part
   *          This button is hooked in for this part.
   */
  @Execute
  public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, MPart part) {

    GeneralStatisticsView aView = (GeneralStatisticsView) part.getObject();

    List<FlightLog> logs = aView.getLogs();
    // The dialog needs at least one log, so nothing is offered without logs.
    if (logs.isEmpty())
      return;

    if (!askForRange(shell, logs))
      return;

    // Only reached after a confirmed dialog, so lower and upper hold the last answer.
    aView.setFlightsRange(lower, upper);
  }

  /**
   * Ask for input, i.e. display modal input dialog.
   *
   * @param s
   *          The active shell
   * @param logs
   *          Logs to read all flights from
   *
   * @return <code>false</code> if no valid range was entered.
   */
  private boolean askForRange(Shell s, List<FlightLog> logs) {

    int minFlightNo = logs.get(0).getFirstEntryCount();
    FlightLog lastLog = logs.get(logs.size() - 1);
    int maxFlightNo = lastLog.getLastEntryCount();

    // Checked before opening, because the dialog constructor throws when min > max.
    if (maxFlightNo < minFlightNo)
      return false;

    InputFlightsRangeDialog d = new InputFlightsRangeDialog(s, logs);
    d.open();
    Pair<Integer, Integer> answer = d.getValue();

    if (answer == null)
      return false;

    int v = answer.first();
    // the first flight is passed as -1
    lower = v == minFlightNo ? -1 : v;

    v = answer.second();
    // the last flight is passed as -1
    upper = v == maxFlightNo ? -1 : v;

    return true;
  }

  /**
   * @return <code>true</code> if a database is currently connected.
   */
  @CanExecute
  public boolean isDatabaseConnected(IDataManagerService dms) {
    return dms.getDataManager().isDbConnected();
  }
}
