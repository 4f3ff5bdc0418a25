/*
 * Collects the people on one flight, its pilot plus all attendants, and passes the data manager
 * and day count to the recent-flights collector base.
 */
package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;

import java.util.HashSet;
import java.util.Set;

public class PersonsFromRecentFlightsCollector extends FromRecentFlightsCollector<Person>
{
  public PersonsFromRecentFlightsCollector(IDataManager dm, int days)
  {
    super(dm, days);
  }
  
  @Override
  Set<Person> collect(FlightLogEntry flight)
  {
    // A HashSet drops duplicates by equals, so a pilot also listed as attendant is counted once.
    Set<Person> answer = new HashSet<>();
    answer.add(flight.getPilot());
    answer.addAll(flight.getAttendants());
    return answer;
  }
}
