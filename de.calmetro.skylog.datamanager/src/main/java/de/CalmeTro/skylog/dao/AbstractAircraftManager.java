/*
 * The aircraft-specific layer over the generic entity manager: registration-based queries over
 * getAircrafts, admissibility and field-length checks, delete-error reporting, parsing of
 * ";;"-separated registration lists, and import of aircraft lists. Registration lookup through
 * queryAircraftRegistration is the key every path relies on. Selection lists are filtered by
 * exclusions read from preferences and parsed by stringToAircraft. During import,
 * importNewAircraft sends each aircraft to registerNewAircraft or mergeAircraft, which add to a
 * shared ImportCounters and MessageCollector.
 */
package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.dao.util.AircraftAdapter;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.util.StringUtils;
import de.CalmeTro.util.MessageCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractAircraftManager extends AbstractEntityManager<Aircraft> implements IAircraftManager {

	protected AbstractAircraftManager() {
		super();
	}
	
	protected AbstractAircraftManager(IErrorHandlerService ihs) {
		super(ihs);
	}


	@Override
	public AircraftAdapter getAircraftsAdapter() {
		return getAircraftAdapter(getAircrafts());
	}

	/**
	 * Builds two index-aligned lists, aircraft and display names. With the limit preference on,
	 * aircraft named in the exclusion string are removed first; for example, three aircraft with
	 * one excluded give two entries in each list.
	 */
	protected AircraftAdapter getAircraftAdapter(Set<Aircraft> aircrafts) {
		List<Aircraft> aircraftList = new ArrayList<>(aircrafts);
		List<String> nameList = new ArrayList<>(aircrafts.size());
		boolean limitSelection = Preferences.getDefault()
									.getBooleanPreference("limit.selection");
		Set<Aircraft> excludeAircraft = new HashSet<>();
		if (limitSelection) {
			String excludeList = Preferences.getDefault()
					.getStringPreference("limit.selection.aircraft");
			excludeAircraft.addAll(stringToAircraft(excludeList));
			aircraftList.removeAll(excludeAircraft);
		}
		for (Aircraft aircraft: aircraftList) {
			nameList.add(aircraft.getRegistrationAndType());
		}
		return new AircraftAdapter(aircraftList, nameList);
	}

	@Override
	public Aircraft queryAircraftRegistration(Aircraft anAircraft) {
		return queryAircraftRegistration(anAircraft.getRegistration());
	}

	@Override
	public Set<Aircraft> queryAircraftRegistrationSuffix(String suffix) {
		Set<Aircraft> answer = new HashSet<>();
		for (Aircraft ac: getAircrafts()) {
			// An empty suffix matches every aircraft.
			if (ac.getRegistration().endsWith(suffix)) {
				answer.add(ac);
			}
		}
		return answer;
	}

	@Override
	public Set<Aircraft> queryAircraftRegistrationAbbrev(String abbrev) {
		// The first character must match the registration's first character and the rest must
		// match its end, so "DBC" matches "D-EABC".
		if (abbrev.length() < 2) {
			// do not allow queries too broad
			return Collections.emptySet();
		}
		Set<Aircraft> answer = new HashSet<>();
		char first = abbrev.charAt(0);
		String suffix = abbrev.substring(1);
		for (Aircraft ac: getAircrafts()) {
			String reg = ac.getRegistration();
			if (reg.charAt(0) == first && reg.endsWith(suffix)) {
				answer.add(ac);
			}
		}
		return answer;
	}

	//
	//  Methods concerning property changes
	//
	
	@Override
	public String getPropertyNewInstance() {
		return getPropertyChange(super.getPropertyNewInstance(), Aircraft.class);
	}


	@Override
	public String getPropertyDeletedInstance() {
		return getPropertyChange(super.getPropertyDeletedInstance(), Aircraft.class);
	}


	@Override
	public String getPropertyUpdatedInstance() {
		return getPropertyChange(super.getPropertyUpdatedInstance(), Aircraft.class);
	}


	@Override
	public MessageCollector checkAdmissibility(Aircraft candidate) {
		// A registration already in use is an error, yet the length checks still run so that all
		// problems are collected in one pass.
		Aircraft anAircraft = queryAircraftRegistration(candidate);
		MessageCollector checkResults = new MessageCollector();
		if (anAircraft != null) {
			checkResults.addError(candidate,
					Nls.instance.getFormattedTemplate(
							"Wizard.Error.Aircraft.notAdmissible", candidate.getRegistration() ));
		}
		checkLength(candidate, checkResults);
		return checkResults;
	}
	
	/**
	 * Registration is limited to 15 characters and the other text fields to 31, each reported
	 * under its own message key.
	 */
	protected void checkLength(Aircraft candidate, MessageCollector checkResults) {
		checkLength(candidate, candidate.getRegistration(), 15, checkResults, 
				"Wizard.Error.Aircraft.notAdmissible.registrationLength");
		checkLength(candidate, candidate.getAcType(), 31, checkResults, 
				"Wizard.Error.Aircraft.notAdmissible.acTypeLength");
		checkLength(candidate, candidate.getAcDetailType(), 31, checkResults, 
				"Wizard.Error.Aircraft.notAdmissible.acDetailsTypeLength");
		checkLength(candidate, candidate.getManufacturer(), 31, checkResults, 
				"Wizard.Error.Aircraft.notAdmissible.manufacturerLength");
		checkLength(candidate, candidate.getAcName(), 31, checkResults, 
				"Wizard.Error.Aircraft.notAdmissible.nameLength");
	}

	
	/**
	 * Adds one summary error for referencing logs and one for referencing persons, then a detail
	 * error per log and a remark per person. Every list in refFlights must be non-empty, because
	 * its last entry is read as the example flight.
	 */
	protected void processDeleteErrors(MessageCollector mc, Aircraft candidate,
			Map<FlightLog, List<FlightLogEntry>> refFlights, Set<Person> refPersons) {
		if (! refFlights.isEmpty()) {
			int n = refFlights.size();
			// A count above one selects the plural wording; exactly one selects the singular.
			String logOrLogs = Nls.instance.getString(n > 1 ? "Messages.flightLog.logs" 
					 												   : "Messages.flightLog.log");
			mc.addError(candidate, 
					Nls.instance.getFormattedTemplate("Error.Aircraft.cannotDeleteRefFlight",
									candidate.getRegistration(), n, logOrLogs) );
		}
		if (! refPersons.isEmpty()) {
		int n = refPersons.size();
		String personOrPersons = Nls.instance.getString(n > 1 ? "Messages.person.persons"
																: "Messages.person.person");
		mc.addError(candidate, Nls.instance.getFormattedTemplate(
				"Error.Aircraft.cannotDeleteRefPerson",
				candidate.getRegistration(), n, personOrPersons) );
		}
		for (FlightLog log: refFlights.keySet()) {
			String name = log.getName();
			List<FlightLogEntry> flights = refFlights.get(log);
			int n = flights.size();
			// add the last flight as an example
			FlightLogEntry exampleFlight = flights.get(n - 1);
			mc.addError(candidate, 
					Nls.instance.getFormattedTemplate("Error.Aircraft.cannotDeleteRefFlightDetail",
							n, name, log.getOwner().getFullName(),
							describeFlight(exampleFlight)) );
		}
		for (Person p: refPersons) {
			mc.addRemark(candidate, 
					Nls.instance.getFormattedTemplate("Error.Aircraft.cannotDeleteRefPersonDetail",
							p.getFullName() ));
		}
	}

	
	//
	//   Handling of strings that represent instances of aircraft
	//
	
	@Override
	public Set<Aircraft> stringToAircraft(String s) {
		// Splits on ";;" and looks up each piece. "A;;B" yields "A", then "B"; a trailing ";;"
		// stops the loop because start reaches len; an empty piece such as the one before ";;B" is
		// looked up as "". Unknown registrations are dropped and repeats collapse in the set; an
		// empty input looks up "" once.
		Set<Aircraft> aircraft = new HashSet<>();
		int len = s.length();
		int start = 0;
		int sepStart;
		do {
			sepStart = s.indexOf(";;", start);
			String acString;
			if (sepStart == -1) {
				acString = s.substring(start);
			} else if (sepStart > start) {
				acString = s.substring(start, sepStart);
			} else {
				acString = "";
			}		
			Aircraft p = queryAircraftRegistration(acString);
			if (p != null) {
				aircraft.add(p);
			}
			// When no separator was found, start is still advanced, but the loop condition ends
			// the loop anyway.
			start = sepStart + ";;".length();
		} while (sepStart != -1 && start < len);
		return aircraft;
	}

	
	// 
	//  Methods to import aircrafts from import files
	//
	
	@Override
	public ImportCounters importNewAircraft(List<Aircraft> aircraft, 
								DuplicateOptions dupOption, MessageCollector mc, IProgressMonitor monitor) {
		// KEEP registers every entry without a lookup; otherwise an unknown registration is
		// registered, REPLACE replaces a known one, and any other option merges into it. The
		// monitor, which may be null, advances by one per aircraft.
		ImportCounters c = new ImportCounters();
		Iterator<Aircraft> acIterator = aircraft.iterator();
		while (acIterator.hasNext()) {
			Aircraft ac = acIterator.next();
			if (dupOption == DuplicateOptions.KEEP) {
				registerNewAircraft(mc, c, false, ac);
			} else {
				Aircraft originalAircraft = queryAircraftRegistration(ac);
				if (originalAircraft == null) {
					registerNewAircraft(mc, c, false, ac);
				} else if (dupOption == DuplicateOptions.REPLACE) {
					registerNewAircraft(mc, c, true, ac);
				} else {
					mergeAircraft(mc, c, ac, originalAircraft);
				}
			}
			if (monitor != null) {
				monitor.worked(1);
			}
		}
		return c;
	}

	
	/**
	 * A length error aborts the merge and is reported without changing any counter. For each field
	 * the stored value wins and the imported value only fills a gap; merge becomes true only when
	 * the import supplies a value the original lacked.
	 */
	private void mergeAircraft(MessageCollector mc, ImportCounters c, Aircraft ac, Aircraft org) {
		boolean merge = false;
		// check the field lengths first
		MessageCollector mc2 = new MessageCollector();
		checkLength(ac, mc2);
		if (mc2.hasErrors()) {
			mc.addAll(mc2);
			return;
		}
		//  copy the values
		if (org.getAcClass() != null) {
			ac.setAcClass(org.getAcClass());
		} else {
			merge |= ac.getAcClass() != null;
		}
		if (! StringUtils.isEmpty(org.getAcDetailType())) {
			ac.setAcDetailType(org.getAcDetailType());
		} else {
			merge |= ! StringUtils.isEmpty( ac.getAcDetailType());
		}
		if (! StringUtils.isEmpty(org.getAcType())) {
			ac.setAcType(org.getAcType());
		} else {
			merge |= ! StringUtils.isEmpty(ac.getAcType());
		}
		if (! StringUtils.isEmpty(org.getAcName())) {
			ac.setAcName(org.getAcName());
		} else {
			merge |= ! StringUtils.isEmpty( ac.getAcName());
		} 
		if (! StringUtils.isEmpty(org.getManufacturer())) {
			ac.setManufacturer(org.getManufacturer());
		} else {
			merge |= ! StringUtils.isEmpty(ac.getManufacturer());
		}
		// The stored record is updated from ac, which now carries the original's values, whether
		// or not anything was added.
		update(ac);
		if (merge) {
			c.merged++;
			mc.addRemark(org, 
					Nls.instance.getFormattedTemplate("Warning.AircraftImportFile.merged", 
							org.getRegistration()));
		} else {
			// nothing changed, count this as an erroneous import.
			c.erronous++;
		}
	}

	
	/**
	 * On the replace path checkResults receives nothing, so that outcome is counted as replaced
	 * with a remark; otherwise the result of registerNewInstance decides between erronous and
	 * registered.
	 */
	private void registerNewAircraft(MessageCollector mc, ImportCounters c, boolean replace, Aircraft ac) {
		MessageCollector checkResults = new MessageCollector();
		Aircraft reference = queryAircraftRegistration(ac);
		if (replace && reference != null) {
			rename(ac, reference);
		} else {
			checkResults.addAll(registerNewInstance(ac));
		}
		if (checkResults.hasErrors()) {
			mc.addAll(checkResults);
			c.erronous++;
		} else if (replace) {
			mc.addRemark(ac, Nls.instance.getFormattedTemplate(
					"Warning.AircraftImportFile.replaced", ac.getRegistration()));
			c.replaced++;
		} else {
			c.registered++;
		}
	} 
}
