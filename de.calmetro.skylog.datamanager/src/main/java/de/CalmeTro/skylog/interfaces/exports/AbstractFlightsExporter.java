package de.CalmeTro.skylog.interfaces.exports;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.dao.Nls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Delivers basic methods and properties common to all classes which export
 * flights: selects the logs and flights by filter type, then lets the subclass
 * write header, logs, references and footer.
 */
public abstract class AbstractFlightsExporter
        extends AbstractExporter<FlightsExportFilterType> implements
        IExporter<FlightsExportFilterType> {

    /**
     * First and last flight number for RANGE exports; no initializers, since
     * init() runs before field initializers.
     */
    protected int firstFlight;
    protected int lastFlight;

    protected AbstractFlightsExporter(IDataManager dm) {
        super(dm);
    }

    @Override
    protected void init() {
        filterType = FlightsExportFilterType.ALL_LOGS;
    }

    /**
     * Flight numbers (counts) of the person's flights to export with filter
     * type RANGE, both inclusive.
     */
    public void setRange(int first, int last) {
        firstFlight = first;
        lastFlight = last;
    }

    protected abstract void writeHeader(Map<FlightLog, List<FlightLogEntry>> logFlightsMap) throws IOException;

    protected abstract void writeLogs(Map<FlightLog, List<FlightLogEntry>> logFlightsMap) throws IOException;

    protected abstract void writeFooter() throws IOException;

    protected abstract void writeReferences() throws IOException;

    /**
     * @return the logs to export in their natural order, each with its flights
     *         to export in log order.
     */
    protected Map<FlightLog, List<FlightLogEntry>> getLogFlightsToExport() {
        IFlightLogManager fm = dataManager.getFlightLogManager();
        Collection<FlightLog> logs;
        if (filterType == FlightsExportFilterType.ALL_LOGS) {
            logs = fm.getFlightLogs();
        } else {
            logs = new TreeSet<FlightLog>(fm.queryByOwner(person));
        }
        Map<FlightLog, List<FlightLogEntry>> answer =
                new LinkedHashMap<FlightLog, List<FlightLogEntry>>();
        for (FlightLog l : logs) {
            if (filterType == FlightsExportFilterType.LOG
                    && !l.getName().equals(filterPatternString)) {
                continue;
            }
            List<FlightLogEntry> flights = new ArrayList<FlightLogEntry>();
            for (FlightLogEntry f : l.getEntries()) {
                if (filterType != FlightsExportFilterType.RANGE
                        || (f.getCount() >= firstFlight && f.getCount() <= lastFlight)) {
                    flights.add(f);
                }
            }
            if (filterType != FlightsExportFilterType.RANGE || !flights.isEmpty()) {
                answer.put(l, flights);
            }
        }
        return answer;
    }

    @Override
    public void run(IProgressMonitor monitor) {
        this.monitor = monitor;
        Map<FlightLog, List<FlightLogEntry>> logFlightsMap = getLogFlightsToExport();
        int noOfFlights = 0;
        for (List<FlightLogEntry> flights : logFlightsMap.values()) {
            noOfFlights += flights.size();
        }
        // 1 step before writing, 1 step per flight, 1 step for the references.
        int steps = 2 + noOfFlights;
        if (this.monitor != null) {
            this.monitor.beginTask(
                    Nls.instance.getFormattedTemplate(
                            "Wizard.ExportFlights.progress",
                            new Object[] { noOfFlights, exportFile.getName() }),
                    steps);
        }
        try {
            prepareFile();
            writeHeader(logFlightsMap);
            if (this.monitor != null) {
                this.monitor.worked(1);
            }
            writeLogs(logFlightsMap);
            writeReferences();
            writeFooter();
            reportMessages(encryptAndUpload(monitor, exportFile));
            if (this.monitor != null) {
                this.monitor.done();
            }
        } catch (IOException e) {
            reportFileError(e);
        } finally {
            try {
                closeFile();
            } catch (IOException e) {
                reportFileError(e);
            }
        }
    }
}
