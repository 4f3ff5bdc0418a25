package de.CalmeTro.fly.test;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.Gender;
import de.CalmeTro.fly.Person;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Person test-data.
 */
public class PersonTestdata
{
  /**
   * Created eagerly; reInitialize replaces it, and callers holding the old reference keep the old
   * data.
   */
  private static PersonTestdata         instance = new PersonTestdata();
  private final AircraftTestdata        acTestdata;
  private final AirfieldTestdata        afTestdata;
  private final Set<Person>             persons;
  private final Random                  random;

  /**
   * This is a singleton-pattern implementation to return one shared instance of this class.
   *
   * @return A shared instance of this class that is filled with a set of default values.
   */
  public static PersonTestdata getDefault()
  {
    return( instance );
  } //getDefault()

  
  /**
   * This is to be called for test-setup in case you want to create a second different set of test-values.
   */
  public static void reInitialize()
  {
    instance = new PersonTestdata();
  } //reInitialize()

  
  private PersonTestdata()
  {
    persons = new HashSet();
    acTestdata = AircraftTestdata.getDefault();
    afTestdata = AirfieldTestdata.getDefault();
    // Runs before random is assigned; initialize must not use random.
    this.initialize();
    random = new Random();
  } //PersonTestdata()


  private void initialize()
  {
    Person p = new Person( "Lindqvist", "Anton", Gender.MALE ).setPilot( true );
    persons.add( p );
    p.setDefaultFlightRules( FlightRules.VFR );
    // Takes the first airfield from the airfield test data; that depends on its iteration order.
    p.setHomeBase    ( (Airfield) afTestdata.getAirfields().iterator().next() );
    p.setDefaultAircraft( acTestdata.someAircraft());
    p.setDefaultDuty( Duty.PIC);
    p.setDefaultLocalFlight( true );
    // The variable is reused, so the settings below apply to the newly created person.
    p = new Person( "Lindqvist", "Berta", Gender.FEMALE );
    persons.add( p );
    p.setDefaultAttendantDuty( Duty.OTHER );
    p = new Person( "Falkner",   "Carl",     Gender.MALE ).setPilot( true );
    persons.add( p );
    p.setDefaultFlightRules( FlightRules.VFR );
    p.setDefaultDuty( Duty.FI );
    p.setDefaultAttendantDuty( Duty.FI );
    p = new Person( "Dorn",      "Emil",     Gender.MALE ).setPilot( true );
    persons.add( p );
    p.setDefaultFlightRules( FlightRules.IFR );
    p.setDefaultDuty( Duty.FI );
    p.setDefaultLocalFlight( true );
    p.setDefaultAttendantDuty( Duty.FI );
    persons.add( new Person( "Gruber",   "Felix",       Gender.MALE ).setPilot( true ));
    persons.add( new Person( "Haller",   "Gustav",      Gender.MALE ));
    persons.add( new Person( "Imhof",    "Hugo",        Gender.MALE ));
    persons.add( new Person( "Jansen",   "Ivo-Jakob",   Gender.MALE ));
    persons.add( new Person( "Kessler",  "Lukas",       Gender.MALE ));
  } //initialize()


  /**
   * @return A set of some persons.
   */
  public Set<Person> getPersons()
  {
    return( getPersons( persons.size() ));
  } //getPersons()


  /**
   * @param n The requested number of persons.
   *
   * @return A set of some persons.
   */
  public Set<Person> getPersons( final int n )
  {
    final int p = persons.size();
    int i = 0;

    // Asking for more persons than exist throws instead of returning a smaller set.
    if ( n > p )
    {
      throw new IndexOutOfBoundsException( "have only "+ p +" test data" );
    }

    Set<Person> answer = new HashSet();

    for ( Person person : persons )
    {
      // Stops after n persons; which ones are picked follows the hash set's iteration order, not
      // the insertion order.
      if ( i++ >= n )
      {
        break;
      }
      answer.add( person );
    }

    return( answer );
  } //getPersons()


  /**
   * @return A set of some persons that are pilots.
   */
  public Set<Person> getPilots()
  {
    return( persons.stream().filter( p -> p.isPilot() ).collect( Collectors.toSet()));
  } //getPilots()


  /**
   * @return One of the prepared persons.
   */
  public Person somePerson()
  {
    // The index range is the set size, so any prepared person can be returned.
    int i = random.nextInt( persons.size());

    Person[] ps = persons.toArray( new Person[0] );
    return( ps[ i ] );
  } //somePerson()


  /**
   * @return One of the prepared persons that are not pilots.
   */
  public Person someNonPilot()
  {
    // Assumes the set is not empty, since next is called before hasNext is checked.
    Iterator<Person> i = persons.iterator();

    do
    {
      Person p = i.next();
      if ( !p.isPilot())
      {
        return( p );
      }
    } while ( i.hasNext());

    // Only reached if every person is a pilot; with assertions off, null is returned.
    assert( false );

    return( null );
  } //someNonPilot()



} //PersonTestdata
