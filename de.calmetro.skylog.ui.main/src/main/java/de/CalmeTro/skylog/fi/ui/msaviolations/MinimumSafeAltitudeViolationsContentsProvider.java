/*
 * Feeds a table viewer with the violations of a view model and keeps the table current by
 * listening to the violation and flight-log managers. inputChanged attaches the listeners when the
 * first input is set and detaches them when the input is cleared. propertyChange filters manager
 * events by property id and schedules a refresh on the UI thread.
 */
package de.CalmeTro.skylog.fi.ui.msaviolations;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.provider.ObservableContentsProvider;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

class MinimumSafeAltitudeViolationsContentsProvider extends ObservableContentsProvider
		implements
			IPropertyChangeListener,
			IStructuredContentProvider {
	
	/**
	 * Holds the last array that getElements handed to the viewer.
	 */
	protected Object[] entries;
	private final IDataManager dm;
	
	public MinimumSafeAltitudeViolationsContentsProvider(IDataManager dm) {
		this.dm = dm;
	}

	public Object[] getElements(Object inputElement) {
		// The input must be a MinimumSafeAltitudeViolationsViewModel, and any other type fails
		// with ClassCastException.
		MinimumSafeAltitudeViolationsViewModel model = (MinimumSafeAltitudeViolationsViewModel)inputElement;
		entries = model.getViolations().toArray();
		return entries;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		final Control ctrl = viewer.getControl();
		// Events can still arrive after the table is disposed, and a refresh would then touch a
		// dead widget.
		if (ctrl == null || ctrl.isDisposed()) {
			return;
		}

		final String propID = event.getProperty();

		if (isPropertyDatabaseConnectionChanged(propID)) {
			asyncRefreshViewer(false);
		}
		else if (isPropertyNewOrDeletedInstance(propID) && (propID.endsWith(MinimumSafeAltitudeViolation.class.getName()))) {
			asyncRefreshViewer(true);
		}
		else if (isPropertyUpdatedInstance(propID) && (propID.endsWith(MinimumSafeAltitudeViolation.class.getName()))) {
			asyncRefreshViewer(false);
		}
		else if (isPropertyUpdatedInstance(propID) && (propID.endsWith(FlightLogEntry.class.getName()))) {
			asyncRefreshViewer(false);
		}
	}

	protected void asyncRefreshViewer(final boolean scrollToLastEntry) {
		final StructuredViewer v = viewer;
		final Control ctrl = viewer.getControl();
		// SWT widgets may only be accessed on the UI thread, so the refresh is posted to the
		// control's display rather than run on the thread that sends the event.
		ctrl.getDisplay().asyncExec(() -> {
			if (v == null) {
				return;
			}

			v.refresh();
		});
	}

	public void inputChanged(Viewer aViewer, Object oldInput, Object newInput) {
		// The viewer is stored first because propertyChange and asyncRefreshViewer both read it.
		viewer = (StructuredViewer) aViewer;
		// A null old input marks the first attachment. The "input" event is posted asynchronously,
		// so it fires after the current setInput call returns.
		if (oldInput == null) {
			dm.getMinimumSafeAltitudeViolationManager().addPropertyChangeListener(this);
			dm.getFlightLogManager().addPropertyChangeListener(this);
			Display.getDefault().asyncExec(() -> pcs.firePropertyChange("input", null, null)); //$NON-NLS-1$
		}
		// Clearing the input detaches both listeners, so the managers stop calling this provider.
		if (newInput == null) {
			dm.getMinimumSafeAltitudeViolationManager().removePropertyChangeListener(this);
			dm.getFlightLogManager().removePropertyChangeListener(this);
		}
	}
}
