package de.CalmeTro.fly;

import de.CalmeTro.util.Time;

/**
 * Additional flight data, used for some extra reports.
 */
class FlightDataExtended extends FlightData
{
    /**
     * Time of flight.
     */
    Time flightTime;

    /**
     * Flight was a PIC flight.
     */
    boolean pilotIsPic;

    /**
     * Flight was a check flight.
     */
    boolean isCheck;

    /**
     * Launch method of the flight.
     */
    LaunchMethod launchMethod;

    /**
     * Constructor.
     *
     * @param aFlight - the flight where the required data has to be extracted from.
     */
    FlightDataExtended( final FlightLogEntry aFlight )
    {
        // The base fields must be set first; the fields below only add to them.
        super( aFlight );

        /*
         * Simply copy the attribute value.
         */
        this.flightTime = aFlight.getTotalFlightTimeOrTotalTimeAirborne();
        // isCheck calls isPic itself, so these two assignments do not depend on each other's
        // order.
        this.pilotIsPic = this.isPic( aFlight );
        this.isCheck = this.isCheck( aFlight );
        this.launchMethod = aFlight.getLaunchMethod();
    }

    /**
     * Searches the flight for pilot-in-command (PIC) shares.
     *
     * @param aFlight the flight entry to search for PIC shares.
     * @return <code>true</code>, if the pilot had the duty PIC, otherwise <code>false</code>.
     */
    protected boolean isPic( final FlightLogEntry aFlight )
    {
        /*
         * Checks for PIC shares.
         */
        final boolean answer;

        // Only exact PIC counts; PICUS and SPIC are not treated as PIC here.
        if ( aFlight.getPilotDuty() == Duty.PIC )
        {
            answer = true;
        } else
        {
            answer = false;
        }

        return answer;
    }

    /**
     * Searches the flight for PIC checks.
     *
     * @param aFlight the flight entry to search for PIC checks.
     * @return <code>true</code>, if the pilot was PIC and an attendant had a duty allowed for check flights.
     * Returns <code>false</code>, if no PIC flight has been made at all or if no such attendant was on board.
     */
    protected boolean isCheck( final FlightLogEntry aFlight )
    {
        /*
         * Checks for PIC checks.
         */
        boolean answer;

        // A flight not flown as PIC is never a check, even with an instructor on board.
        if ( !this.isPic( aFlight ) )
        {
            answer = false;
        } else
        {
            /*
             * A PIC flight has been made, but was it supervised?
             */
            answer = false;

            /*
             * Each attender is a potential supervisor.
             */
            for ( final Duty duty : aFlight.getAttendantDuties() )
            {
                // One qualifying attendant suffices; with no attendants the answer stays false.
                if ( duty.isAllowedForCheckFlight() )
                {
                    /*
                     * A valid supervisor for the PIC was found and the flight was also a check flight.
                     */
                    answer = true;

                    // Stop at the first qualifying attendant, since further ones cannot change the
                    // result.
                    break;
                }
            }
        }

        return answer;
    }
}
