package de.CalmeTro.skylog.fi.ui;

import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.provider.ObservableContentsProvider;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * This class is a content provider for a jface viewer. It handles the data
 * input and its changes and reports internal changes via property change
 * events. The data is of type {@link StudentLog}.
 */
public class LessonsContentsProvider extends ObservableContentsProvider
		implements IPropertyChangeListener, IStructuredContentProvider {

	protected Object[] entries;

	/**
	 * The datamanager is the access point to all persistence related
	 * operations.
	 */
	private final IDataManager dm;

	public LessonsContentsProvider(final IDataManager dm) {
		super();
		this.dm = dm;
	}

	@Override
	public Object[] getElements(final Object inputElement) {
		final StudentLog log = (StudentLog) inputElement;
		if (log == null) {
			return new Object[0];
		}
		// The array is cached so getLessons can return what the viewer last showed without
		// querying the log again.
		entries = log.getLessons().toArray();
		return entries;
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		// Events can arrive after the table is gone; refreshing a disposed control would fail, so
		// the event is dropped instead.
		final Control ctrl = viewer.getControl();
		if (null == ctrl || ctrl.isDisposed()) {
			return;
		}
		final String propID = event.getProperty();

		if (isPropertyDatabaseConnectionChanged(propID)) {
			asyncRefreshViewer();
			return;
		}
		if (isPropertyDeletedInstance(propID)
				&& propID.endsWith(StudentLog.class.getName())
				&& isShownLog(event)) {
			// When the shown student log itself is deleted, the input is cleared so the table
			// never shows lessons of a log that no longer exists.
			viewer.setInput(null);
			asyncRefreshViewer();
			return;
		}
		if (isPropertyNewOrDeletedInstance(propID)
				&& propID.endsWith(Lesson.class.getName())) {
			// There is no return here, so an event ending in the Lesson class name may refresh
			// more than once if it also counts as an update.
			asyncRefreshViewer();
		}
		if (isPropertyUpdatedInstance(propID)
				&& propID.endsWith(Lesson.class.getName())) {
			asyncRefreshViewer();
			return;
		}
		if (isPropertyUpdatedInstance(propID)
				&& propID.endsWith(Person.class.getName())) {
			asyncRefreshViewer();
		}
	}

	@Override
	public void inputChanged(final Viewer aViewer, final Object oldInput,
			final Object newInput) {
		viewer = (StructuredViewer) aViewer;

		// A null old input means the first input is being set, so listeners are registered once
		// rather than on every input change.
		if (null == oldInput) {
			/*
			 * register as propertychangelistener at the student log and person
			 * managers to be informed about interesting changes in the database
			 */
			dm.getStudentLogManager().addPropertyChangeListener(this);
			dm.getPersonManager().addPropertyChangeListener(this);
			Display.getDefault().asyncExec(new Runnable() {

				/**
				 * Run the internal state change handler.
				 */
				@Override
				public void run() {
					// Firing through asyncExec lets observers react after the viewer has finished
					// applying its new input.
					pcs.firePropertyChange("input", null, null);
				}
			});
		}
		// Clearing the input unregisters both listeners, so a disposed viewer no longer receives
		// database events.
		if (null == newInput) {
			dm.getStudentLogManager().removePropertyChangeListener(this);
			dm.getPersonManager().removePropertyChangeListener(this);
		}
	}

	private boolean isShownLog(final PropertyChangeEvent event) {
		final Object shown = viewer.getInput();
		final Object oldValue = event.getOldValue();
		final Object newValue = event.getNewValue();
		if (shown == null || !(oldValue instanceof StudentLog || newValue instanceof StudentLog)) {
			return true;
		}
		return shown.equals(oldValue) || shown.equals(newValue);
	}

	/**
	 * @return an Array of {@link Lesson}. -Never returns null.
	 */
	public Lesson[] getLessons() {
		// Before the first getElements call there are no cached entries, so an empty array is
		// returned instead of null.
		if (entries == null) {
			return new Lesson[0];
		}
		final Lesson[] answer = new Lesson[entries.length];
		int answerIndex = 0;
		for (final Object l : entries) {
			answer[answerIndex++] = (Lesson) l;
		}
		return answer;
	}
}
