package de.CalmeTro.skylog.statistics;

import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Service providing the statistics manager.
 */
public final class StatisticsManagerService implements IStatisticsManagerService {

	/**
	 * Cached manager returned by all later calls.
	 */
	private StatisticsManager statsManager;

	/**
	 * {@inheritDoc}<br/>
	 * The statistics manager is created on the first call and reused afterwards.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public IStatisticsManager getStatisticsManager() {
		// Get the bundle's context
		final Bundle bundle = FrameworkUtil.getBundle(getClass());
		final BundleContext bundleContext = bundle.getBundleContext();
		IEclipseContext eclipseContext = EclipseContextFactory.getServiceContext(bundleContext);
		// Get Service from eclipse context
		IDataManagerService dataManagerService = eclipseContext.get(IDataManagerService.class);

		// The error handler is looked up on every call, even when the cached manager is returned
		// and the handler is unused.
		final ServiceReference reference = bundleContext.getServiceReference(IErrorHandlerService.class.getName());
		@SuppressWarnings("restriction")
		IErrorHandlerService errorHandlerService = (IErrorHandlerService) bundleContext.getService(reference);

		// Lazily created once per service instance; the check has no synchronization, so
		// concurrent first calls may each build a manager.
		if (statsManager == null) {
			// Create the statistics manager with a secondary data manager
			IDataManager dataManager = dataManagerService.getDataManager().createSecondaryManager();
			statsManager = new StatisticsManager(dataManager, errorHandlerService);
		}
		return statsManager;
	}
}
