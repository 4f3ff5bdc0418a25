package de.CalmeTro.skylog.statistics;

import de.CalmeTro.fly.FlightLogEntry;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface for a certain statistic that operates on flight log entries.
 * 
 */
public interface IStatistics {

    /**
     * Initialize the statistics.
     */
    void init();

    /**
     * Process a flight.
     * 
     * @param flight flight to process
     * @param monitor progress monitor (may be <code>null</code>)
     */
    void processFlight(FlightLogEntry flight, IProgressMonitor monitor);

    /**
     * Notify listeners. This will be called whenever the statistics is ready.
     * 
     * @param name property name
     * @param oldV old value
     * @param newV new value
     */
    void firePropertyChange(String name, Object oldV, Object newV);
}
