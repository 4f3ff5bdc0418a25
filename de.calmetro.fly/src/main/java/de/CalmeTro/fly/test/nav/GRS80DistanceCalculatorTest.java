package de.CalmeTro.fly.test.nav;

import de.CalmeTro.fly.Position;
import de.CalmeTro.fly.nav.Distance;
import de.CalmeTro.fly.nav.GRS80DistanceCalculator;
import de.CalmeTro.fly.nav.IDistanceCalculator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Testcases für {@link GRS80DistanceCalculator}
 */
public class GRS80DistanceCalculatorTest extends TestCase {

	private IDistanceCalculator calc;

	private Distance d;

	private Position berlin, tokio, nashville, la;

	public GRS80DistanceCalculatorTest(String name) {
		super(name);
	}

	/**
	 * Gibt Testsuite der Klasse zurück
	 * 
	 * @return Testsuite
	 */
	public static Test suite() {
		// JUnit 3 runs every public test* method of this class found by reflection, each with a
		// fresh setUp.
		return new TestSuite(GRS80DistanceCalculatorTest.class);
	}

	/**
	 * Initialisiert die Testumgebung
	 */
	public void setUp() throws Exception {
		// A single Distance is reused as an output parameter. Each calculate call writes into it,
		// so the asserts always read the most recent call.
		this.d = new Distance();
		this.calc = new GRS80DistanceCalculator();
		// Position takes latitude first, then longitude, with western longitudes negative (Los
		// Angeles at -118.25).
		this.berlin = new Position(52.516667, 13.4);
		this.tokio = new Position(35.683333, 139.75);
		this.la = new Position(34.033333, -118.25);
		this.nashville = new Position(36.133333, -86.75);
	}

	/**
	 * Berechnet die Distanz zweier zum Verwechseln ähnlicher Orte. Erwartungs=
	 * wert: 0.
	 */
	public void testDistanceZero() {
		Position p = new Position(46.0, 1.0);
		this.calc.calculate(p, p, this.d);
		// A delta of 0.0 demands exact equality, so any change to the calculator's constants or
		// rounding breaks these expected values.
		assertEquals(0.0, this.d.getDistanceAsMeter(), 0.0);
	}

	/**
	 * Berechnet die Distanz zwischen Berlin und Tokio. Erwartungswert: 8909.7 km.
	 */
	public void testDistanceBerlinTokio() {
		this.calc.calculate(this.berlin, this.tokio, this.d);
		assertEquals(8909767.0, this.d.getDistanceAsMeter(), 0.0);
		assertEquals(0.0, this.d.getStartBearing().getBearing(), 0.0);
	}

	/**
	 * Berechnet die Distanz zwischen Nashville und Los Angeles. Erwartungswert:
	 * 2900 km.
	 */
	public void testDistanceNashvilleLa() {
		this.calc.calculate(this.nashville, this.la, this.d);
		// Flooring to whole kilometres checks only that the result lies between 2899 and 2900 km.
		assertEquals(2899, Math.floor(this.d.getDistanceAsMeter() / 1000.0), 0.0);

		// 270 start und 264 end-bearing sollten richtig sein
		this.calc.calculate(this.la, this.nashville, this.d);
		// The second call overwrites d, so this checks the start bearing for the reverse
		// direction, Los Angeles to Nashville.
		assertEquals(269, this.d.getStartBearing().getBearing(), 0.0);
	}

	/**
	 * Berechnet die Distanz von Nordpol bis Südpol, Berechnung über Greenwich-
	 * Pole.
	 */
	public void testMeridian1() {
		this.calc.calculate(new Position(90, 50), new Position(-90, 50), this.d);
		assertEquals(20003931.0, this.d.getDistanceAsMeter(), 0.0);
	}

	/**
	 * Berechnet die Distanz von Nordpol bis Südpol, Berechnung über Antarktis.
	 */
	public void testMeridian2() {
		// A longitude of 230 is passed as-is. The test expects the same distance as testMeridian1,
		// so the calculator must accept longitudes beyond 180.
		this.calc.calculate(new Position(90, 50), new Position(-90, 50 + 180), this.d);
		assertEquals(20003931.0, this.d.getDistanceAsMeter(), 0.0);
	}

	/**
	 * Berechnet die Distanz Nordpol bis Nordpol über zwei Längengrade: derselbe
	 * Punkt. Erwartungswert: 0.
	 */
	public void testMeridian3() {
		this.calc.calculate(new Position(90, 50), new Position(90, 50 + 180), this.d);
		assertEquals(0.0, this.d.getDistanceAsMeter(), 0.0);
	}

	/**
	 * Berechnet die Distanz zwischen zwei Positionen auf dem Äquator , Berechnung
	 * über eine große Strecke . Erwartungswert: 10001.97 km.
	 */
	public void testEquator1() {
		this.calc.calculate(new Position(0.0, 0.0), new Position(0.0, 180), this.d);
		assertEquals(20003931.0 / 2.0, this.d.getDistanceAsMeter(),0.0);
	}

	/**
	 * Berechnet die Distanz zwischen zwei Positionen auf dem Äquator , Berechnung
	 * über eine kleine Strecke . Erwartungswert: 4448.651 km.
	 */
	public void testEquator2() {
		this.calc.calculate(new Position(0.0, 0.0), new Position(0.0, 40), this.d);
		// 40 degrees along the equator is expected to be 4448651 m, i.e. about 111.2 km per
		// degree.
		assertEquals(4448651.0, this.d.getDistanceAsMeter(), 0.0);
	}

	/**
	 * Berechnet die Distanz entlang eines Kleinkreisen auf der nördlichen
	 * Halbkugel. Erwartungswert: unkritisch..
	 */
	public void testSmallCircle1() {
		this.calc.calculate(new Position(0.0, 0.0), new Position(0.0, 40), this.d);
		assertEquals(4448651.0, this.d.getDistanceAsMeter(), 0.0);

	}

}
