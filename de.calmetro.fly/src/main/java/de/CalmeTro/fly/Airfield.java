package de.CalmeTro.fly;

import de.CalmeTro.skylog.annotation.ForJpaUseOnly;

/**
 * All data needed for a basic airfield record.
 */
public class Airfield implements Comparable<Airfield>, Cloneable, ILocatable
{
	// ICAO id, may be null.
	private String icao;
	/**
	 * Name of the airfield, must not be blank if no ICAO id is set.
	 */
	private String name;

	private Position position;

	public static final int ICOA_LENGTH = 4;
	public static final int NAME_LENGTH = 127;

	// Id used by JPA.
	@ForJpaUseOnly
	private long id;

	/**
	 * Empty constructor for JPA only.
	 */
	@ForJpaUseOnly
	public Airfield()
	{
		/* Empty constructor for JPA only */
	}

	public long getId()
	{
		return id;
	}

	@ForJpaUseOnly
	public void setId(long id)
	{
		this.id = id;
	}

	/**
	 * At least one of ICAO or a non-empty name must be given, and an ICAO, if given, must not be
	 * empty.
	 */
	public Airfield(String icao, String name)
	{
		if ( (icao == null) && ( (name == null) || (name.length() == 0) ) )
			throw new IllegalArgumentException("name must not be blank if icao is not set");
		if ( (icao != null) && (icao.length() == 0) )
			throw new IllegalArgumentException("icao must not be empty if set");
		this.icao = icao;
		this.name = name;
	}

	public String getIcao()
	{
		return icao;
	}

	public boolean isIcao()
	{
		if (icao == null) return false;
		if (icao.length() > 0) return true;
		return false;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Just a helper method to create unique visible fields.
	 * @return icao or name
	 */
	public String getIcaoOrName()
	{
		// An empty name is returned when there is no ICAO, though the constructor rules this out.
		return icao == null ? name : icao;
	}

	public String getIcaoAndName()
	{
		if (icao == null) return getName();
		StringBuilder b = new StringBuilder();
		b.append(icao);
		if ( (name != null) && (name.length() > 0) )
		{
			b.append(" - ");
			b.append(name);
		}
		return b.toString();
	}

	/**
	 * @return  Name (or ICAO if no name is set) + ": " + position
	 */
	public String getNameAndPosition()
	{
		StringBuilder b = new StringBuilder();
		if ( (name != null) && (name.length() > 0) )
			b.append(name);
		else
			b.append(icao);
		if (position != null)
		{
			b.append(": ");
			b.append(position.toString());
		}
		return b.toString();
	}

	@Override
	public Position getPosition()
	{
		return position;
	}

	public void setIcao(String icao)
	{
		// The ICAO may only be set once; the assert is only checked with assertions enabled.
		assert (this.icao == null);
		this.icao = icao;
	}

	public void setName(String name)
	{
		// A name may only be replaced when an ICAO is set, so the name is never the only
		// identification that gets changed.
		assert ( (this.name == null) || (icao != null) );
		this.name = name;
	}

	public void setIcaoAndName(String icao, String name)
	{
		assert ( (this.name != null) || (this.icao != null) );
		this.icao = icao;
		this.name = name;
	}

	public void setPosition(Position position)
	{
		this.position = position;
	}

	/**
	 * Overridden equals method that doesn't check all properties (e.g.
	 * position) but the unique data - ICAO or name - to ease working with
	 * sets and local member objects.
	 *
	 * @param obj  Object that may be an airfield
	 * @return     True if it equals in a sense of business database
	 */
	@Override
	public boolean equals(Object obj)
	{
		if ( ! (obj instanceof Airfield) ) return false;
		Airfield af = (Airfield) obj;
		// ICAO and name are compared null-safe; the position is ignored.
		if ((icao == null) != (af.icao == null)) return false;
		if ( (icao != null) && ( ! icao.equals(af.icao)) ) return false;
		if (name == null)
		{
			if (af.name == null) return true;
			return false;
		}
		return name.equals(af.name);
	}

	@Override
	public int hashCode()
	{
		// Equal airfields give equal strings, so the hash agrees with equals; changing the ICAO or
		// name of an airfield held in a hash set hides it from lookups.
		return getIcaoAndName().hashCode();
	}

	@Override
	public int compareTo(Airfield af)
	{
		return getIcaoAndName().compareTo(af.getIcaoAndName());
	}

	@Override
	public Airfield clone()
	{
		try
		{
			Airfield c = (Airfield) super.clone();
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
}
