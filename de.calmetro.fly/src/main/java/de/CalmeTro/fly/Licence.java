package de.CalmeTro.fly;

import de.CalmeTro.skylog.annotation.ForJpaUseOnly;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class Licence extends AbstractExpirable implements Cloneable {
		
	private Person                      holder;
	
	private LicenceTitle                title;
	
	
	private String                      issuingAuthority;
	
	private String                      number;
	
	
	private Map<AircraftClass, Rating>  acRatings;

	private Map<RatingType, Rating>     ratings;
	
	private Set<LanguageProficiency>	languageProficiencies = new HashSet<LanguageProficiency>();
	
	public final static int ISSUINGAUTHORITY_LENGTH = 31;
	public final static int NUMBER_LENGTH           = 31;
	
	@ForJpaUseOnly
	private long					id;


	@ForJpaUseOnly
	public Licence() { /* For JPA only */ }
	
	
	public long getId() {
		return id;
	}

	@ForJpaUseOnly
	public void setId(final long id) {
		this.id = id;
	}

	public Licence(final Person h, final LicenceTitle t) {
		this.holder = h;
		this.title = t;
		
		this.acRatings = new EnumMap<AircraftClass, Rating>(AircraftClass.class);
		this.ratings = new EnumMap<RatingType, Rating>(RatingType.class);
	}
	
	public Person getHolder() {
		return this.holder;
	}

	
	@ForJpaUseOnly
	public void setHolder(final Person holder) {
		this.holder = holder;
	}


	public LicenceTitle getTitle() {
		return this.title;
	}

	
	@ForJpaUseOnly
	public void setTitle(final LicenceTitle title) {
		this.title = title;
	}

	public Date getDateOfInitialIssue() {
		return getValidFrom();
	}

	public void setDateOfInitialIssue(final Date dateOfInitialIssue) {
		setValidFrom(dateOfInitialIssue);
	}

	
	public String getIssuingAuthority() {
		return this.issuingAuthority;
	}

	public void setIssuingAuthority(final String issuingAuthority) {
		this.issuingAuthority = issuingAuthority;
	}

	public String getNumber() {
		return this.number;
	}

	public void setNumber(final String number) {
		this.number = number;
	}
	
	/**
	 * A rating goes into exactly one of the two maps, depending on isAcRating. The old rating for
	 * the same class or type is replaced and returned, or null if there was none.
	 */
	public Rating addRating(final Rating r) {
		if (r.isAcRating())
			return this.acRatings.put(r.getAcClass(), r);
		else
			return this.ratings.put(r.getType(), r);
	}
	
	/**
	 * Get all aircraft class ratings.
	 */
	
	public Set<Rating> getClassRatings() {
		// Returns a new set, so callers may change it without touching the licence;
		// findLicenceForRating depends on this.
		return new HashSet<Rating>(this.acRatings.values());
	}
	
	@ForJpaUseOnly
	public Map<AircraftClass, Rating> getAcRatings() {
		return acRatings;
	}

	
	@ForJpaUseOnly
	public void setAcRatings(final Map<AircraftClass, Rating> acRatings) {
		this.acRatings = acRatings;
	}


	/**
	 * Get all ratings that are <em>not</em> aircraft class ratings.
	 */
	
	public Set<Rating> getNonClassRatings() {
		return new HashSet<Rating>(this.ratings.values());
	}
	
	
	public Set<Rating> getAllRatings() {
		final Set<Rating> answer = new HashSet<Rating>();
		
		answer.addAll(getClassRatings());
		answer.addAll(getNonClassRatings());
		
		return answer;
	}
	
	@ForJpaUseOnly
	public Map<RatingType, Rating> getRatings() {
		return ratings;
	}

	@ForJpaUseOnly
	public void setRatings(final Map<RatingType, Rating> ratings) {
		this.ratings = ratings;
	}
	
	/**
     * Removes all ratings of all types and classes. Works only if every rating is stored either in {@link #acRatings}
     * or in {@link #ratings}.
     */
	public void removeRatings() {
		this.acRatings.clear();
		this.ratings.clear();
	}
	
	/**
	 * Returns the live key set of acRatings, unlike getClassRatings, which returns a copy.
	 */
	public Set<AircraftClass> getClassRating() {
		return this.acRatings.keySet();
	}

	@Override
	public Licence clone() {
		Licence clone = (Licence)super.clone();

		// The maps are rebuilt and every rating cloned, so a cloned licence shares no rating or
		// proficiency objects with this one. The holder is still shared.
		clone.acRatings = new EnumMap<AircraftClass, Rating>(AircraftClass.class);
		for (Rating r : this.acRatings.values())
			clone.addRating(r.clone());

		clone.ratings = new EnumMap<RatingType, Rating>(RatingType.class);
		for (Rating r : this.ratings.values())
			clone.addRating(r.clone());
		
		clone.languageProficiencies = new HashSet<LanguageProficiency>();
		if(languageProficiencies != null) {
			for (LanguageProficiency l : this.languageProficiencies)
				clone.addLanguageProficiency(l.clone());
		}

		return clone;
	}

	
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof Licence)) return false;
		
		Licence l = (Licence)obj;
		
		// Two licences are equal when they have the same holder and the same title. The hash uses
		// only the holder, which fits that rule. A null holder throws here.
		if (!l.holder.equals(this.holder)) return false;

		if (l.title == this.title) return true;
		
		return false;
	}


	@Override
	public int hashCode() {
		return this.holder.hashCode();
	}
	
	
	public boolean exercisebilitySepTmgUl() {		
		return this.title.exercisebilitySepTmgUl();
	}
	
	public boolean isUl() {
		return this.title.isUl();
	}
	
	public boolean isGld() {
		return this.title.isGld();
	}

	public boolean isIndefinite() {
		return this.title.isIndefinite();
	}
	
	public boolean hasRating(final RatingType rt) {
		boolean answer = false;

		// Searches only the non-class ratings, so an aircraft class rating is never found by type.
		for (final Rating r : getNonClassRatings()) {
			if (r.getType() == rt) {
				answer = true;
				break;
			}
		}
		
		return answer;
	}

	
	public Rating getRating(final RatingType rt) {
		Rating answer = null;
		
		for (final Rating r : getNonClassRatings()) {
			if (r.getType() == rt) {
				answer = r;
				break;
			}
		}
		
		return answer;
	}
	
	public boolean hasNvfr() {
		return hasRating(RatingType.NVFR);
	}


	public boolean hasAerobatics() {
		return hasRating(RatingType.AEROBATIC);
	}
	

	public boolean hasInstructor() {
		return hasRating(RatingType.FI);
	}


	public void addLanguageProficiency(final String lang) {
		LanguageProficiency lp = new LanguageProficiency(lang);
		addLanguageProficiency(lp);
	}
	public void addLanguageProficiency(final LanguageProficiency langProf) {
		// The set may be null after JPA loading, so it is created on demand here and null-checked
		// elsewhere.
		if (this.languageProficiencies == null) {
			this.languageProficiencies = new HashSet<LanguageProficiency>();
		}
		// The existing entry is removed first because HashSet.add keeps the old element on a
		// match. Since equality uses only the language, this replaces an entry with a different
		// level.
		this.languageProficiencies.remove(langProf);	// Ersetzen, falls vorhanden
		
		this.languageProficiencies.add(langProf);
	}
	

	public Set<LanguageProficiency> getLanguageProficiencies() {
		return this.languageProficiencies;
	}
	
	@ForJpaUseOnly
	public void setLanguageProficiencies(final Set<LanguageProficiency> languageProficiencies) {
		this.languageProficiencies = languageProficiencies;
	}

	
	/**
	 * Method returns a set of those language proficiencies which represent
	 * a level less than {@link LanguageProficiency#MAX_LEVEL MAX_LEVEL}.
	 * @return	A set of sub-native language proficiencies or the empty set, if
	 * 			there are no such proficiencies
	 */
	public Set<LanguageProficiency> getExpiringLanguageProficiencies() {
		if (languageProficiencies == null) return Collections.emptySet();
		
		return languageProficiencies.stream()
				.filter(LanguageProficiency::isExpiring)
				.collect(Collectors.toSet());
	}
	
	
	public void removeLanguageProficiencies() {
		if (this.languageProficiencies != null) {
			this.languageProficiencies.clear();
		}
	}
	
	
	/* ******************************
	 * Static Methods
	 * ***************************** */
	
	/**
	 * Collect all aircraft class ratings of the supplied licence set.
	 * @param licences   A set/collection of Licence-objects 
	 * @return   a (possibly empty) set of associated aircraft class ratings
	 */
	
	public static Set<Rating> collectClassRatings(final Collection<Licence> licences) {
		return licences.stream()
				.flatMap(l -> l.getClassRatings().stream())
				.collect(Collectors.toSet());
	}
	
	
	/**
	 * Find a licence that holds a specific expiring language proficiency. If none of the licences hold
	 * the specified language proficiency, {@code null} is returned.
	 * @param licences Possible Licences
	 * @param languageProficiency Reference to the language proficiency to be searched (must not be null)
	 * @return Licence containing the language proficiency or null
	 */
	public static Licence findLicenceForLanguage(final Set<Licence> licences, final LanguageProficiency languageProficiency) {
		
		for (final Licence l : licences) {
			final Optional<LanguageProficiency> answer = l.getExpiringLanguageProficiencies().stream()
					.filter(lp -> lp == languageProficiency)
					.findFirst();
			
			if (answer.isPresent()) return l;
		}
		
		return null;
	}


	/**
	 * Find a licence that holds a specific rating. If none of the licences hold
	 * the specified rating, {@code null} is returned.
	 * @param licences Possible Licences
	 * @param rating Reference to the rating to be searched (must not be null)
	 * @return Licence containing the rating or null
	 */
	public static Licence findLicenceForRating(final Set<Licence> licences, final Rating rating) {
		
		for (final Licence l : licences) {
			// This set is a fresh copy, so adding the non-class ratings does not change the
			// licence. Matching is again by identity.
			Set<Rating> ratings = l.getClassRatings();
			ratings.addAll(l.getNonClassRatings());
			
			final Optional<Rating> answer = ratings.stream()
					.filter(r -> r == rating)
					.findFirst();
			
			if (answer.isPresent()) return l;
		}
		
		return null;
	}
}
