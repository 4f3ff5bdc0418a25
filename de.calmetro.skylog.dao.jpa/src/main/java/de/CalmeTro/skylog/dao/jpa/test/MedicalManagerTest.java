/*
 * Tests the medical manager against a real database, with each test starting from setUp, which
 * reinitializes the medical test data, opens the database and inserts test airfields, aircraft and
 * persons so that medicals have stored holders. Helpers take the first test medical, build a copy
 * of it for the same holder but with the other type, or register the remaining test medicals. Most
 * tests register medicals and then close and reopen the database before reading, so that the
 * checked values are the ones read back after reopening. Tests then check row counts from
 * dm.get(Medical.class) and the results of queryByHolder.
 */
package de.CalmeTro.skylog.dao.jpa.test;

import de.CalmeTro.fly.Medical;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.test.AircraftTestdata;
import de.CalmeTro.fly.test.AirfieldTestdata;
import de.CalmeTro.fly.test.MedicalTestdata;
import de.CalmeTro.fly.test.PersonTestdata;
import de.CalmeTro.skylog.dao.IMedicalManager;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.interfaces.exports.PersonsXmlExporter;
import de.CalmeTro.skylog.interfaces.imports.PersonsXmlImporter;
import de.CalmeTro.util.Dates;
import de.CalmeTro.util.MessageCollector;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class MedicalManagerTest extends EntityManagerTest {

	
	/**
	 * Fetched again in every setUp, so each test uses the manager of the freshly set up database.
	 */
	private IMedicalManager mManager;
	private MedicalTestdata testdata;
	private PersonTestdata personTestdata;
	
	@Override
	@Before
	public void setUp() throws Exception {
		super.setUp();
		
		mManager = dm.getMedicalManager();
		
		// Called before getDefault, so the default instance is taken after a reinitialization for
		// this test.
		MedicalTestdata.reInitialize();
		testdata = MedicalTestdata.getDefault();
		personTestdata = PersonTestdata.getDefault();
		
		// The database must be open before the inserts below; persons are inserted so that test
		// medicals can refer to stored holders.
		openDatabase();
		
		insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
		insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
		insertTestPersonsIntoDatabase(dm.getPersonManager(), personTestdata);
	}

	@Override
	@After
	public void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Takes the first medical in the collection's iteration order; insertAdditionalMedicals relies
	 * on the same order to skip exactly this one.
	 */
	private Medical getTestMedical() {
		return testdata.getMedicals().iterator().next();
	}
	
	/**
	 * Copies every field this helper sets from the original except the type, which flips: "EASA"
	 * gives "FAA", and any other value, including "FAA" or null, gives "EASA". The copy therefore
	 * differs from the original only in its type.
	 */
	private Medical getSecondTestMedicalofTheSameHolder(Medical m) {
		Medical m2 = new Medical(m.getHolder());
		
		m2.setClass1(m.isClass1());
		m2.setRefNo(m.getRefNo());
		m2.setAmeIdNo(m.getAmeIdNo());
		m2.setIssuingAuthority(m.getIssuingAuthority());
		m2.setInitialMedicalExamination(m.getInitialMedicalExamination());
		m2.setDateOfIssue(m.getDateOfIssue());
		m2.setValidFrom(m.getValidFrom());
		m2.setValidUntil(m.getValidUntil());
		String type = "EASA".equals(m.getType()) ? "FAA" : "EASA";
		m2.setType(type);		
		m2.setClassNo(m.getClassNo());
		
		return m2;
	}
	
	private Medical insertTestMedical() {
		Medical m = getTestMedical();	
		insertTestMedical(m);		
		return m;
	}
	
	/**
	 * Fails the test at once if registration reports any error; the collector is kept in the
	 * inherited field.
	 */
	private void insertTestMedical(Medical m) {
		mc = mManager.registerNewInstance(m);
		Assert.assertTrue(!mc.hasErrors());
	}

	/**
	 * Must run after insertTestMedical, because it skips the first medical; if the test data holds
	 * only one medical, the loop inserts nothing.
	 */
	private void insertAdditionalMedicals() {
		Iterator<Medical> medicals = testdata.getMedicals().iterator();
		medicals.next(); // skip the first medical, it is inserted by insertTestMedical()
		while (medicals.hasNext()) {
			insertTestMedical(medicals.next());
		}
	}
	
	@Test
	public void testImportMergeMedicalWithoutType() {
		// Stores the original, then imports a same-holder copy whose type is cleared with MERGE;
		// the test passes only if the collector reports an error.
		Medical m = getSecondTestMedicalofTheSameHolder(insertTestMedical());
		m.setType(null);
		MessageCollector results = new MessageCollector();
		mManager.importNewMedicals(Collections.singleton(m), DuplicateOptions.MERGE, results, null);
		// The missing type is reported as an error of this medical.
		Assert.assertTrue(results.hasErrors());
	}

	@Test
	public void testInsertMedical() {
		Medical m = getTestMedical();
		
		// Values are captured before registration so that the later comparisons use the state as
		// it was handed to the manager.
		Person holder = m.getHolder();
		boolean class1 = m.isClass1();
		String refNo = m.getRefNo();
		String ameNo = m.getAmeIdNo();
		String auth = m.getIssuingAuthority();
		Date exam = m.getInitialMedicalExamination();
		Date issue = m.getDateOfIssue();
		Date from = m.getValidFrom();
		Date until = m.getValidUntil();
		String type = m.getType();
		int cno = m.getClassNo();

		mc = mManager.registerNewInstance(m);
		Assert.assertTrue(!mc.hasErrors());
		
		// After closeAndReopenDatabase, the database is closed once more, clearConfigOverwrite is
		// called and the database is opened again before reading.
		closeAndReopenDatabase();
		dm.closeDatabase();
		dm.clearConfigOverwrite();
		openDatabase();
		
		List<?> qResult = dm.get(Medical.class);
		// setUp inserts no medicals, so the registered one must be the only row.
		Assert.assertEquals(1, qResult.size());
		
		Medical persistentMedical = (Medical)qResult.get(0);
		
		Assert.assertEquals(holder, persistentMedical.getHolder());
		Assert.assertEquals(Boolean.valueOf(class1), Boolean.valueOf(persistentMedical.isClass1()));
		Assert.assertEquals(refNo, persistentMedical.getRefNo());
		Assert.assertEquals(ameNo, persistentMedical.getAmeIdNo());
		Assert.assertEquals(auth, persistentMedical.getIssuingAuthority());
		Assert.assertEquals(exam, persistentMedical.getInitialMedicalExamination());
		Assert.assertEquals(issue, persistentMedical.getDateOfIssue());
		Assert.assertEquals(from, persistentMedical.getValidFrom());
		Assert.assertEquals(until, persistentMedical.getValidUntil());
		Assert.assertEquals(type, persistentMedical.getType());
		Assert.assertEquals(cno, persistentMedical.getClassNo());
	}
	
	@Test
	public void testGetMedicalsNoDb() {
		// No medical is registered in this test, so the set is expected to be empty.
		Set<Medical> ms = mManager.getMedicals();
		Assert.assertTrue(ms.isEmpty());
	}
	
	@Test
	public void testQueryByHolderNoDb() {
		Person p = personTestdata.somePerson();
		Set<Medical> ms = mManager.queryByHolder(p);

		Assert.assertTrue(ms.isEmpty());
	}
	
	@Test
	public void testQueryByHolderNoHit() {
		Medical m = getTestMedical();	
		
		mc = mManager.registerNewInstance(m);
		Assert.assertTrue(!mc.hasErrors());
		
		// Registers one medical, then asks for a holder from the test data that is expected to
		// hold none; the result must be an empty set rather than null.
		Person p = testdata.getPersonWithoutMedical();
		Set<Medical> ms = mManager.queryByHolder(p);

		Assert.assertTrue(ms.isEmpty());
	}

	@Test
	public void testQueryByHolder() {
		Medical m = insertTestMedical();
		
		insertAdditionalMedicals();
		
		closeAndReopenDatabase();
		
		// The holder-and-type query returns a single medical; testDelete shows it returns null
		// when none matches.
		Medical m2 = mManager.queryByHolder(m.getHolder(), m.getType());
		
		Assert.assertNotNull(m2);
		Assert.assertEquals(m.getHolder(), m2.getHolder());
	}
	
	@Test
	public void testUpdate() {
		Medical m = insertTestMedical();
		
		// The changes are made on a clone and passed to update, while m keeps the holder the
		// reloaded medical is compared with.
		Medical changedMedical = m.clone();	
		changedMedical.setAmeIdNo("1");
		changedMedical.setRefNo("2");
		changedMedical.setIssuingAuthority("XX");
		changedMedical.setClass1(true);

		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, so (2000, 1, 1) is 1 February 2000; the same value d
		// goes into all four date fields and is compared after reload.
		c.set(2000, 1, 1);
		Date d = Dates.DEFAULT.midnightOf(c.getTime());
		changedMedical.setInitialMedicalExamination(d);
		changedMedical.setDateOfIssue(d);
		changedMedical.setValidFrom(d);
		changedMedical.setValidUntil(d);

		mManager.update(changedMedical);
		
		closeAndReopenDatabase();
		
		List<?> qResult = dm.get(Medical.class);
		Assert.assertEquals(1, qResult.size());
		
		Medical persistentMedical = (Medical)qResult.get(0);
		
		// Type and class number are not changed on the clone and are not checked here.
		Assert.assertEquals(m.getHolder(), persistentMedical.getHolder());
		Assert.assertEquals(Boolean.valueOf(true), Boolean.valueOf(persistentMedical.isClass1()));
		Assert.assertEquals("2", persistentMedical.getRefNo());
		Assert.assertEquals("1", persistentMedical.getAmeIdNo());
		Assert.assertEquals("XX", persistentMedical.getIssuingAuthority());
		Assert.assertEquals(d, persistentMedical.getInitialMedicalExamination());
		Assert.assertEquals(d, persistentMedical.getDateOfIssue());
		Assert.assertEquals(d, persistentMedical.getValidFrom());
		Assert.assertEquals(d, persistentMedical.getValidUntil());
	}


	@Test
	public void testDelete() {
		Medical m = insertTestMedical();
		
		insertAdditionalMedicals();
		
		List<?> qResult = dm.get(Medical.class);
		// Counted before the delete, so the expected result n - 1 holds however many test medicals
		// exist.
		int n = qResult.size();
		
		mManager.delete(m);
		
		closeAndReopenDatabase();
		
		qResult = dm.get(Medical.class);		
		Assert.assertEquals(n - 1, qResult.size());

		// After the delete, the holder-and-type query must find nothing.
		Medical m2 = mManager.queryByHolder(m.getHolder(), m.getType());
		Assert.assertNull(m2);
	}
	
	@Test
	public void testInsertTwoMedicals() {
		Medical m1 = getTestMedical();
				
		Medical m2 = getSecondTestMedicalofTheSameHolder(m1);

		Person holder = m1.getHolder();		
		String t1 = m1.getType();
		String t2 = m2.getType();
		
		// Both medicals have the same holder and differ only in type; both registrations must
		// succeed without errors.
		mc = mManager.registerNewInstance(m1);
		Assert.assertTrue(!mc.hasErrors());

		mc = mManager.registerNewInstance(m2);
		Assert.assertTrue(!mc.hasErrors());
		
		closeAndReopenDatabase();
		dm.closeDatabase();
		dm.clearConfigOverwrite();
		openDatabase();
		
		List<?> qResult = dm.get(Medical.class);
		// Exactly two rows are expected, one for each type of the same holder.
		Assert.assertEquals(2, qResult.size());
		
		Medical persistentMedical = mManager.queryByHolder(holder, t1);
		Assert.assertNotNull(persistentMedical);
		
		Medical persistentMedical2 = mManager.queryByHolder(holder, t2);
		Assert.assertNotNull(persistentMedical2);
		
		Assert.assertEquals(holder, persistentMedical.getHolder());
		Assert.assertEquals(holder, persistentMedical2.getHolder());
		Assert.assertEquals(t1, persistentMedical.getType());
		Assert.assertEquals(t2, persistentMedical2.getType());
	}

	/**
	 * Persons exported with their medicals and imported again with KEEP leave the stored medicals as
	 * they are; the medicals read from the file belong to the stored persons.
	 */
	@Test
	public void testReimportOfExportedPersonsKeepsMedicals() throws Exception {
		insertTestMedical();
		// The export goes to a temporary file that is removed when the JVM exits.
		File file = File.createTempFile("persons", ".xml");
		file.deleteOnExit();
		PersonsXmlExporter exporter = new PersonsXmlExporter(dm);
		exporter.setExportFile(file);
		exporter.run(null);

		PersonsXmlImporter importer = new PersonsXmlImporter(dm);
		importer.setImportFile(file);
		// With KEEP, the one stored medical must stay the only one, and the person count must
		// equal the number of test persons.
		importer.setDuplicateOptions(DuplicateOptions.KEEP);
		importer.run(null);

		Assert.assertEquals(1, dm.get(Medical.class).size());
		Assert.assertEquals(personTestdata.getPersons().size(), dm.getPersonManager().getPersons().size());
	}
}
