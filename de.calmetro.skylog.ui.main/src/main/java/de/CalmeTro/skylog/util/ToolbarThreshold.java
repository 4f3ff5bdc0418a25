/*
 * Shows a fixed separator image from this bundle as a label in the given parent, and frees both
 * when the container destroys the part.
 */
package de.CalmeTro.skylog.util;

import java.net.URL;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public final class ToolbarThreshold {
    
    private Label label = null;
    private Image image = null;

    /**
     * The container calls this after injection; the image must be disposed explicitly, since SWT
     * images are not freed with the label.
     */
    @PostConstruct
    public void createControls(final Composite parent) {
        label = new Label(parent, SWT.NONE);
        image = getImageDescriptor("icons/toolbar-separator20.gif").createImage();
        label.setImage(image);
    }

    /**
     * Disposes the image, then the label, and nulls both fields so that a second call does
     * nothing.
     */
    @PreDestroy
    public void dispose() {
        if (image != null) {
            image.dispose();
            image = null;
        }
        if (label != null) {
            label.dispose();
            label = null;
        }
    }

    protected ImageDescriptor getImageDescriptor(final String path) {
      Bundle bundle = FrameworkUtil.getBundle(ToolbarThreshold.class);
      // The path is resolved inside the bundle holding this class; FileLocator.find returns null
      // when the file is absent.
      URL url = FileLocator.find(bundle, new Path(path), null);
      return ImageDescriptor.createFromURL(url);
    }

}
