/*
 * Provides the shared fixture and flight-entry factory for evaluator tests. setUp builds an empty
 * FlightLog, sets today and cal to the date from AircraftTestdata.getDummyDate, and picks the SEP
 * and MEP water classes, a C152 and a pilot, which subclasses may replace after calling
 * super.setUp. The createFlight overloads assign each new entry to the current pilot, so changing
 * pilot before building entries changes who owns them.
 */
package de.CalmeTro.fly.test;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;

import java.util.Calendar;
import java.util.Date;

import junit.framework.TestCase;

public class EvaluatorTest extends TestCase {
    protected FlightLogTestdata flData;
    protected AircraftTestdata acTestdata;
    protected FlightLog log;
    protected Calendar cal;
    protected Date today;
    protected AircraftClass acClassSEP;
    protected Aircraft ac1;
    protected AircraftClass acClassMepWater;
    protected Person pilot;

    public EvaluatorTest(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
        super.setUp();
        this.flData = new FlightLogTestdata();
        // A new log for each run of setUp, so entries never carry over between test methods.
        this.log = new FlightLog();
        this.cal = Calendar.getInstance();
        this.acTestdata = new AircraftTestdata();
        this.today = AircraftTestdata.getDummyDate();
        // cal takes today's time here only; a subclass that later reassigns today does not move
        // cal.
        this.cal.setTime(this.today);
        this.acClassSEP = this.acTestdata.getAircraftClassSEP();
        this.ac1 = this.acTestdata.getAircraftC152();
        this.acClassMepWater = this.acTestdata.getAircraftClassMepWater();
        this.pilot = this.acTestdata.getPersonHans();
    }

    /**
     * Liefert einen Flug mit Landungen und Takeoffs einem bestimmte Flugzeug.
     *
     * @param nbrTakeoffs
     * @param nbrLandings
     * @param date
     */
    protected FlightLogEntry createFlight(Aircraft acIn, Date date, int nbrLandings,
                                          int nbrTakeoffs) {

        // Both counts first take nbrLandings, then takeoffs is overwritten, so (ac, d, 2, 1) gives
        // 2 landings and 1 takeoff.
        FlightLogEntry ret = createFlight(acIn, date, nbrLandings);
        ret.setTakeoffs(nbrTakeoffs);
        return ret;
    }

    protected FlightLogEntry createFlight(Aircraft acIn, Date date, int nbrTakeoffsLandings) {
        // The pilot is read from the field at call time, so a helper that swaps pilot affects
        // every entry built afterwards.
        FlightLogEntry entry = FlightLogEntry.createFlightLog(this.pilot);
        entry.setAircraft(acIn);
        entry.setDate(date);
        entry.setTakeoffs(nbrTakeoffsLandings);
        entry.setLandings(nbrTakeoffsLandings);
        return entry;
    }
}
