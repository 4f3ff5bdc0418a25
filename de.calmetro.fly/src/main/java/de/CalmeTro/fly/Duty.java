package de.CalmeTro.fly;

/**
 * An enumeration of possible duties for pilots on board an aircraft.
 */
public enum Duty
{
    /**
     * CRI, an instructor duty allowed for check flights.
     */
    CRI( "CRI" ),

    /**
     * FE, an instructor duty allowed for check flights.
     */
    FE( "FE" ),

    /**
     * FI, an instructor duty allowed for check flights.
     */
    FI( "FI" ),

    /**
     * FIE, an instructor duty allowed for check flights.
     */
    FIE( "FIE" ),

    /**
     * IRI, an instructor duty allowed for check flights. Its name is "IFI".
     */
    IRI( "IFI" ),

    /**
     * PIC stands for pilot in command in general.
     */
    PIC( "PIC" ),

    /**
     * PICUS stands for pilot in command under supervision, a student duty.
     */
    PICUS( "PICUS" ),

    /**
     * SPIC, a student duty.
     */
    SPIC( "SPIC" ),

    /**
     * SFI, not allowed for check flights.
     */
    SFI( "SFI" ),

    /**
     * TRE, an instructor duty allowed for check flights.
     */
    TRE( "TRE" ),

    /**
     * TRI, an instructor duty allowed for check flights.
     */
    TRI( "TRI" ),

    /**
     * OTHER is used for any other duty.
     */
    OTHER( "other" );

    /**
     * Stored name, which differs from the constant name for IRI ("IFI") and OTHER ("other");
     * fromName must special-case those two.
     */
    private final String name;

    /**
     * Maximum length of a duty name.
     */
    public static final int NAME_LENGTH = 5;

    /**
     * Constructor.
     *
     * @param aName a string to identify the position.
     */
    private Duty( final String aName )
    {
        this.name = aName;
    }

    /**
     * Getter.
     *
     * @return this representation as a string.
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Finds the duty for the given name.
     * 
     * @param aName
     *            the name of the duty as a string.
     * @return a duty to the given name.
     * @throws IllegalArgumentException if the name is <code>null</code> or no such duty is found.
     */
    public static Duty fromName( final String aName )
    {
        /*
         * Validate.
         */
        if ( null == aName )
        {
            // Rejecting null here keeps the documented IllegalArgumentException, because
            // valueOf(null) would throw a NullPointerException instead. Matching is
            // case-sensitive: "other" and "OTHER" both give OTHER, "IFI" and "IRI" both give IRI,
            // and "Other" fails in valueOf.
            throw new IllegalArgumentException( "name must not be null" );
        }

        /*
         * Names differing from the constant names must be handled extra.
         */
        if ( Duty.OTHER.getName().equals( aName ) )
        {
            /*
             * The name of OTHER is not its constant name.
             */
            return Duty.OTHER;
        } else if ( Duty.IRI.getName().equals( aName ) )
        {
            /*
             * Here's the IRI.
             */
            return Duty.IRI;

        } else
        {
            /*
             * Any other of the duties shall be found be their name.
             */
            return Duty.valueOf( aName );

        }
    }

    /**
     * Checks, if this is allowed for a check flight.
     *
     * @return true, if it's allowed to make check flights in this duty, otherwise false.
     */
    public boolean isAllowedForCheckFlight()
    {
        boolean answer;

        // Every constant is listed, so default only matters for constants added later, which then
        // count as not allowed until listed above.
        switch ( this )
        {
            case CRI:
            case FE:
            case FI:
            case FIE:
            case IRI:
            case TRE:
            case TRI:
                answer = true;
                break; /* True only for instructors. */

            case PIC:
            case PICUS:
            case SPIC:
            // SFI is deliberately grouped with the non-instructor duties.
            case SFI:
            case OTHER:
            default:
                answer = false;
                break; /* No instructor duty. */
        }

        return answer;
    }

    /**
     * Checks, if this is a instructor duty.
     *
     * @return true, if this instance is an instructor duty, otherwise false.
     */
    public boolean isInstructor()
    {
        // Instructor status is defined as check-flight permission, so SFI is not an instructor
        // here and changing one method changes the other.
        boolean answer = this.isAllowedForCheckFlight();

        return answer;
    }

    /**
     * Checks, if this is a student duty.
     *
     * @return true, if this instance is an student duty, otherwise false.
     */
    public boolean isStudent()
    {
        boolean answer;

        // Only PICUS and SPIC are student duties; PIC and OTHER are neither student nor
        // instructor.
        if ( ( this == Duty.PICUS ) || ( this == Duty.SPIC ) )
        {
            answer = true;
        } else
        {
            answer = false;
        }

        return answer;
    }

    /**
     * Initializing array for the logging dialog.
     *
     * @return the array with all possible logging values.
     */
    public static String[][] getComboSelectionArray()
    {
        // Rows follow declaration order, so reordering the constants reorders the dialog entries.
        final Duty[] allDuties = values();

        /*
         * The Array:
         */
        String[][] answer = new String[allDuties.length][2];

        int index = 0;
        for ( Duty duty : allDuties )
        {
            /*
             * Get name.
             */
            String name = duty.getName();

            /*
             * Put both entries into the array.
             */
            answer[ index ][ 0 ] = name;
            // Both columns hold the same name, e.g. {"IFI","IFI"} for IRI; the post-increment sits
            // on the second assignment so the row advances once per duty.
            answer[ index++ ][ 1 ] = name;
        }

        return answer;
    }
}
