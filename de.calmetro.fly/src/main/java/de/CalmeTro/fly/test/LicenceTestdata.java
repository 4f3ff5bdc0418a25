package de.CalmeTro.fly.test;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.LanguageProficiency;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.Rating;
import de.CalmeTro.util.Dates;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Creates a set of Licence entities as a "fixture" shared by
 * the tests of the package pilot.
 */
public class LicenceTestdata {

	/**
	 * This field is built during class initialisation, which also builds the PersonTestdata
	 * default through the persons field.
	 */
	private static LicenceTestdata instance = new LicenceTestdata();
	/*@ invariant instance != null; */


	public /*@ pure */ static LicenceTestdata getDefault() {
		return instance;
	}

	/**
	 * Creates a new LicenceTestdata object.
	 * The LicenceTestdata object is not thread safe,
	 * so only the actual one is given back as default
	 * and the test framework has to create a new one
	 * before the next use.
	 */
	public static void reInitialize() {
		// Replaces the shared fixture. Callers that kept the old instance from getDefault keep
		// seeing the old sets.
		instance = new LicenceTestdata();
	}


	// Must be defined before the Constructor is invoked.
	private final PersonTestdata persons = PersonTestdata.getDefault();
	/*@ invariant persons != null; */
	/*@ invariant persons.getPilots().size() >= 2; */

	private final Set<Licence> licences;
	/*@ invariant licences != null; */

	/**
	 * Pilots, which have at least one Licence.
	 */
	private final Set<Person> personsWithLicences;
	/*@ invariant personsWithLicences != null; */
	/*@ invariant personsWithLicences.size() >= 1; */

	/**
	 * Use reInitialze().
	 */
	private LicenceTestdata() {
		// The persons field initialiser has already run when this body starts, so initialize can
		// read the pilots.
		licences = new HashSet<Licence>();
		personsWithLicences = new HashSet<Person>();
		initialize();
	}

	/*@ requires persons != null; */
	/*@ requires persons.getPilots().size() >= 2; */
	private void initialize() {
		Person p;
		Licence l;
		Rating r;
		LanguageProficiency lang;
		Calendar c;
		Date d;

		// Needs at least two pilots. next throws NoSuchElementException if fewer exist.
		Iterator<Person> pilots = persons.getPilots().iterator();

		// One Licence for the first pilot.

		p = pilots.next();
		l = new Licence(p, LicenceTitle.PPLA);
		c = Calendar.getInstance();
		// Calendar months are zero-based, so 8 is September: initial issue 20 September 2005,
		// valid until 20 September 2007. The time of day comes from getInstance, which is why
		// every date is passed through midnightOf.
		c.set(2005, 8, 20);
        d = Dates.DEFAULT.midnightOf(c.getTime());
		l.setDateOfInitialIssue(d);
		l.setNumber("123456789");
		l.setIssuingAuthority("HEDA");
		c.set(2007, 8, 20);
		l.setValidUntil(Dates.DEFAULT.midnightOf(c.getTime()));
		r = new Rating(d, Dates.DEFAULT.midnightOf(c.getTime()), AircraftClass.SEP_Land);
		l.addRating(r);
		r = new Rating(d, Dates.DEFAULT.midnightOf(c.getTime()), AircraftClass.UL);
		l.addRating(r);
		lang = new LanguageProficiency("DE");
		lang.setLevel(5);
		lang.setValidUntil(Dates.DEFAULT.midnightOf(c.getTime()));
		l.addLanguageProficiency(lang);
		licences.add(l);
		personsWithLicences.add(p);

		// Create a Licence for the second pilot.

		p = pilots.next();
		l = new Licence(p, LicenceTitle.PPLN);
		// Month 4 is May. This reuses the same Calendar, and set overwrites only year, month and
		// day.
		c.set(2004, 4, 1);
		d = Dates.DEFAULT.midnightOf(c.getTime());
		l.setDateOfInitialIssue(d);
		l.setNumber("987654321");
		l.setIssuingAuthority("HEDA");
		c.set(2006, 4, 1);
		l.setValidUntil(Dates.DEFAULT.midnightOf(c.getTime()));
		r = new Rating(d, c.getTime(), AircraftClass.SEP_Land);
		l.addRating(r);
		lang = new LanguageProficiency("RU");
		lang.setLevel(5);
		lang.setValidUntil(Dates.DEFAULT.midnightOf(c.getTime()));
		l.addLanguageProficiency(lang);
		licences.add(l);

		// Attach a second Licence to the second pilot.

		l = new Licence(p, LicenceTitle.PPLC);
		c.set(2002, 4, 1);
		d = Dates.DEFAULT.midnightOf(c.getTime());
		l.setDateOfInitialIssue(d);
		l.setNumber("08-15");
		l.setIssuingAuthority("HEDA");
		c.set(2004, 4, 1);
		l.setValidUntil(Dates.DEFAULT.midnightOf(c.getTime()));
		r = new Rating(d, Dates.DEFAULT.midnightOf(c.getTime()), AircraftClass.SEP_Land);
		l.addRating(r);
		lang = new LanguageProficiency("EN");
		lang.setLevel(5);
		lang.setValidUntil(Dates.DEFAULT.midnightOf(c.getTime()));
		l.addLanguageProficiency(lang);
		licences.add(l);

		// Only the second pilot is recorded here, so getPersonWithTwoLicences stays null if
		// initialize did not finish.
		personWithTwoLicences = p;
		personsWithLicences.add(p);

	}


	/*@ ensures \result != null; */
	public /*@ pure */ Set<Licence> getLicences() {
		return licences;
	}


	/**
	 * Returns the first pilot without a Licence,
	 * or null if every pilot has one.
	 */
	/*@ ensures \result == null || !personsWithLicences.contains(\result); */
	public Person getPersonWithoutLicence() {

		Iterator<Person> pilots = persons.getPilots().iterator();
		Person p;

		// Only the first two pilots hold licences, so this finds one only when at least three
		// pilots exist. If assertions are enabled, reaching the end fails instead of returning
		// null.
		while (pilots.hasNext()) {
			p = pilots.next();
			if(! personsWithLicences.contains(p)){
				return p;
			}
		}
        assert false;
		return null;
	}


	/**
	 * Creates a new, but not stored object of type Licence.
	 * The user is responsible for storing the object to database,
	 * if he wants to.
	 */
	/*@ requires pilot != null && validUntil != null && acc != null; @*/
	public /*@ pure */ Licence
	createLicence(Person pilot, LicenceTitle title, Date validUntil, AircraftClass acc) {

		// Titles that need no rating renewal get no licence expiry (null). Their validity sits on
		// a typed Rating instead.
		final boolean faa = title.doesNotNeedRatingRenewal();
		Rating r;
		Calendar c = Calendar.getInstance();
		c.set(2004, 4, 1);
		final Date d = Dates.DEFAULT.midnightOf(c.getTime());
		Licence l = new Licence(pilot, title);
		l.setDateOfInitialIssue(d);
		l.setNumber("987654321");
		l.setIssuingAuthority("HEDA");
        // This normalised date is reused for both the rating and the language proficiency.
        final Date until = Dates.DEFAULT.midnightOf(validUntil);
		l.setValidUntil(faa ? null : until);

		if(faa){
			r = new Rating(title.acRatingType(), d, until, acc);
		}
		else{
			r = new Rating(d, until, acc);
		}

		l.addRating(r);
		final LanguageProficiency lang = new LanguageProficiency("SP");
		lang.setLevel(5);
		lang.setValidUntil(until);
		l.addLanguageProficiency(lang);
		return l;
	}

	/**
	 * A Person, which has two Licences.
	 */
	private /* @ spec_public nullable @ */ Person personWithTwoLicences;
	//@ invariant personWithTwoLicences == null || personsWithLicences.contains(personWithTwoLicences);

	/*@ ensures \result != null; */
	public /*@ pure */ Person getPersonWithTwoLicences() {
		return personWithTwoLicences;
	}



}
