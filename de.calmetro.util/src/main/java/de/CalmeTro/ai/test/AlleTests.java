/*
 * Collects the suites of four test classes into one TestSuite, so running suite() executes all of
 * them in the order they are added.
 */
package de.CalmeTro.ai.test;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Diese Klasse sammelt alle TestSuites des Packages 
 */
public final class AlleTests {
	
	public static Test suite(){
		TestSuite suite = new TestSuite();
		suite.addTest(BacktrackingCombiningSearcherTest.suite());
		suite.addTest(CombiningSearcherTest.suite());
		suite.addTest(ConstantSearcherTest.suite());
		suite.addTest(GeneticAlgorithmTest.suite());
		return suite;
	}
	
}
