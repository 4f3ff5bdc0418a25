/*
 * Writes flight logs as indented XML. writeLogs wraps a log element per map key in a logs element,
 * and each log holds its holder, its carry-over totals and its flights. Each flight has child
 * elements for aircraft, pilot, airfields, attendants, special times, ratings and time
 * distribution. Every nested writer raises the shared indent on entry and lowers it on exit, so
 * indentation in the text follows call depth. init must run before any writing, because it creates
 * the date formatter and the duration transformer used for dates and durations. writeReferences
 * hands the same output and monitor to the airfield, aircraft and person exporters.
 */
package de.CalmeTro.skylog.interfaces.exports;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.TimeDistributionEntry;
import de.CalmeTro.skylog.dao.IDataManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FlightsXmlExporter extends AbstractFlightsExporter {

	/**
	 * Element and attribute names of the exported file. A reader of the file has to match these
	 * exact strings.
	 */
	public static final String TAG_LOG = "log";
	public static final String TAG_LOGS = "logs";
	
	public static final String ATTR_SINCE = "since";
	public static final String ATTR_FIRSTENTRYCOUNT = "firstEntryCount";
	
	public static final String TAG_HOLDER = "holder";
	
	public static final String TAG_CARRYOVER = "carryOver";
	public static final String ATTR_TOTALTIMEAIRBORNE = "totalTimeAirborne";
	public static final String ATTR_TOTALBLOCKTIME = "totalBlockTime";
	public static final String ATTR_TOTALNOOFLANDINGS = "totalNoOfLandings";
	
	public static final String TAG_FLIGHT = "flight";
	public static final String ATTR_NO = "no";
	public static final String ATTR_DATE = "dateOfFlight";

	public static final String ATTR_BLOCKOFF = "blockOff";
	public static final String ATTR_TAKEOFF = "takeOff";
	public static final String ATTR_LANDING = "landing";
	public static final String ATTR_BLOCKON = "blockOn";

	public static final String ATTR_NO_OF_LANDINGS = "noOfLandings";
	public static final String ATTR_FLIGHTRULES = "flightRules";
	public static final String ATTR_LAUNCHMETHOD = "launchMethod";

	public static final String ATTR_REMARKS = "remarks";

	public static final String TAG_AIRCRAFT = "aircraft";
	public static final String ATTR_REGISTRATION = "registration";

	public static final String TAG_PILOT = "pilot";
	public static final String ATTR_DUTY = "duty";
	
	public static final String TAG_DEP_AIRFIELD = "depatureAirfield";
	public static final String ATTR_ICAO = "ICAO";
	public static final String TAG_DEST_AIRFIELD = "destinationAirfield";
	
	public static final String TAG_ATTENDANT = "attendant";

	public static final String TAG_SPECIALTIMES = "specialTimes";
	public static final String ATTR_PURPOSE = "purpose";
	public static final String ATTR_SPECIALTIMES = "specialTimes";
	
	public static final String TAG_USED_RATING = "usedRating";
	public static final String ATTR_RATING = "rating";
	
	public static final String TAG_TIME_DISTRIBUTION = "timeDistribution";
	public static final String ATTR_TIME = "time";

	private SimpleDateFormat xmlDateFormat;
	private TimeXsDurationTransformator durationTransformator;


	public FlightsXmlExporter(IDataManager dm) {
		super(dm);
	}

	/**
	 * Builds the formatter and transformer after the base init, so they are ready before any log
	 * or flight is written.
	 */
	@Override
	protected void init() {
		super.init();
		xmlDateFormat= getXmlDateFormatter();
		durationTransformator = new TimeXsDurationTransformator();
	}

	private String xmlDateFormat(Date d) {
		return xmlDateFormat.format(d);
	}
	
	
	@Override
	protected void writeFooter() throws IOException {
		writeXmlFooter();
	}

	@Override
	protected void writeHeader(Map<FlightLog,List<FlightLogEntry>> logFlightsMap) throws IOException {
		writeXmlHeader();
	}

	@Override
	protected void writeLogs(Map<FlightLog,List<FlightLogEntry>> logFlightsMap) throws IOException {
		Iterator<FlightLog> logIterator = logFlightsMap.keySet().iterator();

		// Raised before the logs tag, so logs sits one level deeper than the header. writeLog
		// raises it again for each log.
		indent++;
		writeIndentedXmlOpenTag(TAG_LOGS);
		
		while (logIterator.hasNext()) {
			FlightLog l = logIterator.next();	
			writeLog(l,logFlightsMap.get(l));
		}

		writeIndentedXmlClosingTag(TAG_LOGS);
		indent--;
	}

	private void writeLog(FlightLog l,List<FlightLogEntry> flights) throws IOException {
		indent++;

		StringBuilder b = new StringBuilder();
		addOpeningTag(b,TAG_LOG);
		addAttribute(b, "name", l.getName());
		// since is optional and is omitted when the log has none. firstEntryCount is always
		// written.
		if (l.getSince()!=null)
			addAttribute(b, ATTR_SINCE, xmlDateFormat(l.getSince()));
		addAttribute(b, ATTR_FIRSTENTRYCOUNT, Integer.toString(l.getFirstEntryCount()));
		b.append(">");
		
		writeIndentedLine(b.toString());
		
		writeLogOwner(l);
		writeLogCarryOver(l);
		
		// The holder and carryOver elements come before the flights inside each log.
		writeFlights(flights);
		
		writeIndentedXmlClosingTag(TAG_LOG);
		indent--;		
	}
	
	private void writeLogOwner(FlightLog l) throws IOException {
		indent++;
		Person p=l.getOwner();
		
		StringBuilder b = new StringBuilder();
		addOpeningTag(b, TAG_HOLDER);
		writePersonAttr(b, p);
		
		b.append("/>");
		writeIndentedLine(b.toString());
		indent--;		
	}
	
	private void writeLogCarryOver(FlightLog l) throws IOException {
		indent++;

		StringBuilder b = new StringBuilder();
		addOpeningTag(b, TAG_CARRYOVER);
		addAttribute(b, ATTR_TOTALBLOCKTIME, durationTransformator.xsDuration(l.getCarryOverTotalBlockTime()));
		addAttribute(b, ATTR_TOTALTIMEAIRBORNE, durationTransformator.xsDuration(l.getCarryOverTotalTimeAirborne()));
		addAttribute(b, ATTR_TOTALNOOFLANDINGS, Integer.toString(l.getCarryOverTotalNoOfLandings()));
		b.append("/>");
		
		writeIndentedLine(b.toString());
		
		indent--;		
	}
	
	private void writeFlights(List<FlightLogEntry> flights) throws IOException {
		for (FlightLogEntry f:flights){
			writeFlight(f);
			
			// When a monitor is set, it advances one unit per flight written.
			if (monitor!=null)
				monitor.worked(1);
		}		
	}

	private void writeFlight(FlightLogEntry f) throws IOException {
		indent++;

		StringBuilder b = new StringBuilder();
		addOpeningTag(b, TAG_FLIGHT);
		addAttribute(b, ATTR_NO, Integer.toString(f.getCount()));
		addAttribute(b, ATTR_DATE, xmlDateFormat(f.getDateOfFlight()));

		// Block-off and block-on times appear only when present. takeOff and landing are always
		// written.
		if (f.getOffBlockTime()!=null)
			addAttribute(b, ATTR_BLOCKOFF, xmlTimeFormat(f.getOffBlockTime()));
		
		addAttribute(b, ATTR_TAKEOFF, xmlTimeFormat(f.getTakeOffTime()));
		addAttribute(b, ATTR_LANDING, xmlTimeFormat(f.getLandingTime()));

		if (f.getOnBlockTime()!=null)
			addAttribute(b, ATTR_BLOCKON, xmlTimeFormat(f.getOnBlockTime()));
		
		addAttribute(b, ATTR_NO_OF_LANDINGS, Integer.toString(f.getNoOfLandings()));
		addAttribute(b,ATTR_FLIGHTRULES,f.getFlightRulesName());
		// Launch method and remarks are written for every flight. There is no null check here,
		// unlike the block times.
		addAttribute(b,ATTR_LAUNCHMETHOD,f.getLaunchMethod().getName());
		addAttribute(b,ATTR_REMARKS,f.getRemarks());
		b.append(">");
		
		writeIndentedLine(b.toString());
		
		writeAircraft(f);
		writePilot(f);
		writeDepartureAirfield(f);
		writeDestinationAirfield(f);
		
		// The child elements appear in this fixed order after the flight's opening tag.
		writeAttendants(f);
		
		writeSpecialTimes(f);
		writeRatings(f);
		writeTimeDistribution(f);
		
		writeIndentedXmlClosingTag(TAG_FLIGHT);
		indent--;		
	}
	
	private void writeAircraft(FlightLogEntry f) throws IOException {
		indent++;

		StringBuilder b = new StringBuilder();
		addOpeningTag(b, TAG_AIRCRAFT);
		addAttribute(b, ATTR_REGISTRATION, f.getAc().getRegistration());
		b.append("/>");
		
		writeIndentedLine(b.toString());
		indent--;		
	}
	
	private void writePilot(FlightLogEntry f) throws IOException {
		indent++;

		StringBuilder b = new StringBuilder();
		addOpeningTag(b, TAG_PILOT);
		writePersonAttr(b, f.getPilot());
		addAttribute(b, ATTR_DUTY, f.getPilotDutyName());
		b.append("/>");
		
		writeIndentedLine(b.toString());
		indent--;		
	}
	
	private void writeDepartureAirfield(FlightLogEntry f) throws IOException {
		indent++;

		StringBuilder b = new StringBuilder();
		addOpeningTag(b, TAG_DEP_AIRFIELD);
		writeAirfieldAttr(b,f.getDepartureAirfield());
		b.append("/>");
		
		writeIndentedLine(b.toString());
		indent--;		
	}

	private void writeDestinationAirfield(FlightLogEntry f) throws IOException {
		indent++;

		StringBuilder b = new StringBuilder();
		addOpeningTag(b, TAG_DEST_AIRFIELD);
		writeAirfieldAttr(b,f.getDestinationAirfield());
		b.append("/>");
		
		writeIndentedLine(b.toString());
		indent--;		
	}	
	
	/**
	 * Each attribute is skipped when null. An airfield with neither ICAO nor name gives a bare
	 * element.
	 */
	private void writeAirfieldAttr(StringBuilder b,Airfield af) {
		if (af.getIcao()!=null)
			addAttribute(b,ATTR_ICAO,af.getIcao());
		
		if (af.getName()!=null)
			addAttribute(b,"name",af.getName());
	}
		
	private void writeAttendants(FlightLogEntry f) throws IOException {
		Iterator<Person> attendants=f.getAttendants().iterator();
		// Flights without attendants write nothing and leave indent unchanged.
		if (!attendants.hasNext())
			return;
		
		Iterator<Duty> duties=f.getAttendantDuties().iterator();
		
		indent++;

		while (attendants.hasNext()){
			StringBuilder b=new StringBuilder();
			
			Person attendant=attendants.next();
			// Duties are read in step with attendants, so the first attendant gets the first duty.
			// There must be at least as many duties as attendants, or next() throws.
			Duty duty=duties.next();
			
			addOpeningTag(b, TAG_ATTENDANT);
			writePersonAttr(b, attendant);
			addAttribute(b, ATTR_DUTY, duty.getName());
			b.append("/>");
			
			writeIndentedLine(b.toString());
		}
		
		indent--;		
	}

	private void writeSpecialTimes(FlightLogEntry f) throws IOException {
		// No element appears when special times are null. Purpose is written only inside this
		// element, so it is also left out in that case.
		if (f.getSpecialTimes()==null)
			return;
		
		indent++;

		StringBuilder b = new StringBuilder();
		addOpeningTag(b, TAG_SPECIALTIMES);
		addAttribute(b, ATTR_PURPOSE, f.getPurpose());
		String dur=durationTransformator.xsDuration(f.getSpecialTimes());
		addAttribute(b, ATTR_SPECIALTIMES, dur);
		b.append("/>");
		writeIndentedLine(b.toString());
		
		indent--;		
	}
	
	private void writeRatings(FlightLogEntry f) throws IOException {
		Set<RatingType> ratings=f.getRatings();
		// An empty rating set writes nothing. Otherwise there is one usedRating element per
		// rating, in the set's iteration order.
		if (ratings.isEmpty())
			return;

		indent++;
		
		for (RatingType rt:ratings) {
			StringBuilder b = new StringBuilder();
			addOpeningTag(b, TAG_USED_RATING);			
			addAttribute(b, ATTR_RATING, rt.getName());
			b.append("/>");
			writeIndentedLine(b.toString());
		}
		
		indent--;
	}
	
	private void writeTimeDistribution(FlightLogEntry f) throws IOException {
		List<TimeDistributionEntry> entries=f.getTimeDistributionEntries();
		if (entries.isEmpty())
			return;
		
		indent++;

		for (TimeDistributionEntry e:entries) {
		
			StringBuilder b = new StringBuilder();
			addOpeningTag(b, TAG_TIME_DISTRIBUTION);
			

			// The rules name reuses the flightRules attribute name from the flight element. rating
			// is added only when the entry has one.
			addAttribute(b, ATTR_FLIGHTRULES, e.getRules().getName());
			String time=durationTransformator.xsDuration(e.getTime());
			addAttribute(b, ATTR_TIME, time);
			addAttribute(b, ATTR_NO_OF_LANDINGS, Integer.toString(e.getNoOfLandings()));
			if (e.getRating()!=null)
				addAttribute(b, ATTR_RATING, e.getRating().getName());
			
			b.append("/>");
			writeIndentedLine(b.toString());
		}
		
		indent--;		
	}
	
	@Override
	protected void writeReferences() throws IOException {
		// Each reference exporter writes to the same out and reports to the same monitor, so its
		// sections land in this export file.
		AirfieldsXmlExporter afExporter=new AirfieldsXmlExporter(dataManager,monitor,out);
		afExporter.writeAirfields(dataManager.getAirfieldManager().getAirfields().iterator());
		
		AircraftXmlExporter acExporter=new AircraftXmlExporter(dataManager, monitor, out);
		acExporter.writeAircrafts(dataManager.getAircraftManager().getAircrafts().iterator());
		
		PersonsXmlExporter pExporter=new PersonsXmlExporter(dataManager, monitor, out);
		pExporter.writePersons(dataManager.getPersonManager().getPersons().iterator());
	}
}
