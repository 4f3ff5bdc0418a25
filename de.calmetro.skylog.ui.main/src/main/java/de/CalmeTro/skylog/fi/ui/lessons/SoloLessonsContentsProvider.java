/*
 * Supplies the rows of the solo-lessons table from the view model and refreshes the viewer when
 * the student log manager reports changes. inputChanged registers this provider as a listener when
 * the first input is set and removes it when the input becomes null. propertyChange then queues
 * refreshes on the display thread, scrolling to the last row after a lesson is added or deleted.
 * viewer and pcs are inherited from ObservableContentsProvider.
 */
package de.CalmeTro.skylog.fi.ui.lessons;

import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.provider.ObservableContentsProvider;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

class SoloLessonsContentsProvider extends ObservableContentsProvider implements IPropertyChangeListener, IStructuredContentProvider {

	/**
	 * Holds the last array returned by getElements, so scrollToLastEntry can reveal the final row.
	 */
	protected Object[] entries;
	private final IDataManager dm;

	public SoloLessonsContentsProvider(IDataManager dm) {
		this.dm = dm;
	}

	public Object[] getElements(Object inputElement) {
		final SoloLessonsViewModel model = (SoloLessonsViewModel) inputElement;
		entries = model.getSoloLessons().toArray();
		return entries;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		final Control ctrl = viewer.getControl();
		// Events that arrive after the table is gone are dropped.
		if (ctrl == null || ctrl.isDisposed()) {
			return;
		}
		String propID = event.getProperty();
		// A connection change refreshes without scrolling and returns, so no second refresh is
		// queued.
		if (isPropertyDatabaseConnectionChanged(propID)) {
			asyncRefreshViewer(false);
			return;
		}

		// Only events whose property ID ends with the Lesson class name count. A new or deleted
		// lesson scrolls to the end; an update keeps the position.
		if (isPropertyNewOrDeletedInstance(propID) && propID.endsWith(Lesson.class.getName())) {
			final boolean scrollToLastEntry = true;
			asyncRefreshViewer(scrollToLastEntry);
		}
		if (isPropertyUpdatedInstance(propID) && propID.endsWith(Lesson.class.getName())) {
			final boolean scrollToLastEntry = false;
			asyncRefreshViewer(scrollToLastEntry);
		}
	}

	protected void scrollToLastEntry() {
		// Needs at least two entries; a single row is never scrolled to.
		if (entries != null && entries.length > 1) {
			final Control ctrl = viewer.getControl();
			if (ctrl == null || ctrl.isDisposed())
				return;
			viewer.reveal(entries[entries.length - 1]);
		}
	}

	protected void asyncRefreshViewer(final boolean scrollToLastEntry) {
		final StructuredViewer v = viewer;
		final Control ctrl = viewer.getControl();
		// SWT widgets may only be touched on the display thread, so the refresh and scroll run
		// later through asyncExec.
		ctrl.getDisplay().asyncExec(() -> {
			if (v == null) {
				return;
			}
			v.refresh();
			if (!scrollToLastEntry) {
				return;
			}
			scrollToLastEntry();
		});
	}

	public void inputChanged(Viewer aViewer, Object oldInput, Object newInput) {
		viewer = (StructuredViewer) aViewer;
		// A null old input marks the first input, so the listener is added once and an "input"
		// event is fired later on the display thread.
		if (oldInput == null) {
			dm.getStudentLogManager().addPropertyChangeListener(this);
			// notify listeners that the input has been set
			Display.getDefault().asyncExec(() -> pcs.firePropertyChange("input", null, null)); //$NON-NLS-1$
		}
		if (newInput == null) {
			dm.getStudentLogManager().removePropertyChangeListener(this);
		}
	}
}
