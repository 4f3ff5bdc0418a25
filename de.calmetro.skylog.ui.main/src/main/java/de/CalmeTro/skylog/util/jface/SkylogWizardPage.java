package de.CalmeTro.skylog.util.jface;

import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.util.check.Check;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * The base class for all wizard pages of the Skylog application.
 * <p>
 * It initialises the {@link IErrorHandlerService}. In Addition it initialises
 * a dataManager to get the flights on. Please feel free to subclass, in order
 * to get those services.
 */
public abstract class SkylogWizardPage extends WizardPage {

	protected IDataManager dataManager;
	protected IErrorHandlerService errorhandlerService;

	/**
	 * Initialises some services. For example the error handler service is
	 * accessible afterwards. Additional also a database service is
	 * initialised.
	 * <p>
	 * Never set a null here!
	 * 
	 * @param pageName the name of the page
	 */
	public SkylogWizardPage(String pageName) {
		// The page name goes to WizardPage first, so services are available once this constructor
		// returns.
		super(pageName);
		initServices();
	}

	/**
	 * Throws IllegalStateException if the bundle context, error handler or data manager service is
	 * unavailable.
	 */
	protected IEclipseContext initServices() {

		final Bundle bundle = FrameworkUtil.getBundle(IDataManager.class);
		final BundleContext bundleContext = bundle.getBundleContext();
		if (bundleContext == null) {
			throw new IllegalStateException("could not access bundle context");
		}
		final IEclipseContext context = EclipseContextFactory.getServiceContext(bundleContext);
		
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
	 * @return the class where the image, whose path you insert to getImageDescriptor, can be found
	 */
	protected abstract Class<?> getBundleClassForImages();
	
	protected ImageDescriptor getImageDescriptor(String path) {
		final Bundle bundle = FrameworkUtil.getBundle(getBundleClassForImages());
		final URL url = FileLocator.find(bundle, new Path("icons/" + path), null);
		return ImageDescriptor.createFromURL(url);
	}

	/**
	 * Provides an easy and consistent way to display the two kinds of error
	 * messages, Skylog shows.
	 * 
	 * @param checkResult
	 *            the check result containing the kind and the message to show
	 */
	public void setMessages(Check checkResult) {

		if (checkResult.isError()) {
			setErrorMessage(checkResult.getMessage());
		} else {
			setErrorMessage(null);
		}

		if (checkResult.isWarning()) {
			setMessage(checkResult.getMessage(), WARNING);
		} else {
			setMessage(null);
		}
	}
}
