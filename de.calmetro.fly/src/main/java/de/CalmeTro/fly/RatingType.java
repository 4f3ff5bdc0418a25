package de.CalmeTro.fly;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public enum RatingType
{
	AC("A/C"), IFR("IFR"), NVFR("NVFR"), SEA("SEA"), FI("FI"), AEROBATIC("aerobatic"), TOW("tow"), SPRAY("spray"), FAA_AC("FAA A/C"),
	EASA_LAPL_AC("LAPL A/C"), IFRSIM("IFR Sim"), VFR("VFR"), IFRANY("IFR+IFR Sim"), BACKGROUND("bckgrnd chck");

	public static RatingType[] valuesWithoutAc()
	{
		RatingType[] all = RatingType.values();
		// The 4 must match the count of types skipped below, or the array gets null slots at the
		// end or an out-of-bounds write.
		RatingType[] answer = new RatingType[all.length - 4];
		
		int n = 0;
		
		for(RatingType rt: all)
		{
			if(rt == RatingType.FAA_AC || rt == RatingType.EASA_LAPL_AC || rt == RatingType.AC || rt == RatingType.BACKGROUND)
				continue;
			answer[n++] = rt;
		}
		
		return answer;
	}
	
	public static RatingType[] valuesWithoutInvisible()
	{
		RatingType[] all = RatingType.valuesWithoutAc();
		// The 3 must match the count of isInvisibleUi() types in valuesWithoutAc(), since the two
		// filters build on each other.
		RatingType[] answer = new RatingType[all.length - 3];
		
		int n = 0;
		
		for(RatingType rt: all)
		{
			if(rt.isInvisibleUi())
				continue;
			answer[n++] = rt;
		}
		
		return answer;
	}
	
	private RatingType(String name)
	{
		this.ratingName = name;
	}
	
	public String getName()
	{
		// A stored name of "ac" is shown as "A/C"; forName() accepts "ac" too, so both spellings
		// parse back to AC.
		if(ratingName.equals("ac"))
			return "A/C";
		return ratingName;
	}
	
	/**
	 * Returns true if receiver represents flight rules (IFR, IFR Sim, VFR or any IFR).
	 */
	public boolean isFlightRule()
	{
		if(this == IFR || this == RatingType.IFRSIM || this == VFR || this == RatingType.IFRANY)
			return true;
		else
			return false;
	}
	
	/**
	 * If receiver is a flight rules rating type convert it to the corresponding flight rules instance.
	 * Calling on any receiver with isFlightRules == false will result in an exception.
	 */
	public FlightRules toFlightRule()
	{
		switch(this)
		{
		case IFR:
		case IFRANY:
			return FlightRules.IFR;
		case IFRSIM:
			return FlightRules.SIMIFR;
		case VFR:
			return FlightRules.VFR;
		}
		// Reached for every type where isFlightRule() is false; IFR and IFRANY both map to
		// FlightRules.IFR, so the mapping cannot be reversed.
		throw new IllegalArgumentException("Receiver must satisfy isFlighrRule()!");
	}
	
	public boolean isClassRatingType()
	{
		if(this == RatingType.SEA || isAc())
			return true;
		else
			return false;
	}
	
	public boolean isAc()
	{
		if(this == AC || this == FAA_AC || this == EASA_LAPL_AC)
			return true;
		else
			return false;
	}
	
	public boolean isFi()
	{
		return this == FI;
	}
	
	public boolean isNotExpiring()
	{
		if(this == FAA_AC || this == EASA_LAPL_AC || this == NVFR || this == AEROBATIC)
			return true;
		else
			return false;
	}
	
	public boolean isNotUsedForStatistics()
	{
		if(this == FAA_AC || this == EASA_LAPL_AC || this == BACKGROUND)
			return true;
		else
			return false;		
	}
	
	public boolean isExpiring()
	{
		return !isNotExpiring();
	}
	
	/**
	 * Returns false for rating types that have neither expiration date nor currency time limits.
	 * Irrelevant ratings can usually be neglected when {@link FlightInstance} or
	 * {@link ActualsFlightLogEntry} instances are checked for limits like {@link TimeLimit}.
	 */
	public boolean isRelevantForTimeLimits()
	{
		// AEROBATIC and NVFR never expire yet still count as relevant, so only FAA_AC,
		// EASA_LAPL_AC and BACKGROUND give false.
		if(!isExpiring() && this != AEROBATIC && this != NVFR)
			return false;
		else
			return true;
	}
	
	/**
	 * Joins names with ";;", e.g. {IFR, SEA} gives "IFR;;SEA" in iteration order;
	 * stringToRatingTypes() reads that format back.
	 */
	public static String ratingTypesToString(Collection<RatingType> ratings)
	{
		StringBuilder b = new StringBuilder();
		Iterator<RatingType> i = ratings.iterator();
		
		while(i.hasNext())
		{
			b.append(i.next().getName());
			if(i.hasNext())
				b.append(SEPERATOR);
		}
		
		return b.toString();
	}
	
	/**
	 * Matches the display name, not the constant name, so "IFR Sim" finds IFRSIM and "IFRSIM"
	 * gives null.
	 */
	public static RatingType forName(String name)
	{
		if("ac".equals(name))
			return AC;
		for(RatingType rt: RatingType.values())
		{
			if(rt.getName().equals(name))
				return rt;
		}
		return null;
	}
	
	/**
	 * Unknown and empty pieces are dropped, so "IFR;;;;x" gives just {IFR}; an empty string gives
	 * an empty set; duplicates collapse in the set.
	 */
	public static Set<RatingType> stringToRatingTypes(String s)
	{
		Set<RatingType> ratings = new HashSet<RatingType>();
		int len = s.length();
		int start = 0, sepStart;
		
		do
		{
			sepStart = s.indexOf(SEPERATOR, start);
			
			String ratingString;
			
			if(sepStart == -1)
				ratingString = s.substring(start);
			else if(sepStart > start)
				ratingString = s.substring(start, sepStart);
			else
				ratingString = "";
			
			RatingType r = RatingType.forName(ratingString);
			
			if(r != null)
				ratings.add(r);
			
			start = sepStart + SEPERATOR.length();
		}
		while(sepStart != -1 && start < len);
		
		return ratings;
	}
	
	/**
	 * Returns the {@link RatingType} instance that would imply
	 * an aircraft class rating that can be represented by a corresponding
	 * aircraft class instance.<p>
	 * Note that actually there might be several such {@link RatingType} instances.
	 * Call this only from code that is supposed to change inasmuch when new
	 * {@link RatingType} values for classes are introduced.
	 */
	public static RatingType expiringAcType()
	{
		return RatingType.AC;
	}
	
	/**
	 * Returns the {@link RatingType} for representing the checked
	 * aircraft class rating with given {@link LicenceTitle} instance.
	 * @param licenceTitle
	 */
	public static RatingType checkedAcType(LicenceTitle licenceTitle)
	{
		if(licenceTitle == LicenceTitle.EASA_LAPLA)
			return RatingType.EASA_LAPL_AC;
		else
			return RatingType.FAA_AC;
	}
	
	/**
	 * IFRANY matches both IFR and SIMIFR, while plain IFR and IFRSIM match only their own rules.
	 */
	public boolean isMatching(FlightRules rules)
	{
		if(!this.isFlightRule())
			return false;
		
		switch (rules)
		{
		case VFR:
			if (this == VFR)
				return true;
			else
				return false;
		case IFR:
			if (this == IFR || this == IFRANY)
				return true;
			else
				return false;
		case SIMIFR:
			if (this == IFRSIM || this == IFRANY)
				return true;
			else
				return false;
		}

		return false;
	}
	
	public boolean isInvisibleUi()
	{
		if(this == IFRANY || this == VFR || this == IFRSIM)
			return true;
		else
			return false;
	}

	/**
	 * Upper limit on the length of a display name, which the names above keep within.
	 */
	public static final int NAME_LENGTH = 15;
	
	private static final String SEPERATOR = ";;";
	private String ratingName;
	
	/**
	 * In days (not years)!
	 */
	public int validityDays()
	{
		switch(this)
		{
		case AC:
		case FAA_AC:
			// expires every 2 years
			return (2*365 + 1);
		case IFR:
			// expires every year
			return 365;
		default:
			// -1 means no fixed validity period, including IFRSIM and EASA_LAPL_AC.
			return -1;
		}
	}
}
