package de.CalmeTro.fly.fi;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.skylog.annotation.ForJpaUseOnly;
import de.CalmeTro.util.Time;

import java.util.Date;

public class MinimumSafeAltitudeViolation implements Cloneable, Comparable<MinimumSafeAltitudeViolation> {
	private FlightLogEntry flight;
	private Time time;
	private String locationDescription;
	
	public static final int LOCDESCRIPTION_LENGTH = 255;


    @ForJpaUseOnly
    public MinimumSafeAltitudeViolation(){
    }

    @ForJpaUseOnly
    private long id;

    public long getId() {
        return id;
    }

    @ForJpaUseOnly
    public void setId(long id) {
        this.id = id;
    }

    /**
	 * @param f the flight this MSA violation belongs to.
	 * 
	 * @param t the time of the violation.
	 * 
	 * @param loc the location tag of the violation.
	 * The tag length is limited to {@link #LOCDESCRIPTION_LENGTH}.
	 */
	public MinimumSafeAltitudeViolation(FlightLogEntry f, Time t, String loc) {
		super();
		assert f != null && t != null && loc != null;
		this.flight = f;
		this.time = t;
		this.locationDescription = loc;
	}
	/**
	 * @return the flight this MSA violation belongs to.
	 */
	public FlightLogEntry getFlight() {
		return flight;
	}
	public void setFlight(FlightLogEntry flight) {
		this.flight = flight;
	}

	/**
	 * @return the time of the violation.
	 */
	public Time getTime() {
		return time;
	}

	public void setTime(Time time) {
		this.time = time;
	}

	/**
	 * @return the location description (tag) of the violation.
	 */
	public String getLocationDescription() {
		return locationDescription;
	}

	/**
	 * @param locationDescription the location description of the violation.
	 * Maximum length is {@link #LOCDESCRIPTION_LENGTH}
	 */
	public void setLocationDescription(String locationDescription) {
		this.locationDescription = locationDescription;
	}


	/** Order of MSA violations (ascending).
	 * 
	 * Violations without a flight come first. 
	 * @return 0 for equal violations, otherwise the order by date of
	 * flight and, for equal dates, by time.
	 */
	@Override
	public int compareTo(MinimumSafeAltitudeViolation msa) {
		// Violations without a flight are never equal, even to themselves.
		if(this.equals(msa) )
			return 0;
		
		// A violation without a flight sorts first; two such violations rank equal.
		if(this.flight == null )
			return msa.flight == null ? 0 : -1;
		if(msa.flight == null )
			return 1;
		
		// time is only comparable within the same date of flight
		final Date d = this.flight.getDateOfFlight(), msaD = msa.flight.getDateOfFlight();
		// Times are compared only within the same date of flight; other dates decide by date
		// alone.
		if(d.equals(msaD) ){
			final int t = this.time.asSeconds(), msaT = msa.time.asSeconds();
			if(t == msaT )
				return 0;
			return t < msaT ? -1 : +1;
		}
		return d.compareTo(msaD);
	}

    @Override
    public MinimumSafeAltitudeViolation clone(){
        try {
            return (MinimumSafeAltitudeViolation) super.clone();
         } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            assert false;
            return null;
         }
    }

    /** Equality of violations.
     * 
     * @return true if both violations have the same (non null) flight
     * and the same time.
     */
    @Override
    public boolean equals(Object obj) {
        // null ok
        if(!( obj instanceof MinimumSafeAltitudeViolation) )
            return false;

        MinimumSafeAltitudeViolation msa = (MinimumSafeAltitudeViolation) obj;
        if( getFlight() == null )
            return false;
        if( !getFlight().equals(msa.getFlight()) )
            return false;
        
        // Equality needs the same flight and the same time.
        return getTime().equals(msa.getTime());
    }

    @Override
    public int hashCode() {
        // Hashing only the time matches equals, since equal violations have equal times.
        return time.hashCode();
    }

}
