package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.skylog.dao.util.PersonAdapter;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.util.StringUtils;
import de.CalmeTro.util.MessageCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This abstract class provides methods that are either common for all Persons managers, or can be easily implemented
 * in a generic way.
 */
public abstract class AbstractPersonManager extends AbstractEntityManager<Person> implements IPersonManager {

    /** {@link AbstractEntityManager#AbstractEntityManager} */
    protected AbstractPersonManager() {
        super();
    }

    /** {@link AbstractEntityManager#AbstractEntityManager(IErrorHandlerService)} */
    protected AbstractPersonManager(IErrorHandlerService ihs) {
        super(ihs);
    }

    /** {@inheritDoc} */
    @Override
    public Set<Person> queryByNamePart(final String name) {
        if ((name == null) || (name.length() == 0)) {
            return Collections.emptySet();
        } else {
            String n = name.toLowerCase();
            // The first character is of higher importance then the rest.
            char initial = n.charAt(0);
            String suff = n.substring(1);
            Set<Person> answer = new HashSet<Person>();
            for (Person p : getPersons()) {
                String sur = p.getName().toLowerCase();
                // first.charAt(0) below is only read for a non-empty first name; an empty first
                // name never matches the initial tests.
                String first = p.getFirstName().toLowerCase();
                String middle = p.getMiddleName().toLowerCase();
                // Matches a prefix of surname or first name, or the typed initial of the first
                // name followed by a surname prefix. For "jsmi", initial 'j' plus suffix "smi"
                // matches a first name starting with 'j' and a surname starting with "smi".
                if (sur.startsWith(n) || first.startsWith(n) || ((first.length() > 0) && (initial == first.charAt(0)) && sur.startsWith(suff))) {
                    answer.add(p);
                } else {
                    if ((middle != null) && (middle.length() > 0)) {
                        // Handles first initial, middle initial, then surname. For "jasmi", 'j'
                        // must start the first name, 'a' the middle name and "smi" the surname.
                        // The first branch already covered suffixes of length zero or one.
                        if (suff.length() > 1) {
                            String suff2 = suff.substring(1);
                            if ((first.length() > 0) && (initial == first.charAt(0)) && (suff.charAt(0) == middle.charAt(0))
                                    && sur.startsWith(suff2)) {
                                answer.add(p);
                            }
                        }
                    }
                }
            }
            return answer;
        }
    }

    @Override
    public PersonAdapter getPilotAdapter() {

        Set<Person> orderedPilots = new TreeSet<Person>(getPilots());
        return getPersonAdapter(orderedPilots);
    }

    @Override
    public PersonAdapter getFiAdapter() {
        PersonAdapter pa;
        // When the preference is set, only pilots acting as instructors are offered. Otherwise
        // every pilot is offered, in the same order as the pilot adapter.
        if (Preferences.getDefault().getBooleanPreference("limit.selection.fi.defaultDuty")) {
            Set<Person> pilots = getPilots();
            Set<Person> instructors = new TreeSet<Person>();
            for (Person p : pilots) {
                if (p.actsAsInstructor()) {
                    instructors.add(p);
                }
            }
            pa = getPersonAdapter(instructors);
        } else {
            pa = getPilotAdapter();
        }
        return pa;
    }

    @Override
    public PersonAdapter getPersonAdapter() {
        return getPersonAdapter(getPersons());
    }

    @Override
    public PersonAdapter getPersonAdapter(Set<Person> persons) {

        // Ordering of the adapter follows the iteration order of the given set. The pilot and
        // instructor adapters pass TreeSets, so those are in Person's natural order.
        List<Person> personList = new ArrayList<Person>(persons);
        List<String> nameList = new ArrayList<String>(persons.size());
        // Exclusion applies only when "limit.selection" is set. The excluded names come from a
        // ";;"-separated full-name list, parsed by stringToPersons. personList and nameList stay
        // index-aligned because names are built after removal.
        boolean limitSelection = Preferences.getDefault().getBooleanPreference("limit.selection");

        Set<Person> excludePersons = new HashSet<Person>();
        if (limitSelection) {
            String excludeList = Preferences.getDefault().getStringPreference("limit.selection.persons");
            excludePersons.addAll(stringToPersons(excludeList));
            personList.removeAll(excludePersons);
        }

        for (Person person : personList) {
            nameList.add(person.getFullName());
        }
        return new PersonAdapter(personList, nameList);
    }

    /** {@inheritDoc} */
    @Override
    public Set<Person> queryByAircraft(Aircraft ac) {
        Set<Person> answer = new HashSet<Person>();
        for (Person p : getPersons()) {
            // ac must not be null; persons without a default aircraft never match. The same holds
            // for af and the home base below.
            if (ac.equals(p.getDefaultAircraft())) {
                answer.add(p);
            }
        }
        return answer;
    }

    /** {@inheritDoc} */
    @Override
    public Set<Person> queryByAirfield(Airfield af) {
        Set<Person> answer = new HashSet<Person>();
        for (Person p : getPersons()) {
            if (af.equals(p.getHomeBase())) {
                answer.add(p);
            }
        }
        return answer;
    }

    /** {@inheritDoc} */
    @Override
    public Set<Person> getPilots() {
        Set<Person> ps = getPersons();
        Set<Person> answer = new HashSet<Person>();
        Iterator<Person> i = ps.iterator();
        while (i.hasNext()) {
            Person aPerson = i.next();
            if (aPerson.isPilot()) {
                answer.add(aPerson);
            }
        }
        return answer;
    }

    /**
     * @param candidate
     *            the Person to be checked, not <code>null</code>
     * @return the collected errors for duplicate names and exceeded name lengths
     * {@inheritDoc}
     */
    @Override
    public MessageCollector checkAdmissibility(Person candidate) {
        // Both the name-based and full-name lookups run, so a person clashing on both gets two
        // errors. Length checks are always added as well.
        Person aPerson = queryByName(candidate);
        MessageCollector checkResults = new MessageCollector();
        if (aPerson != null) {
            checkResults.addError(candidate, Nls.instance.getFormattedTemplate(
                    "Wizard.Error.Person.notAdmissible", new Object[] { candidate.getFullName() }));
        }
        aPerson = queryByFullName(candidate.getFullName());
        if (aPerson != null) {
            checkResults.addError(candidate, Nls.instance.getFormattedTemplate(
                    "Wizard.Error.Person.notAdmissibleFullName", new Object[] { candidate.getFullName() }));
        }
        checkLength(candidate, checkResults);

        return checkResults;
    }

    /**
     * @param candidate
     *            the Person to be checked, not <code>null</code>
     * @param checkResults
     *            the collector for the check results
     */
    protected void checkLength(Person candidate, MessageCollector checkResults) {
        // Maximum lengths: first name 31, middle name 15, surname 63, full name 127. Each
        // violation adds its own error, so one candidate can collect several.
        checkLength(candidate, candidate.getFirstName(), 31, checkResults,
                "Wizard.Error.Person.notAdmissible.firstName");
        checkLength(candidate, candidate.getMiddleName(), 15, checkResults,
                "Wizard.Error.Person.notAdmissible.middleName");
        checkLength(candidate, candidate.getName(), 63, checkResults,
                "Wizard.Error.Person.notAdmissible.name");
        checkLength(candidate, candidate.getFullName(), 127, checkResults,
                "Wizard.Error.Person.notAdmissible.fullName");
    }

    @Override
    public String getPropertyNewInstance() {
        // The event property names are qualified with Person.class so listeners can tell person
        // changes from other entity types.
        return getPropertyChange(super.getPropertyNewInstance(), Person.class);
    }

    @Override
    public String getPropertyUpdatedInstance() {
        return getPropertyChange(super.getPropertyUpdatedInstance(), Person.class);
    }

    @Override
    public String getPropertyDeletedInstance() {
        return getPropertyChange(super.getPropertyDeletedInstance(), Person.class);
    }

    /** {@inheritDoc} */
    @Override
    public Set<Person> stringToPersons(String s) {
        Set<Person> persons = new HashSet<Person>();

        int start;
        int sepStart;

        // s must not be null; the length is read before any check. An empty string still runs the
        // loop once, looking up the full name "".
        int len = s.length();
        start = 0;

        do {
            sepStart = s.indexOf(";;", start);
            String personString;
            if (sepStart == -1) {
                personString = s.substring(start);
            } else if (sepStart > start) {
                personString = s.substring(start, sepStart);
            } else {
                personString = "";
            }
            Person p = queryByFullName(personString);
            if (p != null) {
                persons.add(p);
            }
            // Moves past the two-character separator. When no separator was found, start becomes
            // 1, but the loop ends anyway because sepStart is -1.
            start = sepStart + ";;".length();
        } while ((sepStart != -1) && (start < len));
        return persons;
    }

    @Override
    public ImportCounters importNewPersons(List<Person> persons, DuplicateOptions dupOption, MessageCollector mc,
            IProgressMonitor monitor) {
        ImportCounters c = new ImportCounters();
        Iterator<Person> pIterator = persons.iterator();
        while (pIterator.hasNext()) {
            Person p = pIterator.next();
            // if we want to add duplicates, this is a simple task
            if (dupOption == DuplicateOptions.KEEP) {
                registerNewPerson(mc, c, false, p);
            } else {
                // otherwise we need to look if p is already contained in the Person database
                Person originalPerson = queryByName(p);
                if (originalPerson == null) {
                    // is it a new person - hence we do not need to take care of the duplicates' policy
                    registerNewPerson(mc, c, false, p);
                } else if (dupOption == DuplicateOptions.REPLACE) {
                    registerNewPerson(mc, c, true, p);
                } else {
                    // finally, in the merge option, we have to copy non-null properties from the original Person and
                    // then update this Person
                    mergePerson(mc, c, p, originalPerson);
                }
            }
            // One unit of work per input person regardless of outcome, so callers should begin the
            // task with persons.size() units.
            if (monitor != null) {
                monitor.worked(1);
            }
        }
        return c;
    }

    /**
     * Implements the merge option.
     *
     * @param mc
     *            the {@link MessageCollector}
     * @param c
     *            the {@link ImportCounters}
     * @param p
     *            the duplicate to be merged
     * @param org
     *            the original Person
     */
    private void mergePerson(MessageCollector mc, ImportCounters c, Person p, Person org) {
        // merge turns true only when the original lacked a value that the duplicate supplies.
        // Otherwise the update changes nothing new and is counted as erroneous, not merged.
        boolean merge = false;
        MessageCollector mc2 = new MessageCollector();
        // Length errors abort before any property is copied or update is called, so the stored
        // original stays untouched. Counters are not incremented in that case.
        checkLength(p, mc2);
        if (mc2.hasErrors()) {
            mc.addAll(mc2);
            return;
        }

        // The original's non-null values win. p only contributes fields the original left null,
        // and p is then persisted through update.
        if (org.getDefaultAircraft() != null) {
            p.setDefaultAircraft(org.getDefaultAircraft());
        } else {
            merge |= (p.getDefaultAircraft() != null);
        }

        if (org.getDefaultAttendantDuty() != null) {
            p.setDefaultAttendantDuty(org.getDefaultAttendantDuty());
        } else {
            merge |= (p.getDefaultAttendantDuty() != null);
        }

        if (org.getDefaultDuty() != null) {
            p.setDefaultDuty(org.getDefaultDuty());
        } else {
            merge |= (p.getDefaultDuty() != null);
        }

        if (org.getDefaultFlightRules() != null) {
            p.setDefaultFlightRules(org.getDefaultFlightRules());
        } else {
            merge |= (p.getDefaultFlightRules() != null);
        }

        if (org.getDefaultLaunchMethod() != null) {
            p.setDefaultLaunchMethod(org.getDefaultLaunchMethod());
        } else {
            merge |= (p.getDefaultLaunchMethod() != null);
        }

        if (org.getHomeBase() != null) {
            p.setHomeBase(org.getHomeBase());
        } else {
            merge |= (p.getHomeBase() != null);
        }

        update(p);
        if (merge) {
            c.merged++;
            mc.addRemark(org, Nls.instance.getFormattedTemplate("Warning.PersonsImportFile.merged",
                    new Object[] { org.getFullName() }));
        } else {
            c.erronous++;
        }
    }

    /**
     * Register a new Person in the database and update the corresponding {@link ImportCounters}. The new person might
     * be renamed by calling {@link #rename(Person, Person)} if it is a duplicate and the <code>replace</code> flag is
     * set.
     *
     * @param mc
     *            the {@link MessageCollector}
     * @param c
     *            the {@link ImportCounters}
     * @param replace
     *            set if the Person shall replace a possible duplicate in the database
     * @param p
     *            the Person to be stored
     */
    private void registerNewPerson(MessageCollector mc, ImportCounters c, boolean replace, Person p) {
        MessageCollector checkResults = new MessageCollector();
        Person reference = queryByName(p);
        // With replace set, an existing name match is replaced via rename instead of being
        // registered. registerNewInstance and its admissibility results are then skipped, so no
        // error can be counted on this path.
        if (replace && (reference != null)) {
            rename(p, reference);
        } else {
            checkResults.addAll(registerNewInstance(p));
        }
        if (checkResults.hasErrors()) {
            mc.addAll(checkResults);
            c.erronous++;
        } else if (replace) {
            mc.addRemark(p, Nls.instance.getFormattedTemplate("Warning.PersonsImportFile.replaced",
                    new Object[] { p.getFullName() }));
            c.replaced++;
        } else {
            c.registered++;
        }
    }

    @Override
    public List<Person> queryBySimilarName(String s, int distLimit) {
        Set<Person> ps = getPersons();
        Map<Person, Integer> distMap = new HashMap<Person, Integer>();
        Iterator<Person> i = ps.iterator();
        while (i.hasNext()) {
            Person aPerson = i.next();
            int d = StringUtils.computeLevenshteinDistance(s, aPerson.getFullName());
            if (d <= distLimit) {
                distMap.put(aPerson, Integer.valueOf(d));
            } else {
                // if the full name has too much deviation, maybe the string contains only two name parts - so we check
                // for the Person's Name also
                d = StringUtils.computeLevenshteinDistance(s, aPerson.getName());
                if (d <= distLimit) {
                    distMap.put(aPerson, Integer.valueOf(d));
                }
            }
        }
        // A negative distLimit leaves the map empty, so the result is always empty.
        if (distMap.isEmpty()) {
            return Collections.emptyList();
        }

        List<Person> answer = new LinkedList<Person>();
        // Buckets persons by distance, ascending from 0 to distLimit, so closer matches come
        // first. Order within one distance follows HashSet iteration and is not stable. Each pass
        // scans the whole map, so cost is (distLimit + 1) × matches.
        for (int d = 0; d <= distLimit; d++) {
            Set<Person> persons = new HashSet<Person>();
            for (Map.Entry<Person, Integer> entry : distMap.entrySet()) {
                if (entry.getValue().equals(Integer.valueOf(d))) {
                    persons.add(entry.getKey());
                }
            }
            answer.addAll(persons);
        }
        return answer;
    }
}
