/*
 * Builds a CSV export of flight logs. writeHeader collects every distinct flight-rules/rating pair
 * found in the flights' time distributions into the pairs field. It then writes 22 fixed column
 * titles, followed by a time title and a landings title for each pair. writeLogs writes one row
 * per log, with 21 empty values and then the log name, followed by one row per flight whose extra
 * columns follow the same pairs in the same order. writeFlight reads pairs, so writeHeader has to
 * run before writeLogs. References and footer write nothing.
 */
package de.CalmeTro.skylog.interfaces.exports;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.TimeDistributionEntry;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.util.Pair;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class FlightsCsvExporter extends AbstractFlightsExporter implements
		ICsvExporter {

	/**
	 * Equals the number of fixed header columns, 22 from cnt to remarksConfirmation. writeLog
	 * writes 21 nulls, so the log name falls in the last fixed column.
	 */
	public static final int NO_OF_VALUES_PER_LINE=22;
	
	/**
	 * Uses the default date style of the default locale, so the date column's text depends on the
	 * machine running the export.
	 */
	protected DateFormat formatter=DateFormat.getDateInstance();
	
	public FlightsCsvExporter(IDataManager dm) {
		super(dm);
	}
	
	
	
	@Override
	protected void writeReferences() throws IOException {}

	@Override
	protected void writeFooter() throws IOException {}

	
	/**
	 * Set by writeHeader and read by writeFlight. The header and every flight row go through this
	 * same list, which keeps each pair's two columns at the same position.
	 */
	private List<Pair<FlightRules, RatingType>> pairs;
	@Override
	protected void writeHeader(Map<FlightLog, List<FlightLogEntry>> logFlightsMap) throws IOException {
		pairs=collectTimeDistributionRuleRatingPairs(logFlightsMap);
		
		writeValue(Nls.instance.getString("Properties.Flight.cnt"));
		writeValue(Nls.instance.getString("Properties.Flight.date"));
		writeValue(Nls.instance.getString("Properties.Flight.registration"));
		writeValue(Nls.instance.getString("Properties.Flight.type"));
		writeValue(Nls.instance.getString("Properties.Flight.class"));
		writeValue(Nls.instance.getString("Properties.Flight.from"));
		writeValue(Nls.instance.getString("Properties.Flight.to"));
		writeValue(Nls.instance.getString("Properties.Flight.pilot"));
		writeValue(Nls.instance.getString("Properties.Flight.duty"));
		writeValue(Nls.instance.getString("Properties.Flight.attendants"));
		writeValue(Nls.instance.getString("Properties.Flight.duties"));
		writeValue(Nls.instance.getString("Properties.Flight.offBlock"));
		writeValue(Nls.instance.getString("Properties.Flight.onBlock"));
		writeValue(Nls.instance.getString("Properties.Flight.totalFlightTime"));
		writeValue(Nls.instance.getString("Properties.Flight.takeOff"));
		writeValue(Nls.instance.getString("Properties.Flight.landing"));
		writeValue(Nls.instance.getString("Properties.Flight.totalTimeAirborne"));
		writeValue(Nls.instance.getString("Properties.Flight.noOfLandings"));
		writeValue(Nls.instance.getString("Properties.Flight.flightRules"));
		writeValue(Nls.instance.getString("Properties.Flight.specialTimes"));
		writeValue(Nls.instance.getString("Properties.Flight.purpose"));
		String s=Nls.instance.getString("Properties.Flight.remarksConfirmation");
		// With no pairs, remarks is the final header column and goes through writeLastValue.
		// Otherwise the pair columns follow it.
		if (pairs.isEmpty()) 
			writeLastValue(s);
		else
			writeValue(s);
		
		
		int i=1;
		int last=pairs.size();
		for (Pair<FlightRules,RatingType> p: pairs) {
			s=flightRulesRatingPairToString(p)+" ";
			writeValue(s+Nls.instance.getString("Properties.Flight.timeDistribution.time"));
			// Only the landings column of the last pair ends the header row. With pairs A and B,
			// A's landings use writeValue and B's use writeLastValue.
			if (i==last)
				writeLastValue(s+Nls.instance.getString("Properties.Flight.timeDistribution.noOfLandings"));			
			else
				writeValue(s+Nls.instance.getString("Properties.Flight.timeDistribution.noOfLandings"));
			i++;
		}
	}

	public static String flightRulesRatingPairToString(
			Pair<FlightRules,RatingType> p) {
		StringBuilder b=new StringBuilder();
		// A pair with first name "X" and rating name "Y" gives "X,Y". A null rating gives just
		// "X".
		b.append(p.first().getName());
		RatingType r=p.second();
		if (r!=null) {
			b.append(',');
			b.append(r.getName());
		}
		return b.toString();
	}	
	
	private List<Pair<FlightRules, RatingType>> collectTimeDistributionRuleRatingPairs(Map<FlightLog, List<FlightLogEntry>> logFlightsMap) {
		// Only flights with a time distribution contribute. Duplicate pairs collapse according to
		// Pair's equals, so the same rules and rating yield one column group.
		Set<Pair<FlightRules,RatingType>> ruleRatingPairs=
				logFlightsMap.values().stream()
							.flatMap(Collection::stream)
							.filter(FlightLogEntry::hasTimeDistribution)
							.flatMap((f)->f.getTimeDistributionEntries().stream())
							.map((entry)->new Pair<FlightRules,RatingType>(entry.getRules(),entry.getRating()))
							.collect(Collectors.toSet());
		
		// The set's iteration order is unspecified, but the order is fixed once copied into this
		// list. That is all the header and the rows need to stay aligned.
		return new ArrayList<Pair<FlightRules,RatingType>>(ruleRatingPairs);		
	}
	
	@Override
	protected void writeLogs(Map<FlightLog, List<FlightLogEntry>> logFlightsMap) throws IOException {
		Iterator<FlightLog> logIterator = logFlightsMap.keySet().iterator();
		while (logIterator.hasNext()) {
			FlightLog l = logIterator.next();
			writeLog(l, logFlightsMap.get(l));
		}
	}

	private void writeLog(FlightLog l, List<FlightLogEntry> flights) throws IOException {
		// Marks the start of each log with a separator row. Only its last fixed column is filled.
		for (int i=0; i<NO_OF_VALUES_PER_LINE - 1; i++)
			writeValue(null);
		writeLastValue(l.getName());		
		for (FlightLogEntry f: flights) {
			writeFlight(f);
		}
	}
	
	private void writeFlight(FlightLogEntry f) throws IOException {
		writeValue(Integer.toString(f.getCount()));
		writeValue(formatter.format(f.getDateOfFlight()));
		writeValue(f.getAc().getRegistration());
		writeValue(f.getType());
		writeValue(f.getAcClass());
		writeValue(f.getDepartureIcaoOrName());
		writeValue(f.getDestinationIcaoOrName());
		writeValue(f.getPilotName());
		writeValue(f.getPilotDutyName());
		writeValue(f.getAttendantNames());
		writeValue(f.getAttendantDutyNames());
		writeValue(f.getOffBlockTimeString());
		writeValue(f.getOnBlockTimeString());
		writeValue(f.getTotalFlightTimeString());
		writeValue(f.getTakeOffTimeString());
		writeValue(f.getLandingTimeString());
		writeValue(f.getTotalTimeAirborneString());
		writeValue(Integer.toString(f.getNoOfLandings()));
		writeValue(f.getFlightRulesName());
		writeValue(f.getSpecialTimesString());
		writeValue(f.getPurpose());
		
		// Flights without a time distribution end their row at remarks, so those rows are shorter
		// than the header whenever pairs is not empty.
		if (f.hasTimeDistribution()) {
			writeValue(f.getRemarks());
			
			int i=1;
			int last=pairs.size();
			for (Pair<FlightRules, RatingType> p: pairs) {
				// A pair that this flight does not use gives null here. Both of its cells are then
				// written as null, which keeps later pairs in their columns.
				TimeDistributionEntry e=f.getTimeDistribution(p.first(),p.second());
				String v = e!=null ? e.getTime().format("HH:mm") : null;
				writeValue(v);
				v=e!=null ? Integer.toString(e.getNoOfLandings()) : null;
				if (i==last)
					writeLastValue(v);
				else
					writeValue(v);
				i++;
			}
		}
		else
			writeLastValue(f.getRemarks());
	}	
}
