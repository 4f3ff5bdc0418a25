package de.CalmeTro.skylog.statistics;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Position;

import java.util.Arrays;

import org.jfree.data.xy.AbstractXYZDataset;

/**
 * XYZ dataset of airfields: x is the longitude, y the latitude (decimal degrees), z a value per
 * airfield, e.g. its number of visits. Each series grows beyond its initial capacity as needed.
 */
public class AirfieldCoordinatesDataset extends AbstractXYZDataset {

    private static final long serialVersionUID = 1L;

    /** Per series the x, y and z values. */
    private final double[][][] values;
    /**
     * Number of used items per series; the arrays may be longer.
     */
    private final int[] counts;

    /**
     * @param seriesCount number of series
     * @param capacity initial number of items per series
     */
    public AirfieldCoordinatesDataset(final int seriesCount, final int capacity) {
        // Capacity at least 1, so doubling in addAirfield never gives 2 * 0 = 0 and always makes
        // room.
        values = new double[seriesCount][3][Math.max(1, capacity)];
        counts = new int[seriesCount];
    }

    /**
     * Adds an airfield at its position; an airfield without position is not added.
     *
     * @param series series index
     * @param af airfield
     * @param z value for the airfield
     */
    public void addAirfield(final int series, final Airfield af, final int z) {
        final Position p = af.getPosition();
        if (p == null) {
            return;
        }
        final double[][] v = values[series];
        final int n = counts[series];
        // Full: all three arrays double together, e.g. 4 to 8 to 16 items.
        if (n == v[0].length) {
            for (int i = 0; i < 3; i++) {
                v[i] = Arrays.copyOf(v[i], 2 * n);
            }
        }
        v[0][n] = p.longitude2decimal();
        v[1][n] = p.latitude2decimal();
        v[2][n] = z;
        counts[series] = n + 1;
        // Every added airfield fires its own change event.
        fireDatasetChanged();
    }

    @Override
    public int getSeriesCount() {
        return counts.length;
    }

    @Override
    public Comparable<?> getSeriesKey(final int series) {
        // Keys only need to be unique per series, which the index guarantees.
        return "Series " + series;
    }

    @Override
    public int getItemCount(final int series) {
        return counts[series];
    }

    @Override
    public Number getX(final int series, final int item) {
        return getXValue(series, item);
    }

    @Override
    public double getXValue(final int series, final int item) {
        return value(series, 0, item);
    }

    @Override
    public Number getY(final int series, final int item) {
        return getYValue(series, item);
    }

    @Override
    public double getYValue(final int series, final int item) {
        return value(series, 1, item);
    }

    @Override
    public Number getZ(final int series, final int item) {
        return getZValue(series, item);
    }

    @Override
    public double getZValue(final int series, final int item) {
        return value(series, 2, item);
    }

    private double value(final int series, final int dim, final int item) {
        // Checked against the count, not the array length, because slots beyond it are spare
        // capacity holding zeros.
        if (item >= counts[series]) {
            throw new IndexOutOfBoundsException(item);
        }
        return values[series][dim][item];
    }
}
