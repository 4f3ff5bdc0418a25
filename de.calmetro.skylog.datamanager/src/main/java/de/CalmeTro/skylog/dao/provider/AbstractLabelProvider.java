package de.CalmeTro.skylog.dao.provider;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * base class for some text-and-image (or decorated) LabelProviders.
 */
public abstract class AbstractLabelProvider extends LabelProvider {

	/**
	 * return the path for the image to load.
	 * 
	 * @param element
	 *            the element to get the path for.
	 * @return the image path
	 */
	protected abstract String getRelativeImagePath(Object element);

	/**
	 * overriden LabelProvider.getImage() which collects the image from the
	 * bundle.
	 * 
	 * @param element
	 *            the element to get the image for.
	 * @return the image or null if no path is found.
	 */
	@Override
	public Image getImage(final Object element) {
		// A null path means no image at all; nothing is loaded from the bundle.
		final String path = getRelativeImagePath(element);
		if (path == null) {
			return null;
		} else {
			// The path is resolved inside the bundle of the concrete subclass, not this base
			// class.
			final Bundle bundle = FrameworkUtil.getBundle(this.getClass());
			final URL url = FileLocator.find(bundle, new Path(path), null);
			final ImageDescriptor id = ImageDescriptor.createFromURL(url);
			// Each call creates a new native image that the caller must dispose; subclasses cache
			// to avoid leaking one per call.
			return id.createImage();
		}
	}
}
