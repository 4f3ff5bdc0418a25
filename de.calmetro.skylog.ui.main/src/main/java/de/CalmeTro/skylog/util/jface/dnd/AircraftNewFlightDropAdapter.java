/*
 * Turns a drop of aircraft onto a viewer into a new-flight wizard. selectionChanged records the
 * latest flight log and person selected elsewhere in the workbench, and performDrop hands both,
 * with the first dropped aircraft, to the wizard, so they must be selected before the drop to be
 * prefilled.
 */
package de.CalmeTro.skylog.util.jface.dnd;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogViewChild;
import de.CalmeTro.skylog.ui.flights.wizards.NewFlightWizard;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.ISelectionListener;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.part.PluginDropAdapter;

@SuppressWarnings("restriction")
public class AircraftNewFlightDropAdapter extends PluginDropAdapter
		implements ISelectionListener {

	/**
	 * Both stay null until a matching selection arrives.
	 */
	private FlightLog selectedFlightLog = null;
	private Person selectedPerson = null;
	private final IDataManager dataManager;

	public AircraftNewFlightDropAdapter(StructuredViewer viewer, IDataManager dm) {
		super(viewer);
		dataManager = dm;
	}
	
	public boolean performDrop(Object data) {
		Aircraft[] toDrop = (Aircraft[]) data;
		// An empty array is refused so toDrop[0] cannot fail; aircraft after the first are
		// ignored.
		if (toDrop.length == 0) return false;
		Aircraft ac = toDrop[0];
		// show a new flight wizard for the first dropped aircraft
		WizardDialog dialog = new WizardDialog (new Shell (), 
				new NewFlightWizard(selectedFlightLog, selectedPerson, 
													ac, true));
		dialog.open();
		return true;
	}


	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		// The transfer is a shared singleton, so this manager only counts if no instance exists
		// yet.
		if(AircraftTransfer.getInstance(dataManager.getAircraftManager())
						.isSupportedType(transferType)) {
			return true;
		}
		return super.validateDrop(target, operation, transferType);
	}

	/**
	 * Objects of other types leave both fields unchanged, so an earlier flight log or person stays
	 * in effect.
	 */
	public void selectionChanged(MPart part, Object o) {
		if (o == null) {
			return;
		}
		if (o instanceof FlightLog) {
			selectedFlightLog = (FlightLog) o;
		}
		if (o instanceof FlightLogViewChild) {
			selectedFlightLog = ((FlightLogViewChild) o).getFlightlog();
		}
		if (o instanceof Person) {
			selectedPerson = (Person) o;
		}
	}
	
}
