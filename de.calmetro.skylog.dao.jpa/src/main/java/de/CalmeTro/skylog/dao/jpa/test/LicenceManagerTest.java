/*
 * Runs an ILicenceManager against a real database reached through the inherited dm and checks that
 * licences, with their ratings and language proficiencies, come back unchanged after being written
 * and read again. setUp opens the database and stores airfield, aircraft and person fixtures
 * before any test runs, so licence holders already exist when a licence is registered. Most tests
 * follow the same order: insert or update through lManager, then close the database, clear the
 * config overwrite and open it again, then read every licence with dm.get(Licence.class). The
 * helpers and several tests keep each registration result in the inherited mc field.
 */
package de.CalmeTro.skylog.dao.jpa.test;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.LanguageProficiency;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.Rating;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.test.AircraftTestdata;
import de.CalmeTro.fly.test.AirfieldTestdata;
import de.CalmeTro.fly.test.LicenceTestdata;
import de.CalmeTro.fly.test.PersonTestdata;
import de.CalmeTro.skylog.dao.ILicenceManager;
import de.CalmeTro.util.Dates;

import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Contains JUnit tests to test all methods of the given 
 * {@link ILicenceManager} implementation.
 *
 */
public class LicenceManagerTest extends EntityManagerTest
{
  /**
   * Manager under test, fetched again from dm in every setUp.
   */
  private ILicenceManager lManager;
  /**
   * Licence fixtures, taken in setUp after LicenceTestdata.reInitialize() has run.
   */
  private LicenceTestdata testdata;
  private PersonTestdata personTestdata;
  
  @Override
  @Before
  public void setUp() throws Exception
  {
    super.setUp();
    // Runs before getDefault below, so the fixture instance used by this test is the one obtained
    // after reinitialization.
    LicenceTestdata.reInitialize();
    lManager = dm.getLicenceManager();
    testdata = LicenceTestdata.getDefault();
    personTestdata = PersonTestdata.getDefault();
    // The database must be open before the fixture inserts; airfields and aircraft go in before
    // persons, and persons before any licence that names one as holder.
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    insertTestPersonsIntoDatabase(dm.getPersonManager(), personTestdata);
  }
  
  @Override
  @After
  public void tearDown() throws Exception
  {
    super.tearDown();
  }
  
  /**
   * Returns a {@link Licence} instance that is taken from {@link LicenceTestdata}. 
   * @return A {@link Licence} instance
   */
  private Licence getTestLicence()
  {
    // Takes the first licence in the collection's iteration order; insertAdditionalLicences skips
    // exactly one element, so together the two helpers cover the whole collection once if both
    // iterations yield the same first element.
    return testdata.getLicences().iterator().next();
  }
  
  /**
   * Inserts a test {@link Licence} instance as provided by {@link LicenceTestdata} into
   * the already opened database.
   */
  private Licence insertTestLicence()
  {
    // Changes go to the clone, not the fixture; proficiencies are removed so every licence
    // inserted this way starts with an empty set, which the language proficiency tests assert.
    Licence l = getTestLicence().clone();
    l.removeLanguageProficiencies();
    insertTestLicence(l);
    return l;
  }
  
  /**
   * Inserts a given {@link Licence} instance into the already opened database.
   * @param l The {@link Licence} instance to insert
   */
  private void insertTestLicence(Licence l)
  {
    // The result is kept in the shared mc field, and any registration error fails the calling test
    // here.
    mc = lManager.registerNewInstance(l);
    Assert.assertTrue(! mc.hasErrors());
  }
  
  /**
   * Adds all elements of the {@link LicenceTestdata#getLicences()} collection
   * except for the first one to the already opened database.
   */
  private void insertAdditionalLicences()
  {
    Iterator<Licence> licences = testdata.getLicences().iterator();
    // Skips the element that getTestLicence returns, which insertTestLicence may already have
    // stored.
    licences.next();
    while (licences.hasNext())
    {
      // Gets the same clone-and-strip treatment as insertTestLicence, so these licences also carry
      // no proficiencies.
      Licence l = licences.next().clone();
      l.removeLanguageProficiencies();
      insertTestLicence(l);
    }
  }
  
  /**
   * Tests storing an instance of {@link Licence} to the database.
   */
  @Test
  public void testInsertLicence()
  {
    // Expected values are read from the fixture before registration, and this test registers the
    // fixture itself rather than a clone.
    Licence l = getTestLicence();
    Person holder = l.getHolder();
    String no = l.getNumber();
    LicenceTitle title = l.getTitle();
    String auth = l.getIssuingAuthority();
    Date issue = l.getDateOfInitialIssue();
    Date until = l.getValidUntil();
    Set<Rating> ratings = l.getClassRatings();
    
    mc = lManager.registerNewInstance(l);
    Assert.assertTrue(! mc.hasErrors());
    
    // Closing, clearing the config overwrite and reopening makes the following read go through a
    // freshly opened database.
    dm.closeDatabase();
    dm.clearConfigOverwrite();
    openDatabase();
    
    List<?> qResult = dm.get(Licence.class);
    
    // Exactly one licence is expected, because setUp stores no licences and only this one was
    // registered.
    Assert.assertEquals(1, qResult.size());
    Licence persistentLicence = (Licence)qResult.get(0);
    Assert.assertEquals(holder, persistentLicence.getHolder());
    Assert.assertEquals(no, persistentLicence.getNumber());
    Assert.assertEquals(auth, persistentLicence.getIssuingAuthority());
    Assert.assertEquals(title, persistentLicence.getTitle());
    Assert.assertEquals(issue, persistentLicence.getDateOfInitialIssue());
    Assert.assertEquals(until, persistentLicence.getValidUntil());
    compareRatings(ratings, persistentLicence.getClassRatings());
  }
  
  /**
   * Compares the given set of ratings with the given persistent set.
   * Both parameters must not be null.
   */
  private void compareRatings(Set<Rating> ratings, Set<Rating> persistentRatings)
  {
    // Sizes are compared first; the maps below keep one rating per aircraft class, so two ratings
    // of the same class would collapse to one entry.
    Assert.assertEquals(ratings.size(), persistentRatings.size());
    Map<AircraftClass, Rating> ratingsMap = new EnumMap<AircraftClass, Rating>(AircraftClass.class);
    for (Rating r : ratings)
      ratingsMap.put(r.getAcClass(), r);
    
    Map<AircraftClass, Rating> persistentRatingsMap = new EnumMap<AircraftClass, Rating>(AircraftClass.class);
    for (Rating r : persistentRatings)
      persistentRatingsMap.put(r.getAcClass(), r);
    
    // Only the expected classes are walked; if the persistent set lacks one, pr is null and the
    // test errors at the next line instead of failing an assertion.
    for (AircraftClass c : ratingsMap.keySet())
    {
      Rating r = ratingsMap.get(c);
      Rating pr = persistentRatingsMap.get(c);
      
      Assert.assertEquals(r.getAcClass(), pr.getAcClass());
      Assert.assertEquals(r.getDateOfTest(), pr.getDateOfTest());
      Assert.assertEquals(r.getValidUntil(), pr.getValidUntil());
    }
  }
  
  /**
   * Tests querying for a set of {@link Licence} instances 
   * without an existing underlying database.
   */
  @Test
  public void testGetLicencesNoDb()
  {
    // setUp has stored persons but no licences, so the result must be empty.
    Set<Licence> ls = lManager.getLicences();
    Assert.assertTrue(ls.isEmpty());
  }
  
  /**
   * Tests querying for the set of {@link Licence} instances of a given 
   * {@link Person}.
   * The underlying database does not contain any of the data in question. 
   */
  @Test
  public void testQueryByHolderNoDb()
  {
    Person p = personTestdata.somePerson();
    Set<Licence> ls = lManager.queryByHolder(p);
    Assert.assertTrue(ls.isEmpty());
  }
 
  /**
   * Tests querying for the set of {@link Licence} instances of a given 
   * {@link Person} who does not hold any licence.
   */
  @Test
  public void testQueryByHolderNoHit()
  {
    Licence l = getTestLicence();
    // Registers the fixture directly, without cloning or removing its proficiencies.
    mc = lManager.registerNewInstance(l);
    Assert.assertTrue(!mc.hasErrors());
    
    Person p = testdata.getPersonWithoutLicence();
    Set<Licence> ls2 = lManager.queryByHolder(p);
    Assert.assertTrue(ls2.isEmpty());
  }
  
  /**
   * Tests querying for the set of {@link Licence} instances of a given 
   * {@link Person}.
   */
  @Test
  public void testQueryByHolder()
  {
    Licence l = insertTestLicence();
    insertAdditionalLicences();
    
    dm.closeDatabase();
    dm.clearConfigOverwrite();
    openDatabase();
    
    // Expects exactly one licence for this holder, so the fixtures must give the first licence's
    // holder no further licence among the additional ones.
    Set<Licence> ls2 = lManager.queryByHolder(l.getHolder());
    Assert.assertEquals(1, ls2.size());
    Licence l2 = ls2.iterator().next();
    Assert.assertNotNull(l2);
    Assert.assertEquals(l.getHolder(), l2.getHolder());
    
  }
  
  /**
   * Tests updating a {@link Licence} instance in the underlying database.
   */
  @Test
  public void testUpdate()
  {
    Licence l = insertTestLicence();
    
    Licence changedLicence = l.clone();
    
    changedLicence.setIssuingAuthority("XX");
    changedLicence.setNumber("1");
   
    Calendar c = Calendar.getInstance();
    // Calendar months are zero-based, so this is 1 February 2000; midnightOf is applied here and
    // on the expected side, so the hour, minute and second left by Calendar.getInstance do not
    // matter.
    c.set(2000, 1, 1);
    changedLicence.setDateOfInitialIssue(Dates.DEFAULT.midnightOf(c.getTime()));
    
    c.set(2002, 1, 1);
    changedLicence.setValidUntil(Dates.DEFAULT.midnightOf(c.getTime()));
    
    // Only the clone is changed; the stored row is expected to take on its values, while l keeps
    // the original holder, title and ratings for comparison.
    lManager.update(changedLicence);
    
    dm.closeDatabase();
    dm.clearConfigOverwrite();
    openDatabase();
    
    List<?> qResult = dm.get(Licence.class);
    Assert.assertEquals(1, qResult.size());
    Licence persistentLicence = (Licence)qResult.get(0);
    
    Assert.assertEquals(l.getHolder(), persistentLicence.getHolder());
    Assert.assertEquals(l.getTitle(), persistentLicence.getTitle());
    Assert.assertEquals("1", persistentLicence.getNumber());
    Assert.assertEquals("XX", persistentLicence.getIssuingAuthority());
    // c still holds the 2002 date at this point, so this checks validUntil.
    Assert.assertEquals(Dates.DEFAULT.midnightOf(c.getTime()), persistentLicence.getValidUntil());
    
    // c is reset to 1 February 2000 to rebuild the expected initial issue date.
    c.set(2000, 1, 1);
    Assert.assertEquals(Dates.DEFAULT.midnightOf(c.getTime()), persistentLicence.getDateOfInitialIssue());
    // Ratings were not touched by the update, so the stored ones must still match those of the
    // original licence.
    compareRatings(l.getClassRatings(), persistentLicence.getClassRatings());
  }
  
  /**
   * Tests updating a {@link Licence} instance in the underlying database,
   * with a changed aircraft class {@link Rating}.
   */
  @Test
  public void testUpdateAcRatings()
  {
    Licence l = insertTestLicence();
    
    Set<Rating> originalRatings = l.getClassRatings();
    Rating r = originalRatings.iterator().next();
    
    Licence changedLicence = l.clone();

    // Chooses a class that differs from the first rating's: SEP_Land becomes UL and any other
    // class becomes SEP_Land, so the stored class proves the update happened.
    AircraftClass newAcClass = r.getAcClass() == AircraftClass.SEP_Land 
                                ? AircraftClass.UL : AircraftClass.SEP_Land;
    Rating newRating = new Rating(r.getDateOfTest(), r.getValidUntil(), newAcClass);
    
    // All ratings are cleared before the new one is added, which is why exactly one class rating
    // is expected after reloading.
    changedLicence.removeRatings();
    changedLicence.addRating(newRating);
    
    lManager.update(changedLicence);
    
    dm.closeDatabase();
    dm.clearConfigOverwrite();
    openDatabase();
    
    List<?> qResult = dm.get(Licence.class);
    Assert.assertEquals(1, qResult.size());
    Licence persistentLicence = (Licence)qResult.get(0);
    
    Set<Rating> persistentRatings = persistentLicence.getClassRatings();
    Assert.assertEquals(1, persistentRatings.size());
    Rating persistentRating = persistentRatings.iterator().next();
    Assert.assertEquals(newAcClass, persistentRating.getAcClass());
  }
  
  /**
   * Tests updating a {@link Licence} instance in the underlying database,
   * with a changed non-class {@link Rating}.
   */
  @Test
  public void testUpdateRatings()
  {
    Licence l = insertTestLicence();
    
    Set<Rating> originalRatings = l.getNonClassRatings();
    
    RatingType rType;
    // With no non-class ratings AEROBATIC is used; otherwise the type differs from the first
    // rating's, AEROBATIC switching to SEA and anything else to AEROBATIC.
    if (originalRatings.isEmpty())
      rType = RatingType.AEROBATIC;
    else
    {
      Rating r = originalRatings.iterator().next();
      rType = r.getType() == RatingType.AEROBATIC ? RatingType.SEA : RatingType.AEROBATIC;
    }
    
    Licence changedLicence = l.clone();

    // A rating built from a type with its other three arguments null, used as the single non-class
    // rating after removeRatings clears the rest.
    Rating newRating = new Rating(rType, null, null, null);
    
    changedLicence.removeRatings();
    changedLicence.addRating(newRating);
    
    lManager.update(changedLicence);
    
    dm.closeDatabase();
    dm.clearConfigOverwrite();
    openDatabase();
    
    List<?> qResult = dm.get(Licence.class);
    Assert.assertEquals(1, qResult.size());
    Licence persistentLicence = (Licence)qResult.get(0);
    
    Set<Rating> persistentRatings = persistentLicence.getNonClassRatings();
    Assert.assertEquals(1, persistentRatings.size());
    Rating persistentRating = persistentRatings.iterator().next();
    Assert.assertEquals(rType, persistentRating.getType());
  }
  
  /**
   * Tests updating a {@link Licence} instance in the underlying database,
   * with an added {@link LanguageProficiency}.
   */
  @Test
  public void testUpdateLanguageProficiency()
  {
    int level = 5;
    // Truncated to midnight so the equality checks after the reload do not depend on the time of
    // day.
    Date today = Dates.DEFAULT.midnightOf(new Date());
    Licence l = insertTestLicence();
    Assert.assertTrue(l.getLanguageProficiencies().isEmpty());
    
    LanguageProficiency de1 = new LanguageProficiency("DE");
    de1.setLevel(5);
    de1.setValidFrom(today);
    de1.setValidUntil(today);
    
    Licence changedLicence = l.clone();
    changedLicence.addLanguageProficiency(de1);
    
    lManager.update(changedLicence);
    
    dm.closeDatabase();
    dm.clearConfigOverwrite();
    openDatabase();
    
    List<?> qResult = dm.get(Licence.class);
    Assert.assertEquals(1, qResult.size());
    Licence persistentLicence = (Licence)qResult.get(0);
    
    Set<LanguageProficiency> persistentLanguages = persistentLicence.getLanguageProficiencies();
    Assert.assertEquals(1, persistentLanguages.size());
    LanguageProficiency persistentLanguage = persistentLanguages.iterator().next();
    // Compares the display names of the two languages rather than the objects returned by
    // getLanguage.
    Assert.assertTrue(de1.getLanguage().getDisplayLanguage().equals(
                      persistentLanguage.getLanguage().getDisplayLanguage()));
    Assert.assertEquals(5, persistentLanguage.getLevel());
    Assert.assertEquals(today, persistentLanguage.getValidFrom());
    Assert.assertEquals(today, persistentLanguage.getValidUntil());
    
  }
  
  /**
   * Tests updating a {@link Licence} instance in the underlying database,
   * with an existing {@link LanguageProficiency} instance, where the temporal 
   * info values are added.
   */
  @Test
  public void testUpdateLanguageProficiency2()
  {
    int level = 5;
    Date today = Dates.DEFAULT.midnightOf(new Date());
    Licence l = insertTestLicence();
    Assert.assertTrue(l.getLanguageProficiencies().isEmpty());
    
    // Stored first with a level but without validity dates, which are added in the second update
    // below.
    LanguageProficiency de1 = new LanguageProficiency("DE");
    de1.setLevel(5);
    
    Licence changedLicence = l.clone();
    changedLicence.addLanguageProficiency(de1);
    
    lManager.update(changedLicence);
    
    dm.closeDatabase();
    dm.clearConfigOverwrite();
    openDatabase();
    
    List<?> qResult = dm.get(Licence.class);
    Assert.assertEquals(1, qResult.size());
    Licence persistentLicence = (Licence)qResult.get(0);
    
    Set<LanguageProficiency> persistentLanguages = persistentLicence.getLanguageProficiencies();
    LanguageProficiency persistentLanguage = persistentLanguages.iterator().next();
    
    // Works from the reloaded licence, so the second update starts from the stored state rather
    // than the first clone.
    changedLicence = persistentLicence.clone();
    persistentLanguage.setValidUntil(today);
    
    persistentLanguage.setValidFrom(today);
    changedLicence.addLanguageProficiency(persistentLanguage);
    
    // Adding the already present proficiency again must leave the set size unchanged.
    Assert.assertEquals(persistentLanguages.size(), changedLicence.getLanguageProficiencies().size());
    lManager.update(changedLicence);
    
    dm.closeDatabase();
    dm.clearConfigOverwrite();
    openDatabase();
    
    qResult = dm.get(Licence.class);
    Assert.assertEquals(1, qResult.size());
    persistentLicence = (Licence)qResult.get(0);
    
    // After the second reopen the stored proficiency must carry both dates set before that update.
    persistentLanguages = persistentLicence.getLanguageProficiencies();
    persistentLanguage = persistentLanguages.iterator().next();
    Assert.assertTrue(de1.getLanguage().getDisplayLanguage().equals(
                      persistentLanguage.getLanguage().getDisplayLanguage()));
    Assert.assertEquals(5, persistentLanguage.getLevel());
    Assert.assertEquals(today, persistentLanguage.getValidUntil());
    Assert.assertEquals(today, persistentLanguage.getValidFrom());
  }
  
  /**
   * Tests updating a {@link Licence} instance in the underlying database,
   * that removes an existing {@link LanguageProficiency} instance.
   */
  @Test
  public void testUpdateLanguageProficiency3()
  {
    int level = 5;
    Licence l = insertTestLicence();
    Assert.assertTrue(l.getLanguageProficiencies().isEmpty());
    
    LanguageProficiency de1 = new LanguageProficiency("DE");
    de1.setLevel(5);
    
    Licence changedLicence = l.clone();
    changedLicence.addLanguageProficiency(de1);
    
    lManager.update(changedLicence);
    
    dm.closeDatabase();
    dm.clearConfigOverwrite();
    openDatabase();
    
    List<?> qResult = dm.get(Licence.class);
    Assert.assertEquals(1, qResult.size());
    Licence persistentLicence = (Licence)qResult.get(0);
    
    Set<LanguageProficiency> persistentLanguages = persistentLicence.getLanguageProficiencies();
    Assert.assertEquals(1, persistentLanguages.size());
    
    // Proficiencies are removed from a clone of the reloaded licence, so the removal itself must
    // reach storage through update.
    changedLicence = persistentLicence.clone();
    changedLicence.removeLanguageProficiencies();
    
    lManager.update(changedLicence);
    
    dm.closeDatabase();
    dm.clearConfigOverwrite();
    openDatabase();
    
    qResult = dm.get(Licence.class);
    Assert.assertEquals(1, qResult.size());
    persistentLicence = (Licence)qResult.get(0);
    
    persistentLanguages = persistentLicence.getLanguageProficiencies();
    Assert.assertTrue(persistentLanguages.isEmpty());
  }
  
  /**
   * Tests deleting a {@link Licence} instance from the database.
   */
  @Test
  public void testDelete()
  {
    Licence l = insertTestLicence();
    // Requires at least one class rating, so the delete covers a licence that owns ratings.
    int noOfLsRatings = l.getClassRatings().size();
    Assert.assertTrue(noOfLsRatings > 0);
    insertAdditionalLicences();
    
    // The count is taken after all inserts and before the delete, without reopening, and serves as
    // the baseline.
    List<?> qResult = dm.get(Licence.class);
    int noOfLicences = qResult.size();
    
    lManager.delete(l);
    
    dm.closeDatabase();
    dm.clearConfigOverwrite();
    openDatabase();
    
    qResult = dm.get(Licence.class);
    
    // Exactly one licence fewer must remain, so the delete may not touch the additional licences.
    Assert.assertEquals(noOfLicences - 1, qResult.size());
    
    // The holder must no longer have any licence once the first licence is gone.
    Set<Licence> ls2 = lManager.queryByHolder(l.getHolder());
    Assert.assertTrue(ls2.isEmpty());
  }
  
  /**
   * Tests deleting a {@link Licence} instance from the database that 
   * holds {@link LanguageProficiency} instances.
   */
  @Test
  public void testDeleteLanguageProficiencies()
  {
    Licence l = insertTestLicence();
    LanguageProficiency de1 = new LanguageProficiency("DE");
    
    Licence changedLicence = l.clone();
    changedLicence.addLanguageProficiency(de1);
    
    lManager.update(changedLicence);
    dm.closeDatabase();
    dm.clearConfigOverwrite();
    openDatabase();
    
    List<?> qResult = dm.get(Licence.class);
    // Deletes the reloaded instance, which carries the stored proficiency, rather than the
    // clone-free l that never held one.
    l = (Licence)qResult.iterator().next();
    lManager.delete(l);
    
    dm.closeDatabase();
    dm.clearConfigOverwrite();
    openDatabase();
    
    qResult = dm.get(Licence.class);
    
    // Only one licence was ever inserted in this test, so none may remain.
    Assert.assertEquals(0, qResult.size());
  }
}
