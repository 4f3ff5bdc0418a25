/*
 * Supplies a JFace viewer with the student logs of the IStudentLogManager given as input, as a
 * flat list with no children or parents. Once input is set, it listens to the data manager's
 * student log manager. A database connection change, or an added or removed StudentLog, triggers a
 * full asynchronous refresh. An updated StudentLog triggers an asynchronous update of that element
 * only. Events that arrive after the viewer's control is gone are ignored.
 */
package de.CalmeTro.skylog.dao.provider;

import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IStudentLogManager;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

public class StudentLogsContentProvider extends AbstractContentsProvider implements ITreeContentProvider, IPropertyChangeListener {

   private final IDataManager dm;

    public StudentLogsContentProvider(final IDataManager dm) {
        this.dm = dm;
    }

    public Object[] getElements(final Object inputElement) {
        final IStudentLogManager model = (IStudentLogManager) inputElement;
        return model.getStudentLogs().toArray();
    }

    @Override
    public Object[] getChildren(final Object parentElement) {
        return new Object[] {};
    }

    @Override
    public Object getParent(final Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(final Object element) {
        return false;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        // viewer is assigned in inputChanged before the listener is registered, so it is set by
        // the time events arrive.
        final Control ctrl = viewer.getControl();
        if (ctrl == null || ctrl.isDisposed()) {
            return;
        }
        final String propID = event.getProperty();
        if (isPropertyDatabaseConnectionChanged(propID)) {
            asyncRefreshViewer();
            return;
        }
        // Only events whose property ID ends with the StudentLog class name count.
        if (isPropertyNewOrDeletedInstance(propID) && propID.endsWith(StudentLog.class.getName())) {
            asyncRefreshViewer();
        }
        if (isPropertyUpdatedInstance(propID) && propID.endsWith(StudentLog.class.getName())) {
            asyncUpdateViewer(event.getNewValue(), null);
        }
    }

    @Override
    public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
        this.viewer = (StructuredViewer) viewer;

        // The listener goes on dm's student log manager, not on the input object itself.
        if (oldInput == null) {
            dm.getStudentLogManager().addPropertyChangeListener(this);
        }
        if (newInput == null) {
            dm.getStudentLogManager().removePropertyChangeListener(this);
        }
    }
}
