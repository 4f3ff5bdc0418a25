/*
 * Supplies AirfieldStatistics rows to a table viewer and refreshes it when the model changes.
 * inputChanged records the viewer and moves this provider's listener from the old statistics to
 * the new one. propertyChange queues a refresh followed by a "model" event to this provider's
 * listeners, and skips both when no viewer is set or its control is disposed.
 */
package de.CalmeTro.skylog.statistics.ui.flightSpecific;

import de.CalmeTro.skylog.dao.provider.ObservableContentsProvider;
import de.CalmeTro.skylog.statistics.AirfieldStatistics;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

class AirfieldStatisticsContentsProvider extends ObservableContentsProvider 
implements IStructuredContentProvider, IPropertyChangeListener
{
	public AirfieldStatisticsContentsProvider()
	{
	}
	
	@Override
	public Object[] getElements(Object inputElement)
	{
		AirfieldStatistics model = (AirfieldStatistics)inputElement;
		
		// A null input shows an empty table; otherwise rows follow the model's sortStatistics
		// order.
		if (model == null) {
			return new Object[0];
		}
		
		return model.sortStatistics().toArray();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		if (viewer == null) {
			return;
		}
		
		// If the part isn't visible anymore, it's control is disposed
		// and we should not try to update the view.
		Control ctrl = viewer.getControl();
		
		if (ctrl == null || ctrl.isDisposed()) {
			return;
		}
		
		asyncRefreshViewer();
	
		// Notify the listeners once the queued viewer refresh has run.
		Display.getDefault().asyncExec(() -> pcs.firePropertyChange("model", null, null));
	}

	@Override
	public void inputChanged(Viewer inputViewer, Object oldInput, Object newInput)
	{
		this.viewer = (StructuredViewer)inputViewer;
		
		// Identical inputs return here, leaving the existing listener registration as it is.
		if (oldInput == newInput) {
			return;
		}
		
		if (oldInput != null)
		{
			((AirfieldStatistics)oldInput).removePropertyChangeListener(this);
		}
		
		if (newInput != null)
		{
			((AirfieldStatistics)newInput).addPropertyChangeListener(this);
		}
	}
}
