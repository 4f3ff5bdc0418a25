package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/** Page of the flight time data import wizard. It presents the list
 * of imported records and gives the user the
 * opportunity to select a set of records to be imported into some existing log.
 * 
 */
class FlightTimeLoggerDataImportWizardSelectRecordsPage extends WizardPage implements IWizardPage {
	
	/** This is the UI widget that constitutes the UI contents of this page. */
	protected FlightTimeLoggerRecordsComposite recordsComposite;
	
	/** The set of records to be displayed on this page. */
	private List<FlightTimeLoggerRecord> records;
		
	/** Constructor: Create a wizard page with the given title.
	 * @param pageName Title of the wizard page.
	 */
	FlightTimeLoggerDataImportWizardSelectRecordsPage(String pageName) {
		super(pageName);
	}
	
	/** {@inheritDoc} */
	public void createControl(Composite parent) {
		recordsComposite = new FlightTimeLoggerRecordsComposite(new PageCompleteListener(this), parent, SWT.NONE);
		setControl(recordsComposite);	
		setPageComplete(checkPageComplete());
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean checkPageComplete() {
		// The count comes from the composite while the list comes from the stored records and the
		// selection indices, so both must describe the same table.
		int noOfSelectedRecords = recordsComposite.getNoOfSelectedRecords();
		boolean complete = true;
		List<FlightTimeLoggerRecord> selected = computeSelectedRecordSet(getSelectionIndices());
		// When not importing all records, at least one selected record must carry MSAV
		// information.
		boolean msavOnly = ! isImportAll();
		if (msavOnly) {
			if (! haveSelectedRecordsMsavRecords(selected)) {
				setErrorMessage(Nls.instance.getString("Error.FlightTimeLogger.SelectedRecords hdo not have MSAV information"));
				complete = false;
			}
		}
		// Checked after the MSAV test, so an empty selection reports no-selection rather than the
		// MSAV error.
		if (noOfSelectedRecords == 0) {
			setErrorMessage(Nls.instance.getString("Error.FlightTimeLogger.NoRecordSelected"));
			complete = false;
		}
		FlightLog log = recordsComposite.getFlightLog();
		// A target log is required; the missing-log error takes precedence over the others because
		// it is set last.
		if (log == null) {
			setErrorMessage(Nls.instance.getString("Error.FlightTimeLogger.NoLogSelected"));
			complete = false;
		}
		if (complete) {
			setErrorMessage(null);
		}
		return complete;
	}
	
	/** Set the records to be displayed and checked in the composite.
	 * @param records List of records to be displayed in the UI.
	 */
	void setRecords(SortedSet<FlightTimeLoggerRecord> records) {
		// The ordered set is copied to a list so table indices can be mapped back to records in
		// sorted order.
		this.records = new ArrayList<>(records);
		recordsComposite.setRecords(records);
		setPageComplete(checkPageComplete());
	}
	
	/** Convert the array of indices of checked entries in the
	 * table into the list of selected records itself.
	 * @param selectionIndices Array of indices to be kept.
	 */
	private List<FlightTimeLoggerRecord> computeSelectedRecordSet(int[] selectionIndices) {
		// Indices must lie within the stored list; setRecords has to run before any selection
		// exists.
		List<FlightTimeLoggerRecord> selectedRecords = new ArrayList<>(selectionIndices.length);
		for (int recordIndex : selectionIndices) {
			selectedRecords.add(records.get(recordIndex));
		}
		return selectedRecords;
	}

	/** Check whether the selected records are records that contain MSAV information.
	 * @param selectedRecords List of selected records.
	 */
	private boolean haveSelectedRecordsMsavRecords(List<FlightTimeLoggerRecord> selectedRecords) {
		// check whether any of the records has a special MSAV record associated
		return selectedRecords.stream().anyMatch(FlightTimeLoggerRecord::hasMsavRecords);
	}

	/** Set the flight log used to check the selected records.
	 * @param aLog Flight log used to display records and check them.
	 */
	void setFlightLog(FlightLog aLog) {
		recordsComposite.setFlightLog(aLog);
	}
	
	/** {@link FlightLog} used to display records and check them. */
	FlightLog getFlightLog() {
		return recordsComposite.getFlightLog();
	}
	
	/** Get the list of checked records from the UI.
	 * @return List of checked indices.
	 */
	int[] getSelectionIndices() {
		return recordsComposite.getSelectionIndices();
	}
	
	/** Check whether all records from the imported file shall be imported.
	 * @return <tt>true</tt> all imported records shall be imported.
	 */
	boolean isImportAll() {
		return recordsComposite.isImportAll();
	}

}
