package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates the pilot's flights across all logs in date order, limited to the flight-count range
 * firstFlight..lastFlight inclusive.
 */
public class FlightsIterator implements Iterator<FlightLogEntry> {
   private final Person pilot;
   private int firstFlight;
   private int lastFlight;

   private Iterator<FlightLog> logsIterator;
   private Iterator<FlightLogEntry> iterator;

   private FlightLog currentLog = null;
   private FlightLogEntry currentFlight = null;
   private IFlightLogManager flManager = null;

   /**
    * Constructs a FlightIterator from first till the last flight.
    * 
    * @param owner the owner of the flight logs
    * @param fm the flight log manager
    */
   public FlightsIterator(Person owner, IFlightLogManager fm) {
       this.flManager = fm;
       this.pilot = owner;
       init(false);
   }

   /**
    * Constructs a FlightIterator from flight number 'from' till flight number 'to'.
    * 
    * @param owner the owner of the flight logs
    * @param from the first flight number
    * @param to the last flight number
    * @param fm the flight log manager
    */
   public FlightsIterator(Person owner, int from, int to, IFlightLogManager fm) {
       // The delegated constructor already loads and positions the logs; the range then overrides
       // its bounds and init runs again.
       this(owner, fm);
       this.firstFlight = from;
       this.lastFlight  = to;
       init(true);
   }

   private void init(boolean rangeLimited) {
       List<FlightLog> logs = new ArrayList<FlightLog>(flManager.queryByOwner(pilot));
       flManager.sortLogsByDate(logs);
       this.logsIterator = logs.iterator();
       // Positions on the first flight of the first non-empty log.
       switchLog();
       if (!rangeLimited) {
           // Count from first to last entry count
           if (currentFlight != null) {
               // The range runs from the first log's first entry to the last log's last entry, so
               // logs must be sorted before this.
               firstFlight = currentLog.getFirstEntryCount();
               lastFlight = logs.get(logs.size() - 1).getLastEntryCount();
           }
       }
   }

   /**
    * Recursive: empty logs are skipped until a flight is found or all logs are used up.
    */
   private void switchLog() {
       if (logsIterator.hasNext()) {
           this.currentLog = logsIterator.next();
           this.iterator = currentLog.iterator();
           if (iterator.hasNext()) {
               this.currentFlight = iterator.next();
           } else {
               switchLog();
           }
       } else {
           this.currentLog = null;
           this.currentFlight = null;
       }
   }

   public boolean hasNext() {
       if (currentFlight == null) return false;
       return internalHasNext();
   }

   private void internalNext() {
       if (iterator.hasNext()) {
           currentFlight = iterator.next();
       } else {
           switchLog();
       }
   }

   /**
    * Advances past flights numbered below firstFlight; stops at the first flight beyond
    * lastFlight, which ends the iteration.
    */
   private boolean internalHasNext() {

       // Skip all log entries to be passed.
       while ((currentFlight != null) && (currentFlight.getCount() < firstFlight)
               && (iterator.hasNext() || logsIterator.hasNext())) {
           internalNext();
       }
       if (currentFlight == null) {
           return false;
       }
       int no = currentFlight.getCount();
       if (no >= firstFlight && no <= lastFlight) {
           return true;
       } else {
           return false;
       }
   }

   public FlightLogEntry next() {
       if (hasNext()) {
           FlightLogEntry answer = currentFlight;
           internalNext();
           return answer;
       } else {
           throw new NoSuchElementException();
       }
   }

   /**
    * Read-only iteration.
    */
   public void remove() {
       throw new UnsupportedOperationException();
   }
}
