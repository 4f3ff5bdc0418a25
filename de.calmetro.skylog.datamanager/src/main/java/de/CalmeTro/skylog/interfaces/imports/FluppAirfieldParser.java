/*
 * Reads an airfield list from a text file with one airfield per line. Fields are separated by
 * semicolons or commas: a name, an optional ICAO code, and optionally a latitude and a longitude
 * in degree, minute and second notation. The file and its encoding are set through the constructor
 * or setFile before calling parse or read. Both open the file with that encoding and run the same
 * line parser, but only read builds Airfield objects, so parse only checks the format. Each error
 * is a ParseException whose message is one of the key constants below and whose offset is the
 * 1-based line number.
 */
package de.CalmeTro.skylog.interfaces.imports;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Latitude;
import de.CalmeTro.fly.Longitude;
import de.CalmeTro.fly.Position;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public final class FluppAirfieldParser {
	/**
	 * These message keys are used as ParseException messages, and the failing line number travels
	 * as the error offset.
	 */
	public static final String TooManyTokens		    = "Error.FluppAirfieldParser.tooManyTokens";
	public static final String NameOrIcaoNeccessary = "Error.FluppAirfieldParser.nameOrIcaoNeccessary";
	public static final String IncompleteLocation	= "Error.FluppAirfieldParser.incompleteLocation";
	public static final String IncompletePositionData = "Error.FluppAirfieldParser.incompletePositionData";
	public static final String NumberFormatInPositionData = "Error.FluppAirfieldParser.numberFormatInPositionData";
	public static final String WrongLatitudeOrLongitudeSymbol = "Error.FluppAirfieldParser.wrongLatitudeOrLongitudeSymbol";

	public FluppAirfieldParser() {

	}
	
	public FluppAirfieldParser(File aFile, String encoding) {
		airfieldFile = aFile;
		this.encoding = encoding;
	}
	
	public void setFile(File aFile, String encoding) {
		airfieldFile = aFile;
		this.encoding = encoding;
	}
	
	public void parse() throws IOException, ParseException {
		internalParse(false);
	}

	/**
	 * With createObjects false every line parses to null, so the returned list is empty and only
	 * the exceptions matter. The try-with-resources closes the reader even when a line fails.
	 */
	private List<Airfield> internalParse(boolean createObjects) throws IOException, ParseException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(airfieldFile), encoding))) {
			return parseLines(in, createObjects);
		}
	}

	public List<Airfield> read() throws IOException, ParseException {
		return internalParse(true);
	}	
	
	private List<Airfield> parseLines(BufferedReader in, boolean createObjects) throws IOException, ParseException {
		List<Airfield> airfields = new ArrayList<>();
		String line;
		int lineNo = 0;
		while ((line = in.readLine()) != null) {
			lineNo++;
			Airfield af = parseLine(line, lineNo, createObjects);
			if (af != null) airfields.add(af);
		}
		return airfields;
	}

	private Airfield parseLine(String line, int lineNo, boolean createObjects) throws ParseException {
		// String.split drops trailing empty tokens, so "Name;;" yields one token and a line made
		// only of separators yields none and is skipped. An empty line yields one empty token and
		// fails the name-or-ICAO check.
		String[] tokens = line.split("[;,]");
		if (tokens.length == 0) return null;
		if (tokens.length>4)	throw new ParseException(TooManyTokens, lineNo);
		String name = tokens[0];
		String icao = (tokens.length > 1 && tokens[1].length() > 0 )? tokens[1] : null;
		if (name.length() == 0 && (icao==null || icao.length() == 0)) {
			throw new ParseException(NameOrIcaoNeccessary, lineNo);
		}
		String icaoOrNull = (tokens.length > 1)? icao :	null;
		Airfield af = createObjects? new Airfield(icaoOrNull, name) : null;
		if (tokens.length > 2) {
			// Position data needs both coordinates, so exactly three tokens are rejected.
			if (tokens.length!=4) throw new ParseException(IncompleteLocation, lineNo);
			PositionData lat = parsePosition(tokens[2], "NS", lineNo);
			PositionData lon = parsePosition(tokens[3], "EOW", lineNo);
			Position p = new Position(lat.toLat(), lat.degress, 
					lat.minutes, lat.seconds, lon.toLon(), lon.degress,
					lon.minutes, lon.seconds);
			if (createObjects) af.setPosition(p);
		}
		return af;
	}

	private PositionData parsePosition(String pos, String latLon, int lineNo) throws ParseException {
		// The expected form is optional leading spaces, a hemisphere letter from latLon, degrees
		// before the degree sign, minutes before the first apostrophe and seconds before the next
		// apostrophe. For example, "N52°31'12'" gives N, 52, 31 and 12.
		if (pos.length()<8) throw new ParseException(IncompletePositionData, lineNo);
		int i = -1;
		do {
			i++;
		} while (Character.isSpaceChar(pos.charAt(i)));
		char l = pos.charAt(i);
		if (!latLon.contains(Character.toString(l))) {
			throw new ParseException(WrongLatitudeOrLongitudeSymbol, lineNo);
		}
		int di = pos.indexOf('\u00b0');
		if (di <= 1) throw new ParseException(IncompletePositionData, lineNo);
		String sub = pos.substring(i + 1, di);
		int d;
		try {
			d = Integer.parseInt(sub);
		} catch (NumberFormatException e) {
			throw new ParseException(NumberFormatInPositionData, lineNo);
		}
		int mi = pos.indexOf('\'');
		// At least two characters must lie between the degree sign and the apostrophe. In the
		// example di is 3 and mi is 6, which passes because 6 > 5. Seconds are checked the same
		// way against mi.
		if (mi <= di + 2) throw new ParseException(IncompletePositionData, lineNo);
		sub = pos.substring(di + 1, mi);
		int m;
		try {
			m = Integer.parseInt(sub);
		} catch (NumberFormatException e) {
			throw new ParseException(NumberFormatInPositionData, lineNo);
		}
		int si = pos.indexOf('\'', mi + 1);
		if (si <= mi + 2) throw new ParseException(IncompletePositionData, lineNo);
		sub = pos.substring(mi + 1, si);
		int s;
		try {
			s = Integer.parseInt(sub);
		} catch (NumberFormatException e) {
			throw new ParseException(NumberFormatInPositionData, lineNo);
		}
		return new PositionData(l, d, m, s);
	}
	
	private class PositionData {
		char l;
		int degress;
		int minutes;
		int seconds;
		
		PositionData(char l, int d, int m, int s) {
			this.l = l;
			this.degress = d;
			this.minutes = m;
			this.seconds = s;
		}
		
		Latitude	toLat()	{	return l=='N'? Latitude.NORTH : Latitude.SOUTH;  }
		/**
		 * The accepted longitude symbols other than W, that is E and O, map to east, and any
		 * latitude symbol other than N maps to south.
		 */
		Longitude	toLon()	{	return l=='W'? Longitude.WEST : Longitude.EAST;   }
	}

	
	private File airfieldFile;
	private String encoding;
}
