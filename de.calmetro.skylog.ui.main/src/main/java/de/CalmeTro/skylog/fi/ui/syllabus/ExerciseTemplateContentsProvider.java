/*
 * Supplies a structured viewer with the exercise templates of the Syllabus set as its input. It
 * refreshes the viewer when the syllabus manager reports relevant property changes. inputChanged
 * registers the provider as a listener when the input changes from null, and unregisters it when
 * the input is set to null.
 */
package de.CalmeTro.skylog.fi.ui.syllabus;

import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.provider.AbstractContentsProvider;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

class ExerciseTemplateContentsProvider extends
AbstractContentsProvider
implements IPropertyChangeListener, IStructuredContentProvider
{

    /**
     * The array most recently returned by getElements.
     */
    protected Object[] entries;
    private final IDataManager dm;

    /**
     * Create a new ContentsProvider.
     */
    public ExerciseTemplateContentsProvider(IDataManager dm)
    {
        super();
        this.dm = dm;
    }

    /**
     * Gets elements.
     *
     * @param inputElement The element serving as root.
     *
     * @return The elements.
     */
    public Object[] getElements(final Object inputElement)
    {
        // Any input other than a Syllabus or null throws ClassCastException. A null input gives an
        // empty array.
        Syllabus s = (Syllabus) inputElement;
        if (s == null)
        {
            return new Object[0];
        }
        entries = s.getExercises().toArray();
        return entries;
    }

    /**
     * Refresh whole view if any key property has changed.
     *
     * @param event The event.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent event)
    {
        // viewer is set in inputChanged. Events that arrive after the control is disposed are
        // ignored.
        Control ctrl = viewer.getControl();
        if (ctrl == null || ctrl.isDisposed())
        {
            return;
        }
        String propID = event.getProperty();
        if (isPropertyDatabaseConnectionChanged(propID))
        {
            // refresh, it might be also like after restart or after database
            // change new values
            asyncRefreshViewer();
            return;
        }
        if (isPropertyDeletedInstance(propID) && propID.endsWith(Syllabus.class.getName()))
        {
            // viewer has to be reset before refreshed
            viewer.setInput(null);
            asyncRefreshViewer();
            return;
        }
        // There is no return here, so an event matching both of these conditions requests two
        // asynchronous refreshes.
        if (isPropertyNewOrDeletedInstance(propID) && propID.endsWith(ExerciseTemplate.class.getName()))
        {
            asyncRefreshViewer();
        }
        if (isPropertyUpdatedInstance(propID) && propID.endsWith(ExerciseTemplate.class.getName()))
        {
            asyncRefreshViewer();
        }
    }

    @Override
    public void inputChanged(Viewer aViewer, Object oldInput, Object newInput)
    {
        this.viewer = (StructuredViewer) aViewer;

        // Example: null to A registers the listener, A to B changes nothing, and B to null
        // unregisters it. Listening therefore needs the input to pass through null before the
        // first syllabus is shown.
        if (oldInput == null)
        {
            dm.getSyllabusManager().addPropertyChangeListener(this);
        }
        if (newInput == null)
        {
            dm.getSyllabusManager().removePropertyChangeListener(this);
        }
    }

}
