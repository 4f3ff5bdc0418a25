/*
 * Stand-in for Nebula GeoMap's jface LabelImageProvider (no Maven registry serves Nebula GeoMap):
 * draws an element's text as a small filled label image for the map.
 */
package org.eclipse.nebula.widgets.geomap.jface;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Label provider whose images are rounded boxes with the element's text, in the fill and text
 * colours set before {@link #getImage(Object)} is called. Images are cached and disposed with the
 * provider.
 */
public class LabelImageProvider extends LabelProvider {

	private static final int PAD = 3;
	private static final int SHADOW = 2;
	private static final RGB TRANSPARENT = new RGB(255, 0, 254);

	private RGB fillColor = new RGB(255, 255, 225);
	private RGB textColor = new RGB(0, 0, 0);
	private boolean hasShadow = true;
	private final Map<String, Image> images = new HashMap<>();

	public void setFillColor(final RGB color) {
		fillColor = color;
	}

	public void setTextColor(final RGB color) {
		textColor = color;
	}

	public void setHasShadow(final boolean shadow) {
		hasShadow = shadow;
	}

	/**
	 * @return the text to show when the mouse rests on the element; the label text by default
	 */
	public Object getToolTip(final Object element) {
		return getText(element);
	}

	/**
	 * @return label image with the element's text, or <code>null</code> for a <code>null</code>
	 *         element or text
	 */
	@Override
	public Image getImage(final Object element) {
		final String text = element == null ? null : getText(element);
		if (text == null) {
			return null;
		}
		final String key = text + '\u0000' + fillColor + textColor + hasShadow;
		Image img = images.get(key);
		if (img == null) {
			img = createImage(Display.getCurrent(), text);
			images.put(key, img);
		}
		return img;
	}

	private Image createImage(final Display display, final String text) {
		final GC measure = new GC(display);
		final Point ext = measure.textExtent(text);
		measure.dispose();
		final int shadow = hasShadow ? SHADOW : 0;
		final int w = ext.x + 2 * PAD;
		final int h = ext.y + 2 * PAD;
		final Image draft = new Image(display, w + shadow + 1, h + shadow + 1);
		final GC gc = new GC(draft);
		gc.setAntialias(SWT.OFF);
		final Color transparent = new Color(TRANSPARENT);
		gc.setBackground(transparent);
		gc.fillRectangle(0, 0, w + shadow + 1, h + shadow + 1);
		if (hasShadow) {
			gc.setBackground(new Color(128, 128, 128));
			gc.fillRoundRectangle(shadow, shadow, w, h, 6, 6);
		}
		gc.setBackground(new Color(fillColor));
		gc.fillRoundRectangle(0, 0, w, h, 6, 6);
		gc.setForeground(new Color(fillColor.red / 2, fillColor.green / 2, fillColor.blue / 2));
		gc.drawRoundRectangle(0, 0, w, h, 6, 6);
		gc.setForeground(new Color(textColor));
		gc.drawText(text, PAD, PAD, true);
		gc.dispose();
		final ImageData data = draft.getImageData();
		draft.dispose();
		data.transparentPixel = data.palette.getPixel(TRANSPARENT);
		return new Image(display, data);
	}

	@Override
	public void dispose() {
		images.values().forEach(Image::dispose);
		images.clear();
		super.dispose();
	}
}
