package de.CalmeTro.skylog.interfaces.imports;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.dao.IDataManagerFactory;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.util.Time;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class for binding foreign flight log entries to existing flight
 * logs.
 * 
 */
public class FlightFinder {
      private final IFlightLogManager flManager;

      public FlightFinder (final IDataManagerFactory factory) {
            this.flManager = factory.getFlightLogManager();
      }

      /**
       * find the specified flight log entry in the database.
       */
      public FlightQuery findFlight (FlightQuery q) {
            // 
            // Get flight logs of the specified person.
            // 
            List<FlightLog> logs = new ArrayList<FlightLog>(
                        this.flManager.queryByOwner(q.logOwner));
            // Sorting by date makes the range scan below return the earliest matching log first.
            this.flManager.sortLogsByDate(logs);

            // ---------------------------------------------------------------------
            // Since we have a dedicated time frame and a dedicated
            // flightNo, we search for this flight first.
            // ---------------------------------------------------------------------
            FlightLog log = this.getNamedLog(logs, q.logName);
            FlightLogEntry flight = null;
            // A direct lookup by flight number is attempted only within the named log's
            // entry-count range, so getEntry is never asked for an out-of-range number.
            if ((log != null) && (log.getFirstEntryCount() <= q.flightNo)
                        && (q.flightNo <= log.getLastEntryCount())) {
                  flight = log.getEntry(q.flightNo);
            }
            // Even a number match must agree on date and time. Otherwise the search falls back to
            // scanning logs by date.
            if (verifyFlight(flight, q)) {
                  q.flight = flight;
                  return q;
            }

            // ---------------------------------------------------------------------
            // If the flight is not allocated by the explicate identity,
            // we try to find in on matching time frames.
            // ---------------------------------------------------------------------
            for (Iterator<FlightLog> it = logs.iterator(); it.hasNext();) {
                  log = it.next();
                  if (!this.isLogInRange(log, q.dateOfFlight)) {
                        continue;
                  }
                  flight = this.findFlightInLog(log, q);
                  if (flight != null) {
                        q.flight = flight;
                        return q;
                  }
            }

            // When nothing matches, q is returned with flight still null, so callers should check
            // isSuccessful().
            return q;
      }

      /**
       * @param l - the log to be searched for a flight.
       * @param d - the SkyLogged date of the searched flight.
       * @return true, if the time range of l may contain the flight d.
       */
      private boolean isLogInRange (FlightLog l, Date d) {
            // An empty log has no first or last entry to bound the range, so it is skipped.
            if (l.isEmpty()) { return false; }

            FlightLogEntry f = l.getFirstEntry();
            // Range bounds are inclusive: flights on the first or last entry's date still count.
            if (d.before(f.getDateOfFlight())) { return false; }

            f = l.getLastEntry();
            if (d.after(f.getDateOfFlight())) { return false; }

            return true;
      }

      /**
       * @param flight - the flight entry to verify.
       * @param q - the flight query containing search conditions.
       * @return <code>true</code> if the date and time matches the flights
       *         date and time.
       */
      public boolean verifyFlight (FlightLogEntry flight, FlightQuery q) {
            if (flight == null) { return false; }

            // -------------------------------------------------------------------
            // Check whether the flight is on the specified time.
            // -------------------------------------------------------------------
            if (q.timeDuringFlight != null) {
                  // Takeoff and landing times are inclusive bounds for the queried time. A null
                  // time skips this check entirely.
                  if (q.timeDuringFlight.before(flight.getTakeOffTime()))
                        return false;
                  if (q.timeDuringFlight.after(flight.getLandingTime()))
                        return false;
            }

            // -------------------------------------------------------------------
            // After the time check we verify the date.
            // -------------------------------------------------------------------
            return flight.getDateOfFlight().equals(q.dateOfFlight);
      }

      /**
       * find the log of a specified name.
       * 
       * @param logs - the list to be examined.
       * @param name - the name of the searched log.
       * @return the searched log, or <code>null</code> if not in the
       *         list.
       */
      private FlightLog getNamedLog (List<FlightLog> logs, String name) {
            // A null name never matches, so only the time-frame search is used.
            if (name == null) { return null; }

            for (Iterator<FlightLog> it = logs.iterator(); it.hasNext();) {
                  final FlightLog l = it.next();
                  if (name.equals(l.getName())) { return l; }
            }
            return null;
      }

      /**
       * Check a flight log for a specified flight.
       * 
       * @param l - the log to search.
       * @param q - the query whose fields specify the search properties.
       * @return the fully listed flight object if successful or
       *         <code>null</code> if no such flight was found.
       */
      private FlightLogEntry findFlightInLog (FlightLog l,
                  final FlightQuery q) {
            // -------------------------------------------------------------------
            // Browse the log for a flight on the same date covering the
            // queried time.
            // -------------------------------------------------------------------
            for (Iterator<FlightLogEntry> flights = l.iterator(); flights
                        .hasNext();) {
                  FlightLogEntry f = flights.next();
                  if (verifyFlight(f, q)) { return f; }
            }
            return null;
      }

      /**
       * Represents the original query, stating the parameter set and the
       * result.
       * 
       */
      public static class FlightQuery {
            /** Reference flight number to be searched. */
            public int    flightNo;
            /** name of reference flight log. */
            public String logName;
            /** owner of the flight logs to be search. */
            public Person logOwner;
            /** date of reference flight. */
            public Date   dateOfFlight;
            /** time of reference flight, may be <code>null</code>. */
            public Time   timeDuringFlight;

            /** result of the query, or <code>null</code>. */
            public FlightLogEntry flight = null;

            public FlightQuery (int no, final String n, final Person o,
                        final Date d, final Time t) {
                  // Owner and date are required because the search queries by owner and compares
                  // dates. flightNo and logName may be unset.
                  if (o == null || d == null) { throw new IllegalArgumentException(
                              "Log owner and date must be specified!"); }
                  this.flightNo = no;
                  this.logName = n;
                  this.logOwner = o;
                  this.dateOfFlight = d;
                  this.timeDuringFlight = t;
            }

            public boolean isSuccessful () {
                  return this.flight != null;
            }

            @Override
            public String toString () {
                  final StringBuilder b = new StringBuilder();
                  b.append(this.logOwner.getFullName());
                  b.append(": ");
                  b.append(this.flightNo);
                  b.append("@");
                  b.append(this.logName);
                  b.append(": ");
                  b.append(DateFormat.getDateInstance().format(
                              this.dateOfFlight));
                  if (this.timeDuringFlight != null) {
                        b.append(' ');
                        b.append(this.timeDuringFlight
                                    .format("HH:mm:ss"));
                  }
                  if (this.flight != null) {
                        b.append(" flight found");
                  }
                  return b.toString();
            }

      }
}
