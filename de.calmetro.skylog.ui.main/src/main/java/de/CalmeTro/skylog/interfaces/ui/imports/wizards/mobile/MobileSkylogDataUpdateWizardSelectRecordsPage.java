package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.imports.updates.Updates;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page for selecting the MobileSkylog updates to execute.
 *
 */
class MobileSkylogDataUpdateWizardSelectRecordsPage extends WizardPage implements IWizardPage {
	protected MobileSyklogUpdateRecordsComposite recordsComposite;
	/**
	 * Constructor.
	 *
	 * @param pageName
	 *                 name of the page
	 */
	MobileSkylogDataUpdateWizardSelectRecordsPage(final String pageName) {
		super(pageName);
	}

	@Override
	public void createControl(Composite parent) {
		recordsComposite = new MobileSyklogUpdateRecordsComposite(new PageCompleteListener(this), parent, SWT.NONE);
		setControl(recordsComposite);
		// The page starts incomplete while no updates are set, because zero records are selected.
		setPageComplete(checkPageComplete());
	}

	/**
	 * Determine if the page is sufficiently complete to
	 * allow finishing the wizard.
	 *
	 * @return boolean
	 */
	@Override
	public boolean checkPageComplete() {
		int n;
		boolean complete;
		n = recordsComposite.getNoOfSelectedRecords();
		complete = true;
		// At least one selected record is needed before the wizard may continue.
		if (n == 0) {
			setErrorMessage(Nls.instance.getString("Error.MobileSkylog.NoUpdateSelected"));
			complete = false;
		}
		if (complete) {
			setErrorMessage(null);
		}
		return complete;
	}
	/**
	 * Fill the tables and lists with the given updates.
	 *
	 */
	void setUpdates(Updates updates) {
		recordsComposite.setUpdates(updates);
		setPageComplete(checkPageComplete());
	}

	/**
	 * Get the index of selected records.
	 *
	 * @return indices of selected records
	 */
	int[] getSelectionIndices() {
		return recordsComposite.getSelectionIndices();
	}
}
