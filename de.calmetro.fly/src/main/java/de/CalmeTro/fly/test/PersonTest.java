/*
 * Checks Person equality and the output of Person.personsToString against the shared
 * PersonTestdata instance. setUp renders the default persons to a string once, and
 * testPersonsToString renders the same collection again and compares the two, so the rendering
 * must be repeatable for one collection. The equality tests cover the same object, two persons
 * built from the same surname, given name and gender, a String, a person who differs in given name
 * and gender, and null. The last test checks each Gender name against Gender.NAME_LENGTH.
 */
package de.CalmeTro.fly.test;

import de.CalmeTro.fly.Gender;
import de.CalmeTro.fly.Person;

import java.util.Collection;
import java.util.HashSet;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Validate {@link Person}-functionality.
 */
public class PersonTest extends TestCase
{
  /**
   * All persons of the default test data; getPersons returns them as a new HashSet.
   */
  private Collection<Person> persons;
  private String             personsString;

  /**
   * @param name The name of this test.
   */
  public PersonTest( final String name )
  {
    super( name );
  }


  public static Test suite()
  {
    TestSuite suite = new TestSuite();
    suite.addTest( new PersonTest( "testEquals1" ));
    suite.addTest( new PersonTest( "testEquals2" ));
    suite.addTest( new PersonTest( "testEquals3" ));
    suite.addTest( new PersonTest( "testEquals4" ));
    suite.addTest( new PersonTest( "testEquals5" ));
    suite.addTest( new PersonTest( "testPersonsToStringEmpty" ));
    suite.addTest( new PersonTest( "testPersonsToString" ));
    suite.addTest( new PersonTest( "testGenderNameLength" ));

    return( suite );
  } //suite()


  protected void setUp() throws Exception
  {
    super.setUp();
    persons = PersonTestdata.getDefault().getPersons();
    // Reference string computed before each test runs; testPersonsToString compares against it.
    personsString = Person.personsToString( persons );
  } //setUp()



  public void testEquals1()
  {
    // somePerson picks a random prepared person, and equality with itself must hold for any pick.
    Person one = PersonTestdata.getDefault().somePerson();

    assertEquals( one,  one );
  } //testEquals1()


  public void testEquals2()
  {
    Person one = new Person( "Lindqvist", "Anton", Gender.MALE );
    Person two = new Person( "Lindqvist", "Anton", Gender.MALE );

    assertEquals( one,  two );
  } //testEquals2()


  public void testEquals3()
  {
    final Person one = new Person( "Lindqvist", "Anton", Gender.MALE );
    final String other = "Something else";

    // Comparing with a String must return false rather than throw.
    assertEquals( false,  one.equals( other ));
  } //testEquals3()


  public void testEquals4()
  {
    final Person one = new Person( "Lindqvist", "Anton", Gender.MALE );
    final Person two = new Person( "Lindqvist", "Berta", Gender.FEMALE );

    assertEquals( false,  one.equals( two ));
  } //testEquals4()


  public void testEquals5()
  {
    final Person two = new Person( "Lindqvist", "Berta", Gender.FEMALE );

    // equals(null) must answer false.
    assertEquals( false,  two.equals( null ));
  } //testEquals5()


  public void testPersonsToStringEmpty()
  {
    // An empty set must render to a string of length zero.
    assertTrue( Person.personsToString( new HashSet<Person>() ).isEmpty());
  } //testPersonsToStringEmpty()


  public void testPersonsToString()
  {
    assertEquals( personsString,  Person.personsToString( persons ));
  } //testPersonsToString()


  public void testGenderNameLength()
  {
    for ( Gender g : Gender.values() )
    {
      // Each gender's name must fit the stored name length.
      assertTrue( Gender.NAME_LENGTH >= g.name().length());
    }
  } //testGenderNameLength()


} //PersonTest
