package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerMsavRecord;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;

import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/** Page of the flight time data import wizard. It presents the list
 * of MSAV records and gives the user the
 * opportunity to select the records to be imported.
 * 
 */
class FlightTimeLoggerDataImportWizardSelectMsavRecordsPage extends WizardPage implements IWizardPage {
	
	/** Global data manager. */
	protected IDataManager dataManager;
	
	/** This is the UI widget that constitutes the UI contents of this page. */
	protected FlightTimeLoggerMsavRecordsComposite recordsComposite;
	
	/** Constructor: Create a wizard page with the given title.
	 * @param dm Global data manager.
	 * @param pageName Title of the wizard page.
	 */
	FlightTimeLoggerDataImportWizardSelectMsavRecordsPage(IDataManager dm, String pageName) {
		// The data manager is only stored here; this page does not read it.
		super(pageName);
		this.dataManager = dm;
	}
	
	/** {@inheritDoc} */
	public void createControl(Composite parent) {
		recordsComposite = new FlightTimeLoggerMsavRecordsComposite(new PageCompleteListener(this), parent, SWT.NONE);
		setControl(recordsComposite);	
		setPageComplete(checkPageComplete());
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean checkPageComplete() {
		// Any selection, including none, is accepted, so this page never blocks the wizard.
		return true;
	}
		
	/** Set the records to be displayed and checked in the composite.
	 * @param records List of records to be displayed in the UI.
	 */
	void setRecords(List<FlightTimeLoggerMsavRecord> records) {
		recordsComposite.setRecords(records);
		// Rechecks after new records, keeping the page state in step with the composite.
		setPageComplete(checkPageComplete());
	}

	/** Get the list of checked records from the UI.
	 * @return List of checked indices.
	 */
	int[] getSelectionIndices() {
		return recordsComposite.getSelectionIndices();
	}

}
