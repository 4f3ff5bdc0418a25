package de.CalmeTro.skylog.util.jface;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * This is the super class of any label provider that wants to show a checkbox
 * depending on the object's state. The background images to display checked and
 * unchecked can be obtained by calling initialize.
 */
public class CheckmarkColumnLaberProvider extends ColumnLabelProvider {

	protected Image checked;
	protected Image unchecked;

	/**
	 * Called lazily from getImage(boolean) the first time an image is null, so both images are
	 * created together and owned by this provider until dispose.
	 */
	protected void initialize() {
		checked = getImage("icons/checked.gif");
		unchecked = getImage("icons/unchecked.gif");
	}

	/**
	 * Resolves the path against the bundle of the runtime class, so a subclass in another bundle
	 * must ship the icons itself.
	 */
	public Image getImage(String path) {
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		URL url = FileLocator.find(bundle, new Path(path), null);
		ImageDescriptor image = ImageDescriptor.createFromURL(url);
		return image.createImage();
	}

	@Override
	public String getText(Object element) {
		return "";
	}

	/**
	 * If initialize leaves the image null, this recursion never ends.
	 */
	protected Image getImage(boolean checked) {
		Image image = checked ? this.checked : unchecked;
		if (image == null) {
			initialize();
			return getImage(checked);
		}
		return image;
	}

	/**
	 * Only the two cached images are disposed here; images returned by getImage(String) belong to
	 * the caller.
	 */
	@Override
	public void dispose() {
		super.dispose();

		if (checked != null) {
			checked.dispose();
		}
		if (unchecked != null) {
			unchecked.dispose();
		}
	}
}
