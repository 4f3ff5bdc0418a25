/*
 * Supplies the flight log tree with its content. The input is an IFlightLogManager, whose flight
 * logs are the root nodes. Each log gets eight view-child objects as its children, and each child
 * points back to its log. As a property change listener, it refreshes the viewer asynchronously
 * when the database connection changes or when relevant flight logs or entries change.
 */
package de.CalmeTro.skylog.ui.flightlogs;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.dao.provider.AbstractContentsProvider;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogBlockTimes;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogFirstEntryCnt;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogLastEntryCount;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogNoOfLandings;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogOwner;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogSince;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogTimeAirborne;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogUntil;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogViewChild;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Control;

class FlightLogContentsProvider extends AbstractContentsProvider   implements ITreeContentProvider, IPropertyChangeListener {

	public FlightLogContentsProvider() {
		super();
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The viewer input must be an IFlightLogManager; any other input fails this cast.
		IFlightLogManager model = (IFlightLogManager) inputElement;
		return model.getFlightLogs().toArray();
	}

	/*
	 * to each FlightLog we provide these 8 custom model objects as children to
	 * be displayed in the view
	 */
	@Override
	public Object[] getChildren(Object parentElement) {
		if ((parentElement instanceof FlightLog) == false) {
			return new Object[0];
		}

		FlightLog log = (FlightLog) parentElement;

		// New child objects are built on every call, always in this fixed order: owner, since,
		// until, first and last entry count, landings, block times, time airborne.
		Object[] answer = new Object[8];
		answer[0] = new FlightLogOwner(log);
		answer[1] = new FlightLogSince(log);
		answer[2] = new FlightLogUntil(log);
		answer[3] = new FlightLogFirstEntryCnt(log);
		answer[4] = new FlightLogLastEntryCount(log);
		answer[5] = new FlightLogNoOfLandings(log);
		answer[6] = new FlightLogBlockTimes(log);
		answer[7] = new FlightLogTimeAirborne(log);
		return answer;
	}

	@Override
	public Object getParent(Object element) {
		// Flight logs are the roots, so they have no parent.
		if (element instanceof FlightLog) {
			return null;
		}
		else {
			// Any element that is not a FlightLog is assumed to be one of the view children built
			// in getChildren.
			FlightLogViewChild proxy = (FlightLogViewChild) element;
			return proxy.getFlightlog();
		}
	}

	@Override
	public boolean hasChildren(Object element) {
		// This agrees with getChildren: every FlightLog has eight children and a view child has
		// none.
		return (element instanceof FlightLog);
	}

	/**
	 * react on changes in the model to update the view UI
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Events can arrive after the tree widget is disposed; returning here avoids touching a
		// dead control.
		Control ctrl = viewer.getControl();
		if ((ctrl == null) || ctrl.isDisposed()) {
			return;
		}

		// The property ID ends with the affected class name. Refreshes happen for connection
		// changes, new, deleted or updated FlightLogs, and new or deleted FlightLogEntries. An
		// updated entry matches none of the cases and causes no refresh.
		String propID = event.getProperty();
		if (isPropertyDatabaseConnectionChanged(propID)) {
			asyncRefreshViewer();
			return;
		}

		if (isPropertyNewOrDeletedInstance(propID) && (propID.endsWith(FlightLog.class.getName()))) {
			asyncRefreshViewer();
			return;
		}

		if (isPropertyUpdatedInstance(propID) && (propID.endsWith(FlightLog.class.getName()))) {
			asyncRefreshViewer();
			return;
		}

		if (isPropertyNewOrDeletedInstance(propID) && (propID.endsWith(FlightLogEntry.class.getName()))) {
			asyncRefreshViewer();
			return;
		}

	}

}
