package de.CalmeTro.skylog.util.jface;

import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.ui.SunTimesView;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Sometimes there are several different composites showing data from archive.
 * All of them need to be initialised with some services. This class provides
 * that initialisation facility for that data in it's constructor.
 */
public abstract class DataComposite extends Composite {

	/**
	 * Set during construction, before any subclass constructor body runs.
	 */
	protected IDataManager dataManager;

	/**
	 * @param parent
	 *            the parent composite
	 * @param style
	 *            the style of the new composite
	 */
	protected DataComposite(Composite parent, int style) {
		super(parent, style);

		// Runs inside the constructor, so a subclass override sees its own fields still unset.
		initServices();
	}

	/**
	 * Throws IllegalStateException when the bundle has no context (for example, not started) or
	 * the data manager service is absent, so construction fails instead of leaving dataManager
	 * null.
	 */
	protected IEclipseContext initServices() {

		Bundle bundle = FrameworkUtil.getBundle(IDataManager.class);
		BundleContext bundleContext = bundle.getBundleContext();
		if (bundleContext == null) {
			throw new IllegalStateException("could not access bundle context");
		}

		IEclipseContext context = EclipseContextFactory
				.getServiceContext(bundleContext);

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
	 * Builds the widgets; subclasses call it from their constructors once their own fields are set.
	 */
	protected abstract void initGui();

	/**
	 * @param cols number of columns
	 * @return a grid layout with that many columns of unequal width
	 */
	protected GridLayout createGridlayout(final int cols) {
		return new GridLayout(cols, false);
	}

	/**
	 * The path is relative to "icons/" in the bundle of SunTimesView, not of the subclass; the
	 * caller owns and must dispose the returned image.
	 */
	protected Image getImage(String path) {
		Bundle bundle = FrameworkUtil.getBundle(SunTimesView.class);
		URL url = FileLocator.find(bundle, new Path("icons/" + path), null);
		ImageDescriptor image = ImageDescriptor.createFromURL(url);
		return image.createImage();
	}

}
