package de.CalmeTro.skylog.statistics.ui.map.airfieldsvisited;

import de.CalmeTro.fly.Airfield;

/**
 * Class Representing one airfield with its statistics (number of visits or
 * number of landings).
 */
final class AirfieldDataEntry {
    /**
     * The statistics value is read by the label provider to pick the marker colour and by the
     * tooltip text.
     */
    Airfield airfield;
    int      stats;

    /**
     * The value is either visits or landings, depending on the provider's mode when the dataset
     * was built.
     */
    AirfieldDataEntry(final Airfield anAirfield, final int someStatistics) {
        this.airfield = anAirfield;
        this.stats = someStatistics;
    }
}
