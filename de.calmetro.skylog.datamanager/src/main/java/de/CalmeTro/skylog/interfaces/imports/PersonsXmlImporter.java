package de.CalmeTro.skylog.interfaces.imports;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.Gender;
import de.CalmeTro.fly.LanguageProficiency;
import de.CalmeTro.fly.LaunchMethod;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Medical;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.Rating;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.dao.IAircraftManager;
import de.CalmeTro.skylog.dao.IAirfieldManager;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.ILicenceManager;
import de.CalmeTro.skylog.dao.IMedicalManager;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.skylog.interfaces.exports.PersonsXmlExporter;
import de.CalmeTro.util.MessageCollector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides an importer for persons which had been exported to XML before. The
 * <code>persons</code> container element must be present.<br>
 * Licences, language proficiencies, ratings and medicals of the persons are imported as well, together
 * with the airfields and aircraft found in the same document.
 */

public class PersonsXmlImporter
  extends AbstractImporter
  implements IImporter
{
  /**
   * A sub importer for airfields 
   */
  private AirfieldXmlImporter airfieldImporter;

  /**
   * A sub importer for aircraft 
   */
  private AircraftXmlImporter acImporter;


  /**
   * Creates a persons importer. 
   * @param dm the datamanager to use for verifying person duplications
   */
  public PersonsXmlImporter(IDataManager dm) {
    super(dm);
  }

  /**
   * @see AbstractImporter#getImportObjectTag()
   */
  @Override
  protected String getImportObjectTag() {
    return "person";
  }

  /**
   * @see AbstractImporter#getImportContainerTag()
   */
  @Override
  protected String getImportContainerTag() {
    return "persons";
  }

  /**
   * @see AbstractImporter#importObjects()
   */
  @Override
  protected void importObjects() {
    /* prepare possibly necessary sub importers for referenced object types */
    if(!prepareSubImporters()) {
      // Preparation failed and the sub importer has already shown its parse errors in a dialog, so
      // return without a results dialog and before any object is imported.
      return;
    }

    // importNodes is null when the document has no persons container; that is treated like an
    // empty container.
    int noOfPersons = importNodes == null ? 0 : importNodes.getLength();

    /* if there are no persons to import, show results message & return */
    if(noOfPersons == 0) {
      if(monitor != null) {
        // Fresh counters make the summary report zero for every figure instead of values left from
        // an earlier run.
        counters = new ImportCounters();
        MessageCollector resultMessage = new MessageCollector();
        resultMessage.addRemark
          (null,
           Nls.instance.getFormattedTemplate
            ("Error.ImportPersons.results",
             new Object[] {
                           counters.registered,
                           counters.erronous,
                           counters.replaced,
                           counters.merged
             }
            )
           );
        MessageDialog.openForMessageCollector
                (null, resultMessage);
      }
      return;
    }

    // Two units per person and two per airfield or aircraft node. For example, 3 persons, 4
    // airfields and 1 aircraft give 6 + 10 = 16 units. The person loop works one unit each; the
    // managers and sub importers get the same monitor.
    int steps = 2*noOfPersons + 2*getSubImporterNoOfImportNodes();
    if(monitor != null) {
      monitor.beginTask
        (Nls.instance.getFormattedTemplate
          ("Wizard.ImportPersons.progressMain",
           new Object[] { noOfPersons, importFile.getName() }),
         steps);
    }
    /* do the import as sub task */
    MessageCollector resultMessage = internalImportObjects();

    if(monitor != null) {
      MessageDialog.openForMessageCollector
              (null, resultMessage);
    }
  }

  /**
   * Airfields are prepared before aircraft, and the first failure stops preparation. Both importer
   * fields are set only when this returns true.
   */
  boolean prepareSubImporters() {
    if(!prepareImportAirfields()) {
      return false;
    }

    if(!prepareImportAircraft()) {
      return false;
    }

    return true;
  }

  /**
   * Call this only after prepareSubImporters returned true; otherwise an importer field may still
   * be null.
   */
  int getSubImporterNoOfImportNodes() {
    return airfieldImporter.getNoOfImportNodes() + acImporter.getNoOfImportNodes();
  }

  /**
   * Imports persons as sub task. Licences, medicals and ratings are imported as well.
   * The <b style="color:red">XML document must be available</b> at this point of time.
   * @return results
   */
  MessageCollector internalImportObjects() {
    int noOfPersons = importNodes == null ? 0 : importNodes.getLength();

    /* at first import the airfields & aircraft (possibly) referenced by persons */
    MessageCollector airfieldImportResults = importAirfields();
    MessageCollector aircraftImportResults = importAircraft();

    /* prepare list of persons, licences, etc before importing them to a manager */
    List<Person> persons = new ArrayList<Person>(noOfPersons);
    // These maps are keyed by Person. Two parsed persons that are equal share one entry, and the
    // later put replaces the earlier person's licences and medicals.
    Map<Person, Set<Licence>> licences = new HashMap<Person, Set<Licence>>();
    Map<Person, Set<Medical>> medicals = new HashMap<Person, Set<Medical>>();

    /* do the import */
    MessageCollector personImportResults = new MessageCollector();

    for(int i=0; i<noOfPersons; i++) {
      Element personElement = (Element)importNodes.item(i);

      /* create the person object & add it to list */
      Person person = createFromNode
              (personElement,
               personImportResults);
      // The list keeps every parsed person, including duplicates. The person manager applies
      // duplicateOptions to them.
      persons.add(person);

      if(monitor != null) {
        monitor.worked(1);
      }
    }

    /* import the person objects from the list */
    IPersonManager pManager = datamanager.getPersonManager();
    // Persons are imported before their medicals and licences, which are linked back to them.
    // counters now holds the person manager's result.
    counters = pManager.importNewPersons(persons, duplicateOptions, personImportResults, monitor);

    for(int i=0; i<noOfPersons; i++) {
      Element personElement = (Element)importNodes.item(i);
      Person person = persons.get(i);
      // A duplicate person is not stored itself, so its licences and medicals are linked to the
      // stored person of the same name.
      Person stored = pManager.queryByName(person);
      Person holder = stored != null ? stored : person;

      /* parse licences of person */
      Set<Licence> personsLicences = createLicencesFromNode
              (personElement,
               holder,
               personImportResults);
      licences.put(person, personsLicences);

      /* parse medicals of person */
      Set<Medical> personsMedicals = createMedicalsFromNode
              (personElement,
               holder,
               personImportResults);
      medicals.put(person, personsMedicals);
    }

	/* import the medicals */
    IMedicalManager mManager = datamanager.getMedicalManager();
	// Sets from all persons are merged into one HashSet, so equal medicals collapse into one.
	Set<Medical> allMedicals = new HashSet<Medical>();
	for(Person person : medicals.keySet()) {
	  allMedicals.addAll(medicals.get(person));
	}

    /* delegate import to medical manager */
	ImportCounters medicalCounter = mManager.importNewMedicals
            (allMedicals, duplicateOptions, personImportResults, monitor);

    /* import the licences */
    ILicenceManager lManager = datamanager.getLicenceManager();
    Set<Licence> allLicences = new HashSet<Licence>();
    for(Person person : licences.keySet()) {
      allLicences.addAll(licences.get(person));
    }

    /* delegate import to licence manager */
    ImportCounters licenceCounter = lManager.importNewLicences
            (allLicences, duplicateOptions, personImportResults, monitor);

    /* finish the monitor & build the results message */
    if(!isSubTask && monitor != null) {
      monitor.done();
    }

    MessageCollector resultMessage = new MessageCollector();
    resultMessage.addRemark
      (null,
       Nls.instance.getFormattedTemplate
        ("Error.ImportPersons.results",
         new Object[] {
                       counters.registered,
                       counters.erronous,
                       counters.replaced,
                       counters.merged
         }
        )
       );
    // Every parsed person gets an entry, even one with an empty set. So this line appears whenever
    // at least one person was parsed, even if no medical was found.
    if(!medicals.isEmpty()) {
      resultMessage.addRemark
        (null,
         Nls.instance.getFormattedTemplate
          ("Error.ImportMedicals.results",
           new Object[] {
                         medicalCounter.registered,
                         medicalCounter.erronous,
                         medicalCounter.replaced,
                         medicalCounter.merged
           }
          )
         );
    }
    if(!licences.isEmpty()) {
      resultMessage.addRemark
        (null,
         Nls.instance.getFormattedTemplate
          ("Error.ImportLicences.results",
           new Object[] {
                         licenceCounter.registered,
                         licenceCounter.erronous,
                         licenceCounter.replaced,
                         licenceCounter.merged
           }
          )
         );
    }
    // The summary remarks come first, then the person level messages, then the airfield and
    // aircraft results.
    resultMessage.addAll(personImportResults);
    resultMessage.addAll(airfieldImportResults);
    resultMessage.addAll(aircraftImportResults);

    return resultMessage;
  }

  /**
   * Imports aircraft found within a top level node.
   * The aircraft importer must be initialized prior!
   * @return results the result message collector produced by the aircraft importer
   */
  private MessageCollector importAircraft() {
    // Sharing the monitor lets sub importer progress count against the units begun by this
    // importer.
    acImporter.setMonitorForSubTask(monitor);
    return acImporter.internalImportObjects();
  }

  /**
   * Prepares the importer used to import any contained aircraft
   */
  private boolean prepareImportAircraft() {
    // The sub importer reads the same file and DOM document with the same duplicate options, and
    // computeImportNodes finds its own container in it.
    acImporter = new AircraftXmlImporter(datamanager);
    acImporter.setDuplicateOptions(duplicateOptions);
    acImporter.setImportFile(importFile);
    acImporter.setDocument(domDocument);
    acImporter.computeImportNodes();

    MessageCollector parseErrors = acImporter.getParseErrors();
    if(parseErrors.hasErrors()) {
      return showErrorsImportedReferencedObjects
              (parseErrors,
               Nls.instance.getString("Error.ImportAircraft"));
    }
    return true;
  }

  /**
   * Prepares a dialog with parse errors produced by sub importers for aircraft and airfields.
   * @param parseErrors parse errors
   * @param msg message
   */
  private boolean showErrorsImportedReferencedObjects(MessageCollector parseErrors, String msg) {

    // Always returns false, so preparation methods can return this result directly to abort the
    // import.
    MessageCollector resultMessage = new MessageCollector();
    resultMessage.addError(null, msg);
    resultMessage.addAll(parseErrors);
    MessageDialog.openForMessageCollector
            (null, resultMessage);
    return false;
  }

  /**
   * Imports airfields found within a top level node.
   * The airfield importer must be initialized prior!
   * @return results the result message collector produced by the airfield importer
   */
  private MessageCollector importAirfields() {
    airfieldImporter.setMonitorForSubTask(monitor);
    return airfieldImporter.internalImportObjects();
  }

  /**
   * Prepares the importer used to import any contained airfields 
   */
  private boolean prepareImportAirfields() {
    airfieldImporter = new AirfieldXmlImporter(datamanager);
    airfieldImporter.setDuplicateOptions(duplicateOptions);
    airfieldImporter.setImportFile(importFile);
    airfieldImporter.setDocument(domDocument);
    airfieldImporter.computeImportNodes();

    MessageCollector parseErrors = airfieldImporter.getParseErrors();
    if(parseErrors.hasErrors()) {
      return showErrorsImportedReferencedObjects
              (parseErrors,
               Nls.instance.getString("Error.ImportAirfields"));
    }
    return true;
  }

  /**
   * Creates a person from a persons XML node
   * @param personElement XML node for a person
   * @param mc message collector to add error/warnings to
   */
  private Person createFromNode(Element personElement, MessageCollector mc) {
    // firstName, name and gender are required. getNamedItem returns null for a missing attribute,
    // and calling getNodeValue on it fails. middleName is optional and defaults to "".
    NamedNodeMap attributes = personElement.getAttributes();
    String fName = attributes.getNamedItem("firstName").getNodeValue();
    Node attr = attributes.getNamedItem("middleName");
    String mName = attr == null ? "" : attr.getNodeValue();
    attr = attributes.getNamedItem("name");
    String name = attr.getNodeValue();
    String genderName = attributes.getNamedItem("gender").getNodeValue();
    Gender gender = PersonsXmlExporter.genderEncoding(genderName);

    Person p = new Person(name, fName, mName, gender);

    /* check whether there are any Skylog 2 properties */
    NodeList propertyNodes = personElement.getElementsByTagNameNS
            ("http://www.skylog.example/skylog",
             "properties");
    if(propertyNodes.getLength() == 0) {
      return p;
    }
    /* there should only be one set of properties*/
    Node propNode = propertyNodes.item(0);
    attributes = propNode.getAttributes();

    attr = attributes.getNamedItem("isPilot");
    if(attr != null) {
      // Boolean.valueOf yields true only for "true" in any letter case; any other value gives
      // false.
      p.setPilot(Boolean.valueOf(attr.getNodeValue()));
    }

    /* evaluate the reference airfields */
    attr = attributes.getNamedItem("homeBaseICAO");
    String homeIcao = attr != null ? attr.getNodeValue() : null;
    attr = attributes.getNamedItem("homeBaseName");
    String homeName = attr != null ? attr.getNodeValue() : null;

    // Either the ICAO code or the name is enough to trigger a lookup. If nothing is found, an
    // error is recorded but the person is still imported, without a home base. The Airfield built
    // here only formats the message.
    if(homeIcao != null || homeName != null) {
      IAirfieldManager afManager = datamanager.getAirfieldManager();
      Airfield homeBase = afManager.queryByIcaoAndName(homeIcao, homeName);
      if(homeBase!= null) {
        p.setHomeBase(homeBase);
      }
      else {
        mc.addError(p, Nls.instance.getFormattedTemplate
                ("Error.ImportPersons.referencedAirfieldMissing",
                 new Object[] {
                               new Airfield(homeIcao, homeName).getIcaoAndName(),
                               p.getFullName()
                 }));
      }
    }

    attr = attributes.getNamedItem("defaultLaunchMethod");
    if(attr!= null) {
      p.setDefaultLaunchMethod(LaunchMethod.fromName(attr.getNodeValue()));
    }

    attr = attributes.getNamedItem("defaultFlightRules");
    if(attr!= null) {
      p.setDefaultFlightRules(FlightRules.fromName(attr.getNodeValue()));
    }

    attr = attributes.getNamedItem("isDefaultLocalFlight");
    if(attr!= null) {
      p.setDefaultLocalFlight(Boolean.valueOf(attr.getNodeValue()));
    }

    attr = attributes.getNamedItem("defaultDuty");
    if(attr!= null) {
      p.setDefaultDuty(Duty.fromName(attr.getNodeValue()));
    }

    attr = attributes.getNamedItem("defaultAttendantDuty");
    if(attr!= null) {
      p.setDefaultAttendantDuty(Duty.fromName(attr.getNodeValue()));
    }

    attr = attributes.getNamedItem("defaultAcRegistration");
    if(attr!= null) {
      IAircraftManager acManager = datamanager.getAircraftManager();
      String reg = attr.getNodeValue();
      // If no aircraft has this registration, an error is recorded and the person keeps no default
      // aircraft.
      Aircraft ac = acManager.queryAircraftRegistration(reg);
      if(ac != null) {
        p.setDefaultAircraft(ac);
      }
      else {
        mc.addError(p, Nls.instance.getFormattedTemplate
                ("Error.ImportPersons.referencedAircraftMissing",
                 new Object[] { reg, p.getFullName() }));
      }
    }

    return p;
  }

  /**
   * Parses a persons child nodes for licences and returns a set of parsed licences. The person argument
   * is meant for a back linking of each licence to its associated person.
   * @param personElement person XML element
   * @param person person instance to link the licences created to
   * @param msgs message collector for errors and warnings 
   * @return a set of licences found in the persons XML element
   */
  private Set<Licence> createLicencesFromNode
        (Element personElement, Person person, MessageCollector msgs)
  {
    // One parser serves all licences and ratings of this person. SimpleDateFormat is not thread
    // safe, so it stays local to this call.
    SimpleDateFormat dateFormatter = getXmlDateParser();

    /* fetch the list of all licences found under the person */
    NodeList licenceNodes = personElement.getElementsByTagNameNS
            ("http://www.skylog.example/skylog",
             "licence");

    Set<Licence> answer = new HashSet<Licence>();
    for(int i=0; i<licenceNodes.getLength(); i++) {
      /* process the licences for the person - create an object from the XML node */
      Element licenceElement = (Element)licenceNodes.item(i);
      NamedNodeMap attributes = licenceElement.getAttributes();

      // The title attribute is required on every licence.
      String titleName = attributes.getNamedItem("title").getNodeValue();
      Licence licence = new Licence(person, LicenceTitle.fromName(titleName));

      Node attr = attributes.getNamedItem("issuingAuthority");
      if(attr != null) {
        licence.setIssuingAuthority(attr.getNodeValue());
      }
      attr = attributes.getNamedItem("number");
      if(attr != null) {
          licence.setNumber(attr.getNodeValue());
      }

      Date validUntil = getOptionalDateAttribute(attributes, "validUntil", dateFormatter);
      if(validUntil != null) {
        licence.setValidUntil(validUntil);
      }
      else if(!licence.getTitle().isIndefinite()) {
        msgs.addError(
                        licence,
                        Nls.instance.getFormattedTemplate(
                                "Error.ImportPersons.licence.expirationDateMissing",
                                new Object[] { licence.getTitle().getTitle() }));
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -1);
        licence.setValidUntil( cal.getTime());
      }

      // validFrom is required on every licence, whereas validUntil may be missing for indefinite
      // titles.
      licence.setValidFrom(getRequiredDateAttribute(attributes, "validFrom", dateFormatter));

      /* parse aircraft class ratings */
      addAcRatingsFromNode(licenceElement, licence, dateFormatter);

      /* parse the other ratings */
      addRatingsFromNode(licenceElement, licence, dateFormatter);

      addLanguageProficienciesFromNode(licenceElement, licence, dateFormatter, msgs);
      answer.add(licence);
    }

    return answer;
  }

  /**
   * Parses a licences set of ac class ratings from an XML node. 
   * @param licenceElement licence node in XML document
   * @param licence parent licence object
   * @param dateFormatter date parser
   */
  private void addAcRatingsFromNode
    (Element licenceElement, Licence licence, SimpleDateFormat dateFormatter)
  {
    NodeList acRatingNodes;
    acRatingNodes = licenceElement.getElementsByTagNameNS
            ("http://www.skylog.example/skylog",
             "classRating");

    /* add all ac class ratings */
    for(int j=0; j<acRatingNodes.getLength(); j++) {
      Node rNode = acRatingNodes.item(j);
      NamedNodeMap attributes = rNode.getAttributes();
      // The class attribute is required on every class rating.
      String acClassName = attributes.getNamedItem("class").getNodeValue();
      AircraftClass acClass = AircraftClass.forName(acClassName);

      /* validity dates must be present on class rating level */
      Date until = getRequiredDateAttribute(attributes, "validUntil", dateFormatter);
      Date from = getRequiredDateAttribute(attributes, "validFrom", dateFormatter);

      Rating rating = new Rating(from, until, acClass);
      licence.addRating(rating);
    }
  }

  /**
   * Parses ratings of a licence from a licence XML element.
   * @param licenceElement parent element for ratings
   * @param licence parent instance to link the parsed ratings to
   * @param dateFormatter parser for datetime values in XML
   */
  private void addRatingsFromNode
    (Element licenceElement, Licence licence, SimpleDateFormat dateFormatter)
  {
    NodeList ratingNodes;
    ratingNodes = licenceElement.getElementsByTagNameNS
            ("http://www.skylog.example/skylog",
             "rating");

    /* add all ratings */
    for(int j=0; j<ratingNodes.getLength(); j++) {
      Node rNode = ratingNodes.item(j);
      NamedNodeMap attributes = rNode.getAttributes();
      String ratingTypeName = attributes.getNamedItem("ratingType").getNodeValue();
      RatingType rType = RatingType.forName(ratingTypeName);

      /* validity dates are optional on rating level */
      Date until = getOptionalDateAttribute(attributes, "validUntil", dateFormatter);
      Date from = getOptionalDateAttribute(attributes, "validFrom", dateFormatter);

      // General ratings carry no aircraft class, so the last argument is null.
      Rating rating = new Rating(rType, from, until, null);
      licence.addRating(rating);
    }
  }

  /**
   * Parses a licences set of language proficiencies from an XML node.
   * @param licenceElement licence node in XML document
   * @param licence parent licence object
   * @param dateFormatter date parser
   * @param msgs message collector for errors and warnings
   */
  private void addLanguageProficienciesFromNode
    (Element licenceElement, Licence licence, SimpleDateFormat dateFormatter, MessageCollector msgs)
  {
    /* add all language proficiencies */
    NodeList langNodes = licenceElement.getElementsByTagNameNS
            ("http://www.skylog.example/skylog",
             "languageProficiency");

    for(int j=0; j<langNodes.getLength(); j++) {
      Node lNode = langNodes.item(j);
      NamedNodeMap attributes = lNode.getAttributes();
      String language = attributes.getNamedItem("language").getNodeValue();
      LanguageProficiency lang = new LanguageProficiency(language);
      // The level attribute is required and must be an integer.
      lang.setLevel(getRequiredIntAttribute(attributes, "level"));

      /* validity end date is obligatory for all levels except 6, otherwise generate an error message */
      Date until = getOptionalDateAttribute(attributes, "validUntil", dateFormatter);
      // Level 6 may omit validUntil and keeps a null end date. Any other level without it gets an
      // error and yesterday's date, so it counts as expired.
      if(lang.getLevel() != 6 && until == null) {
        msgs.addError(licence,
                      Nls.instance.getFormattedTemplate
                        ("Error.ImportPersons.languageProficiency.expirationDateMissing",
                         new Object[] {
                                       licence.getTitle().getTitle()
                         }));
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -1);
        until = cal.getTime();
      }
      lang.setValidUntil(until);

      licence.addLanguageProficiency(lang);
    }
  }

  /**
   * Parses a persons child nodes for medicals.
   * @param personElement person XML element
   * @param person person instance to link the medicals created to
   * @param msgs message collector for errors and warnings
   * @return a set of medicals found in the persons XML element
   */
  private Set<Medical> createMedicalsFromNode(Element personElement, Person person, MessageCollector msgs) {
    SimpleDateFormat dateFormatter = getXmlDateParser();

    /* fetch the list of all medicals found under the person */
    NodeList medicalNodes = personElement.getElementsByTagNameNS
            ("http://www.skylog.example/skylog",
             "medical");

    Set<Medical> answer = new HashSet<Medical>();
    for(int i=0; i<medicalNodes.getLength(); i++) {
      /* process a medical for the person - create an object from its XML node */
      Element medicalElement = (Element)medicalNodes.item(i);
      Medical medical = new Medical(person);
      NamedNodeMap attributes = medicalElement.getAttributes();

      /* set the aircrew class */
      String isClass1Value = attributes.getNamedItem("isClass1").getNodeValue();
      medical.setClass1(Boolean.valueOf(isClass1Value));

      /* set the medicals identification numbers (AME ID no, reference no) */
      Node attr = attributes.getNamedItem("ameIdNo");
      if(attr != null) {
        medical.setAmeIdNo(attr.getNodeValue());
      }
      attr = attributes.getNamedItem("refNo");
      if(attr != null) {
        medical.setRefNo(attr.getNodeValue());
      }

      /* set remaining fields */
      attr = attributes.getNamedItem("issuingAuthority");
      if(attr != null) {
        medical.setIssuingAuthority(attr.getNodeValue());
      }
      medical.setValidFrom(getRequiredDateAttribute(attributes, "validityCommencementDate", dateFormatter));
      medical.setValidUntil(getRequiredDateAttribute(attributes, "validUntil", dateFormatter));
      medical.setInitialMedicalExamination
              (getRequiredDateAttribute(attributes, "initialMedicalExamination", dateFormatter));
      medical.setDateOfIssue(getRequiredDateAttribute(attributes, "dateOfIssue", dateFormatter));

      attr = attributes.getNamedItem("type");
      if(attr != null) {
        medical.setType(attr.getNodeValue());
      }

      // A missing or empty type only produces a warning; the medical is still imported.
      if(medical.getType() == null || medical.getType().length() == 0) {
        msgs.addWarning(medical,
                        Nls.instance.getFormattedTemplate
                          ("Warning.ImportMedicals.missingType",
                           new Object[] { person.getFullName() }
                          )
                       );
      }

      /* set the medicals class number - without a classNo attribute it is derived from isClass1 */
      Integer classNo = getOptionalIntAttribute(attributes, "classNo");
      if(classNo != null) {
        medical.setClassNo(classNo);
      }
      else {
        // Without classNo, isClass1 true gives class 1 and anything else gives class 2.
        medical.setClassNo(medical.isClass1() ? 1 : 2);
      }

      /* at last add the medical to the result set */
      answer.add(medical);
    }

    return answer;
  }

}
