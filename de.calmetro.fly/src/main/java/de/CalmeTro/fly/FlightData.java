package de.CalmeTro.fly;

import java.util.Date;
import java.util.Set;

/**
 * Model of various flight data which is later summon in special contexts, for example for summary, supervision
 * flights and the like.
 */
class FlightData
{
    /**
     * Date, when the flight occured.
     */
    Date dateOfFlight;
    /**
     * Number of landings.
     */
    int landings;
    /**
     * Number of night landings.
     */
    int nightLandings;
    /**
     * Flight was a night flight.
     */
    private boolean nvfr = false;
    /**
     * Flight was also an aerobatic flight.
     */
    private boolean aerobatic = false;
    /**
     * Flight was also an flight instruction flight.
     */
    private boolean fi = false;

    /**
     * Constructor: Initializes all fields extracted from the given parameter.
     *
     * @param aFlight - the flight where the required data has to be extracted from.
     */
    FlightData( final FlightLogEntry aFlight )
    {
        /*
         * Simply copy the attribute value.
         */
        this.dateOfFlight = aFlight.getDateOfFlight();
        // Total landings; nightLandings below is derived from it or from the NVFR entries.
        this.landings = aFlight.getNoOfLandings();

        /*
         * Aerobatic flight?
         */
        this.aerobatic = aFlight.getRatings().contains( RatingType.AEROBATIC );

        /*
         * Is this an instruction flight?
         */
        this.fi = aFlight.isFiFlight();

        /*
         * Find entries for night flights:
         */
        final Set<TimeDistributionEntry> nightEntries = aFlight.getTimeDistribution( RatingType.NVFR );

        // Assumes getTimeDistribution returns an empty set rather than null when there are no
        // entries.
        if ( nightEntries.isEmpty() )
        {
            /*
             * Easy living, no extra calculation for time distributions to be done.
             */
            this.nvfr = aFlight.getRatings().contains( RatingType.NVFR );
            // Without distribution entries all landings count as night landings only for a night
            // flight, e.g. 3 landings and no NVFR rating give nvfr false and nightLandings 0.
            this.nightLandings = this.nvfr ? this.landings : 0;
        } else
        {
            /*
             * This is a night flight, the night landings are summed up from the night entries.
             */
            this.nvfr = true;
            // Only landings recorded on NVFR entries count, e.g. entries with 1 and 2 landings
            // give 3 regardless of the flight's total.
            this.nightLandings = nightEntries.stream().mapToInt( TimeDistributionEntry::getNoOfLandings ).sum();
        }
    }

    /**
     * Getter: The date of the flight.
     *
     * @return date of flight.
     */
    Date getDateOfFlight()
    {
        return this.dateOfFlight;
    }

    /**
     * Getter.
     *
     * @return flights with night visual flight rules (NVFR).
     */
    boolean isNvfr()
    {
        return this.nvfr;
    }

    /**
     * Getter.
     *
     * @return flights also with aerobatic rating.
     */
    boolean isAerobatic()
    {
        return this.aerobatic;
    }

    /**
     * Getter.
     *
     * @return flights which were flight instruction flights.
     */
    boolean isFi()
    {
        return this.fi;
    }
}
