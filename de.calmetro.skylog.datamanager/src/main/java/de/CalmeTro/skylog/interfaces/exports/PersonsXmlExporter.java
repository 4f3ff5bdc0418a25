package de.CalmeTro.skylog.interfaces.exports;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.Gender;
import de.CalmeTro.fly.LanguageProficiency;
import de.CalmeTro.fly.LaunchMethod;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.Medical;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.Rating;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.ILicenceManager;
import de.CalmeTro.skylog.dao.IMedicalManager;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.dao.Nls;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class provides the ability to export multiple instances of class {@link Person},
 * stored within an SkyLog! database, to an XML-File,
 * allowing them to be imported to another personal installation of
 * SkyLog! by a Skylog! Import or
 * to any other software that is able to process the file content.
 */
public class PersonsXmlExporter extends AbstractExporter<PersonExportFilterType>
        implements IExporter<PersonExportFilterType> {

    public static final String TAG_PERSON = "person";
    public static final String TAG_PERSONS = "persons";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_FIRSTNAME = "firstName";
    public static final String ATTR_MIDDLENAME = "middleName";
    public static final String ATTR_GENDER = "gender";

    public static final String TAG_PROPERTIES = "properties";
    public static final String ATTR_ISPILOT = "isPilot";
    public static final String ATTR_HOMEBASEICAO = "homeBaseICAO";
    public static final String ATTR_HOMEBASENAME = "homeBaseName";
    public static final String ATTR_DEFAULTLAUNCHMETHOD = "defaultLaunchMethod";
    public static final String ATTR_DEFAULTFLIGHTRULES = "defaultFlightRules";
    public static final String ATTR_ISDEFAULTLOCALFLIGHT = "isDefaultLocalFlight";
    public static final String ATTR_DEFAULTDUTY = "defaultDuty";
    public static final String ATTR_DEFAULTATTENDANTDUTY = "defaultAttendantDuty";
    public static final String ATTR_DEFAULTACREGISTRATION = "defaultAcRegistration";

    public static final String TAG_CLASSRATING = "classRating";
    public static final String ATTR_CLASS = "class";
    public static final String ATTR_RATINGTYPE = "ratingType";
    public static final String TAG_RATING = "rating";

    public static final String TAG_LICENCE = "licence";
    public static final String ATTR_TITLE = "title";
    public static final String ATTR_VALIDFROM = "validFrom";
    public static final String ATTR_VALIDUNTIL = "validUntil";
    public static final String ATTR_NUMBER = "number";
    public static final String ATTR_ISSUINGAUTHORITY = "issuingAuthority";

    public static final String TAG_LANGUAGE_PROFICIENCY = "languageProficiency";
    public static final String ATTR_LANGUAGE = "language";
    public static final String ATTR_LEVEL = "level";

    public static final String TAG_MEDICAL = "medical";
    public static final String ATTR_ISCLASS1 = "isClass1";
    public static final String ATTR_AMEIDNO = "ameIdNo";
    public static final String ATTR_REFNO = "refNo";
    public static final String ATTR_TYPE = "type";
    public static final String ATTR_CLASSNO = "classNo";
    public static final String ATTR_VALIDITYCOMMENCEMENTDATE = "validityCommencementDate";
    public static final String ATTR_INITIALMEDICALEXAMINATION = "initialMedicalExamination";
    public static final String ATTR_DATEOFISSUE = "dateOfIssue";

    /**
     * Only two codes exist: anything not male is written as F.
     */
    public static String genderEncoding(Gender g) {

        return g.isMale() ? "M" : "F";
    }

    /**
     * Inverse of the method above: accepts exactly one character, M or F, and throws
     * IllegalArgumentException on any other length or letter.
     */
    public static Gender genderEncoding(String g) {

        if(g.length() != 1)
            throw new IllegalArgumentException("unknown gender encoding: "+g);

        char c = g.charAt(0);
        if (c == 'M')
            return Gender.MALE;
        else if(c == 'F')
            return Gender.FEMALE;
        else
            throw new IllegalArgumentException("unknown gender encoding: "+g);
    }

    private SimpleDateFormat xmldateFormat;

    // those store references to be exported together with persons
    private Collection<Airfield> referencedAirfields;
    private Collection<Aircraft> referencedAircraft;

    /**
     * @see PersonExportFilterType
     * @see AbstractExporter
     * @param dm The data manager which is accessed by this class
     */
    public PersonsXmlExporter(IDataManager dm) {
        super(dm);
    }

    /**
     * Used to write persons into an output stream opened by another exporter; the monitor argument
     * is not stored here.
     */
    PersonsXmlExporter(IDataManager dm, IProgressMonitor monitor, OutputStreamWriter out) {
        super(dm);

        this.out = out;
    }

    /* (non-Javadoc)
     * @see AbstractExporter#init()
     */
    @Override
    protected void init() {

        // by default export all persons in the database
        filterType = PersonExportFilterType.ALL;
        xmldateFormat = getXmlDateFormatter();
    }

    private String xmlDateFormat(Date d) {

        return xmldateFormat.format(d);
    }

    /* (non-Javadoc)
     * @see IExporter#run()
     */
    @Override
    public void run(IProgressMonitor monitor) {

        this.monitor = monitor;

        Collection<Person> persons = getPersonsToExport();
        // References are collected before the task starts, because each referenced airfield and
        // aircraft adds one progress step.
        int refSteps = computeReferences(persons);
        // For 3 persons sharing one home base and two default aircraft: 2 + 3 + 3 = 8 steps, and
        // the message shows 7.
        int steps = 2 + persons.size() + refSteps;
        if(this.monitor != null) {
            this.monitor.beginTask(
                    Nls.instance.getFormattedTemplate("Wizard.ExportPersons.progress",
                            new Object[] {steps - 1, exportFile.getName() }), steps);
        }
        try {

            prepareFile();
            writeXmlHeader();
            if(this.monitor != null) {
                this.monitor.worked(1);
            }

            // referenced airfields and aircraft are written before the persons
            writeReferences();

            Iterator<Person> personIterator = persons.iterator();

            writePersons(personIterator);

            writeXmlFooter();
            reportMessages(encryptAndUpload(monitor, exportFile));

            if(this.monitor != null) {
                this.monitor.done();
            }

        } catch(FileNotFoundException e) {
            reportFileError(e);

        } catch (IOException e) {
            reportFileError(e);

        } finally {

            try {
                closeFile();
            } catch (IOException e) {
                reportFileError(e);
            }
        }
    }

    /**
     * @param personIterator All Persons to be written to the file
     * @throws IOException if there are issues writing to the file
     */
    void writePersons(Iterator<Person> personIterator) throws IOException {

        indent++;
        writeIndentedXmlOpenTag(TAG_PERSONS);

        while(personIterator.hasNext()) {

            Person p = personIterator.next();
            writePerson(p);
            if(monitor != null) {
                monitor.worked(1);
            }
        }

        writeIndentedXmlClosingTag(TAG_PERSONS);
        indent--;
    }

    /**
     * @param p The person to be written to the file
     * @throws IOException if there are issues writing to the file
     */
    void writePerson(Person p) throws IOException {

        indent++;

        StringBuilder b = new StringBuilder();
        addOpeningTag(b, TAG_PERSON);

        // Name, first name, middle name and gender are written without null checks, unlike the
        // optional values in the nested elements.
        addAttribute(b, ATTR_NAME, p.getName());
        addAttribute(b, ATTR_FIRSTNAME, p.getFirstName());
        addAttribute(b, ATTR_MIDDLENAME, p.getMiddleName());
        addAttribute(b, ATTR_GENDER, genderEncoding(p.getGender()));
        b.append(">");
        writeIndentedLine(b.toString());

        // Properties, licences and medicals follow this order inside each person element.
        writePersonProperties(p);
        writePersonLicences(p);
        writePersonMedicals(p);

        writeIndentedXmlClosingTag(TAG_PERSON);
        indent--;
    }

    /**
     * Base properties of the Pilot are extracted out of the pilot object.
     *
     * @param p The person whose properties are to be written to the file
     * @throws IOException if there are issues writing to the file
     */
    void writePersonProperties(Person p) throws IOException {

        indent++;
        StringBuilder b = new StringBuilder();
        addOpeningTag(b, TAG_PROPERTIES);

        addAttribute(b, ATTR_ISPILOT, Boolean.toString(p.isPilot()));
        addAttribute(b, ATTR_ISDEFAULTLOCALFLIGHT, Boolean.toString(p.isDefaultLocalFlight()));

        // write details of home base if defined
        Airfield homebase = p.getHomeBase();
        // Each home base value is written only when present, so an airfield may export with an
        // ICAO code, a name, both or neither.
        if(homebase != null) {
            if(homebase.getIcao() != null)
                addAttribute(b, ATTR_HOMEBASEICAO, homebase.getIcao());
            if(homebase.getName() != null)
                addAttribute(b, ATTR_HOMEBASENAME, homebase.getName());
        }

        LaunchMethod launchMethod = p.getDefaultLaunchMethod();
        if(launchMethod != null)
            addAttribute(b, ATTR_DEFAULTLAUNCHMETHOD, launchMethod.getName());

        FlightRules rules = p.getDefaultFlightRules();
        if(rules != null)
            addAttribute(b, ATTR_DEFAULTFLIGHTRULES, rules.getName());

        Duty duty = p.getDefaultDuty();
        if(duty != null)
            addAttribute(b, ATTR_DEFAULTDUTY, duty.getName());

        // The same local variable is reused for the attendant duty.
        duty = p.getDefaultAttendantDuty();
        if(duty != null)
            addAttribute(b, ATTR_DEFAULTATTENDANTDUTY, duty.getName());

        Aircraft ac = p.getDefaultAircraft();
        if(ac != null)
            addAttribute(b, ATTR_DEFAULTACREGISTRATION, ac.getRegistration());

        // Properties hold only attributes, so the element is self-closing.
        b.append("/>");
        writeIndentedLine(b.toString());
        indent--;
    }

    /**
     * @param p The person whose medicals are to be written to the file
     * @throws IOException if there are issues writing to the file
     */
    void writePersonMedicals(Person p) throws IOException {

        IMedicalManager lm = dataManager.getMedicalManager();
        Set<Medical> medicals = lm.queryByHolder(p);
        for(Medical m : medicals)
            writePersonMedical(m);
    }

    /**
     * @param medical The medical to be written to the file
     * @throws IOException if there are issues writing to the file
     */
    void writePersonMedical(Medical medical) throws IOException {

        // A null medical is skipped without output.
        if(medical == null) return;

        indent++;
        StringBuilder b = new StringBuilder();
        addOpeningTag(b, TAG_MEDICAL);

        addAttribute(b, ATTR_ISCLASS1, Boolean.toString(medical.isClass1()));
        String s = medical.getAmeIdNo();
        if(s != null)
            addAttribute(b, ATTR_AMEIDNO, s);

        s = medical.getRefNo();
        if(s != null)
            addAttribute(b, ATTR_REFNO, s);

        s = medical.getIssuingAuthority();
        if(s != null)
            addAttribute(b, ATTR_ISSUINGAUTHORITY, s);

        // The validity start is stored under a medical-specific attribute name, not the validFrom
        // used for licences and ratings.
        addAttribute(b, ATTR_VALIDITYCOMMENCEMENTDATE,
                xmlDateFormat(medical.getValidFrom()));

        addAttribute(b, ATTR_VALIDUNTIL,
                xmlDateFormat(medical.getValidUntil()));

        addAttribute(b, ATTR_INITIALMEDICALEXAMINATION,
                xmlDateFormat(medical.getInitialMedicalExamination()));

        addAttribute(b, ATTR_DATEOFISSUE,
                xmlDateFormat(medical.getDateOfIssue()));

        addAttribute(b, ATTR_TYPE, medical.getType());

        addAttribute(b, ATTR_CLASSNO, Integer.toString(medical.getClassNo()));

        b.append("/>"); // medical has no nested elements, so the tag is self-closing
        writeIndentedLine(b.toString());
        indent--;
    }

    /**
     * @param p The person whose licences are to be written to the file
     * @throws IOException if there are issues writing to the file
     */
    void writePersonLicences(Person p) throws IOException {

        ILicenceManager lm = dataManager.getLicenceManager();
        Set<Licence> licences = lm.queryByHolder(p);
        for(Licence l : licences)
            writeLicence(l);
    }

    /**
     * @param l The licence to be written to the file
     * @throws IOException if there are issues writing to the file
     */
    void writeLicence(Licence l) throws IOException {

        indent++;
        StringBuilder b = new StringBuilder();
        addOpeningTag(b, TAG_LICENCE);

        // Title and validity start are always written; number and issuing authority only when set.
        addAttribute(b, ATTR_TITLE, l.getTitle().getTitle());

        String s = l.getNumber();
        if(s != null) {
            addAttribute(b, ATTR_NUMBER, s);
        }

        s = l.getIssuingAuthority();
        if(s != null) {
            addAttribute(b, ATTR_ISSUINGAUTHORITY, s);
        }

        addAttribute(b, ATTR_VALIDFROM, xmlDateFormat(l.getValidFrom()));

        // A licence without an end date is expected to carry an indefinite title; this is checked
        // only when assertions are enabled.
        if(l.getValidUntil() != null) {
            addAttribute(b, ATTR_VALIDUNTIL, xmlDateFormat(l.getValidUntil()));
        } else {
            assert(l.getTitle().isIndefinite());
        }
        b.append(">");
        writeIndentedLine(b.toString());

        // Class ratings, then other ratings, then language proficiencies are nested in this order.
        for(Rating r : l.getClassRatings()) {
            writeClassRating(r);
        }
        for(Rating r : l.getNonClassRatings()) {
            writeRating(r);
        }
        for(LanguageProficiency lang : l.getLanguageProficiencies()) {
            writeLanguageProficiency(lang);
        }
        writeIndentedXmlClosingTag(TAG_LICENCE);

        indent--;
    }

    /**
     * @param r The class rating to be written to the file
     * @throws IOException if there are issues writing to the file
     */
    void writeClassRating(Rating r) throws IOException {

        indent++;
        // Only class ratings carry an aircraft class, and here both validity dates are written
        // without a null check.
        AircraftClass acc = r.getAcClass(); // for class ratings only
        StringBuilder b = new StringBuilder();

        addOpeningTag(b, TAG_CLASSRATING);
        addAttribute(b, ATTR_CLASS, acc.getName());
        addAttribute(b, ATTR_RATINGTYPE, r.getType().getName());
        addAttribute(b, ATTR_VALIDFROM, xmlDateFormat(r.getValidFrom()));
        addAttribute(b, ATTR_VALIDUNTIL, xmlDateFormat(r.getValidUntil()));
        b.append("/>");
        writeIndentedLine(b.toString());
        indent--;
    }

    /**
     * @param r The non-class rating to be written to the file
     * @throws IOException if there are issues writing to the file
     */
    void writeRating(Rating r) throws IOException {

        indent++;
        StringBuilder b = new StringBuilder();
        addOpeningTag(b, TAG_RATING);
        addAttribute(b, ATTR_RATINGTYPE, r.getType().getName());

        addAttribute(b, ATTR_VALIDFROM, xmlDateFormat(r.getValidFrom()));
        // For other ratings the end date is optional and the attribute is left out when absent.
        Date d = r.getValidUntil();
        if(d != null)
            addAttribute(b, ATTR_VALIDUNTIL, xmlDateFormat(d));

        b.append("/>");
        writeIndentedLine(b.toString());
        indent--;
    }

    /**
     * @param lang  The language proficiency to be written to the file
     * @throws IOException if there are issues writing to the file
     */
    void writeLanguageProficiency(LanguageProficiency lang) throws IOException {

        indent++;
        StringBuilder b = new StringBuilder();
        addOpeningTag(b, TAG_LANGUAGE_PROFICIENCY);
        addAttribute(b, ATTR_LANGUAGE, lang.getLanguage().getLanguage());
        addAttribute(b, ATTR_LEVEL, Integer.toString(lang.getLevel()));
        Date d = lang.getValidUntil();
        if(d != null)
            addAttribute(b, ATTR_VALIDUNTIL, xmlDateFormat(d));

        b.append("/>");
        writeIndentedLine(b.toString());
        indent--;
    }

    /**
     * @return Persons read from the dataManager
     */
    private Collection<Person> getPersonsToExport() {

        IPersonManager pm = dataManager.getPersonManager();
        // The pilot filter asks the manager directly; the pattern is not applied here.
        if(filterType == PersonExportFilterType.ALL_PILOTS)
            return pm.getPilots();

        Collection<Person> persons = pm.getPersons();
        if(filterType == PersonExportFilterType.ALL) return persons;

        // remaining filter type: FULLNAME_PATTERN

        Collection<Person> filteredAnswer = new ArrayList<>();
        // Only reached for FULLNAME_PATTERN; the pattern string has to be set for this filter and
        // is compiled once per run.
        Pattern pattern = Pattern.compile(filterPatternString);

        for (Person p : persons) {

            // matches() requires the whole full name to fit the pattern, not just a part of it.
            Matcher m = pattern.matcher(guaranteedString(p.getFullName()));
            if(m != null && m.matches()) {
                filteredAnswer.add(p);
            }
        }
        return filteredAnswer;
    }

    /**
     * @param persons The persons whose home bases and default aircraft are collected
     * @return the number of referenced objects with {@link #referencedAirfields}
     * and {@link #referencedAircraft}
     */
    private int computeReferences(Collection<Person> persons) {

        // The sets are rebuilt on each call, so shared home bases or aircraft are counted and
        // written once.
        referencedAircraft = new HashSet<>();
        referencedAirfields = new HashSet<>();
        for(Person p : persons) {

            Airfield af = p.getHomeBase();
            if(af != null)
                referencedAirfields.add(af);

            Aircraft ac = p.getDefaultAircraft();
            if(ac != null)
                referencedAircraft.add(ac);
        }

        return referencedAircraft.size() + referencedAirfields.size();
    }

    private void writeReferences() throws IOException {

        if(!referencedAirfields.isEmpty()) {
            // The helper exporters share this exporter's stream and monitor, so their elements
            // land inside the same document and their progress counts towards the same task.
            AirfieldsXmlExporter afExporter = new AirfieldsXmlExporter(
                    dataManager, monitor, out);

            afExporter.writeAirfields(referencedAirfields.iterator());
        }

        // Each kind of reference is written only if present, leaving out an empty container
        // element.
        if(referencedAircraft.isEmpty()) return;

        AircraftXmlExporter acExporter = new AircraftXmlExporter(
                dataManager, monitor, out);

        acExporter.writeAircrafts(referencedAircraft.iterator());
    }
}
