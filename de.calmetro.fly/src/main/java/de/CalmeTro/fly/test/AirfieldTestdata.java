package de.CalmeTro.fly.test;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Latitude;
import de.CalmeTro.fly.Longitude;
import de.CalmeTro.fly.Position;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Data about airfields for testcases.
 * 
 * Access only via <code>getDefault()</code>,
 * which creates a default instance.
 * By re-initializing airfields concurrent usage
 * in different test methods and cases can be avoided.
 * Each test method can use its own instance.
 * 
 */
public final class AirfieldTestdata {

	/**
	 * Nine airfields, two of them with a null ICAO code.
	 */
	private final List<Airfield> fields = new ArrayList<Airfield>();
	/**
	 * The last entry added; it has no position set, unlike all the others.
	 */
	private Airfield privateRunway;
	
	/**
	 * Built when the class loads; reInitialize replaces it so each test can start from untouched
	 * airfields.
	 */
	private static AirfieldTestdata instance = new AirfieldTestdata();

	/**
	 * Get the default instance of testcases airfields.
	 * 
	 */
	public static AirfieldTestdata getDefault() {
		return instance;
	}
	
	/**
	 * Re-initialize airfields for next testcase.
	 * 
	 */
	public static void reInitialize() {
		instance = new AirfieldTestdata();
	}
	
	/**
	 * Declared after the static instance but assigned in the constructor, so it is set before
	 * initialize runs.
	 */
	private final Random random;

	private AirfieldTestdata() {
		random = new Random();
		
		initialize();
	}
	
	private void initialize() {
		
		Airfield af = new Airfield("EDFE", "Egelsbach");
		af.setPosition(new Position(Latitude.NORTH, 49, 57, 39, Longitude.EAST, 8, 38, 37));
		fields.add(af);
		
		af = new Airfield("EDFC", "Aschaffenburg");
		af.setPosition(new Position(Latitude.NORTH, 49, 56, 20, Longitude.EAST, 9, 3, 45));
		fields.add(af);
		
		af = new Airfield("EDSB", "Karlsruhe Baden");
		af.setPosition(new Position(Latitude.NORTH, 48, 46, 43, Longitude.EAST, 8, 4, 47));
		fields.add(af);
		
		af = new Airfield("EDEW", "Walld\u00fcrn");
		af.setPosition(new Position(Latitude.NORTH, 49, 34, 54, Longitude.EAST, 9, 24, 8));
		fields.add(af);
		
		af = new Airfield("EDVC", "Celle Arloh");
		af.setPosition(new Position(Latitude.NORTH, 52, 41, 22, Longitude.EAST, 10, 6, 29));
		fields.add(af);
		
		af = new Airfield("EDFZ", "Mainz Finthen");
		af.setPosition(new Position(Latitude.NORTH, 49, 58, 7, Longitude.EAST, 8, 8, 52));
		fields.add(af);
		
		
		// A second airfield without ICAO, but with a position, unlike the private runway.
		af = new Airfield(null, "An Den Sieben Bergen");
		af.setPosition(new Position(Latitude.NORTH, 52, 3, 30, Longitude.EAST, 9, 48, 39));
		fields.add(af);
		
		af = new Airfield("EDVI", "H\u00f6xter Holzminde");
		af.setPosition(new Position(Latitude.NORTH, 51, 48, 24, Longitude.EAST, 9, 22, 42));
		fields.add(af);
		
		// Wiese ... private runway
		privateRunway = new Airfield(null, "Wiese vorm Haus");
		// Added to the list too, so getSomeAirfield and getAirfields can return it.
		fields.add(privateRunway);
		
	}
	
	/**
	 * Get all interesting airfields for testcases: mutable.
	 */
	public Set<Airfield> getAirfields() {
		// preserve the internal list ...
		return new HashSet<Airfield>(fields);
	}
	
	/**
	 * Get some airfield without ICAO.
	 */
	public Airfield getSomeprivateAirfield() {
		// Always the same object for this instance, with a null ICAO code and no position.
		return privateRunway;
	}
	
	/**
	 * Get some random airfield.
	 */
	public Airfield getSomeAirfield() {
		// Index in 0 to 8; any airfield may come back, including those without ICAO or position.
		int i = 	random.nextInt(fields.size());
		return fields.get(i);
	}

}
