package de.CalmeTro.skylog.interfaces.exports;

import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.ISyllabusManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Delivers basic methods and properties common to all classes which export
 * syllabuses.
 */
public abstract class AbstractSyllabusesExporter
        extends AbstractExporter<SyllabusesExportFilterType> implements
        IExporter<SyllabusesExportFilterType> {

    /** Name of the syllabus to export with filter type SYLABUS_NAME. */
    protected String syllabusName;

    protected AbstractSyllabusesExporter(IDataManager dm) {
        super(dm);
    }

    @Override
    protected void init() {
        filterType = SyllabusesExportFilterType.ALL_SYLLABUSES;
    }

    public void setSyllabusName(String name) {
        this.syllabusName = name;
    }

    /**
     * @return every syllabus, or the one named by setSyllabusName (empty if
     *         unknown).
     */
    protected Set<Syllabus> getSyllabusesToExport() {
        ISyllabusManager sm = dataManager.getSyllabusManager();
        // Every filter type except SYLABUS_NAME returns the manager's set of all syllabuses.
        if (filterType != SyllabusesExportFilterType.SYLABUS_NAME) {
            return sm.getSyllabuses();
        }
        Set<Syllabus> answer = new HashSet<Syllabus>();
        // Looked up by exact name; an unknown name gives an empty set rather than null.
        Syllabus s = sm.queryByName(syllabusName);
        if (s != null) {
            answer.add(s);
        }
        return answer;
    }
}
