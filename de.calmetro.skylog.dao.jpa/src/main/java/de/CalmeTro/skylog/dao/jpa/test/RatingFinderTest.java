/*
 * Checks that RatingFinder.findAllRatings returns one entry per AircraftClass value and one per
 * RatingType value, with all aircraft-class entries ahead of the others.
 */
package de.CalmeTro.skylog.dao.jpa.test;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.skylog.dao.RatingFinder;

import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class RatingFinderTest extends EntityManagerTest {
	
	@Override
	@Before
	public void setUp() throws Exception {
		super.setUp();
	}

	@Override
	@After
	public void tearDown() throws Exception {
		super.tearDown();
	}
	
	
	@Test
	public void testFindAllRatings() {
		List<RatingTypeMapper> results = new RatingFinder(dm).findAllRatings();
		
		int noOfAcClasses = 0;
		int noOfRatingTypes = 0;
		boolean firstRatingTypeRead = false;

		// The flag is set by the first entry that is not an aircraft class; any aircraft class
		// found after that fails the test. Every entry that is not an aircraft class is counted as
		// a rating type.
		for (RatingTypeMapper m : results) {
			if (m.getAnyRating() instanceof AircraftClass) {
				Assert.assertTrue(!firstRatingTypeRead);
				
				++noOfAcClasses;
				
			} else {
				firstRatingTypeRead = true;
				++noOfRatingTypes;
			}
		}
				
		Assert.assertEquals(AircraftClass.values().length, noOfAcClasses);
		Assert.assertEquals(RatingType.values().length, noOfRatingTypes);
	}

}
