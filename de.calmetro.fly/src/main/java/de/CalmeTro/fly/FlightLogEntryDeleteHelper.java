package de.CalmeTro.fly;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Helper object to assist application and controller while an flight log
 *  entry is being deleted.
 *
 *  <p>The constructor checks that the later logs belong to the same owner
 *  and are numbered consecutively; {@link #updateLogsAfterDelete()} then
 *  renumbers the later logs and updates their carry over.</p>
 */
public final class FlightLogEntryDeleteHelper {

    private final FlightLog log;
    private final List<FlightLog> laterLogs;
    private boolean updated = false;


    public FlightLogEntryDeleteHelper(final FlightLogEntry deleted, final List<FlightLog> laterLogs) {
        this.log = deleted.getLog();
        // The list is copied so later changes to the caller's list cannot affect the update.
        this.laterLogs = new ArrayList<FlightLog>(laterLogs);
        if (!this.laterLogs.isEmpty()) {
            Person owner = log.getOwner();
            for (FlightLog l : laterLogs) {
                if (!owner.equals(l.getOwner())) {
                    throw new IllegalArgumentException("logs must have same owner");
                }
            }
            // The first later log must not start right after or before the deleted entry's log
            // ends; it must begin past the current last number plus one.
            if (log.getLastEntryCount() + 1 >= this.laterLogs.get(0).getFirstEntryCount()) {
                throw new IllegalArgumentException("numbering inconsistent");
            }
            Iterator<FlightLog> logs = this.laterLogs.iterator();
            FlightLog l = logs.next();
            int c = l.getLastEntryCount();
            while (logs.hasNext()) {
                l = logs.next();
                if (l.getFirstEntryCount() != c + 1) {
                    throw new IllegalArgumentException("numbering inconsistent");
                } else {
                    c = l.getLastEntryCount();
                }
            }
        }
    }


    /**
     *  <p>This method is intended to be invoked within same transaction
     *  as deleting the entry.</p>
     */
    public void updateLogsAfterDelete() {
        if (updated) {
            throw new IllegalStateException("updated already");
        }
        this.updated = true;
        if (laterLogs.isEmpty()) {
            return;
        }
        FlightLog prev = log;
        Iterator<FlightLog> logs = laterLogs.iterator();
        do {
            FlightLog next = logs.next();
            // Logs are updated in order, since each one's numbering and carry over are taken from
            // the log updated just before it.
            next.updateAfterDeleteInEarlierLog(prev);
            prev = next;
        } while (logs.hasNext());
    }
}
