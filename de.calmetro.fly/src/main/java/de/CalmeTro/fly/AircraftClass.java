/*
 * Lists the aircraft classes with their display names and offers predicates that group them. It
 * also converts sets of classes to and from one string of display names joined by ";;", with
 * forName linking both directions.
 */
package de.CalmeTro.fly;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public enum AircraftClass
{
	SEP_Land("SEP (land)"),
	SEP_Water("SEP (water)"),
	/**
	 * Glider
	 */
	GLD("SEG"),
	TMG("TMG"),
	UL("UL"),
	SET_Land("SET (land)"),
	SET_Water("SET (water)"),
	MEP_Land("MEP (land)"),
	MEP_Water("MEP (water)"),
	HELICOPTER("Helicopter"),
	JET("Jet");

	private String name;

	private static final String SEPERATOR = ";;";
	public static final int NAME_LENGTH = 15;

	public String getName()
	{
		return name;
	}

	/**
	 * Returns the text before the first blank, e.g. "SEP (land)" gives "SEP", while "Helicopter"
	 * comes back whole.
	 */
	public String getShortName()
	{
		int blankPos = name.indexOf(' ');
		if (blankPos == -1) return name;
		return name.substring(0, blankPos);
	}

	private AircraftClass(String name)
	{
		this.name = name;
	}

	public boolean isSEP()
	{
		if ( (this == SEP_Land) || (this == SEP_Water) )
			return true;
		else
			return false;
	}

	public boolean isUL()
	{
		if (this == UL)
			return true;
		else
			return false;
	}

	public boolean isGlider()
	{
		if (this == GLD)
			return true;
		else
			return false;
	}

	/**
	 * @return  True if GLD or UL
	 */
	public boolean isGliderOrUL()
	{
		if ( (this == GLD) || (this == UL))
			return true;
		else
			return false;
	}

	public boolean isTMG()
	{
		if (this == TMG)
			return true;
		else
			return false;
	}

	/**
	 * Only the two SET classes count; JET is not included.
	 */
	public boolean isTurbine()
	{
		if ( (this == SET_Land) || (this == SET_Water) )
			return true;
		else
			return false;
	}

	public boolean isMultiEngine()
	{
		if ( (this == MEP_Land) || (this == MEP_Water) )
			return true;
		else
			return false;
	}

	public boolean isSea()
	{
		if ( (this == MEP_Water) || (this == SEP_Water) || (this == SET_Water) )
			return true;
		else
			return false;
	}

	/**
	 * Excludes UL and helicopter.
	 * @return  True if neither UL nor helicopter
	 */
	public boolean isAc()
	{
		// True for every class but HELICOPTER and UL, so GLD and TMG count here.
		if ( (this != HELICOPTER) && (this != UL) )
			return true;
		else
			return false;
	}

	/**
	 * Matches the display name, not the constant name: "SEG" gives GLD, while "GLD" or any unknown
	 * name gives null.
	 */
	public static AircraftClass forName(String name)
	{
		for (AircraftClass acc : values())
			if (acc.getName().equals(name))
				return acc;
		return null;
	}

	public static String aircraftClassesToString(Collection<AircraftClass> acClasses)
	{
		StringBuilder b = new StringBuilder();
		Iterator<AircraftClass> i = acClasses.iterator();
		while (i.hasNext())
		{
			// Writes display names in the collection's iteration order, so stringToAircraftClasses
			// can read them back through forName.
			b.append(i.next().getName());
			if (i.hasNext())
				b.append(AircraftClass.SEPERATOR);
		}
		return b.toString();
	}

	public static Set<AircraftClass> stringToAircraftClasses(String s)
	{
		Set<AircraftClass> acClasses = new HashSet<AircraftClass>();
		int len = s.length();
		int start = 0;
		int sepStart;
		do
		{
			String acClassString;
			// Empty segments between two separators and unknown names both make forName return
			// null and are skipped, e.g. "UL;;;;Jet" yields UL and JET. An empty string gives an
			// empty set.
			sepStart = s.indexOf(AircraftClass.SEPERATOR, start);
			if (sepStart == -1)
				acClassString = s.substring(start);
			else if (sepStart > start)
				acClassString = s.substring( start, sepStart );
			else
				acClassString = "";
			AircraftClass acc = forName(acClassString);
			if (acc != null)
				acClasses.add(acc);
			// A trailing separator moves start to len, which ends the loop.
			start = sepStart + AircraftClass.SEPERATOR.length();
		} while ( (sepStart != -1) && ( start < len) );
		return acClasses;
	}
}
