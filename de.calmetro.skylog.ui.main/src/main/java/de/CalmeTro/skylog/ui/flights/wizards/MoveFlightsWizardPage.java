/*
 * Wizard page that hosts MoveFlightsProperties, decides whether the move can be finished and acts
 * as the target estimator for it. checkPageComplete runs once after the control is created and
 * again through the PageCompleteListener after each row check or combo choice. When all checks
 * pass it builds the FlightLogEntryMover that MoveFlightsWizard.performFinish later fetches
 * through getMover.
 */
package de.CalmeTro.skylog.ui.flights.wizards;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightLogEntryMover;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;

import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class MoveFlightsWizardPage extends WizardPage implements IWizardPage, IMoveFlightsPossibleTargetEstimator {
	private       MoveFlightsProperties           moveFlightsProperties;
	private final List<FlightLogEntry>            flights;
	
	private       FlightLog                       prevLog = null;	
	private       FlightLog                       nextLog = null;
	private       FlightLogEntryMover             mover = null;
	
	MoveFlightsWizardPage (final String pageName, 
			               final List<FlightLogEntry> flights, 
			               final FlightLog prevLog,
			               final FlightLog nextLog) { // {{{
		super (pageName);
		this.flights = flights;
		this.prevLog = prevLog;
		this.nextLog = nextLog;		
	} // }}}

	@Override
	public void createControl (Composite parent) { // {{{
		
		moveFlightsProperties = new MoveFlightsProperties (
				this.flights, 
				this.prevLog, 
				this.nextLog, 
				new PageCompleteListener (this), 
				this,
				parent, 
				SWT.NONE
		);
		setControl (moveFlightsProperties);
		// Evaluated right away because setDefaults has already checked all rows and may have
		// chosen a target.
		setPageComplete (checkPageComplete ());
	} // }}}
	
	@Override
	public boolean checkPageComplete () { // {{{
		// Each failing check overwrites the error message, so the last failure is shown: with no
		// checked flights and no possible target the user sees the no-possible-target message.
		boolean                         complete = true;

		final List<FlightLogEntry> checkedFlights = moveFlightsProperties.getFlights ();
		if (checkedFlights.isEmpty ()) {
			setErrorMessage (Nls.instance.getString ("Error.MoveFlights.NoFlights"));
			complete = false;
		}
		final FlightLog targetLog = moveFlightsProperties.getTargetLog ();
		if (targetLog == null) {
			setErrorMessage (Nls.instance.getString ("Error.MoveFlights.NoTargetSelected"));
			complete = false;
		}
		// Looks at the full flights list and the neighbours, not at the checked rows or the combo
		// choice.
		if (getPossibleTarget () == null) {
			setErrorMessage (Nls.instance.getString ("Error.MoveFlights.NoPossibleTarget"));
			complete = false;
		}
		if (complete) {
			// Taken from the first checked flight; the constructor of MoveFlightsWizard makes all
			// flights share one log.
			final FlightLog sourceLog = checkedFlights.get (0).getLog ();
			mover = new FlightLogEntryMover (sourceLog, targetLog, checkedFlights);
			// At least one move direction must meet its precondition for the page to count as
			// complete.
			if (!mover.checkPreconditionMoveFromBeginningToEnd () && !mover.checkPreconditionMoveFromEndToBeginning ()) {
				setErrorMessage (Nls.instance.getString ("Error.MoveFlights.NoPrecondition"));
				complete = false;
			}
		} else {
			mover = null;
		}
		if (complete) {
			setErrorMessage (null);
		}
		return complete;
	} // }}}

	@Override
	public FlightLog getPossibleTarget () { // {{{
		// Next log is tried first, so it wins when both neighbours adjoin. Example: flights 40 to
		// 45 and next log starting at 46 returns nextLog.
		if (nextLog != null) {
			// Uses the last list element as the highest count, which holds because
			// MoveFlightsWizard sorts the flights.
			final int lastIndex = flights.get (flights.size () - 1).getCount ();
			final int firstIndexNextLog = nextLog.getFirstEntryCount ();
			if (lastIndex + 1 == firstIndexNextLog) {
				return nextLog;
			}
		}
		if (prevLog == null) return null;
		final int firstIndex = flights.get (0).getCount ();
		final int lastIndexPrevLog = prevLog.getLastEntryCount ();
		// Example: first flight 40 and previous log ending at 39 returns prevLog; any gap returns
		// null.
		if (firstIndex - 1 == lastIndexPrevLog) {
			return prevLog;
		}
		return null;
	} // }}}
	
	public FlightLogEntryMover getMover () { // {{{
		// Non-null only after a passing checkPageComplete.
		assert mover != null;
		return mover;
	} // }}}
}
