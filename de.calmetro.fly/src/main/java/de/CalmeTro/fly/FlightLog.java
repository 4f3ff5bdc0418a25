package de.CalmeTro.fly;

import de.CalmeTro.skylog.annotation.ForJpaUseOnly;
import de.CalmeTro.util.Dates;
import de.CalmeTro.util.Time;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Ein FlightLog fasst Fl&uuml;ge zu-
 * sammen.
 *
 * Besides the entries, a log keeps the total time airborne, the total block time
 * and the total number of landings of its flights, plus the totals carried over
 * from the logs that came before it.
 */
public class FlightLog implements Comparable<FlightLog>, Iterable<FlightLogEntry> {

    private static final String UPPER_LESS_LOWER = "u < l";

    /** The name of a flight log. */
    private String name;
    private Person owner;
    /** Recorded date of oldest entry. */
    private Date since;
    /** Recorded date of youngest entry. */
    private Date until;
    /** The flight number of the flight logged first in this log. */
    private int firstEntryCount;
    /** The flight log entries of this log. */
    private List<FlightLogEntry> entries = new LinkedList<FlightLogEntry>();
    /** The flight number to be assigned to next new entry. */
    private int nextEntryCount;

    /** Total time airborne of this log. */
    private Time totalTimeAirborne = new Time(0, 0, 0);
    /** Total block time of this log. */
    private Time totalBlockTime = new Time(0, 0, 0);
    /** Total number of landings in this log. */
    private int totalNoOfLandings = 0;

    /**
     * Aggregated total time airborne from all logs in sequence that came before this log.
     * These values all are 0 unless a carry over has been set with {@link #carryOverFromLatestLog(FlightLog)}
     * or {@link #setCarryOver(FlightLog)}.
     *
     * @see #setCarryOver(Time, Time, int)
     */
    private Time carryOverTotalTimeAirborne = new Time(0, 0, 0);
    /**
     * Aggregated total block time from all logs in sequence that came before this log.
     * These values all are 0 unless a carry over has been set with {@link #carryOverFromLatestLog(FlightLog)}
     * or {@link #setCarryOver(FlightLog)}.
     *
     * @see #setCarryOver(Time, Time, int)
     */
    private Time carryOverTotalBlockTime = new Time(0, 0, 0);
    /**
     * Aggregated total number of landings from all logs in sequence that came before this log.
     * These values all are 0 unless a carry over has been set with {@link #carryOverFromLatestLog(FlightLog)}
     * or {@link #setCarryOver(FlightLog)}.
     *
     * @see #setCarryOver(Time, Time, int)
     */
    private int carryOverTotalNoOfLandings = 0;

    @ForJpaUseOnly
    private long id;


    /** JPA no-argument public constructor is required by JPA persistence engine. */
    @ForJpaUseOnly
    public FlightLog() {}


    /** The persistence id of this log. */
    public long getId() {
        return this.id;
    }


    /**
     * Sets the persistence id. Not intended to be invoked by the application.
     *
     * @param id The persistence id.
     */
    @ForJpaUseOnly
    public void setId(long id) {
        this.id = id;
    }


    /** Construcs new flight log.
     *
     * @param owner The person taking the flights recorded in this log file.
     * @param name The name of the flight log. This is accepted to be unique within the
     * list of all flight logs of the owner.
     */
    public FlightLog(Person owner, String name) {
        if (owner == null || name == null) {
            throw new IllegalArgumentException();
        }
        this.owner = owner;
        this.name = name;
        this.firstEntryCount = 1;
        this.nextEntryCount = this.firstEntryCount;
    }


    /** The name of a flight log.
     *  @see #NAME_LENGTH
     */
    public String getName() {
        return this.name;
    }


    /** Setzt den Namen des Flugbuches.
     */
    public FlightLog setName(String name) {
        this.name = name;
        return this;
    }


    /** Maximum length for {@link #name}.
     *
     *  @see #getName()
     */
    public static final int NAME_LENGTH = (1 << 5) - 1;


    public void setOwner(Person owner) {
        this.owner = owner;
    }


    public void setCarryOver(Time block, Time airborne, int landings) {
        this.carryOverTotalBlockTime = block;
        this.carryOverTotalTimeAirborne = airborne;
        this.carryOverTotalNoOfLandings = landings;
    }


    public void setCarryOver(final FlightLog log) {
        setCarryOver(log.getTotalBlockTimeUpToThisLog(),
                     log.getTotalTimeAirborneUpToThisLog(),
                     log.getTotalNoOfLandingsUpToThisLog());
    }


    /** Continues numbering and totals from the given log. */
    public void carryOverFromLatestLog(FlightLog latest) {
        setFirstEntryCount(latest.getNextEntryCount());
        setCarryOver(latest);
    }


    public Person getOwner() {
        return this.owner;
    }


    @Override
    public String toString() {
        return getName();
    }


    /** Recorded date of oldest entry. */
    public Date getSince() {
        return this.since;
    }


    public Date getUntil() {
        return until;
    }


    @ForJpaUseOnly
    public void setUntil(final Date until) {
        this.until = until;
    }


    /** Set day of first flight entry.
     *
     *  If no end date has been set yet, it is set to the same day.
     */
    public void setSince(Date since) {
        this.since = since;
        if (until == null) {
            until = since;
        }
    }


    /** The flight number of the flight logged first in this log. */
    public int getFirstEntryCount() {
        return firstEntryCount;
    }


    public int getLastEntryCount() {
        return firstEntryCount + getNoOfEntries() - 1;
    }


    public int getNoOfEntries() {
        return entries.size();
    }


    public boolean isEmpty() {
        return entries.isEmpty();
    }


    public void setFirstEntryCount(int firstEntryCount) {
        // Renumbering is only valid on an empty log; entries already present would keep their old
        // numbers and break the count-to-index mapping.
        assert entries.isEmpty();
        this.firstEntryCount = firstEntryCount;
        this.nextEntryCount = firstEntryCount;
    }


    /** Updates this log if an entry from previous log has been removed.
     *
     */
    void updateAfterDeleteInEarlierLog(final FlightLog prevLog) {
        // The new first number follows directly on the previous log's last number, e.g. previous
        // log ending at 41 makes this log start at 42, and every entry is renumbered in order from
        // there.
        int c = prevLog.getLastEntryCount() + 1;
        firstEntryCount = c;
        setCarryOver(prevLog);
        if (getFirstEntry() != null) {
            since = getFirstEntry().getDateOfFlight();
        }
        nextEntryCount = c;
        for (FlightLogEntry e : entries) {
            e.setCount(nextEntryCount++);
        }
        if (getLastEntry() != null) {
            until = getLastEntry().getDateOfFlight();
        }
        // Totals are rebuilt from the entries rather than adjusted, since this log's own entries
        // are unchanged and only its carry over and numbering moved.
        recomputeStatistics();
    }


    /** The flight number to be assigned to next new entry. */
    public int getNextEntryCount() {
        return nextEntryCount;
    }


    @ForJpaUseOnly
    public void setNextEntryCount(final int nextEntryCount) {
        this.nextEntryCount = nextEntryCount;
    }


    /** The flight log entries of this log file. */
    public List<FlightLogEntry> getEntries() {
        return entries;
    }


    // for JPA use only - don't use this setter on your own
    @ForJpaUseOnly
    public void setEntries(final List<FlightLogEntry> entries) {
        this.entries = entries;
    }


    /** Ermittelt den Flug in diesem Flugbuch, der dem angegebenen Flug direkt vorausgeht.
     *
     *  Liefert <code>null</code>, nur wenn <code>f</code> der erste Flug in diesem Flugbuch ist.
     */
    public FlightLogEntry getPreviousFlight(final FlightLogEntry f) {
        if (f.getLog() != this) {
            throw new IllegalStateException();
        }
        final int n = f.getCount();
        if (firstEntryCount < n) {
            // Entries are stored in flight-number order without gaps, so flight n sits at index n
            // - firstEntryCount; the one before it is one lower. E.g. first 10, n 13 gives index
            // 2, flight 12.
            return entries.get(n - firstEntryCount - 1);
        }
        return null;
    }


    /** Ermittelt den Flug in diesem Flugbuch, der dem angegebenen Flug direkt nachfolgt.
     *
     *  Liefert <code>null</code>, nur wenn <code>f</code> der letzte Flug in diesem Flugbuch ist.
     */
    public FlightLogEntry getNextFlight(final FlightLogEntry f) {
        if (f.getLog() != this) {
            throw new IllegalStateException();
        }
        final int n = f.getCount();
        final int last = nextEntryCount - 1;
        if (last > n) {
            // Same mapping as getPreviousFlight, one index higher; reached only when n is below
            // the last number nextEntryCount - 1.
            return entries.get(n - firstEntryCount + 1);
        }
        return null;
    }


    /** Total block time of this log including the carry over from earlier logs.
     *
     *  @return Gesamtblockzeit bis einschlie&szlig;lich diesem Flugbuch.
     *  @see #getTotalBlockTime()
     */
    public Time getTotalBlockTimeUpToThisLog() {
        return addCarryOver(totalBlockTime, carryOverTotalBlockTime);
    }


    public Time getTotalBlockTime() {
        return totalBlockTime;
    }


    @ForJpaUseOnly
    public void setTotalBlockTime(final Time totalBlockTime) {
        this.totalBlockTime = totalBlockTime;
    }


    private Time addCarryOver(final Time aTime, final Time carryOver) {
        // A null carry over counts as zero, so logs without one report their own totals.
        if (carryOver == null) {
            return aTime;
        }
        return aTime.add(carryOver);
    }


    public int getTotalNoOfLandingsUpToThisLog() {
        return totalNoOfLandings + carryOverTotalNoOfLandings;
    }


    public int getTotalNoOfLandings() {
        return totalNoOfLandings;
    }


    @ForJpaUseOnly
    public void setTotalNoOfLandings(int totalNoOfLandings) {
        this.totalNoOfLandings = totalNoOfLandings;
    }


    /** Total time airborne of this log including the carry over from earlier logs.
     *
     *  @return Gesamte Zeit in der Luft bis einschlie&szlig;lich diesem Flugbuch.
     *  @see #getTotalTimeAirborne()
     */
    public Time getTotalTimeAirborneUpToThisLog() {
        return addCarryOver(totalTimeAirborne, carryOverTotalTimeAirborne);
    }


    public Time getTotalTimeAirborne() {
        return totalTimeAirborne;
    }


    @ForJpaUseOnly
    public void setTotalTimeAirborne(final Time totalTimeAirborne) {
        this.totalTimeAirborne = totalTimeAirborne;
    }


    /** Hinzuf&uuml;gen eines Fluges an das Ende des Fluglogs.
     *
     *  Der Flug wird nur hinzugef&uuml;gt, wenn seine Nummer der n&auml;chsten
     *  freien Flugnummer dieses Flugbuches entspricht.
     *
     *  @param e Hinzuzuf&uuml;gender Flug
     *  @return <code>true</code>, wenn Flug erfolgreich hinzugef&uuml;gt wurde,
     *      sonst <code>false</code>
     */
    public boolean addEntry(final FlightLogEntry e) {
        // Only the next free number is accepted, which keeps the list gapless and in order; any
        // other number leaves the log untouched and returns false.
        if (e.getCount() != nextEntryCount) {
            return false;
        }
        entries.add(e);
        // Equality here means the log had no entries before this one, so its date becomes the
        // start date.
        if (nextEntryCount == firstEntryCount) {
            since = e.getDateOfFlight();
        }
        ++nextEntryCount;
        until = e.getDateOfFlight();
        addToStatistics(e);
        return true;
    }


    boolean moveBeforeFirstEntry(final FlightLogEntry e) {
        if (e.getLog() != this) {
            throw new IllegalArgumentException("argument must have flight log reference to this log");
        }
        // Only the flight numbered directly before the current first may be prepended, so
        // numbering stays consecutive after firstEntryCount is lowered.
        if (e.getCount() != firstEntryCount - 1) {
            throw new IllegalArgumentException("argument count invalid");
        }
        if (isEmpty()) {
            until = e.getDateOfFlight();
        }
        // Totals are not adjusted here or in the moveAway methods; callers are left to update
        // statistics.
        entries.add(0, e);
        --firstEntryCount;
        since = e.getDateOfFlight();
        return true;
    }


    boolean moveAwayFirstEntry(final FlightLogEntry flight) {
        if (getFirstEntry() != flight) {
            throw new IllegalArgumentException("flight is not first flight");
        }
        entries.remove(0);
        ++firstEntryCount;
        if (entries.isEmpty()) {
            // An emptied log gets the current date for since and until, not a flight date.
            since = new Date();
            until = new Date();
        } else {
            since = entries.get(0).getDateOfFlight();
        }
        return true;
    }


    boolean moveAwayLastEntry(FlightLogEntry flight) {
        if (getLastEntry() != flight) {
            throw new IllegalArgumentException("flight is not last flight");
        }
        entries.remove(entries.size() - 1);
        --nextEntryCount;
        if (entries.isEmpty()) {
            // An emptied log keeps its numbering: its first count becomes the decremented
            // nextEntryCount.
            firstEntryCount = nextEntryCount;
            since = new Date();
            until = new Date();
        } else {
            until = getLastEntry().getDateOfFlight();
        }
        return true;
    }


    /** Setzt auf Basis dieses Fluges die Fluglogstatistik fort.
     *
     *  Diese Methode ist i.d.R. aufzurufen, nachdem ein Flug hinzugef&uuml;gt
     *  wurde.
     */
    private void addToStatistics(final FlightLogEntry e) {
        totalNoOfLandings += e.getNoOfLandings();
        // Block time falls back to airborne time when an entry has no block time, per the getter's
        // name; removeEntry subtracts the same value.
        Time t = e.getTotalFlightTimeOrTotalTimeAirborne();
        totalBlockTime = totalBlockTime.add(t);
        totalTimeAirborne = totalTimeAirborne.add(e.getTotalTimeAirborne());
    }


    /** Removes a flight from the flight log.
     *
     */
    public void removeEntry(final FlightLogEntry e) {
        int no = e.getCount();
        boolean found = false;
        Iterator<FlightLogEntry> i = entries.iterator();
        // Entries are matched by flight number, not identity; only the first match is removed.
        while (!found && i.hasNext()) {
            FlightLogEntry f = i.next();
            if (f.getCount() == no) {
                i.remove();
                found = true;
            }
        }
        if (!found) {
            return;
        }
        FlightLogEntry f = null;
        // Entries after the removed one move up one number each, e.g. removing 7 turns 8 and 9
        // into 7 and 8.
        while (i.hasNext()) {
            f = i.next();
            f.setCount(no++);
        }
        --nextEntryCount;
        // f stays null only if nothing followed the removed entry, i.e. the last entry was
        // removed, so only then can until change.
        if (f == null) {
            if (getLastEntry() == null) {
                until = new Date();
            } else {
                until = getLastEntry().getDateOfFlight();
            }
        }
        if (entries.isEmpty()) {
            since = new Date();
        } else {
            since = entries.get(0).getDateOfFlight();
        }
        // Totals are reduced by the removed entry's own values rather than recomputed.
        totalNoOfLandings -= e.getNoOfLandings();
        Time t = e.getTotalFlightTimeOrTotalTimeAirborne();
        totalBlockTime = totalBlockTime.difference(t);
        totalTimeAirborne = totalTimeAirborne.difference(e.getTotalTimeAirborne());
    }


    /** Recomputes all log statistics.
     *
     *  @return <code>true</code> if any of the totals has changed
     */
    public boolean recomputeStatistics() {
        // Old values are compared in seconds so the result reflects only changed amounts, not new
        // Time objects.
        final int oldBlockTime = totalBlockTime.asSeconds();
        final int oldTimeAirborne = totalTimeAirborne.asSeconds();
        final int oldLandings = totalNoOfLandings;
        totalTimeAirborne = new Time(0, 0, 0);
        totalBlockTime = new Time(0, 0, 0);
        totalNoOfLandings = 0;
        for (FlightLogEntry f : entries) {
            addToStatistics(f);
        }
        final int newBlockTime = totalBlockTime.asSeconds();
        final int newTimeAirborne = totalTimeAirborne.asSeconds();
        if (oldBlockTime == newBlockTime
            && oldTimeAirborne == newTimeAirborne
            && oldLandings == totalNoOfLandings) {
            // no change
            return false;
        }
        return true;
    }


    /** Ermittelt den fr&uuml;hesten Flugbucheintrag.
     *
     *  @return null, wenn Flugbuch leer
     */
    public FlightLogEntry getFirstEntry() {
        if (entries.isEmpty()) {
            return null;
        }
        return entries.get(0);
    }


    /** Ermittelt den aktuellsten Flugbuch-Eintrag.
     */
    public FlightLogEntry getLastEntry() {
        if (entries.isEmpty()) {
            return null;
        }
        // The index is derived from the numbering rather than entries.size(), so it relies on
        // nextEntryCount - firstEntryCount equalling the number of entries; e.g. first 5, next 9
        // gives index 3, the fourth entry.
        return entries.get(nextEntryCount - firstEntryCount - 1);
    }


    /** Ermittelt den Flugbucheintrag hinter der angegebenen Nummer.
     *
     *  @return <code>null</code>, wenn das Flugbuch leer ist.
     */
    public FlightLogEntry getEntry(final int no) {
        if (entries.isEmpty()) {
            return null;
        }
        return entries.get(no - firstEntryCount);
    }


    @Override
    public int compareTo(final FlightLog log) {
        // Logs order by owner first, then by first flight number; equal first numbers for
        // different logs fall back to start date and never return 0.
        if (owner.equals(log.owner)) {
            if (firstEntryCount < log.firstEntryCount) {
                return -1;
            } else if (firstEntryCount > log.firstEntryCount) {
                return 1;
            } else if (equals(log)) {
                return 0;
            } else {
                // Fehlersituation, Vergleich anhand des Anfangsdatums
                return since.before(log.getSince()) ? -1 : 1;
            }
        } else {
            return (owner.compareTo(log.owner));
        }
    }


    /** Logs are considered equal if owner AND name match.
     */
    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof FlightLog)) {
            return false;
        }
        final FlightLog aLog = (FlightLog) obj;
        if (!getOwner().equals(aLog.getOwner())) {
            return false;
        }
        if (!getName().equals(aLog.getName())) {
            return false;
        }
        return true;
    }


    /** Hash code derived from the name of the log.
     *
     *  @see #equals(Object) equals
     */
    @Override
    public int hashCode() {
        // Only the name is hashed; logs equal by owner and name always share it, as equals
        // requires.
        return getName().hashCode();
    }


    /** Returns iterator for currently loaded flight log entries.
     *
     *  @return iterator for currently loaded flight log entries.
     */
    @Override
    public Iterator<FlightLogEntry> iterator() {
        return entries.iterator();
    }


    public Time getCarryOverTotalBlockTime() {
        return carryOverTotalBlockTime;
    }

    @ForJpaUseOnly
    public void setCarryOverTotalBlockTime(final Time carryOverTotalBlockTime) {
        this.carryOverTotalBlockTime = carryOverTotalBlockTime;
    }


    public int getCarryOverTotalNoOfLandings() {
        return carryOverTotalNoOfLandings;
    }

    @ForJpaUseOnly
    public void setCarryOverTotalNoOfLandings(final int carryOverTotalNoOfLandings) {
        this.carryOverTotalNoOfLandings = carryOverTotalNoOfLandings;
    }


    public Time getCarryOverTotalTimeAirborne() {
        return carryOverTotalTimeAirborne;
    }

    @ForJpaUseOnly
    public void setCarryOverTotalTimeAirborne(final Time carryOverTotalTimeAirborne) {
        this.carryOverTotalTimeAirborne = carryOverTotalTimeAirborne;
    }


    /** Computes insert position and previous and next fight positions related to insert position.
     *
     *  The flights of <code>logs</code> are searched backwards for the latest flight whose
     *  off block time lies before the on block time of <code>candidate</code>.
     *
     *  @param candidate Flug dessen potenzielle Einf&uuml;gungsposition festzustellen ist.
     *  @param logs flight logs to be searched
     *  @throws IllegalArgumentException if <code>logs</code> is empty
     */
    public static InsertFlightPosition indexOfInsertPosition(final FlightLogEntry candidate,
                                                             final List<FlightLog> logs) {
        if (logs.isEmpty()) {
            throw new IllegalArgumentException("logs must not be empty");
        }
        InsertFlightPosition answer = null;
        final Time blockOn = candidate.getOnBlockOrLandingTime();
        final Date dayOfFlight = candidate.getDateOfFlight();
        Date blockOnDate = Dates.DEFAULT.at(dayOfFlight, blockOn);

        ReverseFlightsIterator flights = new ReverseFlightsIterator(logs);

        // keine Fl&uuml;ge vorhanden: erster Flug im ersten Flugbuch
        if (!flights.hasNext()) {
            // With no flights anywhere, the candidate becomes flight 1 at index 0 of the first
            // log.
            answer = new InsertFlightPosition(flights.getFirstLog(), 1, 0);
            answer.setFirstFlight(true);
            answer.setLastFlight(true);
            answer.setOverlappingWithPrevious(false);
            answer.setOverlappingWithNext(false);
            return answer;
        }

        // Suche nach vorherigem Flug
        FlightLogEntry prev = null;
        do {
            FlightLogEntry flight = flights.next();

            Date flightBlockOffDate = Dates.DEFAULT.at(flight.getDateOfFlight(),
                    flight.getOffBlockOrTakeOffTime());
            // Einfügeposition liegt direkt hinter diesem Flug
            if (blockOnDate.after(flightBlockOffDate)) {
                // record previous flight
                answer = createInsertPosition(flight);
                answer.setPreviousFlight(flight);
                answer.setOverlappingWithPrevious(!candidate.checkTimesConsistentWithPrevFlight(flight));
                answer.setNextFlight(prev);
                answer.setOverlappingWithNext(prev != null
                    && !prev.checkTimesConsistentWithPrevFlight(candidate));
            }
            prev = flight;
        } while (flights.hasNext() && answer == null);

        // No flight starts before the candidate, so it goes in front of everything as flight 1 in
        // the first log.
        if (answer == null) {
            FlightLog l = flights.getFirstLog();

            answer = new InsertFlightPosition(l, 1, 0);
            answer.setFirstFlight(true);
            answer.setLastFlight(l.isEmpty());
            answer.setOverlappingWithPrevious(false);
            FlightLogEntry first = l.getFirstEntry();
            answer.setNextFlight(first);
            answer.setOverlappingWithNext(!first.checkTimesConsistentWithPrevFlight(candidate));
        }
        return answer;
    }


    private static InsertFlightPosition createInsertPosition(final FlightLogEntry flight) {
        FlightLog log = flight.getLog();
        int count = flight.getCount() + 1;
        // The insert index follows from the numbering, e.g. predecessor 12 in a log starting at 10
        // gives flight 13 at index 3; an index equal to the entry count means appending.
        int localIndex = count - log.getFirstEntryCount();
        InsertFlightPosition ifp = new InsertFlightPosition(flight.getLog(), count, localIndex);
        ifp.setFirstFlight(localIndex == 0);
        ifp.setLastFlight(log.getNoOfEntries() == localIndex);
        return ifp;
    }


    /** Inserts flight into this log file at the specified position.
     *
     *  Renumbers the following entries and updates the log statistics.
     */
    void insert(final FlightLogEntry f, final InsertFlightPosition ifp) {
        // Neue Nummern setzen
        for (int i = ifp.getLocalIndex(); i < entries.size(); i++) {
            FlightLogEntry e = entries.get(i);
            e.setCount(e.getCount() + 1);
        }
        // Flug in dieses Flugbuch einsortieren
        f.setLog(this);
        f.setCount(ifp.getFlightNo());
        entries.add(ifp.getLocalIndex(), f);
        // Attribut since ggf. updaten
        if (ifp.isFirstFlight()) {
            since = f.getDateOfFlight();
            firstEntryCount = ifp.getFlightNo();
        }
        if (ifp.isLastFlight()) {
            until = f.getDateOfFlight();
        }
        // Zähler für die Anzahl der Flüge (bzw. neue Flugnummer) hochsetzen
        nextEntryCount++;
        // Statistik updaten
        addToStatistics(f);
    }


    /** Updates this log after a flight has been inserted into an earlier log.
     *
     *  <p>Increases the entry count of all entries contained in this log by one
     *  and sets the carry over from argument <code>prev</code>.</p>
     */
    void updateAfterInsertBeforeThis(final FlightLogEntry f, final FlightLog prev) {
        for (FlightLogEntry e : entries) {
            e.setCount(e.getCount() + 1);
        }
        firstEntryCount++;
        nextEntryCount++;
        setCarryOver(prev);
    }


    /** Finds log file that covers flight with requested flight Number.
     *
     *  <p>This method uses binary search. Users are requested to supply
     *      a List in ascending order according to {@link #getFirstEntryCount()}.</p>
     *
     * @param logs List of flight logfiles to be searched
     * @param flightNo the requested flight number
     * @return the log containing the flight
     * @throws IllegalArgumentException if <code>logs</code> is empty or
     *      no log for requested flight number found
     */
    public static FlightLog findLog(final List<FlightLog> logs, final int flightNo) {
        if (logs.isEmpty()) {
            throw new IllegalArgumentException("logs must not be empty");
        }
        // top-level l, u checks
        int u = logs.size() - 1;
        if (flightNo < logs.get(0).getFirstEntryCount()
                || logs.get(u).getLastEntryCount() < flightNo) {
            throw new IllegalArgumentException("flightNo out of range " + flightNo);
        }
        return findLog(logs, 0, u, flightNo);
    }


    private static FlightLog findLog(final List<FlightLog> logs, int l, int u, final int flightNo) {
        if (u < l) {
            // Reached only if the flight number lies in a gap between logs despite the range check
            // in findLog.
            throw new IllegalStateException(UPPER_LESS_LOWER);
        }

        int m = (l + u) / 2;
        FlightLog middle = logs.get(m);
        // Binary search over number ranges; it needs logs sorted by first number with disjoint
        // ranges.
        if (flightNo < middle.getFirstEntryCount()) {
            return findLog(logs, l, m - 1, flightNo);
        }
        if (flightNo > middle.getLastEntryCount()) {
            return findLog(logs, m + 1, u, flightNo);
        }

        return middle;
    }


    /**
     *  @throws IllegalArgumentException if <code>logs</code> is empty or contains only empty logs
     */
    public static FlightLog findEarlistLog(final List<FlightLog> logs, final Date dof) {
        // Ansatz kaputt bei leeren Flugbüchern,
        // drum erstmal leere Flugbücher rausschmeißen:
        List<FlightLog> nonEmptyLogs = copyListIgnoreEmptyLogs(logs);
        if (nonEmptyLogs.isEmpty()) {
            throw new IllegalArgumentException("logs must not be empty and must not contain only empty logs");
        }

        int u = nonEmptyLogs.size() - 1;

        // top-level l, u checks
        FlightLog log = nonEmptyLogs.get(0);
        if (dof.before(log.getSince())) {
            return log;
        }
        log = nonEmptyLogs.get(u);
        if (dof.after(log.getUntil())) {
            return log;
        }
        // now, we have since(0) <= dof <= until(u)

        return findEarlistLog(nonEmptyLogs, 0, u, dof);
    }


    /**
     *  @param logs Non-empty flight logs
     */
    private static FlightLog findEarlistLog(final List<FlightLog> logs, int l, int u, final Date dof) {
        if (u < l) {
            throw new IllegalStateException(UPPER_LESS_LOWER);
        }
        if (l == u) {
            return logs.get(l);
        }

        int m = (l + u) / 2;
        FlightLog middle = logs.get(m);
        // The previous log's end date bounds the middle log from below, so the earliest log that
        // could hold the date is chosen when logs share a day.
        Date limitingDate = l < m ?  logs.get(m - 1).getUntil() : middle.getSince();
        if (l == m || dof.after(limitingDate)) {
            // middle is candidate
            if (dof.after(middle.getUntil())) {
                return findEarlistLog(logs, m + 1, u, dof);
            }
            return middle;
        } else {
            return findEarlistLog(logs, l, m - 1, dof);
        }
    }


    private static List<FlightLog> copyListIgnoreEmptyLogs(final List<FlightLog> logs) {
        List<FlightLog> copy = new ArrayList<>(logs.size());
        for (FlightLog l : logs) {
            if (!l.isEmpty()) {
                copy.add(l);
            }
        }
        return copy;
    }


    public static FlightLogEntry findEarlist(final List<FlightLog> logs, final Date dof) {
        final FlightLog log = findEarlistLog(logs, dof);
        FlightLogEntry flight = log.getFirstEntry();
        FlightLogEntry next = log.getNextFlight(flight);
        // Advances while the next flight is before dof, leaving flight as the last one before dof
        // or the first of the log.
        while (next != null
                && next.getDateOfFlight().before(dof)) {
            flight = next;
            next = log.getNextFlight(flight);
        }
        if (next == null || flight.getDateOfFlight().equals(dof)) {
            return flight;
        }
        if (next.getDateOfFlight().after(dof)) {
            return flight;
        }
        return next;
    }


    /**
     *  @throws IllegalArgumentException if <code>logs</code> is empty or contains only empty logs
     */
    public static FlightLog findLatestLog(final List<FlightLog> logs, final Date dof) {
        List<FlightLog> nonEmptyLogs = copyListIgnoreEmptyLogs(logs);
        if (nonEmptyLogs.isEmpty()) {
            throw new IllegalArgumentException("logs must not be empty and must not contain only empty logs");
        }

        int u = nonEmptyLogs.size() - 1;

        // top-level l, u checks
        FlightLog log = nonEmptyLogs.get(0);
        if (dof.before(log.getSince())) {
            return log;
        }
        log = nonEmptyLogs.get(u);
        if (dof.after(log.getUntil())) {
            return log;
        }
        // now, we have since(0) <= dof <= until(u)

        FlightLog result = findLatestLog(nonEmptyLogs, 0, u, dof);

        return result;
    }


    /**
     *  @param logs Non-empty flight logs
     */
    private static FlightLog findLatestLog(final List<FlightLog> logs, int l, int u, final Date dof) {
        if (u < l) {
            throw new IllegalStateException(UPPER_LESS_LOWER);
        }
        if (l == u) {
            return logs.get(l);
        }

        int m = (l + u) / 2;
        FlightLog middle = logs.get(m);
        if (dof.before(middle.getSince())) {
            return findLatestLog(logs, l, m - 1, dof);
        }
        // Mirror of findEarlistLog: the next log's start date bounds the middle log from above, so
        // the latest matching log is chosen.
        Date limitingDate = m < u ?  logs.get(m + 1).getSince() : middle.getUntil();
        if (!dof.before(limitingDate)) {
            return findLatestLog(logs, m + 1, u, dof);
        }
        return middle;
    }


    /** Returns latest flight before dof.
     */
    public static FlightLogEntry findLatest(List<FlightLog> logs, Date dof) {
        FlightLog log = findLatestLog(logs, dof);
        FlightLogEntry flight = log.getLastEntry();
        FlightLogEntry prev = log.getPreviousFlight(flight);
        // Walks back while the previous flight is after dof, mirroring findEarlist.
        while (prev != null
                && prev.getDateOfFlight().after(dof)) {
            flight = prev;
            prev = log.getPreviousFlight(flight);
        }
        if (prev == null || flight.getDateOfFlight().equals(dof)) {
            return flight;
        }
        if (prev.getDateOfFlight().before(dof)) {
            return flight;
        }
        return prev;
    }


}
