/*
 * Provides the single page of the flight export wizard. It wraps a
 * FlightLogExportPropertiesComposite, keeps the allowed flight number range for the current pilot
 * and validates the user's choices. The range is computed from the pilot's logs in the constructor
 * and again whenever the pilot selection changes, and it is pushed into the composite so the range
 * fields and the checks agree. checkPageComplete combines the superclass result with checks on
 * file existence, filter type, range, pilot and Calc prerequisites, setting error or warning
 * messages. The wizard reads the final settings through getters that delegate to the composite.
 */
package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.interfaces.exports.FlightsExportFilterType;
import de.CalmeTro.skylog.prefs.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("synthetic-access")
class FlightLogExportWizardPage extends	ExportWizardPage<FlightsExportFilterType> implements IWizardPage {
	
	// contains the minimum flight no. (= first flight no. of the first log)
	// and the maximum flight no. (= last flight no. of the last log to export).
	private final Person pilot;
	/**
	 * Lowest and highest flight number over all the pilot's logs. Both stay 0 while no pilot is
	 * known, so a RANGE starting at 1 already fails the range check.
	 */
	private int minFlightNo = 0;
	private int maxFlightNo = 0;
	private final IFlightLogManager	flManager;
	
	/**
	 * @param pageName
	 * @param selectedPilot can be {@code null}
	 */
	
	FlightLogExportWizardPage(Shell s, String pageName, Person selectedPilot) {
		super(s, pageName);
		this.pilot = selectedPilot;
		flManager = dataManager.getFlightLogManager();
		// A null pilot leaves the range at 0 to 0 until one is chosen in the composite.
		if (this.pilot != null) {
			computeLogsAndMaxFlightsRange(pilot);
		}
	}
	
	private void computeLogsAndMaxFlightsRange(Person p) {
		// Expects the person to own at least one log, since get(0) needs an element. After sorting
		// by date, the earliest log's first entry number is the minimum and the latest log's last
		// entry number the maximum.
		List<FlightLog> logs = new ArrayList<FlightLog>(flManager.queryByOwner(p));
		flManager.sortLogsByDate(logs);
		minFlightNo = logs.get(0).getFirstEntryCount();
		maxFlightNo = logs.get(logs.size() - 1).getLastEntryCount();
	}
	
	@Override
	public boolean checkPageComplete() {
		// exportProperties is created in createControl; until then the page counts as incomplete.
		FlightLogExportPropertiesComposite props = (FlightLogExportPropertiesComposite) exportProperties;
		if (props == null) {
			return false;
		}
		boolean complete = super.checkPageComplete();
		boolean warning = false;
		boolean encrypt = props.isToBeEncrypted();
		File docPath =  props.getExportPath();
		if( docPath!= null && docPath.getName().length() > 0 ){
			// ok, at least a file name is set. Check for an existing path...
			if ((docPath.getParentFile() == null || docPath.getParentFile().canWrite()) && docPath.exists()) {
				setMessage(Nls.instance.getString("Warning.Export.pathExist"));
				warning = true;
			}
		}
		FlightsExportFilterType filterType = props.getExportFilterType();
		String filterPattern = props.getExportFilterPattern();
		if (filterType == FlightsExportFilterType.LOG && filterPattern.length() == 0) {
			setErrorMessage(Nls.instance
					.getString("Error.ExportFlights.logMissing"));
			complete = false;
		}
		if (filterType == FlightsExportFilterType.RANGE) {
			int first = props.getFirstFlight();
			int last = props.getLastFlight();
			// For example, first 50 and last 40 fails here.
			if (last < first) {
				setErrorMessage(Nls.instance
						.getString("Error.ExportFlights.lastFlightNoSmallerFirstFlightNo"));
				complete = false;
			}
			
			// Both ends must lie within the pilot's range: with min 1 and max 300, first 250 and
			// last 320 fail because 320 exceeds 300. When several checks fail, the last
			// setErrorMessage call is the one shown.
			if ((minFlightNo > first) || (first > maxFlightNo) || (minFlightNo > last)
					|| (last > maxFlightNo)) {
				setErrorMessage(Nls.instance.getString("Error.ExportFlights.outOfRange"));
				complete = false;
			}
		}
		// ALL_LOGS is the only filter that may proceed without a pilot.
		if (filterType != FlightsExportFilterType.ALL_LOGS && props.getPilot() == null) {
			setErrorMessage(Nls.instance
					.getString("Error.ExportFlights.noPilot"));
			complete = false;
		}
		
		// Calc export needs a configured, existing installation path and supports neither ALL_LOGS
		// nor encryption.
		if (exportProperties.getExportMethod().equals("ExportMethods.flights.openofficeCalc")) {
			String ooPath = Preferences.getDefault().getStringPreference("OpenOffice.Path");
			if (ooPath == null || !new File(ooPath).exists()) {
				setErrorMessage(Nls.instance.getString("Error.OOoMustBeConfigured"));
				complete = false;
			}
			if (filterType == FlightsExportFilterType.ALL_LOGS) {
				setErrorMessage(Nls.instance.getString("Error.ExportFlights.oooNotPossibleWithAllLogs"));
				complete = false;
			}
			if (encrypt) {
				setErrorMessage(Nls.instance.getString("Error.Export.oooNotPossibleWithEncryption"));
				complete = false;
			}
		}
		if (complete) {
			// no error message!
			setErrorMessage(null);
			// An overwrite warning set above is kept, so the user still sees it on a complete
			// page.
			if (!warning) {
				setMessage(null);
			}
		}
		return complete;
	}
	
	@Override
	public void createControl(Composite parent) {
		PageCompleteListener pcl = new PageCompleteListener(this);
		// The pilot and range computed so far seed the composite. pcl serves as both the modify
		// and the selection listener, and the anonymous adapter recomputes the range from the
		// composite's current pilot.
		exportProperties = new FlightLogExportPropertiesComposite(shell, pilot, minFlightNo, maxFlightNo, pcl, pcl, new SelectionAdapter() {
			
			private void personChanged() {
				FlightLogExportWizardPage page = FlightLogExportWizardPage.this;
				FlightLogExportPropertiesComposite props = ((FlightLogExportPropertiesComposite)page.exportProperties);
				Person p = props.getPilot();
				((FlightLogExportPropertiesComposite)page.exportProperties).setFlightLogsToSelect();
				// Without a pilot, the composite and the page both fall back to 0 to 0, keeping
				// the range check consistent with the fields.
				if (p == null) {
					props.setFlightsRange(0, 0);
					page.minFlightNo = 0;
					page.maxFlightNo = 0;
				} else {
					page.computeLogsAndMaxFlightsRange(p);
					props.setFlightsRange(page.minFlightNo, page.maxFlightNo);
				}
				page.setPageComplete(page.checkPageComplete());
			}
			
			@Override
			@SuppressWarnings("unused")
			public void widgetSelected(SelectionEvent e) {
				personChanged();
			}
		}, parent, SWT.NONE);
		
		/* Specify that the page is ready, this allow
		 * the wizard to enable the 'Finish' button.
		 */
		
		setControl(exportProperties);
		setPageComplete(checkPageComplete());
	}
	
	/**
	 * The getters below read straight from the composite, so they are only usable after
	 * createControl.
	 */
	public Person getPilot() {
		return ((FlightLogExportPropertiesComposite)exportProperties).getPilot();
	}
	
	public int getFirstFlight() {
		return ((FlightLogExportPropertiesComposite)exportProperties).getFirstFlight();
	}
	
	public int getLastFlight() {
		return ((FlightLogExportPropertiesComposite)exportProperties).getLastFlight();
	}
	
	public FlightLog getLog() {
		return ((FlightLogExportPropertiesComposite)exportProperties).getLog();
	}
	
	@Override
	public FlightsExportFilterType getExportFilterType() {
		return exportProperties.getExportFilterType();
	}
}
