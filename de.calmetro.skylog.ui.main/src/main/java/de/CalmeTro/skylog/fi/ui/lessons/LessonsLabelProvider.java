/*
 * Renders lesson rows for a sixteen-column table. Columns 0 to 7, 14 and 15 show text taken from
 * the Lesson, while columns 8 to 13 show only a checked, unchecked or triangle icon. The three
 * icons are loaded from this bundle on the first image request for a flag column and freed in
 * dispose. Dates are shown in the default locale's short date format.
 */
package de.CalmeTro.skylog.fi.ui.lessons;

import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.skylog.dao.provider.AbstractTableLabelProvider;

import java.net.URL;
import java.text.DateFormat;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * This class is a LabelProvider for the lessons table.
 *
 */
@SuppressWarnings("restriction")
class LessonsLabelProvider extends AbstractTableLabelProvider implements
		ITableLabelProvider {

	protected DateFormat formatter;

	protected Image checked;
	protected Image unchecked;
	protected Image triangle;

	public LessonsLabelProvider() {
		super();
		// Created once and reused for every date cell in column 1.
		formatter = DateFormat.getDateInstance(DateFormat.SHORT);
	}

	/**
	 * Loads all three icons at once; getImage(boolean) and getImageTriangle(boolean) call it when
	 * the icon they need is still null.
	 */
	protected void initialize() {
		checked = getImage("icons/checked.gif"); //$NON-NLS-1$
		unchecked = getImage("icons/unchecked.gif"); //$NON-NLS-1$
		triangle = getImage("icons/triangle.gif"); //$NON-NLS-1$
	}

	/**
	 * Loads an image from this bundle.
	 *
	 * @param path
	 *            the bundle relative path to the image.
	 *
	 * @return an image.
	 */
	public Image getImage(final String path) {
		final Bundle bundle = FrameworkUtil.getBundle(getClass());
		// If the path is not in the bundle, url is null and createFromURL falls back to the
		// missing-image descriptor.
		final URL url = FileLocator.find(bundle, new Path(path), null);
		final ImageDescriptor id = ImageDescriptor.createFromURL(url);
		// A new Image is created on each call; this class keeps its three icons and frees them in
		// dispose.
		return id.createImage();
	}

	@Override
	public void dispose() {
		super.dispose();
		// The null checks cover a provider that is disposed before any flag column was drawn, when
		// initialize never ran.
		if (checked != null) {
			checked.dispose();
		}
		if (unchecked != null) {
			unchecked.dispose();
		}
		if (triangle != null) {
			triangle.dispose();
		}
	}

	@Override
	public String getColumnText(final Object element, final int columnIndex) {
		final Lesson l = (Lesson) element;

		switch (columnIndex) {
		case 0:
			return Integer.toString(l.getCount());
		case 1:
			return formatter.format(l.getDateOfLesson());
		case 2:
			return l.getInstructor().getFullName();
		case 3:
			return l.getTimeAirborneString();
		case 4:
			return l.getFlightTimeString();
		case 5:
			return l.getSoloTimeString();
		case 6:
			return Integer.toString(l.getNoOfLandings());
		case 7:
			return Integer.toString(l.getNoOfLandingsNotHomeBase());
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			// these columns show an image only
			return ""; //$NON-NLS-1$
		case 14:
			return l.getTrainedRatingsString();
		case 15:
			return l.getRemark();
		}
		// Every case above returns, so only an index outside 0 to 15 reaches this line.
		throw new IllegalArgumentException("Unknown columnIndex"); //$NON-NLS-1$
	}

	protected Image getImage(final boolean b) {
		final Image i = b ? checked : unchecked;
		// When the chosen icon is not loaded yet, load all icons and call again; initialize fills
		// the field, so the second call returns it.
		if (null == i) {
			initialize();
			return getImage(b);
		}
		return i;
	}

	protected Image getImageTriangle(final boolean b) {
		// True maps to the triangle icon and false to the same unchecked icon the other flag
		// columns use.
		final Image i = b ? triangle : unchecked;
		if (null == i) {
			initialize();
			return getImageTriangle(b);
		}
		return i;
	}

	@Override
	public Image getColumnImage(final Object element, final int columnIndex) {
		final Lesson l = (Lesson) element;
		// For example, a lesson whose isTriangle() is true shows the triangle icon in column 9;
		// columns outside 8 to 13 get no image.
		switch (columnIndex) {
		case 8:
			return getImage(l.isCrossCountry());
		case 9:
			return getImageTriangle(l.isTriangle());
		case 10:
			return getImage(l.isCvfr());
		case 11:
			return getImage(l.hasEmergencyTraining());
		case 12:
			return getImage(l.hasUnusualAttitudesTraining());
		case 13:
			return getImage(l.isSimulator());
		default:
			return null;
		}
	}
}
