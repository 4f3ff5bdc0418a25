/*
 * Base for table views that show one statistics type. Once the part control is built, the view
 * registers with the injected statistics view manager service, which then supplies its statistics
 * instance and flight logs and runs recalculation; on dispose the view unregisters. S is the row
 * type, used for the flight iterator and for selecting a row from code.
 */
package de.CalmeTro.skylog.statistics.ui;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.statistics.IStatisticsData;
import de.CalmeTro.skylog.statistics.AbstractStatisticFlightIterator;
import de.CalmeTro.skylog.statistics.IStatistics;
import de.CalmeTro.skylog.ui.AbstractViewWithTable;
import de.CalmeTro.skylog.ui.IStatisticsView;
import de.CalmeTro.skylog.ui.IStatisticsViewManagerService;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class AbstractStatisticsView<S extends IStatisticsData> extends AbstractViewWithTable implements
    IStatisticsView {

  public static final String NAV_FIRST = "first";
  public static final String NAV_NEXT = "next";
  public static final String NAV_LAST = "last";

  /**
   * This class only stores and returns the iterator; whoever builds the view sets it through
   * setFlightIterator.
   */
  protected AbstractStatisticFlightIterator<S> flightIterator;

  @Inject
  protected IStatisticsViewManagerService statisticsViewManagerService;

  public AbstractStatisticFlightIterator<S> getFlightIterator() {
    return flightIterator;
  }

  @Override
  public void createPartControl(final Composite parent, final EPartService partService, final EModelService modelService,
      final MApplication app, final IStructuredContentProvider cp, final ITableLabelProvider lp) {
    // Registration comes after the super call because StatisticsViewManager.registerNewPart passes
    // the new statistics straight to setInput, which writes into getViewer().
    super.createPartControl(parent, partService, modelService, app, cp, lp);

    // Wir sind gleich fertig. Zum Aktualisieren ist derzeit keine Vorbereitung notwendig
    register();
  }

  public void setFlightIterator(final AbstractStatisticFlightIterator<S> flightIterator) {
    this.flightIterator = flightIterator;
  }

  @Override
  public void setInput(final Object o) {
    getViewer().setInput(o);
  }

  /**
   * Registriert diese View beim View-Manager-Service.
   */
  protected void register() {
    statisticsViewManagerService.register(this);
  }

  protected void unregister() {
    statisticsViewManagerService.unregister(this);
  }

  @Override
  public void dispose() {

    // Unregistering first lets the manager drop this view's statistics class and lower its
    // open-part count before the super call disposes the part.
    unregister();
    super.dispose();
  }

  public List<FlightLog> getLogs() {
    return statisticsViewManagerService.getLogs();
  }

  /**
   * @return The <code>IStatistics</code> Instance to be used by this view.
   */
  @SuppressWarnings("unchecked")
  public <T extends IStatistics> T getStatistic() {
    // The cast is unchecked, since T is whatever type the caller assigns to. A type that does not
    // match the instance the service holds for getStatisticsClass() fails with ClassCastException
    // at the call site.
    final Class<?> statisticsClass = getStatisticsClass();
    return (T) statisticsViewManagerService.getStatistic(statisticsClass);
  }

  public void updateStatistics() {
    statisticsViewManagerService.updateStatistics();
  }

  public void setSelection(final S statsData) {
    // A null row, or a missing or disposed table control, makes the call do nothing.
    if (statsData == null) { return; }
    final Control ctrl = viewer.getControl();
    if (ctrl == null || ctrl.isDisposed()) { return; }
    // The selection is posted to run later rather than applied in this call; the true flag asks
    // the viewer to scroll the selected row into view.
    uis.asyncExec(() -> {
      viewer.setSelection(new StructuredSelection(statsData), true);
    });
  }
}
