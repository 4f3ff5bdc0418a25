/*
 * Builds a FlightTaskInfo for an instructor and a start date from the solo lessons of all student
 * logs. It does so only when the data manager reports a database connection. The protected hooks
 * isDbConnected and getStudentLogManager are the only routes to the data manager.
 */
package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.FlightTaskInfo;
import de.CalmeTro.fly.IFlightTaskInfoProvider;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.StudentLog;

import java.util.Date;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class FlightTaskInfoProvider implements IFlightTaskInfoProvider {

    protected IDataManager dataManager; 

    /**
     * Constructs a <code>FlightTaskInfoProvider</code> for the <code>IDataManager</code>
     * dataManager.
     * 
     * @param dm A <code>IDataManager</code> calculations are based upon.
     */
    public FlightTaskInfoProvider(IDataManager dm) {
        this.dataManager = dm;
    }

    /**
     * When not connected, it returns an info holding only the instructor and the date. Otherwise
     * it walks each log's lessons and hands every solo lesson's time and date to info. No
     * filtering by instructor or date happens here.
     */
    public FlightTaskInfo getFlightTasksInfo(Person fi, Date since) {
        IStudentLogManager slm = getStudentLogManager();
        FlightTaskInfo info = new FlightTaskInfo(fi, since);
        if (!isDbConnected()) {
            // Return empty info
            return info;
        }
        
        // The TreeSet visits logs in their natural order and drops any log that compares equal to
        // one already added.
        SortedSet<StudentLog> logs = new TreeSet<StudentLog>();
        logs.addAll(slm.getStudentLogs());
        Iterator<StudentLog> slIterator = logs.iterator();
        while (slIterator.hasNext()) {
            StudentLog log = slIterator.next();
            Iterator<Lesson> lIterator = log.getLessons().iterator();
            while (lIterator.hasNext()) {
                Lesson l = lIterator.next();
                if (l.isSolo()) {
                    info.addFlightTask(l.getFlightTimeOrTimeAirborne(), 
                            l.getDateOfLesson());
                }
            }
        }
        return info;
    }

    protected boolean isDbConnected() {
        return dataManager.isDbConnected();
    }
    
    protected IStudentLogManager getStudentLogManager() {
        return dataManager.getStudentLogManager();
    }
}
