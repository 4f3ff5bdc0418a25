package de.CalmeTro.skylog.dao.provider;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.skylog.dao.IAirfieldManager;
import de.CalmeTro.skylog.dao.IDataManager;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * simple ContentsProvider which is used in combination with AirfieldTableLabelProvider
 * for displaying the airfields in a table.
 * <p />
 * The viewer table layout is simple, 3 columns with ICAO code, canonical airfield
 * name and the position string.
 */
public class AirfieldsContentsProvider extends ObservableContentsProvider
		implements IStructuredContentProvider, IPropertyChangeListener {

	private final IDataManager dm;

	/**
	 * constructor taking the DataManager.
	 *
	 * @param dm
	 *            the DataManager to notification-connect the input for
	 */
	public AirfieldsContentsProvider(final IDataManager dm) {
		this.dm = dm;
	}

	/**
	 * return the elements the ColumnContentProvider shall show.
	 *
	 * @param inputElement
	 *            the input instance which is the AirfieldManager Model
	 * @return an array wrapping the airfields of the model.
	 */
	@Override
	public Object[] getElements(final Object inputElement) {
		// return the list to show
		final IAirfieldManager model = (IAirfieldManager) inputElement;
		return model.getAirfields().toArray();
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
		// Assumes inputChanged already set viewer; stale or early events are dropped only once a
		// control exists.
		final Control ctrl = this.viewer.getControl();
		// is the viewer control still alive?
		if (ctrl == null || ctrl.isDisposed()) {
			return;
		}

		final String propID = event.getProperty();
		if (isPropertyDatabaseConnectionChanged(propID)) {
			asyncRefreshViewer();
			return;
		}

		// at first the filtering of the events
		if (isPropertyNewOrDeletedInstance(propID)) {
			// Matched by the fully qualified class name at the end of the property id.
			if (!propID.endsWith(Airfield.class.getName())) {
				// some other instance we don't care
				return;
			}
			// we just refresh the viewer
			asyncRefreshViewer();
		}
		if (isPropertyUpdatedInstance(propID)) {
			if (!propID.endsWith(Airfield.class.getName())) {
				// some other instance we don't care
				return;
			}
			// Updates of an airfield refresh the whole table, not only the changed row.
			asyncRefreshViewer();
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
		// Unlike the base class, the listener goes on the DataManager's airfield manager, and the
		// input-changed notice is deferred to the UI thread.
		if (oldInput == null) {
			// get notified on Model changes
			final IAirfieldManager model = this.dm.getAirfieldManager();
			model.addPropertyChangeListener(this);
			Display.getDefault().asyncExec(
					() -> AirfieldsContentsProvider.this.pcs.firePropertyChange(
							EVENT_INPUT_CHANGED, null, null));
		}
		// When both inputs are null, the listener is added and then removed in the same call.
		if (newInput == null) {
			final IAirfieldManager model = this.dm.getAirfieldManager();
			model.removePropertyChangeListener(this);
		}
	}
}
