package de.CalmeTro.skylog.statistics.ui.flightSpecific;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.statistics.AirfieldData;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.statistics.AbstractStatisticFlightIterator;
import de.CalmeTro.skylog.statistics.AirfieldStatisticFlightIterator;
import de.CalmeTro.skylog.statistics.IStatisticsManager;
import de.CalmeTro.skylog.statistics.IStatisticsManagerService;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * Command handler to select a flight from the corresponding statistics entry.
 */
public final class SelectFlightFromAirfieldsStatisticsHandler extends StatisticsSelectFlightHandler<AirfieldData, Airfield> {
  /** Service for statistics manager retrieval. */ 
  @Inject IStatisticsManagerService statisticsManagerService;
  
  /** Service for data manager retrieval. */ 
  @Inject IDataManagerService dataManagerService;
  
  /** The application model. */
  @Inject MApplication app;

  /**
   * Invoked when handler method is to be executed.
   * @param shell
   *          the active shell, provided by DI
   * @param part
   *          the active part, provided by DI 
   * @param selectedStatsData
   *          the selected statistics data, given by the corresponding
   *          menu definition command variable
   * @param param
   *          the command parameter, given by the corresponding
   *          menu definition command definition
   */
  @Execute
  public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
      MPart part,
      @Optional @Named(IServiceConstants.ACTIVE_SELECTION) AirfieldData selectedStatsData, 
      @Named("de.calmetro.skylog.ui.main.commandparameter.selectAirfieldFromStatistics") String param) {
    // The part must hold an AirfieldStatisticsView; any other part object makes this cast fail.
    AirfieldStatisticsView view = (AirfieldStatisticsView)part.getObject();
    IDataManager dm = dataManagerService.getDataManager();
    IStatisticsManager sm = statisticsManagerService.getStatisticsManager();
    // The shared flow lives in the base class; this subclass only supplies the view, the managers
    // and the airfield-specific iterator.
    execute(shell, part, selectedStatsData, param, view, dm, sm);
  }

  @Override
  protected AbstractStatisticFlightIterator<AirfieldData> createFlightIterator(IDataManager dm, IStatisticsManager sm) {
    return new AirfieldStatisticFlightIterator(dm, sm);
  }

  @Override
  protected boolean isIteratorFor(AirfieldData selectedStatsData, AbstractStatisticFlightIterator<AirfieldData> i) {
    AirfieldData d = i.getStatsData();
    // Assumes the iterator's stats data is not null; the selection is not null because
    // isDatabaseConnected requires it.
    return d.getAirfield().equals(selectedStatsData.getAirfield());
  }

  /**
   * Proof if a the command contributed by this handler can be executed. This
   * is the case if a database is connected and statistics data is selected.
   * @return true if handler can be executed, else false 
   */
  @CanExecute
  public boolean isDatabaseConnected(IDataManagerService dms, 
                                     @Optional @Named(IServiceConstants.ACTIVE_SELECTION) AirfieldData selectedStatsData) {
    // Needs both a connected database and a selected airfield entry; the optional selection is
    // null when nothing suitable is selected.
    if (dms.getDataManager().isDbConnected() && (selectedStatsData != null)) {
      return true;
    }
    return false;
  }
}
