/*
 * Base for statistics views that draw charts instead of tables. It gets the shell and services
 * injected, offers register()/unregister() with the statistics view manager service, and reads the
 * flight logs and current pilot back from that service. Subclasses set a
 * ChartStatisticsViewContentsProvider and can build a chart title from the pilot's name and the
 * year span of the logs.
 */
package de.CalmeTro.skylog.statistics.ui.charts;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.ui.IStatisticsView;
import de.CalmeTro.skylog.ui.IStatisticsViewManagerService;
import de.CalmeTro.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.Shell;

/**
 * Eine Klasse, die Statistiken in Diagrammfenstern darstellt.
 */
public abstract class ChartView implements IStatisticsView {

  @Inject
  @Named(IServiceConstants.ACTIVE_SHELL)
  protected Shell shell;

  @Inject
  protected IStatisticsViewManagerService statisticsViewManagerService;

  @Inject
  protected IErrorHandlerService errorHandlerService;

  @Inject
  protected IDataManagerService dataManagerService;

  @Inject
  protected EModelService modelService;

  @Inject
  protected EPartService partService;

  protected ChartStatisticsViewContentsProvider contentsProvider;
  protected Object input;

  /**
   * Registriert diese View beim View-Manager-Service.
   */
  protected void register() {
    statisticsViewManagerService.register(this);
  }

  protected void unregister() {
    statisticsViewManagerService.unregister(this);
  }

  public List<FlightLog> getLogs() {
    return statisticsViewManagerService.getLogs();
  }

  public Person getPilot() {
    return statisticsViewManagerService.getPilot();
  }

  protected void setContentsProvider(final ChartStatisticsViewContentsProvider contentsProvider) {
    this.contentsProvider = contentsProvider;
  }

  /**
   * @return Die aktive Shell der View
   */
  public Shell getShell() {
    return shell;
  }

  /**
   * @return Pair mit ältestem SEIT-Datum und neuestem BIS-Datum der aktuell ausgewählten Flüge oder
   *         <code>null</code> als Daten, wenn alle Daten <code>null</code> als Datum enthalten
   */
  protected Pair<Date, Date> selectedFlightLogYears() {
    // From the first log with a non-null since date, the first loop takes both the since and the
    // until dates. The second loop skips logs whose since date is null and otherwise widens the
    // range. For example, logs (null, null), (2010-03, 2012-05) and (2008-01, 2011-02) give
    // 2008-01 to 2012-05. An empty log list returns two nulls.
    Date from = null;
    Date to = null;

    // Suche nach einem ersten non-null-Datum
    Iterator<FlightLog> logsIt = getLogs().iterator();
    while (logsIt.hasNext() && from == null) {
      final FlightLog log = logsIt.next();
      from = log.getSince();
      to = log.getUntil();
    }

    // Suche nun nach ggf. früheren/späteren non-null-Daten
    while (logsIt.hasNext()) {
      final FlightLog log = logsIt.next();
      final Date s = log.getSince();
      final Date u = log.getUntil();
      if (s != null) {
        // The range only grows: an earlier since date replaces from, and a later until date
        // replaces to.
        if (s.before(from)) {
          from = s;
        }
        if (u.after(to)) {
          to = u;
        }
      }
    }

    return new Pair<>(from, to);
  }

  protected String computeFlightLogBasedTitle() {
    final Person pilot = getPilot();

    // Without a pilot the title is empty and no dates are read.
    if (pilot == null) {
      return "";
    }

    final Pair<Date, Date> dates = selectedFlightLogYears();
    final StringBuilder titleText = new StringBuilder();
    titleText.append(Nls.instance.getString("Flightlogs"));
    titleText.append(' ');
    titleText.append(pilot.getFullName());
    // The year span is added only when a since date was found, so with the example range the title
    // ends in ", 2008 - 2012"; the first word comes from the localized "Flightlogs" text.
    if (dates.first() != null) {
      // Only the year is formatted, so months and days in the range do not appear in the title.
      final SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
      titleText.append(", ");
      titleText.append(formatter.format(dates.first()));
      titleText.append(" - ");
      titleText.append(formatter.format(dates.second()));
    }

    return titleText.toString();
  }
}
