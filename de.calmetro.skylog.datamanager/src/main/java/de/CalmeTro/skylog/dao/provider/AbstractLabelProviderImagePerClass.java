package de.CalmeTro.skylog.dao.provider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * base class for some text-and-image (or decorated) LabelProviders with an
 * image per class that is to be displayed as label image.
 * <p />
 * simple organisation for image loading which gets the class dependant
 * image paths from the subclass which is forced to implement the
 * initialisation method.
 */
public abstract class AbstractLabelProviderImagePerClass extends
		AbstractLabelProvider {

	/**
	 * simple register for the image paths.
	 * <p />
	 * a subclass sets up its content in the {@link #initialize()} method.
	 */
	protected final Map<Class<?>, String> paths = new HashMap<Class<?>, String>(
			5);
	/**
	 * cache for the created Image instances per class we build out of the
	 * loaded image descriptor.
	 */
	protected final Map<Class<?>, Image> images;

	/**
	 * internal constructor that enforces the registration of the paths AND
	 * handles the inialization of the images.
	 */
	protected AbstractLabelProviderImagePerClass() {
		// initialize runs before images is assigned, so a subclass initialize must only fill paths
		// and must not touch images.
		super();
		initialize();
		this.images = new HashMap<Class<?>, Image>(5);
	}

	/**
	 * default initialization of the paths map we use as register for them.
	 */
	protected abstract void initialize();

	/**
	 * overriden Image getter over the default implementation in the base class
	 * that looks up the image via the given element and its class we use as
	 * key.
	 * 
	 * @param element
	 *            the LabelProvider asks its callback interface for this
	 *            instance.
	 * @return the image for this argument or null if no image is found.
	 */
	@Override
	public Image getImage(final Object element) {
		// check first if we already have a Image instance per class
		// since they map to a native handle
		Image image = this.images.get(element.getClass());
		// A cached null is indistinguishable from a miss, so classes with no path are looked up
		// again on every call.
		if (image != null) {
			return image;
		}
		// OK, we have no image created yet, we get and store one

		image = super.getImage(element);
		// Keyed by the element's runtime class, so subclasses of a registered class get no path
		// and no image.
		this.images.put(element.getClass(), image);
		return image;
	}

	/**
	 * overriden method that looks up the image path via the given element and
	 * its class we use as key.
	 * <p />
	 * if no mapping is provided for this instance's class, null is returned.
	 * 
	 * @param element
	 *            the LabelProvider asks its callback interface for this
	 *            instance.
	 * @return the image path for this argument or null if no image is
	 *         registered.
	 */
	@Override
	protected String getRelativeImagePath(final Object element) {
		return this.paths.get(element.getClass());
	}

	/**
	 * this method must be called by the subclass's dispose. we have to deal
	 * with the Image instances that were created by us...
	 */
	@Override
	public void dispose() {
		super.dispose();
		// Null entries come from classes without a registered path and are skipped.
		for (final Image im : this.images.values()) {
			if (im != null) {
				im.dispose();
			}
		}
	}
}
