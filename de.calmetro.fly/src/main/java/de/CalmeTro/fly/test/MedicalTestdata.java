package de.CalmeTro.fly.test;

import de.CalmeTro.fly.Medical;
import de.CalmeTro.fly.Person;
import de.CalmeTro.util.Dates;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Creates a set of Medical entities as a "fixture" shared by
 * the tests of the package pilot.
 */
public class MedicalTestdata {

	private static MedicalTestdata instance = new MedicalTestdata();
	/*@ invariant instance != null; */

	public /*@ pure */ static MedicalTestdata getDefault() {
		return instance;
	}

	/**
	 * Creates a new MedicalTestdata object.
	 * The MedicalTestdata object is not thread safe,
	 * so only the actual one is given back as default
	 * and the test framework has to create a new one
	 * before the next use.
	 */
	public static void reInitialize() {
		instance = new MedicalTestdata();

	}

	// Must be defined before the Constructor is invoked.
	private final PersonTestdata persons = PersonTestdata.getDefault();
	/*@ invariant persons != null; */
	/*@ invariant persons.getPilots().size() >= 2; */

	/*@ initializer */ private final Set<Medical> medicals;
	//@ invariant medicals != null;
	//@ invariant medicals.size() >= 1;

	/*@ initializer */ private final Set<Person> personsWithMedicals;
	//@ invariant personsWithMedicals != null;
	//@ invariant personsWithMedicals.size() >= 1;

	/**
	 * Use reInitialze().
	 */
	private MedicalTestdata() {
		medicals = new HashSet<Medical>();
		personsWithMedicals = new HashSet<Person>();
		initialize();
	}

	//@ requires persons != null;
	//@ requires persons.getPilots().size() >= 2;
	/*@ initializer */ private void initialize() {
		// The first pilot gets a class 2 medical from 3 July 2004 to 3 July 2006. The second gets
		// a class 1 medical from 3 July 2002 to 3 July 2004, because month 6 is July.
		Iterator<Person> pilots = persons.getPilots().iterator();
		Person p;
		Medical m;
		Calendar c;

		p = pilots.next();
		m = new Medical(p);
		m.setClass1(false);
		m.setClassNo(2);
		m.setType("EASA");
		m.setAmeIdNo("1000929");
		m.setRefNo("1025706-7");
		m.setIssuingAuthority("HEDA");
		c = Calendar.getInstance();
		c.set(2004, 6, 3);
		m.setInitialMedicalExamination(Dates.DEFAULT.midnightOf(c.getTime()));
		m.setValidFrom(Dates.DEFAULT.midnightOf(c.getTime()));
		m.setDateOfIssue(Dates.DEFAULT.midnightOf(c.getTime()));
		c.set(2006, 6, 3);
		m.setValidUntil(Dates.DEFAULT.midnightOf(c.getTime()));
		medicals.add(m);
		personsWithMedicals.add(p);
		p = pilots.next();
		m = new Medical(p);
		m.setClass1(true);
		m.setClassNo(1);
		m.setType("EASA");
		m.setAmeIdNo("1000999");
		m.setRefNo("1115706-7");
		m.setIssuingAuthority("HEKA");
		c.set(2002, 6, 3);
		m.setInitialMedicalExamination(Dates.DEFAULT.midnightOf(c.getTime()));
		m.setValidFrom(Dates.DEFAULT.midnightOf(c.getTime()));
		m.setDateOfIssue(Dates.DEFAULT.midnightOf(c.getTime()));
		c.set(2004, 6, 3);
		m.setValidUntil(Dates.DEFAULT.midnightOf(c.getTime()));
		medicals.add(m);
		personsWithMedicals.add(p);
	}


	//@ ensures \result != null;
	public /*@ pure */ Set<Medical> getMedicals() {
		return medicals;
	}

	/**
	 * Returns the first pilot without a Medical,
	 * or null if every pilot has one.
	 */
	//@ ensures \result == null || !personsWithMedicals.contains(\result);
	public /*@ pure */ Person getPersonWithoutMedical() {

        final Iterator<Person> pilots = persons.getPilots().iterator();
		Person p;

		// Only two pilots hold medicals, so a result needs at least three pilots. If assertions
		// are enabled, falling through fails.
		while (pilots.hasNext()) {
			p = pilots.next();
			if(! personsWithMedicals.contains(p)){
				return p;
			}
		}
        assert false;
		return null;
	}

	/**
	 * Returns the Medical held by a pilot who has one.
	 */
	public /*@ pure */ Medical getHeldMedical() {
		// HashSet order is unspecified, so which holder is picked is arbitrary. next throws if the
		// set is empty.
		final Person p = (Person)personsWithMedicals.iterator().next();
		for (final Iterator iterator = medicals.iterator(); iterator.hasNext();) {
			final Medical m = (Medical)iterator.next();
			if(m.getHolder().equals(p)){
				return m;
			}
		}
		// Reached only when no medical in the set has a holder equal to the chosen person.
		return null;
	}


	/**
	 * Creates a new, but not stored object of type Medical.
	 * The user is responsible for storing the object to database,
	 * if he wants to.
	 */
	/*@ requires p != null && type != null;
	  @ ensures p.equals(\result.getHolder()); @*/
	public /*@ pure */ Medical createMedical(Person p, String type) {
		final Calendar c;
		Medical m;
		// The returned medical is not added to medicals or personsWithMedicals, so the fixture
		// sets stay unchanged.
		c = Calendar.getInstance();
		m = new Medical(p);
		m.setClass1(false);
		m.setClassNo(2);
		m.setType(type);
		m.setAmeIdNo("1");
		m.setRefNo("2");
		m.setIssuingAuthority("TEST");
		// Fixed dates of 3 July 2002 to 3 July 2004. Only the type and the holder vary between
		// calls.
		c.set(2002, 6, 3);
		m.setInitialMedicalExamination(Dates.DEFAULT.midnightOf(c.getTime()));
		m.setValidFrom(Dates.DEFAULT.midnightOf(c.getTime()));
		m.setDateOfIssue(Dates.DEFAULT.midnightOf(c.getTime()));
		c.set(2004, 6, 3);
		m.setValidUntil(Dates.DEFAULT.midnightOf(c.getTime()));
		return m;
	}

}
