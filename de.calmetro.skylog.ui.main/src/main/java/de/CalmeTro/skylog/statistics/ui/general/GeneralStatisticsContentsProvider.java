/*
 * Supplies GeneralStatistic rows to a JFace structured viewer and keeps the viewer current.
 * inputChanged moves this listener from the old statistic to the new one. Each model property
 * change starts an asynchronous viewer refresh and re-fires a "model" event to linked listeners.
 */
package de.CalmeTro.skylog.statistics.ui.general;

import de.CalmeTro.skylog.dao.provider.ObservableContentsProvider;
import de.CalmeTro.skylog.statistics.GeneralStatistic;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

class GeneralStatisticsContentsProvider extends ObservableContentsProvider
		implements IStructuredContentProvider, IPropertyChangeListener {

	@Override
	public Object[] getElements(Object inputElement) {
		GeneralStatistic model = (GeneralStatistic) inputElement;
		if (model == null)
			return new Object[0];
		// A null input gives an empty table; otherwise the rows come in the order returned by
		// sortStatistics.
		return model.sortStatistics().toArray();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Events can arrive before any viewer is set or after its control is disposed; both cases
		// are ignored so nothing refreshes a dead widget.
		if (viewer == null)
			return;
		Control ctrl = viewer.getControl();
		if (ctrl == null || ctrl.isDisposed())
			return;

		asyncRefreshViewer();
		// delegate this event to linked views
		Display.getDefault().asyncExec(() -> pcs.firePropertyChange("model", null, null));
	}

	/**
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
	 *      java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer aViewer, Object oldInput, Object newInput) {
		// The viewer is stored even when the input is unchanged; the identity check keeps the
		// listener from being registered twice on the same statistic.
		viewer = (StructuredViewer) aViewer;
		if (oldInput == newInput)
			return;
		if (oldInput != null)
			((GeneralStatistic) oldInput).removePropertyChangeListener(this);
		if (newInput != null)
			((GeneralStatistic) newInput).addPropertyChangeListener(this);
	}
}
