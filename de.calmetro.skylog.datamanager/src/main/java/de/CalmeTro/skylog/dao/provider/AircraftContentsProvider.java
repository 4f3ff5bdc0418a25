package de.CalmeTro.skylog.dao.provider;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.skylog.dao.IAircraftManager;
import de.CalmeTro.skylog.dao.IDataManager;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * simple ContentsProvider which is used in combination with AircraftLabelProvider
 * for displaying the aircrafts in a table.
 *
 */
public class AircraftContentsProvider extends ObservableContentsProvider
		implements IStructuredContentProvider, IPropertyChangeListener {

	private final IDataManager dm;

	/**
	 * constructor taking the DataManager.
	 *
	 * @param dm
	 *            the DataManager to notification-connect the input for
	 */
	public AircraftContentsProvider(final IDataManager dm) {
		this.dm = dm;
	}

	/**
	 * return the elements the ColumnContentProvider shall show.
	 *
	 * @param inputElement
	 *            the input instance which is the AircraftManager Model
	 * @return an array wrapping the aircrafts of the model.
	 */
	@Override
	public Object[] getElements(final Object inputElement) {
		// return the list to show
		final IAircraftManager model = (IAircraftManager) inputElement;
		return model.getAircrafts().toArray();
	}

	/**
	 * notification implementation for the PropertyChangeEvents raised by the
	 * Model.
	 *
	 * @param event
	 *            a property change event object describing which property has
	 *            changed.
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		// Assumes inputChanged already set viewer; an event arriving earlier throws a
		// NullPointerException.
		final Control ctrl = this.viewer.getControl();
		// is the viewer control still alive?
		if (ctrl != null && !ctrl.isDisposed()) {
			final String propID = event.getProperty();
			if (isPropertyDatabaseConnectionChanged(propID)) {
				asyncRefreshViewer();
				return;
			}

			// at first the filtering of the events
			if (isPropertyNewOrDeletedInstance(propID)) {
				// Events for other entity classes end with another class name and are ignored.
				if (!propID.endsWith(Aircraft.class.getName())) {
					// some other instance we don't care
					return;
				}
				// we just refresh the viewer
				asyncRefreshViewer();
			}
			// Checked after the new/deleted branch; an id starting with C never matches it, so
			// only one branch runs.
			if (isPropertyUpdatedInstance(propID)) {
				if (!propID.endsWith(Aircraft.class.getName())) {
					// some other instance we don't care
					return;
				}
				// ok, we just update the viewer
				asyncUpdateViewer(event.getNewValue(), null);
			}
		}
	}

	/**
	 * notification implementation to observe the Model events so we can refresh
	 * the viewer as needed.
	 *
	 * @param aViewer
	 *            the structured viewer that makes the input change
	 * @param oldInput
	 *            the input the viewer is detached from
	 * @param newInput
	 *            the new Input the viewer is focused on.
	 */
	@Override
	public void inputChanged(final Viewer aViewer, final Object oldInput,
			final Object newInput) {
		this.viewer = (StructuredViewer) aViewer;
		// The listener goes on the manager from the DataManager, not on the input object, and the
		// input-changed event is fired later on the UI thread.
		if (oldInput == null) {
			// get notified on Model changes
			final IAircraftManager model = this.dm.getAircraftManager();
			model.addPropertyChangeListener(this);
			Display.getDefault().asyncExec(
					() -> AircraftContentsProvider.this.pcs
							.firePropertyChange(EVENT_INPUT_CHANGED, null,
									null));
		}
		// When both inputs are null, the listener is added and then removed in the same call.
		if (newInput == null) {
			final IAircraftManager model = this.dm.getAircraftManager();
			model.removePropertyChangeListener(this);
		}
	}
}
