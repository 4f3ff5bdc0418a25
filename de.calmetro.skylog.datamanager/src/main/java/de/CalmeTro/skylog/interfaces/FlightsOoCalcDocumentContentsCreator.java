/*
 * Fills one OpenOffice Calc sheet with a header row and one row per flight of one pilot within a
 * flight-number range. initFromProperties must run first, because it loads the pilot and both
 * range bounds that createContents uses. createContents replaces the document's sheets with a
 * single sheet and writes the header. While writing the header it walks all flights once to
 * collect every distinct pair of flight rules and rating into the pairs field, and then it writes
 * one row per flight. The header must be written before the rows, because createFlightRow reads
 * pairs to lay out two extra columns per pair after the 22 fixed columns.
 */
package de.CalmeTro.skylog.interfaces;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.TimeDistributionEntry;
import de.CalmeTro.skylog.dao.FlightsIterator;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.interfaces.exports.FlightsCsvExporter;
import de.CalmeTro.skylog.oo.IOoDocumentContentsCreator;
import de.CalmeTro.skylog.oo.IParagraphProperties;
import de.CalmeTro.skylog.oo.OoCellRange;
import de.CalmeTro.skylog.oo.OoSpreadsheet;
import de.CalmeTro.util.Pair;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.RGB;

/**
 * This class creates the contents of an OpenOffice Calc export of the flight entries.
 */
public class FlightsOoCalcDocumentContentsCreator
extends AbstractOoCalcDocumentContentsCreator
implements IOoDocumentContentsCreator {
    /**
     * Read from the "pilot" property; this selects whose flights the iterator returns.
     */
    private Person logHolder;
    /**
     * Lower bound of the flight range, from the "firstFlight" property.
     */
    private int firstFlight;
    /**
     * Upper bound of the flight range, from the "lastFlight" property; it also serves as the last
     * argument of every formatting range in createContents.
     */
    private int lastFlight;
    
    protected DateFormat formatter = DateFormat.getDateInstance();

    /**
     * Filled by createHeader in order of first appearance and read by createFlightRow; null until
     * the header has been written.
     */
    private List<Pair<FlightRules, RatingType>> pairs;

    /**
     * Calls the superclass first, then requires three property entries and throws
     * IllegalStateException for the first one that is missing. The values are cast without a type
     * check, so an entry of the wrong type throws ClassCastException instead.
     */
    @Override
    protected void initFromProperties() {
        super.initFromProperties();
        
        Object p = properties.get("pilot"); //$NON-NLS-1$
        if (p == null) {
            throw new IllegalStateException("pilot not set"); //$NON-NLS-1$
        }
        logHolder = (Person)p;

        Object flightNumber = properties.get("firstFlight"); //$NON-NLS-1$
        if (flightNumber == null) {
            throw new IllegalStateException("1st flight not set"); //$NON-NLS-1$
        }
        // The Integer cast is followed by unboxing into the int field.
        firstFlight = (Integer)flightNumber;
        
        flightNumber = properties.get("lastFlight"); //$NON-NLS-1$
        if (flightNumber == null) {
            throw new IllegalStateException("last flight not set"); //$NON-NLS-1$
        }
        lastFlight = (Integer)flightNumber;
    }


    @Override
    protected void createContents(IProgressMonitor monitor) {
        // One progress tick per flight in the range plus three, one each for sheet cleanup, header
        // and formatting. For example, flights 5 to 14 give (14 - 5 + 1) + 3 = 13 steps. If the
        // iterator yields fewer flights than the range holds, fewer ticks are reported.
        int steps = ( (lastFlight - firstFlight) + 1 ) + 3;
        monitor.beginTask(Nls.instance.getString("Messages.export.flights"), //$NON-NLS-1$
                steps);
        
        //  delete all sheets and create a new one
        OoSpreadsheet flightsSheet = cleanUpSheets();
        monitor.worked(1);
        
        //  insert header
        flightsSheet.createCursor();
        // Row 0 holds the header, and flight rows start at row 1.
        int row = 0;
        // This iterator is used up inside createHeader while the rule and rating pairs are
        // collected, so it cannot be reused for the rows.
        FlightsIterator flightsIterator = new FlightsIterator(logHolder ,firstFlight, lastFlight,
                dataManager.getFlightLogManager());
        createHeader(flightsSheet, row, flightsIterator);

        row ++;
        monitor.worked(1);
        
        //  insert rows for each flight
        flightsIterator = new FlightsIterator(logHolder ,firstFlight, lastFlight,
                dataManager.getFlightLogManager());

        // This loop uses the second, fresh iterator over the same pilot and range, because the
        // first one was drained by createHeader.
        while (flightsIterator.hasNext()) {
            FlightLogEntry flight = flightsIterator.next();
            createFlightRow(flightsSheet, row, flight);
            row ++;
            monitor.worked(1);
        }
        
        //  format contents
        OoCellRange range;
        // Column indices match the header order: 0 is the count, 2 to 10 run from registration to
        // duties, 7 is the pilot, 18 is the flight rules, and 20 and 21 are purpose and remarks.
        // Reordering the columns in createHeader and createFlightRow means these indices must
        // change too.
        try {
            range = flightsSheet.getCellRange(0, 0, 0, lastFlight);
            range.setWidth(1000, 0);
            range = flightsSheet.getCellRange(2, 0, 10, lastFlight);  //  columns to wrap
            range.setParagraphAdjustment((short)4);
            range = flightsSheet.getCellRange(7, 0, 7, lastFlight);
            range.setWidth(4000, 0);
            range = flightsSheet.getCellRange(18, 0, 18, lastFlight);
            range.setWidth(1500, 0);
            range = flightsSheet.getCellRange(20, 0, 21, lastFlight);
            range.setParagraphAdjustment((short)4);
            range.setWidth(4000, 0);
            range.setWidth(7000, 1);
        } catch (IndexOutOfBoundsException exception) {
            exception.printStackTrace();
        }
        monitor.worked(1);
        // Closes the cursor created before the header was written.
        flightsSheet.closeCursor();
        monitor.done();
    }

    /**
     * Writes the 22 fixed header cells in columns 0 to 21, then two cells per collected pair. For
     * example, three pairs fill columns 22 to 27, so col ends at 27 and the formatted header range
     * spans columns 0 to 27.
     */
    private void createHeader(OoSpreadsheet flightsSheet, int row,
            FlightsIterator flightsIterator) {
        // Starting at -1 lets every cell pre-increment col, so the first cell lands in column 0
        // and col always holds the last written column.
        int col = -1;
        col ++;
        createNlsStringCell(flightsSheet, row, col, 
                "Properties.Flight.cnt"); //$NON-NLS-1$
        col ++;
        createNlsStringCell(flightsSheet, row, col, 
                "Properties.Flight.date"); //$NON-NLS-1$
        col ++;
        createNlsStringCell(flightsSheet, row, col, 
                "Properties.Flight.registration"); //$NON-NLS-1$
        col ++;
        createNlsStringCell(flightsSheet, row, col, 
                "Properties.Flight.type"); //$NON-NLS-1$
        col ++;
        createNlsStringCell(flightsSheet, row, col, 
                "Properties.Flight.class"); //$NON-NLS-1$
        col ++;
        createNlsStringCell(flightsSheet, row, col, 
                "Properties.Flight.from"); //$NON-NLS-1$
        col ++;
        createNlsStringCell(flightsSheet, row, col, 
                "Properties.Flight.to"); //$NON-NLS-1$
        col ++;
        createNlsStringCell(flightsSheet, row, col, 
                "Properties.Flight.pilot"); //$NON-NLS-1$
        col ++;
        createNlsStringCell(flightsSheet, row, col, 
                "Properties.Flight.duty"); //$NON-NLS-1$
        col ++;
        createNlsStringCell(flightsSheet, row, col, 
                "Properties.Flight.attendants"); //$NON-NLS-1$
        col ++;
        createNlsStringCell(flightsSheet, row, col, 
                "Properties.Flight.duties"); //$NON-NLS-1$
        col ++;
        createNlsStringCell(flightsSheet, row, col, 
                "Properties.Flight.offBlock"); //$NON-NLS-1$
        col ++;
        createNlsStringCell(flightsSheet, row, col, 
                "Properties.Flight.onBlock"); //$NON-NLS-1$
        col ++;
        createNlsStringCell(flightsSheet, row, col, 
                "Properties.Flight.totalFlightTime"); //$NON-NLS-1$
        col ++;
        createNlsStringCell(flightsSheet, row, col, 
                "Properties.Flight.takeOff"); //$NON-NLS-1$
        col ++;
        createNlsStringCell(flightsSheet, row, col, 
                "Properties.Flight.landing"); //$NON-NLS-1$
        col ++;
        createNlsStringCell(flightsSheet, row, col, 
                "Properties.Flight.totalTimeAirborne"); //$NON-NLS-1$
        col ++;
        createNlsStringCell(flightsSheet, row, col, 
                "Properties.Flight.noOfLandings"); //$NON-NLS-1$
        col ++;
        createNlsStringCell(flightsSheet, row, col, 
                "Properties.Flight.flightRules"); //$NON-NLS-1$
        col ++;
        createNlsStringCell(flightsSheet, row, col, 
                "Properties.Flight.specialTimes"); //$NON-NLS-1$
        col ++;
        createNlsStringCell(flightsSheet, row, col, 
                "Properties.Flight.purpose"); //$NON-NLS-1$
        col ++;
        createNlsStringCell(flightsSheet, row, col, 
                "Properties.Flight.remarksConfirmation"); //$NON-NLS-1$
        
        // Drains the iterator and sets the field that createFlightRow depends on.
        pairs = collectTimeDistributionRuleRatingPairs(flightsIterator);
        
        for (Pair<FlightRules, RatingType> p : pairs) {
            // Each pair's label prefix comes from the CSV exporter's helper plus a space, shared
            // by its time column and its landings column.
            String s = FlightsCsvExporter.flightRulesRatingPairToString(p) + " "; //$NON-NLS-1$
            
            col ++;
            createCell(flightsSheet, row, col, s + 
                    Nls.instance.getString("Properties.Flight.timeDistribution.time")); //$NON-NLS-1$
            col ++;
            createCell(flightsSheet, row, col, s + 
                    Nls.instance.getString("Properties.Flight.timeDistribution.noOfLandings")); //$NON-NLS-1$
        }

        
        //  format headlines
        OoCellRange headerRange;
        try {
            // Spans row `row` from column 0 to the last written column, so the fixed and the pair
            // columns are all formatted.
            headerRange = flightsSheet.getCellRange(0, row, col, row);
            headerRange.setBackgroundColor(new RGB(200, 200, 200));
            headerRange.setFontWeightBold();
            headerRange.setParagraphAdjustment(IParagraphProperties.ALIGN_RIGHT);
        } catch (IndexOutOfBoundsException exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * Writes cells in exactly the header's column order, so the two methods must change together.
     */
    private void createFlightRow(OoSpreadsheet flightsSheet, int row,
            FlightLogEntry flight) {
        int col = -1;
        col ++;
        createCell(flightsSheet, row, col, flight.getCount());
        col ++;
        createCell(flightsSheet, row, col, flight.getDateOfFlight());
        col ++;
        createCell(flightsSheet, row, col, flight.getRegistration());
        col ++;
        createCell(flightsSheet, row, col, flight.getType());
        col ++;
        createCell(flightsSheet, row, col, flight.getAcClass());
        col ++;
        createCell(flightsSheet, row, col, flight.getDepartureIcaoOrName());
        col ++;
        createCell(flightsSheet, row, col, flight.getDestinationIcaoOrName());
        col ++;
        // If getPilot() returns null, this line throws NullPointerException.
        createCell(flightsSheet, row, col, flight.getPilot().getFullName());
        col ++;
        createCell(flightsSheet, row, col, flight.getPilotDutyName());
        col ++;
        createCell(flightsSheet, row, col, flight.getAttendantNames());
        col ++;
        createCell(flightsSheet, row, col, flight.getAttendantDutyNames());
        col ++;
        createCell(flightsSheet, row, col, flight.getOffBlockTime());
        col ++;
        createCell(flightsSheet, row, col, flight.getOnBlockTime());
        col ++;
        createCell(flightsSheet, row, col, flight.getTotalFlightTime());
        col ++;
        createCell(flightsSheet, row, col, flight.getTakeOffTime());
        col ++;
        createCell(flightsSheet, row, col, flight.getLandingTime());
        col ++;
        createCell(flightsSheet, row, col, flight.getTotalTimeAirborne());
        col ++;
        createCell(flightsSheet, row, col, flight.getNoOfLandings());
        col ++;
        createCell(flightsSheet, row, col, flight.getFlightRulesName());
        col ++;
        createCell(flightsSheet, row, col, flight.getSpecialTimes());
        col ++;
        createCell(flightsSheet, row, col, flight.getPurpose());
        col ++;
        createCell(flightsSheet, row, col, flight.getRemarks());
        
        // A flight without a time distribution leaves all pair columns of its row unwritten.
        if (flight.hasTimeDistribution()) {
            for (Pair<FlightRules, RatingType> p : pairs) {
                // Every pair is visited in the same order as the header, so a pair this flight
                // lacks still takes up its two columns.
                TimeDistributionEntry e = flight.getTimeDistribution(p.first(), p.second());
                // A missing entry yields null cells instead of skipping them, which keeps later
                // pairs under their own headers; a present time is written with the pattern HH:mm.
                String v = (e != null ? e.getTime().format("HH:mm") : null); //$NON-NLS-1$
                col ++;
                createCell(flightsSheet, row, col, v);
                v = (e != null ? Integer.toString(e.getNoOfLandings()) : null);
                col ++;
                createCell(flightsSheet, row, col, v);
            }
        }
    }


    /**
     * The sheet is inserted before the others are removed, so a sheet with the wanted name exists
     * to be kept. The sheet name comes from Nls and is looked up again to return it.
     */
    private OoSpreadsheet cleanUpSheets() {
        String sheetName = Nls.instance.getString("Sheet.ExportFlights.sheetName"); //$NON-NLS-1$
        ooDocument.insertSheet(sheetName);
        ooDocument.removeAllButOneSheet(sheetName);
        return ooDocument.getSheetByName(sheetName);
    }
    
    /**
     * @param iterator
     *        All flights to count time distribution pairs for.
     * @return
     *        A seq of all pairs of {@link FlightRules} and {@link RatingType} in the given flights.
     */
    private List<Pair<FlightRules, RatingType>> collectTimeDistributionRuleRatingPairs(FlightsIterator iterator) {
        // Keeps pairs in order of first appearance across flights. Within one flight the order
        // comes from a Set and is therefore not fixed. For example, if flight A has pair p and
        // flight B has p and q, the result is [p, q].
        List<Pair<FlightRules, RatingType>> answer = new ArrayList<Pair<FlightRules,RatingType>>();
        
        while (iterator.hasNext()) {
            FlightLogEntry flight = iterator.next();
            
            // The per-flight Set removes duplicates inside one flight; duplicates across flights
            // are caught by answer.contains, which relies on Pair.equals.
            Set<Pair<FlightRules, RatingType>> pairSet = flight.getTimeDistributionEntries().stream()
                    .map((e) -> { return new Pair<FlightRules, RatingType>(e.getRules(), e.getRating());})
                    .collect(Collectors.toSet());
            //  each pair only once, it becomes a pair of columns
            for (Pair<FlightRules, RatingType> pair : pairSet) {
                // A linear search on each insert; this is fine for a handful of distinct pairs.
                if (!answer.contains(pair)) {
                    answer.add(pair);
                }
            }
        }
        
        // An empty list, when no flight has a time distribution, adds no extra columns.
        return answer;
    }
}
