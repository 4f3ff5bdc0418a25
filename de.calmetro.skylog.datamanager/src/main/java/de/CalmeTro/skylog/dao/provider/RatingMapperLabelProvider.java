package de.CalmeTro.skylog.dao.provider;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * simple LabelProvider giving access to the icons for the AircraftClass and
 * the RatingType held in a RatingTypeMapper.
 * <p />
 * the created images are cached in this LabelProvider instance itself.
 */
public class RatingMapperLabelProvider extends LabelProvider implements
		ILabelProvider {

	/**
	 * simple map of the RatingType class and the AircraftClass class to the
	 * paths that lead to the images we use for marking-up the text.
	 */
	private final Map<Class<?>, String> paths = new HashMap<Class<?>, String>(3);
	/**
	 * cache for every image instance we create from the image descriptors we
	 * load.
	 */
	private final Map<Class<?>, Image> images;

	/**
	 * constructor that initializes the path map for the icons.
	 */
	public RatingMapperLabelProvider() {
		super();
		this.paths.put(AircraftClass.class, "icons/cessna-gray16.gif");
		this.paths.put(RatingType.class, "icons/paragraph16.gif");
		this.images = new HashMap<Class<?>, Image>(3);
	}

	/**
	 * looks up the image path by the class of the mapped rating, loads the
	 * ImageDescriptor from the OSGi bundle and returns the Image instance we
	 * created.
	 * 
	 * @param element
	 *            the element to find the matching image for.
	 * @return the matching Image for the RatingTypeMapper or null if no path
	 *         is registered.
	 */
	@Override
	public Image getImage(final Object element) {
		final RatingTypeMapper aRatingTypeMapper = (RatingTypeMapper) element;
		// Keyed by the class of the wrapped rating, so enum constants with their own bodies have a
		// different class and find no path.
		final Class<?> aClass = aRatingTypeMapper.getAnyRating().getClass();
		// check first if we already have a Image instance per class
		// since they map to a native handle
		Image image = this.images.get(aClass);
		if (image != null) {
			return image;
		}
		// OK, we have no image created yet, we get and store one

		final String path = this.paths.get(aClass);
		// Unknown classes get no image and nothing is cached for them.
		if (path == null) {
			return null;
		} else {
			final Bundle bundle = FrameworkUtil.getBundle(this.getClass());

			final URL url = FileLocator.find(bundle, new Path(path), null);
			final ImageDescriptor id = ImageDescriptor.createFromURL(url);
			// Created once per class and kept in the cache until dispose.
			image = id.createImage();
			this.images.put(aClass, image);
			return image;
		}
	}

	/**
	 * returns the RatingTypeMapper's <code>toString()</code>.
	 */
	@Override
	public String getText(final Object element) {
		final RatingTypeMapper aRatingTypeMapper = (RatingTypeMapper) element;
		return aRatingTypeMapper.toString();
	}

	/**
	 * disposes the Image instances created by us.
	 */
	@Override
	public void dispose() {
		super.dispose();
		for (final Image im : this.images.values()) {
			// Only non-null images are ever stored, so no null check is needed.
			im.dispose();
		}
	}
}
