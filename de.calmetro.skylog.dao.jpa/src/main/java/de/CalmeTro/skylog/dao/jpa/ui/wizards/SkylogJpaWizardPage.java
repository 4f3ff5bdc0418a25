/*
 * Base class for the database wizard pages. At construction it gives each page the error handler
 * service and the JPA data manager, and it also provides an image loader. The lookup and image
 * code mirror SkylogJpaWizard, and images resolve from the bundle of SkylogJpaWizard unless a
 * subclass overrides getBundleClassForImages.
 */
package de.CalmeTro.skylog.dao.jpa.ui.wizards;

import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.jpa.DataManager;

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
 * Abstract root wizard page for all 
 * Skylog JPA persistence wizard pages
 * 
 */
abstract  class SkylogJpaWizardPage extends WizardPage {
	
	protected IErrorHandlerService errorhandlerService;

	protected DataManager dataManager;
	
	SkylogJpaWizardPage(String pageName) {
		super(pageName);
		// Runs during construction, before subclass field initialisers, and subclasses that call
		// initServices again repeat the whole lookup.
		initServices();
	}
	
	/**
	 * Looks up the error handler and data manager services.
	 */
	protected IEclipseContext initServices()  {
		
		Bundle bundle = FrameworkUtil.getBundle(IDataManager.class);
		BundleContext ctx = bundle.getBundleContext();
		// A null context means the bundle is not active, and the page cannot be built without its
		// services.
		if (ctx == null) {
			throw new IllegalStateException("could not access bundle context"); 
		}
		
		IEclipseContext ectx = EclipseContextFactory.getServiceContext(ctx);
		
		IErrorHandlerService ehs = ectx.get(IErrorHandlerService.class);
		if (ehs == null) {
			throw new IllegalStateException("could not access error handler service"); //$NON-NLS-1$
		}
		
		errorhandlerService = ehs;
		
		IDataManagerService dms = ectx.get(IDataManagerService.class);
		if (dms == null) {
			throw new IllegalStateException("could not access IDataManagerService"); //$NON-NLS-1$
		}
		
		// This cast ties the pages to the JPA DataManager class.
		this.dataManager = (DataManager)dms.getDataManager();
		
		return ectx;
	}

	protected Class<?> getBundleClassForImages() {
		// Uses the wizard's bundle, so pages and wizards find their icons in the same icons
		// folder.
		return SkylogJpaWizard.class;
	}
	
	protected ImageDescriptor getImageDescriptor(String path) {
		
		Bundle bundle = FrameworkUtil.getBundle(getBundleClassForImages());
		URL url = FileLocator.find(bundle, new Path("icons/"+path), null); //$NON-NLS-1$
		return ImageDescriptor.createFromURL(url);
	}
}
