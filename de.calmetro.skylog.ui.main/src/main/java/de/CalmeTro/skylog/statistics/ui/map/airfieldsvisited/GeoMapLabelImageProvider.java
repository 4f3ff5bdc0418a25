/*
 * Draws each map marker with a fill and text color chosen by the size of its count, labels it with
 * the airfield's ICAO code or name, and builds a tooltip naming the count as landings or visits.
 * The constructor computes one brightening fill color per count bucket from a base blue. getImage
 * picks the bucket before the inherited code draws the marker.
 */
package de.CalmeTro.skylog.statistics.ui.map.airfieldsvisited;

import de.CalmeTro.skylog.Nls;

import org.eclipse.nebula.widgets.geomap.jface.LabelImageProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * A label provider adjusting the label depending on the location's statistical value.
 */
class GeoMapLabelImageProvider extends LabelImageProvider
{
    /**
     * Upper bounds of the count buckets: the first bound not below the count gives the index.
     * Integer.MAX_VALUE catches every remaining count.
     */
    private final int[] limits      = {
        1, 2, 5, 10, 50, Integer.MAX_VALUE
    };
    private final RGB[] fillColors;
    /**
     * White text on the four darker fills and black text on the two lightest ones.
     */
    private final RGB[] textColors =
        { new RGB(255, 255, 255), new RGB(255, 255, 255), new RGB(255, 255,
                255), new RGB(255, 255, 255), new RGB(0, 0, 0), new RGB(0, 0, 0) };

    AirfieldVisitedView     view;

    /**
     * Redistribute the values so that the maximum value is not above 255.
     *
     * @param r Color red component.
     * @param g Color green component.
     * @param b Color blue component.
     * @return The adapted color.
     */
    private RGB redistribute(double r, double g, double b)
    {
        // Scales a color down to the allowed range while keeping the sum of its components. If it
        // is already in range it is only truncated, and if the sum is too large it becomes white.
        // Otherwise it is blended with gray so the largest component lands exactly on the
        // threshold.
        final double threshold = 255.999;
        final double m = Math.max(r, Math.max(g, b));
        if (m <= threshold) {
            return new RGB((int) r, (int) g, (int) b);
        }
        final double total = r + g + b;
        if (total > 3 * threshold) {
          return new RGB(255, 255, 255);
        }
        // x and gray are chosen so that gray + x*m equals the threshold and 3*gray + x*total
        // equals the old total.
        final double x = (3 * threshold - total) / (3 * m - total);
        final double gray = threshold - x * m;
        final int r2 = (int) (gray + x * r);
        final int g2 = (int) (gray + x * g);
        final int b2 = (int) (gray + x * b);
        return new RGB(r2, g2, b2);
    }

    GeoMapLabelImageProvider(final AirfieldVisitedView aView)
    {
        this.view = aView;
        final RGB rgb = new RGB(0, 0x6b, 0xce);
        // Each bucket scales the base color by 0.3 more. Example for index 1: scale 1.3 gives (0,
        // 139, 267), total 406, x ≈ 0.917 and gray ≈ 11.3, which yields (11, 138, 255).
        double scale = 1.0;
        this.fillColors = new RGB[this.limits.length];
        for (int i = 0; i < this.limits.length; i++)
        {
            final RGB c = redistribute((int) (rgb.red * scale), (int) (rgb.green * scale),
                (int) (rgb.blue * scale));
            this.fillColors[i] = c;
            scale += 0.3;
        }
    }

    @Override
    public Image getImage(final Object element)
    {
        if (element == null)
        {
            return super.getImage(element);
        }

        // Fill and text colors are set just before super.getImage, so each marker is drawn with
        // its own bucket's colors.
        int colorIndex = computeColor((AirfieldDataEntry) element);
        setFillColor(this.fillColors[colorIndex]);
        setTextColor(this.textColors[colorIndex]);
        setHasShadow(false);

        return super.getImage(element);
    }

    /**
     * Example: a count of 7 is above 1, 2 and 5 but not above 10, so it gets index 3. A count of 0
     * or less gets index 0.
     */
    private int computeColor(final AirfieldDataEntry ade)
    {
        final int stats = ade.stats;
        final int n = this.limits.length;
        for (int i = 0; i < n; i++)
        {
            if (stats <= this.limits[i])
            {
                return i;
            }
        }
        return n - 1;
    }

    public String getText(final Object element)
    {
        if (element == null) {
            return null;
        }
        final AirfieldDataEntry ade = (AirfieldDataEntry) element;
        return ade.airfield.getIcaoOrName();
    }

    public Object getToolTip(final Object element)
    {
        if (element == null) {
            return null;
        }
        final AirfieldDataEntry ade = (AirfieldDataEntry) element;
        return computeToolTip(ade);
    }

    /**
     * Builds text such as "ICAO and name: 12" followed by the localized word for landings or
     * visits, depending on the view's current mode.
     */
    private String computeToolTip(final AirfieldDataEntry ade)
    {
        final StringBuilder b = new StringBuilder();
        b.append(ade.airfield.getIcaoAndName()).append(": ").append(ade.stats).append(' ').append( //$NON-NLS-1$
            this.view.isShowLandings() ? Nls.instance.getString("Dialog.airfieldmap.landings") : Nls.instance.getString("Dialog.airfieldmap.visits")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return b.toString();
    }
}
