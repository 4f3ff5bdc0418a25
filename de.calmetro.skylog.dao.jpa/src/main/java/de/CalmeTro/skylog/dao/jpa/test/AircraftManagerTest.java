/*
 * JUnit 4 tests that drive an IAircraftManager, taken from the inherited dm, against a database
 * that the tests open through the inherited openDatabase. Tests that open the database first
 * insert the test planes with insertTestAircraftIntodatabase. They then check each query result
 * against a set rebuilt by hand from getAircrafts, mostly by comparing sizes. Tests whose names
 * end in NoDb never call openDatabase and expect an empty set or null instead of an exception. The
 * stringToAircraft tests take a string built from three known aircraft, sometimes padded with
 * ";;", and check that parsing it gives those aircraft back.
 */
package de.CalmeTro.skylog.dao.jpa.test;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.test.AircraftTestdata;
import de.CalmeTro.skylog.dao.IAircraftManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class AircraftManagerTest extends EntityManagerTest {
	/**
	 * Fetched again from dm in every setUp, so each test works with the manager of that run's
	 * database setup.
	 */
	private IAircraftManager acManager;
	private AircraftTestdata testdata;
	/**
	 * The first three planes of the default test data, kept as the expected members of every
	 * stringToAircraft result.
	 */
	private Collection<Aircraft> aircraft ;
	/**
	 * The three reference aircraft written as one string by Aircraft.aircraftToString, which the
	 * string tests parse back.
	 */
	private String acString;
	
	
	@Before
	@Override
	public void setUp() throws Exception {
		// The inherited setup runs before dm is used to fetch the manager.
		super.setUp();
		testdata = AircraftTestdata.getDefault();
		acManager = dm.getAircraftManager();
		aircraft = new ArrayList<>();
		Iterator<Aircraft> testAc = testdata.getPlanes().iterator();
		// Calls next() three times without checking hasNext(), so the default test data must hold
		// at least three planes or setUp throws NoSuchElementException.
		for(int i=0;i<3;i++){
			aircraft.add(testAc.next());
		}
		acString = Aircraft.aircraftToString(aircraft);
	}
	
	


	@After
	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}
	

	
	
	// ----------------------------------------------------
	// ---------------- tests 

	@Test
	public void testInsertAc(){
		openDatabase();
		
		// Every attribute is copied into a local before the aircraft is registered, so the
		// assertions compare against the values as they were before persisting.
		Aircraft ac = testdata.someAircraft();
		String reg = ac.getRegistration();
		AircraftClass acC = ac.getAcClass();
		String detailType = ac.getAcDetailType();
		String name = ac.getAcName();
		String type = ac.getAcType();
		String man = ac.getManufacturer();
		
		mc = acManager.registerNewInstance(ac);
		// mc is the inherited result holder; registration must report no errors before the row is
		// read back.
		Assert.assertTrue(!mc.hasErrors());
		
		List<?> qResult = dm.get(Aircraft.class);
		// Expecting exactly one row means no Aircraft may be stored before this insert.
		Assert.assertEquals(1,qResult.size());
		
		Aircraft persistentAc = (Aircraft) qResult.get(0);
		
		Assert.assertEquals(reg,persistentAc.getRegistration());
		Assert.assertEquals(acC,persistentAc.getAcClass());
		Assert.assertEquals(detailType,persistentAc.getAcDetailType());
		Assert.assertEquals(name,persistentAc.getAcName());
		Assert.assertEquals(type,persistentAc.getAcType());
		Assert.assertEquals(man,persistentAc.getManufacturer());		
	}
	
	@Test
	public void testInsertAircrafts(){
		openDatabase();
		
		// n, the number of planes the helper inserted, is the expected size of both the raw table
		// query and the manager's sorted set.
		final int n = insertTestAircraftIntodatabase(acManager,testdata);
		
		List<?> qResult = dm.get(Aircraft.class);
		Assert.assertEquals(n,qResult.size());
		
		SortedSet<Aircraft> planes = acManager.getAircrafts();
		Assert.assertEquals(n,planes.size());
		// Each neighbouring pair must compare strictly less, so this checks both the order and
		// that no two elements compare as equal; with three planes it checks (1,2) and then (2,3).
		Aircraft prev = null;
		for(Aircraft ac : planes){
			if (prev != null)
				Assert.assertTrue(prev.compareTo(ac)<0);
			prev = ac;
		}
	}
	
	
	@Test
	public void testGetAircraftsNoDb(){
		// No database is open here, and the manager is expected to return an empty set rather than
		// fail.
		SortedSet<Aircraft> planes = acManager.getAircrafts();
		Assert.assertTrue(planes.isEmpty());
	}
	
	@Test
	public void testQueryByRegistration(){
		openDatabase();
		Aircraft query = testdata.someAircraft();
		insertTestAircraftIntodatabase(acManager,testdata);
		
		// The lookup target is taken before insertion, so it must be one of the planes the helper
		// inserts.
		Aircraft testAc = acManager.queryAircraftRegistration(query.getRegistration());
		Assert.assertNotNull(testAc);
		
		Assert.assertEquals(query.getRegistration(),testAc.getRegistration());
		Assert.assertEquals(query.getAcClass(),testAc.getAcClass());
		Assert.assertEquals(query.getAcDetailType(),testAc.getAcDetailType());
		Assert.assertEquals(query.getAcName(),testAc.getAcName());
		Assert.assertEquals(query.getAcType(),testAc.getAcType());
		
	}
	
	@Test
	public void testQueryByRegistrationFail(){
		openDatabase();
		insertTestAircraftIntodatabase(acManager,testdata);
		// A registration expected to be absent from the test data, which gives null rather than an
		// exception.
		Aircraft testAc = acManager.queryAircraftRegistration("D-EFOO");
		Assert.assertNull(testAc);
	}
	
	@Test
	public void testQueryByRegistrationNoDb(){
		Aircraft query = testdata.someAircraft();
		Aircraft testAc = acManager.queryAircraftRegistration(query.getRegistration());
		Assert.assertNull(testAc);
	}
	
	@Test
	public void testQueryAircraftTypesWithClass(){
		openDatabase();
		Aircraft query = testdata.someAircraft();
		AircraftClass c = query.getAcClass();
		insertTestAircraftIntodatabase(acManager,testdata);
		
		// Only sizes are compared, so matching counts with different contents would still pass.
		Set<String> typesOfClass = acManager.queryAircraftTypes(c);
		Set<String> types = new HashSet<>();
		SortedSet<Aircraft> allPlanes = acManager.getAircrafts();
		for(Aircraft ac : allPlanes){
			// Rebuilds by hand the distinct types of planes whose class equals c, which is what
			// the filtered query is expected to return.
			if (ac.getAcClass().equals(c)){
				types.add(ac.getAcType());
			}
		}
		Assert.assertEquals(typesOfClass.size(),types.size());
	}
	
	@Test
	public void testQueryAircraftTypesWithClassNoDb(){
		Aircraft query = testdata.someAircraft();
		AircraftClass c = query.getAcClass();
		Set<String> typesOfClass = acManager.queryAircraftTypes(c);
		Assert.assertTrue(typesOfClass.isEmpty());
	}
	
	@Test
	public void testQueryAircraftTypes(){
		openDatabase();
		insertTestAircraftIntodatabase(acManager,testdata);
		
		// Passing null is expected to apply no class filter: the reference set below collects the
		// types of all stored planes.
		Set<String> typesOfClass = acManager.queryAircraftTypes(null);
		Set<String> types = new HashSet<>();
		
		SortedSet<Aircraft> allPlanes = acManager.getAircrafts();
		for(Aircraft ac : allPlanes){
			types.add(ac.getAcType());
		}
		
		Assert.assertEquals(typesOfClass.size(),types.size());
	}
	
	
	@Test
	public void testQueryAircraftTypesNoDb(){
		Set<String> typesOfClass = acManager.queryAircraftTypes(null);
		Assert.assertTrue(typesOfClass.isEmpty());
	}
	
	@Test
	public void testQueryAircraftTypeDetailsWithType(){
		openDatabase();
		Aircraft query = testdata.someAircraft();
		String t = query.getAcType();
		insertTestAircraftIntodatabase(acManager,testdata);
		
		// The detail types filtered by the acType of one known plane, checked against a
		// hand-filtered set built from getAircrafts.
		Set<String> detailsOfTypes = acManager.queryAircraftTypeDetails(t);
		Set<String> details = new HashSet<>();
		SortedSet<Aircraft> allPlanes = acManager.getAircrafts();
		for(Aircraft ac : allPlanes){
			if (ac.getAcType().equals(t)){
				details.add(ac.getAcDetailType());
			}
		}
		Assert.assertEquals(detailsOfTypes.size(),details.size());
	}
	
	@Test
	public void testQueryAircraftTypeDetailsWithTypeNoDb(){
		Aircraft query = testdata.someAircraft();
		String t = query.getAcType();
		Set<String> detailsOfTypes = acManager.queryAircraftTypeDetails(t);
		Assert.assertTrue(detailsOfTypes.isEmpty());
	}
	
	@Test
	public void testQueryAircraftTypeDetails(){
		openDatabase();
		insertTestAircraftIntodatabase(acManager,testdata);
		
		// A null type is expected to return detail types across all planes, matching the
		// unfiltered loop below.
		Set<String> detailsOfTypes = acManager.queryAircraftTypeDetails(null);
		Set<String> details = new HashSet<>();
		SortedSet<Aircraft> allPlanes = acManager.getAircrafts();
		for(Aircraft ac : allPlanes){
			details.add(ac.getAcDetailType());
		}
		Assert.assertEquals(detailsOfTypes.size(),details.size());
	}
	
	@Test
	public void testQueryAircraftTypeDetailsNoDb(){		
		Set<String> detailsOfTypes = acManager.queryAircraftTypeDetails(null);
		Assert.assertTrue(detailsOfTypes.isEmpty());
	}
	
	@Test
	public void testQueryAircraftNamesWithType(){
		openDatabase();
		Aircraft query = testdata.someAircraft();
		String t = query.getAcType();
		insertTestAircraftIntodatabase(acManager,testdata);
		
		// Names filtered by type; a null type in the later test is expected to cover every plane.
		Set<String> names = acManager.queryAircraftNames(t);
		Set<String> allNames = new HashSet<>();
		SortedSet<Aircraft> allPlanes = acManager.getAircrafts();
		for(Aircraft ac : allPlanes){
			if (ac.getAcType().equals(t)){
				allNames.add(ac.getAcName());
			}
		}
		Assert.assertEquals(names.size(),allNames.size());
	}
	
	@Test
	public void testQueryAircraftNamesWithTypeNoDb(){
		Aircraft query = testdata.someAircraft();
		String t = query.getAcType();
		Set<String> names = acManager.queryAircraftNames(t);
		Assert.assertTrue(names.isEmpty());
	}
	
	@Test
	public void testQueryAircraftNames(){
		openDatabase();
		insertTestAircraftIntodatabase(acManager,testdata);
		
		Set<String> names = acManager.queryAircraftNames(null);
		Set<String> allNames = new HashSet<>();
		SortedSet<Aircraft> allPlanes = acManager.getAircrafts();
		for(Aircraft ac : allPlanes){
			allNames.add(ac.getAcName());
		}
		Assert.assertEquals(names.size(),allNames.size());
	}
	
	@Test
	public void testQueryAircraftNamesNoDb(){
		Set<String> names = acManager.queryAircraftNames(null);
		Assert.assertTrue(names.isEmpty());
	}
	
	@Test
	public void testQueryAircraftManufacturersWithType(){
		openDatabase();
		Aircraft query = testdata.someAircraft();
		String t = query.getAcType();
		insertTestAircraftIntodatabase(acManager,testdata);
		
		// Manufacturers filtered by type, compared by count with those of the planes that have
		// type t.
		Set<String> mans = acManager.queryAircraftManufacturers(t);
		Set<String> allMans = new HashSet<>();
		SortedSet<Aircraft> allPlanes = acManager.getAircrafts();
		for(Aircraft ac : allPlanes){
			if (ac.getAcType().equals(t)){
				allMans.add(ac.getManufacturer());
			}
		}
		Assert.assertEquals(mans.size(),allMans.size());
	}
	
	@Test
	public void testQueryAircraftManufacturersWithTypeNoDb(){
		Aircraft query = testdata.someAircraft();
		String t = query.getAcType();
		Set<String> mans = acManager.queryAircraftManufacturers(t);
		Assert.assertTrue(mans.isEmpty());
	}
	
	@Test
	public void testQueryAircraftManufacturers(){
		openDatabase();
		insertTestAircraftIntodatabase(acManager,testdata);
		
		// With null, every distinct manufacturer of the stored planes is expected.
		Set<String> mans = acManager.queryAircraftManufacturers(null);
		Set<String> allMans = new HashSet<>();
		SortedSet<Aircraft> allPlanes = acManager.getAircrafts();
		for(Aircraft ac : allPlanes){
			allMans.add(ac.getManufacturer());
		}
		Assert.assertEquals(mans.size(),allMans.size());
	}
	
	@Test
	public void testQueryAircraftManufacturersNoDb(){
		Set<String> mans = acManager.queryAircraftManufacturers(null);
		Assert.assertTrue(mans.isEmpty());
	}
	
	@Test
	public void testUpdate(){
		openDatabase();
		
		Aircraft ac = testdata.someAircraft();
		String reg = ac.getRegistration();
		insertTestAircraftIntodatabase(acManager,testdata);
		
		final String newName;
		final String newType;
		final String newDetailType;
		final AircraftClass acc;
		final String newManufacturer;
		
		// Working on a clone leaves the test data object unchanged while keeping the registration
		// that the lookup after the update relies on.
		Aircraft changedAc = ac.clone();
		newName = changedAc.getAcName()+"XX";
		changedAc.setAcName(newName);
		// The new detail type comes from the class short name plus "XX", not from the old detail
		// type.
		newDetailType = changedAc.getAcClassShortName() + "XX";
		changedAc.setAcDetailType(newDetailType);
		// Flips the class so it always differs from the old one: GLD becomes MEP_Land, and any
		// other class becomes GLD.
		acc = changedAc.getAcClass() == AircraftClass.GLD ? AircraftClass.MEP_Land : AircraftClass.GLD;
		changedAc.setAcClass(acc);
		newType = changedAc.getAcType() + "XX";
		changedAc.setAcType(newType);
		newManufacturer = changedAc.getManufacturer() + "XX";
		changedAc.setManufacturer(newManufacturer);

		acManager.update(changedAc);
		// Closing the database and opening it again before the lookup means the values are read
		// through a newly opened database, not the one used for the update.
		dm.closeDatabase();
		dm.clearConfigOverwrite();
		openDatabase();
		Aircraft persistentAc = acManager.queryAircraftRegistration(reg);
		Assert.assertEquals(newName,persistentAc.getAcName());
		Assert.assertEquals(newDetailType,persistentAc.getAcDetailType());
		Assert.assertEquals(acc,changedAc.getAcClass());
		Assert.assertEquals(newType,persistentAc.getAcType());
		Assert.assertEquals(newManufacturer,persistentAc.getManufacturer());

	}
	
	@Test
	public void testStringToAircraftEmpty(){
		openDatabase();
		insertTestAircraftIntodatabase(acManager,testdata);
		// An empty input string must give an empty set even when aircraft are stored.
		Assert.assertTrue(acManager.stringToAircraft("").isEmpty());
	}
	
	@Test
	public void testStringToAircraftOnlySep(){
		openDatabase();
		insertTestAircraftIntodatabase(acManager,testdata);
		// Input made only of separators must also give an empty set.
		Assert.assertTrue(acManager.stringToAircraft(";;").isEmpty());
	}
	
	@Test
	public void testStringToAircraft(){
		openDatabase();
		insertTestAircraftIntodatabase(acManager,testdata);
		// Only containment is checked, so extra aircraft in the result would not fail the test.
		Set<Aircraft> result = acManager.stringToAircraft(acString);
		for(Aircraft p : aircraft){
			Assert.assertTrue(result.contains(p));
		}
	}
	
	@Test
	public void testStringToAircraftLeadingSep(){
		openDatabase();
		insertTestAircraftIntodatabase(acManager,testdata);
		// Leading separators must be skipped without losing any of the three aircraft.
		Set<Aircraft> result = acManager.stringToAircraft(";;"+acString);
		for(Aircraft p : aircraft){
			Assert.assertTrue(result.contains(p));
		}	
	}
	
	@Test
	public void testStringToAircraftTrailingSep(){
		openDatabase();
		insertTestAircraftIntodatabase(acManager,testdata);
		// Trailing separators must likewise leave the parsed aircraft unchanged.
		Set<Aircraft> result = acManager.stringToAircraft(acString + ";;");
		for(Aircraft p : aircraft){
			Assert.assertTrue(result.contains(p));
		}		
	}	
}
