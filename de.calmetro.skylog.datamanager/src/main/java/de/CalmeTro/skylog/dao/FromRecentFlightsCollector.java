package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.ReverseFlightsIterator;
import de.CalmeTro.util.Dates;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collect all items from all flights since the last 'days' days.
 * 
 * The implementation of this abstract base class is specialized in the {@link #collect(FlightLogEntry)} 
 * method. Have a look at {@link AircraftFromRecentFlightsCollector} to see an example.
 * 
 * @param <T> the type of the collected items
 */
public abstract class FromRecentFlightsCollector<T> {

    IDataManager dm;
    int days;

    /**
     * Construct a collector for all items used within the last 'days' days.
     * 
     * @param dm
     *            the data manager providing access to aircraft and flights.
     * @param days
     *            the number of days from today in the past.
     */
    public FromRecentFlightsCollector(IDataManager dm, int days) {
        this.dm = dm;
        this.days = days;
    }

    /**
     * @return the set of persons who are registered log owners.
     */
    private Set<Person> collectLogOwner() {
        IPersonManager pm = dm.getPersonManager();
        return pm.getLogOwners();
    }

    /**
     * Collect items used within the last 'days' days.
     * 
     * @return a Set of items used within the last 'days' days.
     */
    public Set<T> collect() {
        Set<Person> owner = collectLogOwner();
        Set<T> answer = new HashSet<T>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(Dates.DEFAULT.today());
        cal.add(Calendar.DAY_OF_YEAR, -days);
        Date limit = cal.getTime();
        for (Person p : owner) {
            answer.addAll(collect(p, limit));
        }
        return answer;
    }

    private Set<T> collect(Person owner, Date limit) {
        IFlightLogManager fm = dm.getFlightLogManager();
        Set<T> answer = new HashSet<T>();
        List<FlightLog> logs = new ArrayList<FlightLog>(fm.queryByOwner(owner));
        ReverseFlightsIterator flightIt = new ReverseFlightsIterator(logs);
        while (flightIt.hasNext()) {
            FlightLogEntry flight = flightIt.next();
            // Stops at the first older flight, which assumes the reverse iterator yields flights
            // newest first.
            if (flight.getDateOfFlight().before(limit)) break;
            answer.addAll(collect(flight));
        }
        return answer;
    }

    /**
     * Specialized collector method for all flight log entries.
     * <p>
     * Mostly implemented as 'return Collections.singleton(flight.getAc())'.
     * 
     * @param flight the current flight log entry.
     * @return the set of collected items of interest.
     */
    abstract Set<T> collect(FlightLogEntry flight);
}
