/*
 * Base class for the database wizards. The constructor looks up the error handler and data manager
 * from the OSGi service context and sets the window title, so subclasses can use dataManager in
 * addPages and performFinish. It also stores or clears login credentials in instance-scope
 * preferences and loads page images from the bundle's icons folder.
 */
package de.CalmeTro.skylog.dao.jpa.ui.wizards;

import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.jpa.DataManager;
import de.CalmeTro.skylog.dao.jpa.Nls;
import de.CalmeTro.skylog.interfaces.IImportExportServices;
import de.CalmeTro.skylog.prefs.Preferences;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Abstract root wizard for the Skylog JPA persistent implementation
 * 
 * 
 */
abstract class SkylogJpaWizard extends Wizard {

	/**
	 * Set by initServices from IDataManagerService, and the cast there requires the service to
	 * return this JPA DataManager.
	 */
	protected DataManager dataManager;

	protected IErrorHandlerService errorhandlerService;

	protected IImportExportServices importExportServices;

	SkylogJpaWizard() {
		super();
		initServices();
		setWindowTitle(Nls.instance.getString("Title.Wizard")); //$NON-NLS-1$
	}

	protected IEclipseContext initServices() {

		Bundle bundle = FrameworkUtil.getBundle(IDataManager.class);
		BundleContext ctx = bundle.getBundleContext();
		// getBundleContext yields null when the bundle holding IDataManager is not active, so the
		// lookup stops here with an IllegalStateException.
		if (ctx == null) {
			throw new IllegalStateException("could not access bundle context"); 
		}
		
		IEclipseContext ectx = EclipseContextFactory.getServiceContext(ctx);

		IErrorHandlerService ehs = ectx.get(IErrorHandlerService.class);
		if (ehs == null) {
			throw new IllegalStateException(
					"could not access error handler service"); //$NON-NLS-1$ 
		}

		this.errorhandlerService = ehs;

		IDataManagerService dms = ectx.get(IDataManagerService.class);
		if (dms == null) {
			throw new IllegalStateException(
				"could not access IDataManagerService"); //$NON-NLS-1$
		}

		// Once past these checks, errorhandlerService is non-null, and a data manager of another
		// class would throw ClassCastException here.
		this.dataManager = (DataManager) dms.getDataManager();

		return ectx;
	}

	/**
	 * Subclasses may override this to take icons from another bundle.
	 */
	protected Class<?> getBundleClassForImages() {
		return SkylogJpaWizard.class;
	}

	protected void saveCredentials(String user, String passwd,
			boolean saveCredentials) {
		try {
			IPreferenceStore pStore = new ScopedPreferenceStore(
					InstanceScope.INSTANCE,
					Preferences.NODE);
			// When saving is declined, the stored user and password are overwritten with empty
			// strings, which clears earlier saved credentials, and the flag records the choice.
			pStore.setValue("database.save.user.passwd", saveCredentials); //$NON-NLS-1$
			pStore.setValue("database.user", saveCredentials ? user : ""); //$NON-NLS-1$  //$NON-NLS-2$
			pStore.setValue("database.passwd", saveCredentials ? passwd : ""); //$NON-NLS-1$ //$NON-NLS-2$

			// Flushes through Preferences.getDefault() rather than through pStore. A
			// BackingStoreException goes to the error handler with code 4 instead of reaching the
			// caller.
			Preferences.getDefault().flush();
		} catch (BackingStoreException e) {
			errorhandlerService.handleProgramError(
					4, e, getClass());
		}
	}

	protected ImageDescriptor getImageDescriptor(String path) {

		Bundle bundle = FrameworkUtil.getBundle(getBundleClassForImages());
		// Paths are relative to the icons folder of the bundle holding getBundleClassForImages(),
		// so "selectDb96x47.gif" resolves to icons/selectDb96x47.gif.
		URL url = FileLocator.find(bundle, new Path("icons/"+path), null); //$NON-NLS-1$
		return ImageDescriptor.createFromURL(url);
	}
}
