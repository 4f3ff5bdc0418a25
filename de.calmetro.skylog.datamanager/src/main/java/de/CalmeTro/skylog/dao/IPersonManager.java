package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.skylog.dao.util.PersonAdapter;
import de.CalmeTro.util.MessageCollector;

import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Person-specific extension of the generic entity manager. The adapter getters differ in which
 * persons they list and in whether an entry for creating a new person is present: getPersonAdapter
 * and getFiAdapter leave it out, while getPilotAdapter includes it. queryByName matches the family
 * name of the passed Person, and queryByFullName takes a string. Both return null when there is no
 * match. stringToPersons splits its input on commas and drops unknown names silently. An input
 * naming only unknown persons therefore gives an empty set, not null. queryBySimilarName requires
 * a non-empty name and a maxSize greater than 1, and it relies on getPersons already holding every
 * person of the session. Import takes a list, and its strategy must not be null.
 */
public interface IPersonManager extends IEntityManager<Person>
{
  /**
   * Get all persons in session.
   * 
   * @return all persons
   */
  SortedSet<Person> getPersons();

  /**
   * Get all Pilots in session.do not change
   * 
   * @return all pilots
   */
  Set<Person> getPilots();

  /**
   * Get list of Pilots restricted to set for UI. Person to create a new log is not in list.
   * 
   * @param exclude GlobFilter what to display
   * 
   * @return ComboAdapter<Person> for list of pilots
   */
  PersonAdapter getPersonAdapter(Set<Person> exclude);

  /**
   * Get list of <b>all</b> Pilots for UI. Person to create a new log is not in list.
   * 
   * @return ComboAdapter for list of pilots
   */
  PersonAdapter getPersonAdapter();

  /**
   * Get list of Pilots for UI. Reference to create a new person / no change is in list.
   * 
   * @return ComboAdapter for list of pilots
   */
  PersonAdapter getPilotAdapter();

  /**
   * Get list of persons with license, which allows to act as flight instructor for UI. Persons to create a new FI is not in list.
   * 
   * @return ComboAdapter for list of FIs
   */
  PersonAdapter getFiAdapter();

  /**
   * Get all logOwners in session. Attention: show data manager implementation for behind the scenes results.
   * 
   * @return all logOwners
   */
  Set<Person> getLogOwners();

  /**
   * Get list of log owners for UI.
   * 
   * @return ComboAdapter for list of log owners
   */
  PersonAdapter getLogOwnerAdapter();

  /**
   * Get (persistent) Person by .name (family name).
   * 
   * @param value to look for
   * 
   * @return null if not found
   */
  Person queryByName(Person value);

  /**
   * Get (persistent) Person by full name represented by Person.getFullName
   * 
   * @param fullName to look for
   * 
   * @return null if not found
   */
  Person queryByFullName(String fullName);

  /**
   * Get set of Persons who used the aircraft, no filtering for pilot or attendant
   * 
   * @param aircraft aircraft
   * 
   * @return set with aircraft attendants, may be empty
   */
  Set<Person> queryByAircraft(Aircraft aircraft);

  /**
   * Get set of Persons who used the airfield, no filtering for pilot or attendant
   * 
   * @param value airfield
   * @return set with persons who ever used this airfield, may be empty
   * @precondition uses {@link FlightLogEntry#getPilotName()} which stores the name of the pilot, if no Person record is assigned
   */
  Set<Person> queryByAirfield(Airfield value);

  /**
   * Translate String representation of persons to list of Persons. This will look for the same fullName(). Multiple recognition is
   * supported by passing multiple names separated by comma (','). Unknown names are ignored.
   * 
   * @param persons names of persons
   * 
   * @return Set of Persons. Unknown names are ignored, may be empty
   */
  Set<Person> stringToPersons(String persons);

  /**
   * Import persons from other data managers.
   * 
   * @param persons Set&lt;Person&gt; to import
   * @param strategy decode in how to react on duplicate entries (double persons), not <code>null</code>
   * @param messages output parameter
   * @param monitor may be <code>null</code>, must if running in new job
   * @return result counter, number of persons before, added and erased
   * @precondition most import mechanisms use exclusive, so that only one import process can run. That means the import does not use
   *          hibernate session of someone else. Additionally, we import a complete persistent network where no copy of known instances are
   *          to be respected. As a consequence the same set can be used.
   */
  ImportCounters importNewPersons(List<Person> persons, DuplicateOptions strategy, MessageCollector messages, IProgressMonitor monitor);

  /**
   * Get name of property that is sent in clean() if a new instance was updated and is persistent (in event.oldValue)
   * 
   * @return static property name
   */
  String getPropertyUpdatedInstance();

  /**
   * Get a set of Persons, where the given string is contained within {@link Person#getFullName()} or {@link Person#getFlightRadarName()}.
   * 
   * @param part name part of a Person
   * @return set of matching Persons, unordered and unsynchronized, might be empty
   */
  Set<Person> queryByNamePart(String part);

  /**
   * Search names where <code>name</code> occurs as any substring of the person's name. Check in {{@link #getPersons()} for given names that
   * contain <code>surName</code>. The same name reference of the IPersonManager is filled for all Persons from the equal family. First
   * element in the set might be equal to <code>surName</code>, if available. Remaining elements to be sorted according to the length of
   * the contained name measured in number of occurences of name that matched
   * <p>
   * Implementation is ordered and unsynchronized to improve performance for UI controls.
   * 
   * @param name must be non empty
   * @param maxSize must be {@code >}<code>1</code> (= reject no size restrictions)
   * @return list of Persons (used as suggestions), sorted, might be empty
   * @precondition {@link #getPersons()} has all data elements from hibernate session available
   */
  List<Person> queryBySimilarName(String name, int maxSize);
}
