package de.CalmeTro.fly;

import de.CalmeTro.skylog.annotation.ForJpaUseOnly;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * An aircraft for flight hours statistics.
 */
public class Aircraft implements Comparable<Aircraft>, Cloneable
{
	/**
	 * Used for joining and splitting registrations and types, so no registration or type may
	 * contain ";;".
	 */
	public static final String SEPERATOR = ";;";

	/**
	 * Gives the aircraft a basic set of properties, e.g.:
	 * <ul>
	 *   <li>UL</li>
	 *   <li>piston or turbine</li>
	 *   <li>land vs. sea</li>
	 * </ul>
	 */
	private AircraftClass acClass;
	private String acType;
	private String acDetailType;
	private String acName;
	private String manufacturer;
	private String registration;

	public static final int REGISTRATION_LENGTH = 15;
	public static final int ACTYPE_LENGTH = 31;
	public static final int ACDETAILTYPE_LENGTH = 31;
	public static final int ACNAME_LENGTH = 31;
	public static final int MANUFACTURER_LENGTH = 31;

	@ForJpaUseOnly
	private long id;

	/**
	 * Empty default constructor to be used only by JPA.
	 */
	@ForJpaUseOnly
	public Aircraft()
	{ /* Empty constructor for JPA only */ }

	public long getId()
	{
		return id;
	}

	@ForJpaUseOnly
	public void setId(long id)
	{
		this.id = id;
	}

	public Aircraft(String reg, AircraftClass acClass, String type, String manufacturer)
	{
		if ( (reg == null) || (reg.length() == 0) )
			throw new IllegalArgumentException("reg must not be empty");
		this.registration = reg;
		this.acClass = acClass;
		this.acType  = type;
		this.manufacturer = manufacturer;
		this.acDetailType = "";
		// The name defaults to the type until setAcName is called.
		this.acName = type;
	}

	public void setRegistration(String reg)
	{
		if ( (reg == null) || (reg.length() == 0) )
			throw new IllegalArgumentException("reg must not be empty");
		this.registration = reg;
	}

	public AircraftClass getAcClass()
	{
		return acClass;
	}

	public String getAcClassShortName()
	{
		return acClass.getShortName();
	}

	/**
	 * Type is either the class or the model in the aircraft class.
	 *
	 * @return   Type
	 */
	public String getAcType()
	{
		return acType;
	}

	/**
	 * @return Hersteller
	 */
	public String getManufacturer()
	{
		return manufacturer;
	}

	public String getRegistration()
	{
		return registration;
	}

	/**
	 * @return  registration + " - "+ acType
	 */
	public String getRegistrationAndType()
	{
		StringBuilder b = new StringBuilder();
		b.append(getRegistration());
		b.append(" - ");
		b.append(getAcType());
		return b.toString();
	}

	/**
	 * detailed type = e.g. DA20 A1
	 * @return  Detailed type
	 */
	public String getAcDetailType()
	{
		return acDetailType;
	}

	public void setAcDetailType(String acDetailType)
	{
		this.acDetailType = acDetailType;
	}

	/**
	 * Name of the type, e.g. "Katana" for a DA20.
	 * @return Name
	 */
	public String getAcName()
	{
		return acName;
	}

	/**
	 * @return detailType + ", " + name
	 */
	public String getDetailTypeAndName()
	{
		StringBuilder b = new StringBuilder();
		String detail = getAcDetailType();
		String name   = getAcName();
		// Assumes detail and name are non-null; the constructor sets detail to "" and name to the
		// type.
		if (detail.length() > 0)
		{
			b.append(detail);
			if (name.length() > 0)
				b.append(", ");
		}
		b.append(name);
		return b.toString();
	}

	/**
	 * Name of the type, e.g. "Katana" for a DA20.
	 * @param acName  Name
	 */
	public void setAcName(String acName)
	{
		this.acName = acName;
	}

	public void setAcClass(AircraftClass acClass)
	{
		this.acClass = acClass;
	}

	public void setAcType(String acType)
	{
		this.acType = acType;
	}

	public void setManufacturer(String manufacturer)
	{
		this.manufacturer = manufacturer;
	}

	/**
	 * Identity is the registration alone, which the constructor and setter keep non-empty;
	 * hashCode and compareTo use the same key.
	 */
	@Override
	public boolean equals(Object o)
	{
		if ( ! ( o instanceof Aircraft) ) return false;

		Aircraft ac = (Aircraft) o;
		return getRegistration().equals(ac.getRegistration());
	}

	@Override
	public int hashCode()
	{
		return registration.hashCode();
	}

	@Override
	public int compareTo(Aircraft ac)
	{
		return getRegistration().compareTo(ac.getRegistration());
	}

	@Override
	public Aircraft clone()
	{
		try
		{
			Aircraft c = (Aircraft) super.clone();
			return c;
		}
		catch (CloneNotSupportedException e)
		{
			// Should never happen (but stop acting as if that doesn't exist) ...
			e.printStackTrace();
			assert (false);
			return null;
		}
	}

	public static String aircraftToString(Collection<Aircraft> aircraft)
	{
		StringBuilder b = new StringBuilder();
		Iterator<Aircraft> i = aircraft.iterator();
		while (i.hasNext())
		{
			b.append(i.next().getRegistration());
			if (i.hasNext())
			{
				b.append(Aircraft.SEPERATOR);
			}
		}
		return b.toString();
	}

	/**
	 * Joins several strings separated by ";;".
	 *
	 * @param types  List of strings
	 * @return       Joined string
	 */
	public static String typesToString(Collection<String> types)
	{
		StringBuilder b = new StringBuilder();
		Iterator<String> i = types.iterator();
		while (i.hasNext())
		{
			b.append(i.next());
			if (i.hasNext())
				b.append(Aircraft.SEPERATOR);
		}
		return b.toString();
	}

	/**
	 * Splits a string joined by typesToString, skipping empty parts.
	 *
	 * @see Aircraft#typesToString(Collection)
	 */
	public static Set<String> stringToTypes(String s)
	{
		// Empty parts between or around separators are skipped, so "A;;;;B" gives {A, B} and ""
		// gives an empty set.
		Set<String> types = new HashSet<String>();
		int len = s.length();
		int start = 0;
		int sepStart;
		do
		{
			String ratingString;
			sepStart = s.indexOf(Aircraft.SEPERATOR, start);
			if (sepStart == -1)
				ratingString = s.substring(start);
			else if (sepStart > start)
				ratingString = s.substring( start, sepStart );
			else
				ratingString = "";
			if (ratingString.length() > 0)
				types.add(ratingString);
			// After the last part sepStart is -1 and the loop ends, so the value start takes there
			// is never used.
			start = sepStart + Aircraft.SEPERATOR.length();
		} while ( (sepStart != -1) && ( start < len) );
		return types;
	}

	/**
	 * String.split treats ";;" as a regex, which matches literally here, and drops trailing empty
	 * parts; unlike stringToTypes, inner empty parts are kept.
	 */
	public static Set<String> stringToRegistrations(String s)
	{
		if ( (s == null) || (s.length() < 1))
			return Collections.emptySet();
		String[] registrations = s.split(Aircraft.SEPERATOR);
		return new HashSet<String>(Arrays.asList(registrations));
	}
}
