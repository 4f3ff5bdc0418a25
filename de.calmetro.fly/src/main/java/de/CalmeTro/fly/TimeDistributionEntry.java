/*
 * Holds the flight time and landings for one flight rule, optionally tagged with a rating, with a
 * no-argument constructor and id setter meant for JPA. equals and hashCode look only at rules and
 * rating, so entries differing just in time or landings count as equal in hash sets. equalsFully
 * also compares time and landings, and collectionEqualsFully applies that check across two
 * collections.
 */
package de.CalmeTro.fly;

import de.CalmeTro.skylog.annotation.ForJpaUseOnly;
import de.CalmeTro.util.Time;

import java.util.Collection;
import java.util.Objects;

public class TimeDistributionEntry
{
	@ForJpaUseOnly
	public TimeDistributionEntry()
	{
		super();
	}
	
	public TimeDistributionEntry(FlightRules rules, Time time, int landings)
	{
		this();
		this.time = time;
		this.rules = rules;
		this.noOfLandings = landings;
	}
	
	public TimeDistributionEntry(TimeDistributionEntry toBeCopied)
	{
		// Clones the time so the copy can be changed without touching the original; the id is not
		// copied and stays 0.
		if(toBeCopied.time != null)
			this.time = (Time)toBeCopied.time.clone();
		else
			this.time = null;
		this.rules = toBeCopied.rules;
		this.rating = toBeCopied.rating;
		this.noOfLandings = toBeCopied.noOfLandings;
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
	
	public Time getTime()
	{
		return time;
	}

	public void setTime(Time time)
	{
		this.time = time;
	}
	
	public int getNoOfLandings()
	{
		return noOfLandings;
	}

	public void setNoOfLandings(int landings)
	{
		this.noOfLandings = landings;
	}

	public FlightRules getRules()
	{
		return rules;
	}

	public void setRules(FlightRules rules)
	{
		// Only this setter rejects null; the constructors accept a null rules value.
		if(rules == null)
			throw new IllegalArgumentException("rules must not be null");
		this.rules = rules;
	}
	
	public RatingType getRating()
	{
		return rating;
	}

	public void setRating(RatingType rating)
	{
		this.rating = rating;
	}
	public boolean isLocallyConsistent()
	{
		// Consistent means it has a time or at least one landing: a null time with 0 landings
		// fails, while a null time with 2 landings passes.
		if(getTime() == null && getNoOfLandings() <= 0)
			return false;
		else
			return true;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof TimeDistributionEntry))
			return false;
		// Casts and delegates to the overload below, so time and landings are not compared.
		return equals((TimeDistributionEntry)o);
	}
	
	/**
	 * Checks for equality of flight rules and rating only;
	 * time and landings are not compared (see {@link #equalsFully(TimeDistributionEntry)}).
	 * @param tde
	 */
	public boolean equals(TimeDistributionEntry tde)
	{
		if(tde == null)
			return false;
		
		if(this.rules != tde.rules)
			return false;
		if(this.rating != tde.rating)
			return false;
		
		return true;
	}
	
	public boolean equalsFully(TimeDistributionEntry tde)
	{
		if(tde == null)
			return false;
		
		if(this.equals(tde) == false)
			return false;
		
		// Objects.equals treats two null times as equal.
		if(Objects.equals(this.time, tde.time) == false)
			return false;
		if(this.noOfLandings != tde.noOfLandings)
			return false;
		
		return true;
	}
	
	@Override
	public int hashCode()
	{
		// Summing the two hashes matches equals, which also looks only at rules and rating.
		int answer = 0;
		
		if(rules != null)
			answer += rules.hashCode();
		if(rating != null)
			answer += rating.hashCode();
		return answer;
	}
	
	/**
	 * Extends the equalsFully() method for a collection
	 * of TimeDistributionEntry instances.
	 * @param d1
	 * @param d2
	 */
	public static boolean collectionEqualsFully(Collection<TimeDistributionEntry> d1, Collection<TimeDistributionEntry> d2)
	{
		if(d1.size() != d2.size())
			return false;
		
		if(d1.isEmpty())
			return true;
		
		for(TimeDistributionEntry e1: d1)
		{
			// Matches are not consumed, so one e2 can satisfy several e1: {A, A, B} against {A, B,
			// B} passes, since the sizes match and each element finds a fully equal partner.
			TimeDistributionEntry e2 = d2.stream().filter(e1::equalsFully).findAny().orElse(null);
			
			if(e2 == null)
				return false;
		}
		
		return true;
	}
	
	@ForJpaUseOnly
	private long id;
	private Time time;
	private FlightRules rules;
	private RatingType rating;
	private int noOfLandings;
}
