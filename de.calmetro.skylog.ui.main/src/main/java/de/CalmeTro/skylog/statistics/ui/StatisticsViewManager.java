package de.CalmeTro.skylog.statistics.ui;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.statistics.IStatistics;
import de.CalmeTro.skylog.statistics.IStatisticsManager;
import de.CalmeTro.skylog.ui.IStatisticsView;
import de.CalmeTro.skylog.ui.flightlogs.FlightLogsView;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogViewChild;

import java.util.List;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.e4.ui.workbench.modeling.ISelectionListener;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Counts open statistics parts and keeps the selection listener and data-change handling active
 * only while at least one part is open and the database is connected.
 */
public final class StatisticsViewManager implements ISelectionListener, IPropertyChangeListener {

    // Number of opened parts
    private int partsOpen = 0;
    private boolean isRegistered = false;

    // Konstanten für managePartsOpen()
    private static final int OPEN = 1;
    private static final int CLOSE = 2;

    private final IStatisticsManager statsManager;

    private final IDataManager primaryDataManager;
    private ESelectionService selectionService = null;

    public StatisticsViewManager(final IDataManager primaryDataManager, final IStatisticsManager sm,
            final ESelectionService ss) {
        this.primaryDataManager = primaryDataManager;
        statsManager = sm;
        selectionService = ss;

        // Listens for flight-log manager property changes from construction onward; database
        // connect and disconnect events arrive here even when no part is open.
        this.primaryDataManager.getFlightLogManager().addPropertyChangeListener(this);
    }
    
    @Override
    public void selectionChanged(final MPart part, Object selection) {

        FlightLog log = null;

        // Accepts a flight log, a flight log tree child, or an array whose first element is a
        // flight log; any other selection leaves the pilot unchanged.
        if (selection instanceof FlightLog) {
            log = (FlightLog) selection;
        } else if (selection instanceof FlightLogViewChild) {
            log = ((FlightLogViewChild) selection).getFlightlog();
        } else if (selection instanceof Object[]) {
            Object[] oArr = (Object[]) selection;
            if (oArr.length > 0) {
                if (oArr[0] instanceof FlightLog) {
                    log = (FlightLog) oArr[0];
                }
            }
        }

        if (log != null) {
            // The pilot is set before the logs are reloaded, so the reload uses the selected log's
            // owner.
            statsManager.setPilot(log.getOwner());
            statsManager.updateLogs();
        }
    }

    /**
     * Definiere und registriere eine Instanz des für den Parttyp passenden Statistics
     * 
     * @param view Der neue Part, der registriert werden soll
     */
    public void registerNewPart(final IStatisticsView view) {
        final Class<?> statClass = view.getStatisticsClass();
        // The statistic is created before the log update so the new instance is included when logs
        // are refreshed.
        final IStatistics stat = statsManager.createNewStatistic(statClass);
        // Without a pilot the log selected in the Flight Logs part before any part opened sets it.
        if (statsManager.getPilot() == null) selectionChanged(null, selectionService.getSelection(FlightLogsView.ID));
        statsManager.updateLogs();

        // setInput runs before the count is raised, so the view already has data when the listener
        // starts.
        view.setInput(stat);
        managePartsOpen(OPEN);
    }

    public void unregisterPart(final IStatisticsView view) {
        final Class<?> statClass = view.getStatisticsClass();
        statsManager.deregister(statClass);
        managePartsOpen(CLOSE);
    }

    /**
     * Wenn Anzahl der offenen Parts == 0 wird der selection Listener entfernt && Registrierung
     * gelöscht, sonst eins erhöht und ggf. der Listener registriert.
     * 
     * @param eventType Der Event, der das auslöst
     */
    private void managePartsOpen(final int eventType) {
        switch (eventType) {
            case OPEN:
                partsOpen++;
            break;
            case CLOSE:
                partsOpen--;
            break;
            default:
            break;
        }
        // Holds only if every unregister follows a register; with assertions disabled the count
        // could go negative.
        assert partsOpen >= 0;

        // The listener is removed when the count reaches zero and added when it becomes positive;
        // the isRegistered flag keeps both from running twice.
        if (isRegistered && partsOpen == 0) removeSelectionListener();
        if (!isRegistered && partsOpen > 0) addSelectionListener();
    }

    private void addSelectionListener() {
        // While disconnected nothing is registered and isRegistered stays false; propertyChange
        // adds the listener later, once connected.
        if (!primaryDataManager.isDbConnected()) return;

        selectionService.addSelectionListener(this);
        statsManager.startHandlingDataChanged(primaryDataManager);
        isRegistered = true;
    }

    private void removeSelectionListener() {
        // Guards the service calls, so a disconnect with no listener registered does nothing.
        if (!isRegistered) return;

        selectionService.removeSelectionListener(this);
        statsManager.stopHandlingDataChanged(primaryDataManager);
        isRegistered = false;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        final String propID = event.getProperty();

        if (isPropertyDatabaseConnectionChanged(propID)) {
            if (primaryDataManager.isDbConnected()) {
                // On reconnect the listener is added only if parts are still open.
                if (partsOpen > 0 && !isRegistered) {
                    addSelectionListener();
                }
            } else {
                removeSelectionListener();
            }
        }
    }

    /**
     * @param propId Die ID der geänderten Eigenschaft
     * @return true, wenn die Eigenschaft <code>propId</code> ein Änderungsereignis bezüglich der
     *         DB-Verbindung darstellt
     */
    protected boolean isPropertyDatabaseConnectionChanged(final String propId) {
        // Any property ID starting with "X" counts as a connection change; propId must not be
        // null.
        return propId.startsWith("X");
    }

    public List<FlightLog> getLogs() {
        return statsManager.getLogs();
    }

    public Person getPilot() {
        return statsManager.getPilot();
    }

    /**
     * @param clazz Die Statistikklasse, deren Instanz benötigt wird
     * @return Die Instanz, die die Logs nach <code>clazz</code> aufbereitet.
     */
    public IStatistics getStatistic(final Class<?> clazz) {
        return statsManager.getStatistic(clazz);
    }

    /**
     * Führt ein Update aller <code>Statistik<code>en dieses Managers durch.
     */
    public void updateStatistics() {
        statsManager.updateStatistics();
    }
}
