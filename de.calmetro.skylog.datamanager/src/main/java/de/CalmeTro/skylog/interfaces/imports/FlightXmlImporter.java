/*
 * Builds one FlightLogEntry from a single flight element of a log XML and adds it to a given
 * FlightLog. createFlightFromNode reads attributes and child elements in a fixed order and
 * resolves each reference: aircraft and airfields through the data manager's managers, crew
 * through inherited lookups, and flight rules, launch methods, duration errors and the first entry
 * number through the owning FlightsXmlImporter. Each failing step records a localized error under
 * the log's name in the MessageCollector and makes the whole call return null, so a flight is
 * either fully built and added or dropped. Time consistency checks run last, once every part is
 * set, and may auto-correct the times with a warning.
 */
package de.CalmeTro.skylog.interfaces.imports;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.LaunchMethod;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.interfaces.exports.TimeXsDurationTransformator;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class FlightXmlImporter imports one single flight entry from XML.
 *
 * @see FlightsXmlImporter
 */
class FlightXmlImporter extends AbstractImporter {
  /**
   * Owning importer that supplies flight rule and launch method lookups, the auto-correct setting,
   * duration error reporting and the log's first entry number.
   */
  private final FlightsXmlImporter logsImporter;

  /**
   * Creates a new FlightXmlImporter.
   *
   * @param dm datamanager containing the objects to use for importing
   * @param importer the importer of the flight logs this importer works for
   */
  FlightXmlImporter(IDataManager dm, FlightsXmlImporter importer) {
    super(dm);
    logsImporter = importer;
  }

  @Override
  protected String getImportContainerTag() {
    return "log";
  }

  @Override
  protected String getImportObjectTag() {
    return "flight";
  }

  /**
   * Does nothing; flights are built one at a time through createFlightFromNode instead.
   */
  @Override
  protected void importObjects() {
  }

  /**
   * Creates a flight entry from a given DOM element.
   *
   * @param flightElement DOM element to create the flight from
   * @param l the flight log to create the flight for
   * @param logImportResults the message collector for import errors
   * @param isFirstLog flag indicating of this is the first log
   * @param isFirstFlight flag indicating this is the first flight in the log
   * @return a new {@link FlightLogEntry FlightLogEntry} object, which is known to the log.
   *         If the creation of the flight failed, null is returned and all errors
   *         which occurred were added to logImportResults
   */
  FlightLogEntry createFlightFromNode(Element flightElement, FlightLog l,
                                      MessageCollector logImportResults, boolean isFirstLog,
                                      boolean isFirstFlight) {
    SimpleDateFormat dateFormatter = getXmlDateParser();
    NamedNodeMap attributes = flightElement.getAttributes();
    // The flight number is passed on but only matters when this is the first flight of the log.
    Integer no = getRequiredIntAttribute(attributes, "no");

    // Runs before the entry object exists, so a rejected first number stops the import before any
    // flight data is read.
    if (!setFirstEntryCountFromFlight(no, l, logImportResults, isFirstLog, isFirstFlight)) {
      return null;
    }

    // The entry only joins the log through addEntry at the very end, after every check has passed;
    // each early null return simply discards it.
    FlightLogEntry flight = new FlightLogEntry(l);
    flight.setDateOfFlight(getRequiredDateAttribute(attributes, "dateOfFlight", dateFormatter));

    if (createFlightRuleFromAttribute(attributes, l, flight, logImportResults) == null) {
      return null;
    }
    if (createLaunchMethodFromAttribute(attributes, l, flight, logImportResults) == null) {
      return null;
    }

    // Block times are optional and their setters are skipped when absent, while take-off and
    // landing are required.
    Time t = getOptionalTimeAttribute(attributes, "blockOff");
    if (t != null) {
      flight.setOffBlockTime(t);
    }
    flight.setTakeOffTime(getRequiredTimeAttribute(attributes, "takeOff"));
    flight.setLandingTime(getRequiredTimeAttribute(attributes, "landing"));
    t = getOptionalTimeAttribute(attributes, "blockOn");
    if (t != null) {
      flight.setOnBlockTime(t);
    }

    flight.setNoOfLandings(getRequiredIntAttribute(attributes, "noOfLandings"));
    String remarks = getOptionalStringAttribute(attributes, "remarks");
    if (remarks != null) {
      flight.setRemarks(remarks);
    }

    // The aircraft must exist already; a missing registration is reported and the flight is
    // dropped rather than creating a new aircraft.
    Aircraft ac = queryAircraftRefFromElement(flightElement, logImportResults, l);
    if (ac == null) {
      return null;
    }
    flight.setAc(ac);

    if (createPilotFromNode(flightElement, flight, l, logImportResults) == null) {
      return null;
    }

    // The tag name "depatureAirfield" must match the XML exactly as written here.
    Airfield af = queryAirfieldFromRefElement(flightElement, logImportResults, l, "depatureAirfield");
    if (af == null) {
      return null;
    }
    flight.setDepartureAirfield(af);
    af = queryAirfieldFromRefElement(flightElement, logImportResults, l, "destinationAirfield");
    if (af == null) {
      return null;
    }
    flight.setDestinationAirfield(af);

    if (!createAttendantsFromNode(flightElement, flight, l, logImportResults)) {
      return null;
    }

    if (!createSpecialTimesFromNode(flightElement, flight, l, logImportResults)) {
      return null;
    }

    if (!createUsedRatingsFromNode(flightElement, flight, l, logImportResults)) {
      return null;
    }

    if (!createTimeDistributionFromNode(flightElement, flight, l, logImportResults)) {
      return null;
    }

    // Consistency checks need all times, special times and time distribution entries set, so they
    // must stay after all the create steps.
    if (!checkFlightLocallyConsistent(flight, logImportResults)) {
      return null;
    }

    // The result is only verified when assertions are enabled; otherwise a false return goes
    // unnoticed.
    boolean success = l.addEntry(flight);
    assert success;
    return flight;
  }

  /**
   * Only the first flight of a log forwards its number, e.g. first flight no 17 calls
   * setFirstEntryCount(17, ...) with the log's owner; later flights always pass.
   */
  private boolean setFirstEntryCountFromFlight(int cnt, FlightLog l, MessageCollector logImportResults,
                                               boolean isFirstLog, boolean isFirstFlight) {
    if (!isFirstFlight) {
      return true;
    }
    return logsImporter.setFirstEntryCount(cnt, l, l.getOwner(), logImportResults, isFirstLog);
  }

  private FlightRules createFlightRuleFromAttribute(NamedNodeMap attributes, FlightLog l,
                                                  FlightLogEntry flight, MessageCollector logImportResults) {
    // When the lookup yields null, the raw attribute text is read again only to name the unknown
    // rule in the message; it may itself be null if the attribute is absent.
    FlightRules aFlightRule = logsImporter.getRequiredFlightRulesAttribute(attributes, "flightRules");
    if (aFlightRule == null) {
      String ruleName = getOptionalStringAttribute(attributes, "flightRules");
      reportUnknownFlightRule(l.getName(), logImportResults, ruleName);
      return null;
    }
    flight.setFlightRules(aFlightRule);
    return aFlightRule;
  }

  private void reportUnknownFlightRule(String logName, MessageCollector mc, String ruleName) {
    String msg = Nls.instance.getFormattedTemplate(
      "Error.ImportFlightLogs.referencedFlightRuleUnknown", new Object[] {logName, ruleName});
    mc.addError(logName, msg);
  }

  private LaunchMethod createLaunchMethodFromAttribute(NamedNodeMap attributes, FlightLog l,
                                                  FlightLogEntry flight, MessageCollector logImportResults) {
    // Same pattern as for flight rules: lookup first, then the raw text for the error message.
    LaunchMethod aLaunchMethod = logsImporter.getRequiredLaunchMethodAttribute(attributes, "launchMethod");
    if (aLaunchMethod == null) {
      String methodName = getOptionalStringAttribute(attributes, "launchMethod");
      reportUnknownLaunchMethod(l.getName(), logImportResults, methodName);
      return null;
    }
    flight.setLaunchMethod(aLaunchMethod);
    return aLaunchMethod;
  }

  private void reportUnknownLaunchMethod(String logName, MessageCollector mc, String methodName) {
    String msg = Nls.instance.getFormattedTemplate(
      "Error.ImportFlightLogs.referencedLaunchMethodUnknown", new Object[] {logName, methodName});
    mc.addError(logName, msg);
  }

  private Aircraft queryAircraftRefFromElement(Element element, MessageCollector logImportResults,
                                               FlightLog l) {
    // getElementsByTagNameNS searches all descendants in document order, so the first aircraft
    // element found anywhere below the flight is used.
    Element acElement = (Element)element.getElementsByTagNameNS(
                                        "http://www.skylog.example/skylog", "aircraft").item(0);
    NamedNodeMap attributes = acElement.getAttributes();
    // The registration is the only key used to find the aircraft.
    String registration = getRequiredStringAttribute(attributes, "registration");
    Aircraft ac = queryAircraftFromRef(registration);
    if (ac == null) {
      reportMissingAircraft(l.getName(), logImportResults, registration);
    }
    return ac;
  }

  private Aircraft queryAircraftFromRef(String registration) {
    return datamanager.getAircraftManager().queryAircraftRegistration(registration);
  }

  private void reportMissingAircraft(String logName, MessageCollector mc, String registration) {
    String msg = Nls.instance.getFormattedTemplate(
      "Error.ImportFlightLogs.referencedAircraftMissing", new Object[] {logName, registration});
    mc.addError(logName, msg);
  }

  private Person createPilotFromNode(Element flightElement, FlightLogEntry flight, FlightLog l,
                                     MessageCollector logImportResults) {
    // Only the first pilot element below the flight is read.
    Element crewElement = (Element)flightElement.getElementsByTagNameNS(
                                        "http://www.skylog.example/skylog", "pilot").item(0);
    // Person and duty are both resolved before the null check so that both errors are reported
    // when both references are bad.
    Person crew = queryPersonFromRefElement(crewElement, logImportResults, l.getName());
    Duty duty = createDutyFromRefElement(crewElement, logImportResults, l.getName());
    if (crew == null || duty == null) {
      return null;
    }
    flight.setPilot(crew);
    flight.setPilotDuty(duty);
    return crew;
  }

  private Duty createDutyFromRefElement(Element element, MessageCollector logImportResults, String logName) {
    Duty d;
    NamedNodeMap attributes = element.getAttributes();
    // Duty.fromName is handled both ways: an IllegalArgumentException and a null result each end
    // up as an unknown-duty error.
    String dutyName = attributes.getNamedItem("duty").getNodeValue();
    try {
      d = Duty.fromName(dutyName);
    } catch (IllegalArgumentException e) {
      d = null;
    }
    if (d == null) {
      reportUnknownDuty(logName, logImportResults, dutyName);
    }
    return d;
  }

  private void reportUnknownDuty(String logName, MessageCollector mc, String dutyName) {
    String msg = Nls.instance.getFormattedTemplate(
      "Error.ImportFlightLogs.referencedDutyUnknown", new Object[] {logName, dutyName});
    mc.addError(logName, msg);
  }

  private Airfield queryAirfieldFromRefElement(Element flightElement, MessageCollector logImportResults,
                                               FlightLog l, String tag) {
    Element afElement = (Element)flightElement.getElementsByTagNameNS(
                                              "http://www.skylog.example/skylog", tag).item(0);
    NamedNodeMap attributes = afElement.getAttributes();
    // ICAO and name are each optional; whichever is absent is passed as null to the combined
    // lookup.
    Node icaoNode = attributes.getNamedItem("ICAO");
    String icao = (icaoNode == null) ? null : icaoNode.getNodeValue();
    Node nameNode = attributes.getNamedItem("name");
    String name = (nameNode == null) ? null : nameNode.getNodeValue();
    Airfield af = queryAirfieldFromRef(icao, name);
    if (af == null) {
      reportMissingAirfield(l.getName(), logImportResults, icao, name);
    }
    return af;
  }

  private Airfield queryAirfieldFromRef(String icao, String name) {
    return datamanager.getAirfieldManager().queryByIcaoAndName(icao, name);
  }

  private void reportMissingAirfield(String logName, MessageCollector mc, String icao, String name) {
    // An absent ICAO or name is given to the message template as empty text instead of null.
    String i = (icao == null) ? "" : icao;
    String n = (name == null) ? "" : name;
    String msg = Nls.instance.getFormattedTemplate(
      "Error.ImportFlightLogs.referencedAirfieldMissing", new Object[] {logName, i, n});
    mc.addError(logName, msg);
  }

  private boolean createAttendantsFromNode(Element flightElement, FlightLogEntry flight, FlightLog l,
                                           MessageCollector logImportResults) {
    NodeList attNodes = flightElement.getElementsByTagNameNS(
                                        "http://www.skylog.example/skylog", "attendant");
    // Shortcut for flights without attendants; the loop below would also do nothing.
    if (attNodes.getLength() == 0) {
      return true;
    }

    // Each attendant is set on the entry as soon as it resolves; the first bad person or duty
    // aborts, leaving earlier attendants on an entry that is then discarded.
    for (int i = 0; i < attNodes.getLength(); i++) {
      Element crewElement = (Element)attNodes.item(i);
      Person crew = queryPersonFromRefElement(crewElement, logImportResults, l.getName());
      Duty duty = createDutyFromRefElement(crewElement, logImportResults, l.getName());
      if (crew == null || duty == null) {
        return false;
      }
      flight.setAttendant(crew, duty);
    }
    return true;
  }

  private boolean createSpecialTimesFromNode(Element flightElement, FlightLogEntry flight, FlightLog l,
                                          MessageCollector logImportResults) {
    NodeList stNodes = flightElement.getElementsByTagNameNS(
                                        "http://www.skylog.example/skylog", "specialTimes");
    if (stNodes.getLength() == 0) {
      return true;
    }
    // Only the first specialTimes element is used; further ones are ignored.
    Element stElement = (Element)stNodes.item(0);
    NamedNodeMap attributes = stElement.getAttributes();
    String purpose = attributes.getNamedItem("purpose").getNodeValue();
    // The duration comes from an attribute also named specialTimes and is parsed by
    // TimeXsDurationTransformator.
    String durationString = attributes.getNamedItem("specialTimes").getNodeValue();
    TimeXsDurationTransformator t = new TimeXsDurationTransformator();
    try {
      Time duration = t.time(durationString);
      // Purpose and duration are set only after parsing succeeds, so a bad duration leaves neither
      // on the entry.
      flight.setSpecialTimes(duration);
      flight.setPurpose(purpose);
      return true;
    } catch (ParseException e) {
      logsImporter.reportUnknownDurationFormat(l.getName(), logImportResults, durationString);
      return false;
    }
  }

  private boolean createUsedRatingsFromNode(Element flightElement, FlightLogEntry flight, FlightLog l,
                                        MessageCollector logImportResults) {
    NodeList ratingNodes = flightElement.getElementsByTagNameNS(
                                        "http://www.skylog.example/skylog", "usedRating");
    // Without usedRating elements setRatings is never called and the entry keeps its existing
    // ratings.
    if (ratingNodes.getLength() == 0) {
      return true;
    }

    // A set, so a rating listed twice counts once; it is applied only after every rating has
    // resolved, and the first unknown one aborts without setting any.
    Set<RatingType> usedRatings = new HashSet<RatingType>();
    for (int i = 0; i < ratingNodes.getLength(); i++) {
      Element rElement = (Element)ratingNodes.item(i);
      RatingType rating = createRatingTypeFromRefElement(rElement, logImportResults, l.getName());
      if (rating == null) {
        return false;
      }
      usedRatings.add(rating);
    }
    flight.setRatings(usedRatings);
    return true;
  }

  private boolean createTimeDistributionFromNode(Element flightElement, FlightLogEntry flight, FlightLog l,
    MessageCollector logImportResults) {
    NodeList timeDistributionNodes =
      flightElement.getElementsByTagNameNS("http://www.skylog.example/skylog", "timeDistribution");
    if (timeDistributionNodes.getLength() == 0) {
      return true;  // no time distibution to import
    }

    // Each timeDistribution element supplies flight rules, a duration, a landing count and an
    // optional rating; the pair of rules and rating identifies the entry.
    for (int i = 0; i < timeDistributionNodes.getLength(); i++) {
      Element entryElement = (Element)timeDistributionNodes.item(i);
      NamedNodeMap attributes = entryElement.getAttributes();
      String rulesString = attributes.getNamedItem("flightRules").getNodeValue();
      String durationString = attributes.getNamedItem("time").getNodeValue();
      TimeXsDurationTransformator t = new TimeXsDurationTransformator();
      Time duration = null;
      try {
        // A duration that cannot be parsed is reported through the owning importer and rejects the
        // whole flight.
        duration = t.time(durationString);
      } catch (ParseException e) {
        logsImporter.reportUnknownDurationFormat(l.getName(), logImportResults, durationString);
        return false;
      }
      int landings = getRequiredIntAttribute(attributes, "noOfLandings");
      FlightRules rules = FlightRules.fromName(rulesString);
      RatingType rating = null;
      Node ratingAttribute = attributes.getNamedItem("rating");
      // Without a rating attribute the entry is stored with a null rating; a rating that is
      // present but unknown rejects the flight.
      if (ratingAttribute != null) {
        String ratingName = ratingAttribute.getNodeValue();
        rating = RatingType.forName(ratingName);
        if (rating == null) {
          reportUnknownRating(l.getName(), logImportResults, ratingName);
          return false;
        }
      }
      // For a repeated rules and rating pair the first entry is kept and an error is recorded,
      // while the loop goes on with the next element.
      if (flight.getTimeDistribution(rules, rating) != null) {
        // a second entry for the same flight rules and rating is inconsistent
        logImportResults.addError(l.getName(), createInconsistentTimeDistributionMessage(flight));
      } else {
        flight.setOrReplaceTimeDistribution(rules, duration, landings, rating);
      }
    }
    return true;
  }

  private RatingType createRatingTypeFromRefElement(Element element, MessageCollector logImportResults,
                                                   String logName) {
    NamedNodeMap attributes = element.getAttributes();
    // The rating attribute is required here, unlike in time distribution entries.
    String ratingName = attributes.getNamedItem("rating").getNodeValue();
    RatingType r = RatingType.forName(ratingName);
    if (r == null) {
      reportUnknownRating(logName, logImportResults, ratingName);
    }
    return r;
  }

  private void reportUnknownRating(String logName, MessageCollector mc, String ratingName) {
    String msg = Nls.instance.getFormattedTemplate(
      "Error.ImportFlightLogs.referencedRatingUnknown", new Object[] {logName, ratingName});
    mc.addError(logName, msg);
  }

  /**
   * Three checks run in order, each later one only while the flight is still consistent: time
   * ordering, special times against airborne time, then the time distribution entries.
   */
  private boolean checkFlightLocallyConsistent(FlightLogEntry f, MessageCollector logImportResults) {
    boolean consistent = true;

    if (!f.checkTimesOrdering()) {
      // The int returned names the kind of night-flight correction; the overload taking it decides
      // whether that correction is possible.
      int correctionType = f.timesCanBeCorrectedByNightFlight();
      // Correction happens only when the owning importer has auto-correct enabled; the flight is
      // then kept and a warning instead of an error is recorded.
      if (logsImporter.isAutoCorrectTimes() && f.timesCanBeCorrectedByNightFlight(correctionType)) {
        f.correctByNightFlight(correctionType);
        String msg = createInconsistentTimeMessage(f, "Warning.ImportFlightLogs.inconsistentFlightTimesCorrected");
        logImportResults.addWarning(f.getLog().getName(), msg);
      } else {
        String msg = createInconsistentTimeMessage(f, "Error.ImportFlightLogs.flightTimesInconsistent");
        logImportResults.addError(f.getLog().getName(), msg);
        consistent = false;
      }
    }

    // Airborne time is read after any night-flight correction, so the special time comparison uses
    // the corrected times.
    Time ta = f.getTotalTimeAirborne();
    Time st = f.getSpecialTimes();
    if (consistent && st != null && st.after(ta)) {
      // more special time than airborne time is not plausible, the flight is rejected
      String msg = createInconsistentSpecialTimesMessage(f);
      logImportResults.addError(f.getLog().getName(), msg);
      consistent = false;
    }

    // The time distribution check is skipped once an earlier check failed, so at most one error
    // comes from this method.
    if (consistent) {
      if (!f.checkTimeDistributionEntriesConsistent()) {
        String msg = createInconsistentTimeDistributionMessage(f);
        logImportResults.addError(f.getLog().getName(), msg);
        consistent = false;
      }
    }

    return consistent;
  }

  /**
   * Builds the error text with flight number, formatted date, log name, airborne time, special
   * times and purpose.
   */
  private String createInconsistentSpecialTimesMessage(FlightLogEntry f) {
    SimpleDateFormat dateFormatter = getXmlDateParser();
    String dateOfFlight = dateFormatter.format(f.getDateOfFlight());
    return Nls.instance.getFormattedTemplate("Error.ImportFlightLogs.flightSpecialTimesInconsistent",
             new Object[] {f.getCount(),
                           dateOfFlight,
                           f.getLog().getName(),
                           f.getTotalTimeAirborneString(),
                           f.getSpecialTimesString(),
                           f.getPurpose()});
  }

  /**
   * Only number, date and log name are given, so the message does not say which rules or rating
   * clashed.
   */
  private String createInconsistentTimeDistributionMessage(FlightLogEntry f) {
    SimpleDateFormat dateFormatter = getXmlDateParser();
    String dateOfFlight = dateFormatter.format(f.getDateOfFlight());
    return Nls.instance.getFormattedTemplate("Error.ImportFlightLogs.flightTimeDistributionInconsistent",
             new Object[] {f.getCount(),
                           dateOfFlight,
                           f.getLog().getName()});

  }

  /**
   * Shared by the corrected-warning and inconsistent-error cases; the template key decides which
   * text is produced, and an absent block time is shown as "-".
   */
  private String createInconsistentTimeMessage(FlightLogEntry f, String template) {
    SimpleDateFormat dateFormatter = getXmlDateParser();
    String dateOfFlight = dateFormatter.format(f.getDateOfFlight());
    return Nls.instance.getFormattedTemplate(template,
             new Object[] {f.getCount(),
                           dateOfFlight,
                           f.getLog().getName(),
                           (f.getOffBlockTime() == null) ? "-" : f.getOffBlockTimeString(),
                           f.getTakeOffTimeString(),
                           f.getLandingTimeString(),
                           (f.getOnBlockTime() == null) ? "-" : f.getOnBlockTimeString()});
  }
}
