/*
 * Models a person identified by last, first and middle name, plus defaults for logging that
 * person's flights. The constructors reject null names and build a cached full name in "Last,
 * First Middle" form, which hashCode, compareTo and personsToString rely on. Equality instead
 * compares the three name fields. Static factories split a free-text name into parts to build a
 * template person through the no-arg constructor, whose full name is then computed lazily on first
 * use.
 */
package de.CalmeTro.fly;

import de.CalmeTro.skylog.annotation.ForJpaUseOnly;

import java.util.Collection;
import java.util.Iterator;

/**
 * Clones are shallow: referenced objects such as the home base or default aircraft are shared with
 * the copy.
 */
public class Person implements Comparable<Person>, Cloneable {
	/**
	 * fullName is a cache derived from the other three name fields; it can be null until
	 * getFullName fills it.
	 */
	private String name, firstName, middleName, fullName;
	private boolean pilot;
	private Gender gender;
	private Airfield homeBase;
	private Aircraft defaultAircraft;
	private FlightRules defaultFlightRules;
	private Duty defaultDuty;
	private boolean defaultLocalFlight = false;
	private Duty defaultAttendantDuty;

	private LaunchMethod defaultLaunchMethod;
	
	/**
	 * Only used to rank candidates in isBetterMatchThan.
	 */
	private int matchPreference;

	/**
	 * Placed between full names by personsToString.
	 */
	public static final String SEPERATOR = ";;";
	public static final int NAME_LENGTH = 63;
	public static final int FIRSTNAME_LENGTH = 31;
	public static final int MIDDLENAME_LENGTH = 15;

	public static final int FULLNAME_LENGTH = 127;

	@ForJpaUseOnly
	private long id;

	@ForJpaUseOnly
	public Person() {
		// only needed for JPA
	}

	public long getId() {
		return id;
	}

	@ForJpaUseOnly
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Any null argument throws IllegalArgumentException; a new person is never marked as a pilot.
	 */
	public Person(String name, String firstName, String middleName,
			Gender gender) {

		if (name == null || firstName == null || middleName == null
				|| gender == null) {
			throw new IllegalArgumentException();
		}
		this.name = name;
		this.firstName = firstName;
		this.middleName = middleName;
		this.gender = gender;
		pilot = false;
		computeFullName();
	}

	/**
	 * Uses an empty middle name, which computeFullName and toString then skip.
	 */
	public Person(String name, String firstName, Gender gender) {
		this(name, firstName, "", gender);
	}

	/**
	 * Example: last "A", first "B", middle "C" gives "A, B C"; with an empty middle name it gives
	 * "A, B". The middle name must not be null, because its length is read.
	 */
	private void computeFullName() {
		StringBuilder b = new StringBuilder();
		b.append(name);
		b.append(", ");
		b.append(firstName);
		if (middleName.length() > 0) {
			b.append(' ');
			b.append(middleName);
		}
		setFullName(b.toString());
	}

	public void setFullName(String fullname) {
		this.fullName = fullname;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getName() {
		return name;
	}


	/**
	 * The cached full name is not rebuilt here, so hashCode and compareTo keep the old value until
	 * setNames or setFullName runs.
	 */
	public void setName(String name) {
		this.name = name;
	}


	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}


	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	
	public int getMatchPreference() {
		return matchPreference;
	}

	public void setMatchPreference(int matchPreference) {
		this.matchPreference = matchPreference;
	}
	
	/**
	 * Unlike the full name, this puts the first name first: "B C A" for the example above.
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(firstName);
		b.append(' ');
		if (middleName.length() > 0) {
			b.append(middleName);
			b.append(' ');
		}
		b.append(name);
		return b.toString();
	}

	/**
	 * Builds the full name on first call, for example after the no-arg constructor or
	 * createPersonTemplate, where it is still null.
	 */
	public String getFullName() {
		if (fullName == null) {
			computeFullName();
		}
		return fullName;
	}

	public boolean isMale() {
		if (this.gender == Gender.MALE) {
			return true;
		}
		return false;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public void setNames(Person anotherPerson) {
		this.name = anotherPerson.name;
		this.firstName = anotherPerson.firstName;
		this.middleName = anotherPerson.middleName;
		
		computeFullName();
	}

	public boolean isPilot() {
		return pilot;
	}

	/**
	 * Checks the default duty first, then the default attendant duty; either one marking an
	 * instructor is enough.
	 */
	public boolean actsAsInstructor() {
		Duty d = getDefaultDuty();
		if (d != null && d.isInstructor()) {
			return true;
		}

		d = getDefaultAttendantDuty();
		if (d != null && d.isInstructor()) {
			return true;
		}

		return false;
	}

	public Person setPilot(boolean pilot) {
		this.pilot = pilot;
		return this;
	}

	/**
	 * The null check is covered by instanceof, which is already false for null. A Person whose
	 * name fields are null throws NullPointerException here.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof Person)) {
			return false;
		}
		Person anotherPerson = (Person) obj;
		if (!anotherPerson.name.equals(this.name)) {
			return false;
		}
		if (!anotherPerson.firstName.equals(this.firstName)) {
			return false;
		}
		return anotherPerson.middleName.equals(this.middleName);
	}

	@Override
	public int hashCode() {
		return getFullName().hashCode();
	}

	@Override
	public int compareTo(Person anotherPerson) {
		return this.getFullName().compareTo(anotherPerson.getFullName());
	}

	public Aircraft getDefaultAircraft() {
		return defaultAircraft;
	}

	public void setDefaultAircraft(Aircraft defaultAircraft) {
		this.defaultAircraft = defaultAircraft;
	}

	public FlightRules getDefaultFlightRules() {
		return defaultFlightRules;
	}

	public void setDefaultFlightRules(FlightRules defaultFlightRules) {
		this.defaultFlightRules = defaultFlightRules;
	}

	public Airfield getHomeBase() {
		return homeBase;
	}

	public void setHomeBase(Airfield homeBase) {
		this.homeBase = homeBase;
	}

	public Duty getDefaultDuty() {
		return defaultDuty;
	}

	public void setDefaultDuty(Duty defaultDuty) {
		this.defaultDuty = defaultDuty;
	}

	public boolean isDefaultLocalFlight() {
		return defaultLocalFlight;
	}

	public void setDefaultLocalFlight(boolean defaultLocalFlight) {
		this.defaultLocalFlight = defaultLocalFlight;
	}

	public Duty getDefaultAttendantDuty() {
		return defaultAttendantDuty;
	}

	public void setDefaultAttendantDuty(Duty defaultAttendantDuty) {
		this.defaultAttendantDuty = defaultAttendantDuty;
	}

	public LaunchMethod getDefaultLaunchMethod() {
		return defaultLaunchMethod;
	}

	public void setDefaultLaunchMethod(LaunchMethod defaultLaunchMethod) {
		this.defaultLaunchMethod = defaultLaunchMethod;
	}

	/**
	 * Object.clone only throws when Cloneable is missing, and this class implements it, so the
	 * catch block does not run.
	 */
	@Override
	public Person clone() {
		try {
			return (Person) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			assert false;
			return null;
		}
	}

	/**
	 * An empty collection yields an empty string; no separator trails the last name.
	 */
	public static String personsToString(Collection<Person> persons) {
		StringBuilder b = new StringBuilder();
		Iterator<Person> i = persons.iterator();
		while (i.hasNext()) {
			b.append(i.next().getFullName());
			if (i.hasNext()) {
				b.append(Person.SEPERATOR);
			}
		}
		return b.toString();
	}

	/**
	 * Ties count as a better match, so of two persons with equal preference, each is better than
	 * the other.
	 */
	public boolean isBetterMatchThan(Person anotherPerson) {
		if (this.getMatchPreference() >= anotherPerson.getMatchPreference()) {
			return true;
		}
		return false;
	}

	/**
	 * Tries ", " first, then "," and then a single space; comma forms are read as last name first.
	 * Example: "X, Y Z" splits on ", " into "X" and "Y Z", so "Y Z" becomes the first name. Null
	 * or empty input returns null.
	 */
	public static Person createPersonTemplate(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}

		String[] nameParts = name.split(", ");
		if (nameParts.length > 1) {
			return createPersonTemplate(nameParts, true);
		}

		nameParts = name.split(",");
		if (nameParts.length > 1) {
			return createPersonTemplate(nameParts, true);
		}

		nameParts = name.split(" ");
		return createPersonTemplate(nameParts, false);
	}

	/**
	 * With three or more parts only the first three are used; reverse swaps the first and last
	 * positions. A single part becomes the last name. The template has a null gender.
	 */
	public static Person createPersonTemplate(String[] nameParts,
			boolean reverse) {
		String firstName = "", middleName = "", lastName = "";
		if (nameParts.length > 2) {
			firstName = nameParts[reverse ? 2 : 0];
			middleName = nameParts[1];
			lastName = nameParts[reverse ? 0 : 2];
		} else if (nameParts.length > 1) {
			firstName = nameParts[reverse ? 1 : 0];
			lastName = nameParts[reverse ? 0 : 1];
		} else {
			lastName = nameParts[0];
		}

		Person p = new Person();
		p.setFirstName(firstName);
		p.setMiddleName(middleName);
		p.setName(lastName);

		return p;
	}

}
