package de.CalmeTro.skylog.util.jface;

import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.interfaces.IImportExportServices;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * The base class for all wizards of the Skylog application.
 * <p>
 * It initialises the {@link IErrorHandlerService}. In Addition it initialises
 * a dataManager to get the flights on. Please feel free to subclass, in order
 * to get those services.
 */
public abstract class SkylogWizard extends Wizard {

	protected IDataManager dataManager;
	protected IErrorHandlerService errorhandlerService;
	protected IImportExportServices importExportServices;

	/**
	 * Initialises some services and sets the window title. For example the
	 * error handler service is accessible afterwards. Additional also a database
	 * service is initialised.
	 */
	public SkylogWizard() {
		// Runs before the subclass constructor body; throws IllegalStateException if any required
		// service is missing.
		initServices();
		setWindowTitle(Nls.instance.getString("Title.Wizard"));
	}

	/**
	 * Both the error handler and data manager services are required; either one missing aborts
	 * construction.
	 */
	protected IEclipseContext initServices() {

		Bundle bundle = FrameworkUtil.getBundle(IDataManager.class);
		BundleContext bundleContext = bundle.getBundleContext();
		if (bundleContext == null) {
			throw new IllegalStateException("could not access bundle context");
		}

		IEclipseContext context = EclipseContextFactory
				.getServiceContext(bundleContext);

		final IErrorHandlerService serviceO = context.get(IErrorHandlerService.class);
		if (serviceO == null) {
			throw new IllegalStateException(
					"could not access error handler service");
		}
		errorhandlerService = serviceO;
		
		final IDataManagerService dataManagerService = context
				.get(IDataManagerService.class);
		if (dataManagerService == null) {
			throw new IllegalStateException(
					"could not access IDataManagerService");
		}
		dataManager = dataManagerService.getDataManager();
		
		return context;
	}

	/**
	 * Overridable so subclasses can load icons from their own bundle instead of this one.
	 */
	protected Class<?> getBundleClassForImages() {
		return SkylogWizard.class;
	}
	
	/**
	 * Paths are relative to "icons/" in that bundle; the descriptor is created from whatever URL
	 * the lookup returns.
	 */
	protected ImageDescriptor getImageDescriptor(String path) {
		final Bundle bundle = FrameworkUtil.getBundle(getBundleClassForImages());
		final URL url = FileLocator.find(bundle, new Path("icons/" + path), null);
		return ImageDescriptor.createFromURL(url);
	}
}
