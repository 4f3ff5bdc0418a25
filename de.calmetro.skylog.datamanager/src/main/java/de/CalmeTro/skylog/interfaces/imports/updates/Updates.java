package de.CalmeTro.skylog.interfaces.imports.updates;

import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.util.MessageCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Holder for any updates until they are fully applied to the current <tt>IDataManager</tt>.
 *
 */
public class Updates {

    private final IDataManager dataManager;

    private List<StudentLogUpdate> studentLogUpdates;

    private Iterator<IUpdate> updateExecutionIterator;

    /**
     *
     * @param dm The <tt>IDataManager</tt> to be used to search matching {@link Person} and
     *           {@link StudentLog} objects.
     */
    public Updates(IDataManager dm) {
        this.dataManager = dm;
        studentLogUpdates = new ArrayList<>();
    }

    public List<StudentLogUpdate> getStudentLogUpdates() {
        return Collections.unmodifiableList(studentLogUpdates);
    }

    public void addStudentLogUpdate(StudentLogUpdate u) {
        studentLogUpdates.add(u);
    }

    public int getUpdateCount() {
        return studentLogUpdates.size();
    }

    public List<IUpdate> getUpdates() {
        List<IUpdate> answer = new ArrayList<>(studentLogUpdates.size());
        for (IUpdate u : studentLogUpdates) {
            answer.add(u);
        }
        return answer;
    }

    /**
     * selectedIndices must be sorted ascending with no duplicates. An unsorted entry stops any
     * later match, and an out-of-range index is simply ignored. For example, [0,2] on 4 updates
     * keeps the first and third.
     */
    public void keepSelectedUpdatesAndDeleteRemaining(int[] selectedIndices) {
        int n = selectedIndices.length;
        int i = 0;
        int updateIndex = 0;
        Iterator<StudentLogUpdate> studentLogIterator = studentLogUpdates.iterator();
        List<StudentLogUpdate> selectedStudentLogUpdates = new ArrayList<>();
        while (i < n && studentLogIterator.hasNext()) {
            StudentLogUpdate slu = studentLogIterator.next();
            if (selectedIndices[i] == updateIndex) {
                selectedStudentLogUpdates.add(slu);
                ++i;
            }
            ++updateIndex;
        }
        studentLogUpdates = selectedStudentLogUpdates;
    }

    /**
     * Let the updates search for all their members a matching object in the database. Not
     * matching objects here will lead to the fact, that the update will be rejected later
     * on.
     */
    public void searchMatchingObjects() {
        for (IUpdate u : getUpdates()) {
            u.searchMatchingObjects(dataManager);
        }
     }

    /**
     * Every update must be matched before execution starts. The iterator takes a snapshot copy, so
     * later changes to the list do not affect the run.
     */
    public void startUpdates() {
        for (StudentLogUpdate u : studentLogUpdates) {
            if (!(u.hasMatch() && u.hasEveryChildrenMatch())) {
                throw new IllegalStateException("An update has no match.");
            }
        }
        updateExecutionIterator = getUpdates().iterator();
    }

    /**
     * Executes the next pending update.
     *
     * @return <tt>true</tt> if an update has been executed, <tt>false</tt> if no update at all
     * has been executed.
     */
    public boolean executeNextUpdate(MessageCollector checkResults) {
        if (!updateExecutionIterator.hasNext()) {
            return false;
        }
        IUpdate u = updateExecutionIterator.next();
        checkResults.addAll( u.update(dataManager) );
        return true;
    }
}
