package de.CalmeTro.fly;

public enum FlightRules {
	VFR("VFR"), IFR("IFR"), SIMIFR("SIM IFR");

	private String name;
	
	/**
	 * Width for the longest name, "SIM IFR".
	 */
	public static final  int NAME_LENGTH = 7;

	private FlightRules(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * SIM IFR is matched by its display name because it differs from the constant name; others go
	 * through valueOf, which throws on unknown names.
	 */
	public static FlightRules fromName(String name) {
		if (name == null) {
			throw new IllegalArgumentException("name must not be null");
		}
		if (SIMIFR.getName().equals(name)) {
			return SIMIFR;
		} else {
			return valueOf(name);
		}
	}
	
	/**
	 * true if this is a flight rule type from which the flight rule type, which is determined by useage of
	 * the specifed FlightRuleRating, can be deduced 
	 */	
	public boolean isOtherFlightRules(RatingType aFlightRuleRating) {
		switch(aFlightRuleRating) {
		case IFRANY:
			if(this == FlightRules.VFR)
				return true;
			else
				return false;
		case IFR:
			if( this == FlightRules.VFR || this == FlightRules.SIMIFR )
				return true;
			else
				return false;
		case IFRSIM: 
			if( this == FlightRules.VFR || 
					this == FlightRules.IFR )
				return true;
			else
				return false;
		case VFR: 
			if( this != FlightRules.VFR )
				return true;
			else
				return false;				
		default:
			// Thrown for rating types that imply no flight rules.
			throw new IllegalArgumentException();
		}
	}
}
