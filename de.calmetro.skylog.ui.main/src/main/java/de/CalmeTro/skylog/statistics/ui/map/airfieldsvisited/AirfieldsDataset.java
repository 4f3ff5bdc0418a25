package de.CalmeTro.skylog.statistics.ui.map.airfieldsvisited;

import de.CalmeTro.fly.Airfield;

/**
 * Class representing the dataset with all <code>Airfield</code>s to display in
 * this view.
 */
final class AirfieldsDataset
{
    private final static int DEFAULT_ITEM_COUNT = 100;

    private final int        itemIncrement      = 100;
    private int              itemCount;
    /**
     * Starts with room for 100 entries and grows by 100 each time it fills up.
     */
    private AirfieldDataEntry[] airfields = new AirfieldDataEntry[DEFAULT_ITEM_COUNT];

    AirfieldsDataset()
    {
        this.itemCount = 0;
    }

    /**
     * Returns the backing array itself, so slots from size() onward are null.
     */
    AirfieldDataEntry[] getData()
    {
        return this.airfields;
    }

    void clear()
    {
        // The new array is as long as the old item count, so a clear of an empty dataset gives a
        // zero-length array that grows on the next add.
        this.airfields = new AirfieldDataEntry[this.itemCount];
        this.itemCount = 0;
    }

    int size()
    {
        return this.itemCount;
    }

    /**
     * Returns the nth Airfield
     *
     * @param item
     *            Index 0..size()-1
     * @return The nth Airfield.
     */
    public Airfield getAirfield(final int item)
    {
        return this.airfields[item].airfield;
    }

    /**
     * Adds a new Airfield with its number of visits or landings.
     *
     * @param af
     *            The airfield to add.
     * @param visitsOrLandings
     *            The number of visits or landings.
     * @return The new entry, or <code>null</code> if the airfield has no
     *         position.
     */
    public AirfieldDataEntry addAirfield(final Airfield af, final int visitsOrLandings)
    {
        // Airfields without a position are left out, so the location provider can always read a
        // position from each entry.
        if (af.getPosition() == null) {
            // do not try to print airfields without position
            return null;
        }
        if (this.itemCount >= this.airfields.length)
        {
            resizeArray();
        }
        final AirfieldDataEntry ade = new AirfieldDataEntry(af, visitsOrLandings);
        this.airfields[this.itemCount] = ade;
        this.itemCount++;
        return ade;
    }

    private void resizeArray()
    {
        final int oldSize = this.airfields.length;
        // Linear growth: for example, 100 grows to 200, then 300.
        final int newSize = oldSize + this.itemIncrement;
        final AirfieldDataEntry[] af = new AirfieldDataEntry[newSize];
        for (int j = 0; j < this.itemCount; j++)
        {
            af[j] = this.airfields[j];
        }
        this.airfields = af;
    }
}
