package de.CalmeTro.skylog.util.jface.dnd;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.skylog.dao.IAircraftManager;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.ui.part.PluginTransfer;
import org.eclipse.ui.part.PluginTransferData;

/**
 * Drag source for a viewer of aircraft; the selection is offered either as an AircraftTransfer
 * payload or as plugin transfer data.
 */
public final class AircraftDragListener extends DragSourceAdapter {

	private final StructuredViewer viewer;
	private final IAircraftManager  acManager;
	
	public AircraftDragListener(StructuredViewer viewer, IAircraftManager acm) {
		super();
		this.viewer = viewer;
		acManager = acm;
	}
	
	public void dragSetData(DragSourceEvent event) {
		IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
		// Assumes every selected element is an Aircraft; any other element type makes the array
		// store fail.
		Aircraft[] aircrafts = (Aircraft[])selection.toList ().toArray (new Aircraft[selection.size ()]);
		// The aircraft transfer is checked first, so when both types are offered the drop target
		// receives the array itself.
		if (AircraftTransfer.getInstance(acManager).isSupportedType(event.dataType)) {
			event.data = aircrafts;
		} else if (PluginTransfer.getInstance().isSupportedType(event.dataType)) {
			// plugin transfers carry the aircraft registrations as a byte array
			byte[] data = AircraftTransfer.getInstance(acManager).toByteArray(aircrafts);
			// The string is the drop action id the receiving side matches; changing it breaks
			// plugin drops.
			event.data = new PluginTransferData("de.calmetro.skylog.AircraftView.dropAircraft", data);
		}
	}
	
	/**
	 * Decides whether the drag may start.
	 * 
	 * @param event event to perform
	 */
	public void dragStart(DragSourceEvent event) {
		// only start the drag, if the selection is not empty
		event.doit = !viewer.getSelection ().isEmpty ();
	}

}
