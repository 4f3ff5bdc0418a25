package de.CalmeTro.skylog.ui.flights;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.provider.ObservableContentsProvider;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * FlightsContentsProvider is responsible to provide the contents to show in
 * the table. All content flight entries will be displayed by the table, each
 * row containing exactly one FlightEntry.
 * <p>
 * The viewer is refreshed when flight logs, flight entries or aircraft
 * change, or when the database connection changes.
 * </p>
 */
@SuppressWarnings({"PMD.ImplementationCheck" ,"PMD.AtLeastOneConstructor"})
final class FlightsContentsProvider extends ObservableContentsProvider implements IPropertyChangeListener, IStructuredContentProvider {
	/** The flight entries returned by the last call to getElements. */
	protected Object[] entries;

	private final IDataManager dm;
	
	public FlightsContentsProvider(IDataManager dm) {
		this.dm = dm;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The input is the list of flight logs whose entries are displayed.

		@SuppressWarnings("unchecked")
		List<FlightLog> logs = (List<FlightLog>) inputElement;
		// Returns a fresh empty array without touching entries, so getFlights keeps reporting the
		// previous contents.
		if (logs.isEmpty()) {
			return new Object[0];
		}
		if (logs.size() == 1) {
			FlightLog log = logs.get(0);
			this.entries = log.getEntries().toArray();
			return entries;
		} else {
			// Several logs are merged into one array sized by the sum of their entry counts, e.g.
			// logs of 3 and 5 entries give 8 slots; the counts must match what the iterators
			// yield.
			int n = 0;
			for (FlightLog l : logs) {
				n += l.getNoOfEntries();
			}
			this.entries = new Object[n];
			int i = 0;
			for (FlightLog l : logs) {
				for (Iterator<FlightLogEntry> it = l.iterator(); it.hasNext();) {
					this.entries[i++] = it.next();
				}
			}
			return entries;
		}
	}

	@Override
	public void propertyChange(@SuppressWarnings("hiding") PropertyChangeEvent event) {
		// Events can arrive after the table is disposed; they are ignored then.
		Control ctrl = this.viewer.getControl();
		if (ctrl == null || ctrl.isDisposed()) {
			return;
		}

		String propID = event.getProperty();
		if (isPropertyDatabaseConnectionChanged(propID)) {
			// The logs shown belong to the previous database, so the input is cleared.
			this.viewer.setInput(null);
			asyncRefreshViewer();
			return;
		}
		// A deleted flight log clears the viewer input, which also unregisters the listeners
		// through inputChanged.
		if(isPropertyDeletedInstance(propID) && propID.endsWith(FlightLog.class.getName())) {
			this.viewer.setInput(null);
			asyncRefreshViewer();
			return;
		}
		// No return here, so a matching event falls through to the later checks; they test other
		// event kinds and do not refresh again.
		if (isPropertyNewOrDeletedInstance(propID) && propID.endsWith(FlightLogEntry.class.getName())) {
			asyncRefreshViewer();
		}
		if (isPropertyUpdatedInstance(propID) && propID.endsWith(FlightLogEntry.class.getName())) {
			asyncRefreshViewer();
			return;
		}
		if (isPropertyUpdatedInstance(propID) && propID.endsWith(Aircraft.class.getName())) {
			asyncRefreshViewer();
			return;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@SuppressWarnings("hiding")
	@Override
	public void inputChanged(Viewer aViewer, Object oldInput, Object newInput) {
		this.viewer = (StructuredViewer) aViewer;
		// Listeners are registered on the first input and removed when the input is cleared, so a
		// change between two non-null inputs keeps one registration.
		if (oldInput == null) {
			dm.getFlightLogManager().addPropertyChangeListener(this);
			dm.getAircraftManager().addPropertyChangeListener(this);
			// Posted to the UI thread so observers hear about the new input after the viewer has
			// finished setting it.
			Display.getDefault().asyncExec(()  -> this.pcs.firePropertyChange("input", null, null));
		}
		if (newInput == null) {
			dm.getFlightLogManager().removePropertyChangeListener(this);
			dm.getAircraftManager().removePropertyChangeListener(this);
		}
	}

	// Returns the entries from the last getElements call as a typed array, or an empty array
	// before the first call.
	FlightLogEntry[] getFlights() {
		if (this.entries == null) {
			return new FlightLogEntry[0];
		} else {
			FlightLogEntry[] answer = new FlightLogEntry[this.entries.length];
			int i = 0;
			for (Object f : this.entries) {
				answer [i++] = (FlightLogEntry) f;
			}
			return answer;
		}
	}
}
