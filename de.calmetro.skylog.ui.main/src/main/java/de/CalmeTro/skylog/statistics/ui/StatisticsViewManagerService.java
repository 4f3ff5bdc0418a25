package de.CalmeTro.skylog.statistics.ui;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.statistics.IStatistics;
import de.CalmeTro.skylog.statistics.IStatisticsManagerService;
import de.CalmeTro.skylog.ui.IStatisticsView;
import de.CalmeTro.skylog.ui.IStatisticsViewManagerService;

import java.util.List;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Lazily builds the single StatisticsViewManager; all other methods delegate to it and need
 * initialize() to have run first, or they fail with a NullPointerException.
 */
public final class StatisticsViewManagerService implements IStatisticsViewManagerService {

    private StatisticsViewManager viewManager;

    /**
     * Initialisiert den ViewManager, wenn dieser noch nicht initialisiert ist.
     */
    @Override
    public void initialize(final ESelectionService ss, final MApplication app) {
        final Bundle bundle = FrameworkUtil.getBundle(getClass());
        final BundleContext ctx = bundle.getBundleContext();
        // Services are looked up from this bundle's OSGi service context rather than injected.
        final IEclipseContext ectx = EclipseContextFactory.getServiceContext(ctx);
        final IDataManagerService dms = ectx.get(IDataManagerService.class);
        final IStatisticsManagerService sms = ectx.get(IStatisticsManagerService.class);

        // Later calls keep the first manager and ignore the new selection service; the lookups
        // above still run each time.
        if (viewManager == null) {
            IDataManager primaryManager = dms.getDataManager();
            viewManager = new StatisticsViewManager(primaryManager, sms.getStatisticsManager(), ss);
        }
    }

    /**
     * Definiere und registriere eine Instanz des für den Parttyp passenden Statistics
     * 
     * @param v Der neue Part, der registriert werden soll
     */
    @Override
    public void register(final IStatisticsView v) {
        // The view's statistics class decides which instance is created for it.
        viewManager.registerNewPart(v);
    }

    @Override
    public void unregister(final IStatisticsView v) {
        // Deregisters by statistics class, so this affects every view sharing that class.
        viewManager.unregisterPart(v);
    }

    @Override
    public List<FlightLog> getLogs() {
        return viewManager.getLogs();
    }

    @Override
    public Person getPilot() {
        return viewManager.getPilot();
    }

    /**
     * @param clazz Die Statistikklasse, deren Instanz benötigt wird
     * @return Die Instanz, die die Logs nach <code>clazz</code> aufbereitet.
     */
    @Override
    public IStatistics getStatistic(final Class<?> clazz) {
        return viewManager.getStatistic(clazz);
    }

    /**
     * Führt ein Update aller <code>Statistik<code>en dieses Managers durch.
     */
    @Override
    public void updateStatistics() {
        viewManager.updateStatistics();
    }
}
