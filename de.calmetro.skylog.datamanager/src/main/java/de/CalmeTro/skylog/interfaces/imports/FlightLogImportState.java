package de.CalmeTro.skylog.interfaces.imports;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;

import java.util.HashMap;
import java.util.Map;

/**
 * A wrapper for additional persistence needed during the creation of flight
 * log entries.
 * 
 */
class FlightLogImportState {
      /**
       * A key with a null value means a log was created for the person but no flight has been
       * imported yet. A missing key means neither has happened.
       */
      private final Map<Person, FlightLogEntry> lastFlightImported;

      FlightLogImportState () {
            this.lastFlightImported = new HashMap<Person, FlightLogEntry>();
      }

      /**
       * This decides whether we have to import a first log for a specified
       * person.
       * 
       * @return <code>true</code> if we have to import a first log for a
       *         specified person.
       */
      boolean ownerHasNoLogYet (Person owner, boolean firstLogImported) {
            final boolean importFirstLogOfAll = firstLogImported;
            if (importFirstLogOfAll) { return true; }
            return this.lastFlightImported.containsKey(owner) == false;
      }

      /**
       * @return true if the import of the created log is the first for this
       *         owner.
       */
      boolean importingFirstLogWithNoFlightsYetForOwner (Person owner) {
            FlightLogEntry last = this.lastFlightImported.get(owner);
            // This is true both for an unknown owner and for one recorded with a null flight.
            if (last == null) { return true; }
            return false;
      }

      /**
       * Meant to be called if owner has no log yet and it is uncertain
       * whether new flights are imported at all.
       */
      void noteLogCreationFor (Person p) {
            final FlightLogEntry value = lastFlightImported.get(p);
            // The null value is stored only when no flight is present, so an already-recorded
            // flight is never cleared.
            if (value == null) {
                  this.lastFlightImported.put(p, null);
            }
      }

      /**
       * Meant to be called after an flight has successfully been imported.
       */
      void noteFlightCreation (Person owner, FlightLogEntry flight) {
            this.lastFlightImported.put(owner, flight);
      }

      FlightLogEntry getLastFlightFor (Person p) {
            return this.lastFlightImported.get(p);
      }
}
