/*
 * Wraps either an aircraft class or a rating type in one value so that mixed collections can hold
 * both kinds. Each constructor fills one field and leaves the other null, and isClassRating,
 * getAnyRating and toString pick the filled side by testing whether acClass is set. The static
 * helpers turn plain collections into mappers, render a set as comma-separated names, and split a
 * mixed collection back into its two kinds.
 */
package de.CalmeTro.fly;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Instances of this class can be used to represent both {@link AircraftClass} and {@link RatingType} instances.
 */
public final class RatingTypeMapper
{
	public RatingTypeMapper(AircraftClass acClass)
	{
		this.acClass = acClass;
	}
	
	public RatingTypeMapper(RatingType rating)
	{
		this.rating = rating;
	}
	
	public Object getAnyRating()
	{
		return acClass == null ? this.rating : this.acClass;
	}
	
	public boolean isClassRating()
	{
		if(acClass != null)
			return true;
		else
			return false;
	}
	
	public AircraftClass getAcClass()
	{
		return acClass;
	}
	
	public RatingType getRating()
	{
		return rating;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(!(obj instanceof RatingTypeMapper))
			return false;
		RatingTypeMapper rtm = (RatingTypeMapper)obj;
		// Both fields are compared with != and so by reference: for the enum rating that is the
		// same constant, and for aircraft classes it means the same instance.
		if(acClass != rtm.acClass)
			return false;
		if(rating != rtm.rating)
			return false;
		return true;
	}
	
	@Override
	public int hashCode()
	{
		int acHash = acClass == null ? 0 : acClass.hashCode();
		int ratingHash = rating == null ? 0 : rating.hashCode();
		
		// For mappers built by the constructors one field is null, so the OR yields the hash of
		// the set field, and equal mappers get equal hashes.
		return acHash | ratingHash;
	}
	
	@Override
	public String toString()
	{
		if(acClass != null)
			return acClass.getName();
		else
			return rating.getName();
	}
	
	/**
	 * Adds into the caller's collection and returns it, so the caller chooses list or set
	 * behaviour; a set drops duplicates through equals.
	 */
	public static Collection<RatingTypeMapper> wrap(final Collection<RatingType> ratingTypes, Collection<RatingTypeMapper> result)
	{
		for(RatingType rt: ratingTypes)
			result.add(new RatingTypeMapper(rt));
		return result;
	}
	
	public static Collection<RatingTypeMapper> wrapAc(final Collection<AircraftClass> ratings, Collection<RatingTypeMapper> result)
	{
		for(AircraftClass acc: ratings)
			result.add(new RatingTypeMapper(acc));
		return result;
	}
	
	public static String ratings2string(Set<RatingTypeMapper> ratings)
	{
		return ratings.stream().map(RatingTypeMapper::toString).collect(Collectors.joining(", ")); 
	}
	
	/**
	 * A mapper with no aircraft class goes to nonAcRatings, even when its rating is null as well.
	 */
	public static void distributeRatings(Collection<RatingTypeMapper> ratings, Collection<AircraftClass> acRatings, Collection<RatingType> nonAcRatings)
	{
		for(RatingTypeMapper rtm: ratings)
		{
			if(rtm.isClassRating())
				acRatings.add(rtm.getAcClass());
			else
				nonAcRatings.add(rtm.getRating());
		}
	}
	
	private AircraftClass acClass;
	private RatingType rating;
	
}
