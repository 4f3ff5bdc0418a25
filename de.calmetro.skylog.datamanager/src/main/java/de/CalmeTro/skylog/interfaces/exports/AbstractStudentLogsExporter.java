/*
 * Selects student logs for export and drives a subclass through writing them in a fixed order. run
 * first builds the map from each log to its lessons with getLogLessonsToExport and sizes the
 * progress task from the number of logs. It then opens the file and calls writeHeader,
 * writeStudentLogs, writeReferences with the map's logs and writeFooter, then hands the file to
 * encryptAndUpload. With filter type LOG, the title and both aspired rating sets have to be set
 * beforehand, because they pick the single log together with the inherited person.
 */
package de.CalmeTro.skylog.interfaces.exports;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.dao.Nls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Delivers basic methods and properties common to all classes which export
 * student logs: selects all logs or the one log given by student, licence and
 * aspired ratings, then lets the subclass write them.
 */
public abstract class AbstractStudentLogsExporter
        extends AbstractExporter<StudentLogsExportFilterType> implements
        IExporter<StudentLogsExportFilterType> {

    /** Aspired licence and ratings selecting the log with filter type LOG. */
    protected LicenceTitle title;
    /**
     * These sets go to the student log query as they are; the setters keep the caller's set object
     * rather than a copy.
     */
    protected Set<AircraftClass> aspiredAcRatings;
    protected Set<RatingType> aspiredNonAcRatings;

    protected AbstractStudentLogsExporter(IDataManager dm) {
        super(dm);
    }

    @Override
    protected void init() {
        // Default when no setter changes it: every student log the manager holds, whatever the
        // person.
        filterType = StudentLogsExportFilterType.ALL_STUDENT_LOGS;
    }

    public void setTitle(LicenceTitle title) {
        this.title = title;
    }

    public void setAspiredAcRatings(Set<AircraftClass> ratings) {
        this.aspiredAcRatings = ratings;
    }

    public void setAspiredNonAcRatings(Set<RatingType> ratings) {
        this.aspiredNonAcRatings = ratings;
    }

    protected abstract void writeHeader() throws IOException;

    protected abstract void writeFooter() throws IOException;

    protected abstract void writeStudentLogs(Map<StudentLog, List<Lesson>> logLessonsMap) throws IOException;

    protected abstract void writeReferences(Set<StudentLog> logs) throws IOException;

    /**
     * @return the logs to export, each with its lessons.
     */
    protected Map<StudentLog, List<Lesson>> getLogLessonsToExport() {
        IStudentLogManager sm = dataManager.getStudentLogManager();
        Collection<StudentLog> logs;
        // Every filter type other than LOG falls to the else branch and exports all logs.
        if (filterType == StudentLogsExportFilterType.LOG) {
            logs = new ArrayList<StudentLog>();
            StudentLog l = sm.queryByStudent(person, title, aspiredAcRatings,
                    aspiredNonAcRatings);
            // A null query result leaves the list empty, so the export still writes header,
            // references and footer but no log.
            if (l != null) {
                logs.add(l);
            }
        } else {
            logs = sm.getStudentLogs();
        }
        // A LinkedHashMap keeps the source collection's iteration order, so subclasses get the
        // logs in the order the manager returned them.
        Map<StudentLog, List<Lesson>> answer = new LinkedHashMap<StudentLog, List<Lesson>>();
        for (StudentLog l : logs) {
            answer.put(l, l.getLessons());
        }
        return answer;
    }

    @Override
    public void run(IProgressMonitor monitor) {
        this.monitor = monitor;
        Map<StudentLog, List<Lesson>> logLessonsMap = getLogLessonsToExport();
        // 1 step before writing, 1 per log, 1 for the references.
        int steps = 2 + logLessonsMap.size();
        // Example: three logs give 2 + 3 = 5 units; only the header step is worked here, so the
        // other units depend on the writer methods.
        if (this.monitor != null) {
            this.monitor.beginTask(
                    Nls.instance.getFormattedTemplate(
                            "Wizard.ExportStudentLogs.progress",
                            new Object[] { logLessonsMap.size(), exportFile.getName() }),
                    steps);
        }
        try {
            prepareFile();
            writeHeader();
            if (this.monitor != null) {
                this.monitor.worked(1);
            }
            writeStudentLogs(logLessonsMap);
            // keySet follows the map's insertion order, so references come in the same order as
            // the logs written before them.
            writeReferences(logLessonsMap.keySet());
            writeFooter();
            reportMessages(encryptAndUpload(monitor, exportFile));
            if (this.monitor != null) {
                this.monitor.done();
            }
        } catch (IOException e) {
            // An IOException anywhere from prepareFile to the upload skips the remaining writes
            // and the call to done().
            reportFileError(e);
        } finally {
            try {
                // closeFile runs after success and failure alike, and its own IOException is
                // reported the same way, so run throws no IOException.
                closeFile();
            } catch (IOException e) {
                reportFileError(e);
            }
        }
    }
}
