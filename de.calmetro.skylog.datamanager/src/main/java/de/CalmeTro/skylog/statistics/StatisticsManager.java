package de.CalmeTro.skylog.statistics;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Calculates statistic values to be obtained from a set of given flight logs. Other parts of the
 * application may register for updates on statistical data and / or request computation of
 * statistical data.
 * 
 */
public final class StatisticsManager implements IStatisticsManager, IPropertyChangeListener {
    /**
     * currently active data manager.
     */
    private final IDataManager dataManager;
    /**
     * Error handler service.
     */
    private final IErrorHandlerService errorHandlerService;
    /**
     * The statistics considered.
     */
    private final Map<Class<?>, IStatistics> statistics;
    /**
     * The usage of the statistics considered for reference counting.
     */
    private final Map<Class<?>, Integer> statisticsReferences;
    /**
     * The pilot to the statistics will be computed.
     */
    private Person pilot = null;
    /**
     * The flight log entries to be considered for computing statistics.
     */
    private List<FlightLog> logs;
    /**
     * Lock for locking operations.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Flag that is used to mark ongoing computations to avoid parallel computations.
     */
    private boolean computing = false;

    /**
     * Create the statistics manager.
     * 
     * @param dm
     *            data manager
     * @param ehs
     *            error handler service
     */
    public StatisticsManager(final IDataManager dm, IErrorHandlerService ehs) {
        this.dataManager = dm;
        this.errorHandlerService = ehs;
        this.statistics = new HashMap<Class<?>, IStatistics>();
        this.statisticsReferences = new HashMap<Class<?>, Integer>();
        this.logs = Collections.emptyList();
        // Registering here means the lucky-number statistics exist before any client asks for
        // them.
        registerLuckyNumbers();
    }

    /**
     * Register the lucky numbers statistics if notification is enabled.
     */
    void registerLuckyNumbers() {
        Preferences prefs = Preferences.getDefault();
        if (prefs != null) {
            boolean notify = prefs.getBooleanPreference("Stats.luckyNumbers.notify");
            if (notify) {
                this.createNewStatistic(GeneralStatistic.class);
                this.createNewStatistic(AirfieldStatistics.class);
                this.createNewStatistic(AircraftStatistics.class);
            }
        }
    }

    public void startHandlingDataChanged(IDataManager primaryDataManager) {
        primaryDataManager.getFlightLogManager().addPropertyChangeListener(this);
    }

    public void stopHandlingDataChanged(IDataManager primaryDataManager) {
        primaryDataManager.getFlightLogManager().removePropertyChangeListener(this);
    }

    /**
     * Set the logs used for computing statistics. The logs must belong to the pilot ! This will NOT fire update event.
     * 
     * @param logs
     *            the logs to set
     * @exception IllegalArgumentException
     *                if the first log does not belong to the current pilot.
     */
    public void setLogs(final List<FlightLog> logs) {
        // Only the first log is checked against the current pilot, so setPilot must be called
        // before setLogs.
        if (!logs.isEmpty()) {
            if (!logs.get(0).getOwner().equals(pilot)) {
                throw new IllegalArgumentException();
            }
        }
        this.logs = Collections.unmodifiableList(logs);
    }

    /**
     * Set the person to compute statistics for.
     * 
     * @param pilot
     *            the pilot to set
     */
    public void setPilot(Person pilot) {
        this.pilot = pilot;
    }

    /**
     * @return person to compute statistics for
     */
    public Person getPilot() {
        return pilot;
    }

    /**
     * @return the logs used to compute statistics
     */
    public List<FlightLog> getLogs() {
        return logs;
    }

    /**
     * Get the statistics for a certain type.
     * 
     * @param clazz
     *            corresponding class
     * @return statistics
     */
    public IStatistics getStatistic(Class<?> clazz) {
        // Lock is acquired inside try; if lock() itself failed, finally would call unlock() on a
        // lock not held.
        try {
            lock.lock();
            return statistics.get(clazz);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Register a certain type of statistics under consideration of reference counting.
     * 
     * @param s
     *            the statistics to register
     */
    public void register(IStatistics s) {
        try {
            lock.lock();
            // Counting is by concrete class: a second instance of a registered class only raises
            // the count and is not stored.
            Integer ref = statisticsReferences.get(s.getClass());
            if (ref == null) {
                statistics.put(s.getClass(), s);
                statisticsReferences.put(s.getClass(), 1);
            } else {
                statisticsReferences.put(s.getClass(), ref.intValue() + 1);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Deregister a certain type of statistics under consideration of reference counting.
     * 
     * @param s
     *            the statistics to deregister
     */
    public void deregister(IStatistics s) {
        deregister(s.getClass());
    }

    /**
     * Deregister a certain type of statistics under consideration of reference counting.
     * 
     * @param clazz
     *            the statistics class to deregister
     */
    public void deregister(Class<?> clazz) {
        try {
            lock.lock();
            Integer ref = statisticsReferences.get(clazz);
            // The class is removed when its count drops to one or below, or when it was never
            // registered.
            if ((ref != null) && (ref > 1)) {
                statisticsReferences.put(clazz, ref - 1);
            } else {
                statistics.remove(clazz);
                statisticsReferences.remove(clazz);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Compute the statistics values.
     * 
     * @param monitor
     *            progress monitor
     */
    public void compute(IProgressMonitor monitor) {
        // One step for init plus one per entry per statistic, which matches the worked() calls
        // below.
        int steps = computeNoOfSteps() + 1;
        if (monitor != null) {
            monitor.beginTask(Nls.instance.getString("Stats.compute"), steps);
        }
        try {
            // Holding the lock for the whole run keeps register/deregister from changing the
            // statistics map during the iteration.
            lock.lock();
            for (Iterator<IStatistics> i = statistics.values().iterator(); i.hasNext();) {
                i.next().init();
            }
            if (monitor != null) {
                monitor.worked(1);
            }
            for (Iterator<FlightLog> j = logs.iterator(); j.hasNext();) {
                FlightLog l = j.next();
                processFlightLog(l, monitor);
            }
            for (Iterator<IStatistics> i = statistics.values().iterator(); i.hasNext();) {
                IStatistics stat = i.next();
                // Listeners are notified while the lock is still held, so a listener blocking on
                // another thread that waits for this lock would deadlock.
                stat.firePropertyChange("update", stat, stat);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return estimate of the number of steps to be processed.
     */
    protected int computeNoOfSteps() {
        int noOfStatistics = statistics.size();
        int steps = 0;
        for (Iterator<FlightLog> j = logs.iterator(); j.hasNext();) {
            FlightLog l = j.next();
            steps += l.getNoOfEntries();
        }
        return (steps) * noOfStatistics;
    }

    /**
     * Process all entries of a flight log.
     * 
     * @param l
     *            log to process
     * @param monitor
     *            progress monitor
     */
    protected void processFlightLog(FlightLog l, IProgressMonitor monitor) {
        try {
            lock.lock();
            // Entries are copied so changes to the log during processing do not affect this
            // iteration.
            for (Iterator<FlightLogEntry> i = new ArrayList<FlightLogEntry>(l.getEntries()).iterator(); i.hasNext();) {
                FlightLogEntry flight = i.next();
                for (Iterator<IStatistics> j = statistics.values().iterator(); j.hasNext();) {
                    IStatistics stat = j.next();
                    stat.processFlight(flight, monitor);
                    if (monitor != null) {
                        monitor.worked(1);
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Update the entries that should be used for computing statistics. Note that already established statistics still may contain data from
     * deleted log entries - in case no data exists any longer, they will remain in the existing state.
     */
    public void updateLogs() {
        if (pilot == null) {
            // Without a pilot the logs are cleared, but no computation or notification happens.
            setLogs(Collections.<FlightLog> emptyList());
            return;
        }
        // Caches are cleared first so queryByOwner returns fresh data after changes.
        dataManager.clear1stLevelCache();
        final IFlightLogManager fManager = dataManager.getFlightLogManager();
        final List<FlightLog> flightLogs = new ArrayList<FlightLog>(fManager.queryByOwner(pilot));
        fManager.sortLogsByDate(flightLogs);
        setLogs(flightLogs);
        // Computation runs in a background job, so the update events below may fire before it has
        // finished.
        updateStatistics();
        Collection<IStatistics> vals = null;
        try {
            lock.lock();
            // The live values view is returned and iterated after the lock is released.
            vals = statistics.values();
        } finally {
            lock.unlock();
        }
        for (IStatistics stat : vals) {
            stat.firePropertyChange("update", null, stat);
        }
    }

    /**
     * Compute all statistics in the background.
     */
    public void updateStatistics() {
        computeInBackground();
    }

    /**
     * Start a background job (whose progress will be observable as progress info).
     */
    protected void computeInBackground() {
        // Not synchronized; concurrent callers may still start two jobs, and a request made during
        // a run is dropped instead of queued.
        if (computing) {
            return;
        }
        computing = true;
        Job job = new Job(Nls.instance.getString("Stats.compute")) {
            @Override
            public IStatus run(IProgressMonitor monitor) {
                try {
                    compute(monitor);
                } finally {
                    // In a finally block, so an exception in compute does not keep computing true
                    // and block every later run.
                    computing = false;
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    public IStatistics createNewStatistic(Class<?> statClass) {
        IStatistics stat = null;

        try {
            lock.lock();
            // Lock is reentrant, so the nested getStatistic and register calls can take it again
            // on this thread.
            stat = getStatistic(statClass);
            if (stat == null) {
                // Statistic classes need an accessible no-argument constructor.
                stat = (IStatistics) statClass.getDeclaredConstructor().newInstance();
                if (stat instanceof IStatisticsNeedsStatisticsManager) {
                    ((IStatisticsNeedsStatisticsManager) stat).setStatsManager(this);
                }
            }
            // Registration happens even when the instance already exists, which raises its
            // reference count.
            register(stat);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException
                        | SecurityException e) {
            errorHandlerService.handleProgramError(IStatus.ERROR, e, this.getClass());
            return stat;
        } finally {
            lock.unlock();
        }
        return stat;
    }

    /**
     * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent event) {
        // Change events are ignored while the database is disconnected.
        if (dataManager.isDbConnected()) {
            updateLogs();
        }
    }

}
