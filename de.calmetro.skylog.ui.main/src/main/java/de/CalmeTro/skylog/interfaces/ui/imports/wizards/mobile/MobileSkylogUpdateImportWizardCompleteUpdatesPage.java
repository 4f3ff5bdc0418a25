package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.imports.updates.Updates;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page for completing updates from MobileSkylog records.
 * <br>
 * This is implemented mainly with a <code>MobileSkylogUpdatesCompleterComposite</code> implementing all function.
 *
 */
class MobileSkylogUpdateImportWizardCompleteUpdatesPage extends WizardPage implements IWizardPage {
	protected MobileSkylogUpdatesCompleterComposite updatesComposite;

	/**
	 * Constructor.
	 *
	 * @param pageName
	 *                 name of the page
	 */
	MobileSkylogUpdateImportWizardCompleteUpdatesPage(final String pageName) {
		super(pageName);
	}
	@Override
	public void createControl(Composite parent) {
		updatesComposite = new MobileSkylogUpdatesCompleterComposite(new PageCompleteListener(this), parent, SWT.NONE);
		setControl(updatesComposite);
		setPageComplete(checkPageComplete());
	}

	/**
	 * Complete this page if all relevant data is complete.
	 *
	 * @return boolean
	 */
	@Override
	public boolean checkPageComplete() {
		boolean complete;
		boolean canImport;
		boolean nonUniqueMatches;
		complete = true;
		// Every record must be importable; unmatched or ambiguous matches alone do not block
		// completion.
		canImport = updatesComposite.canImportAllRecords();
		nonUniqueMatches = updatesComposite.hasNonUniqueMatches();
		if (!canImport) {
			setErrorMessage(Nls.instance.getString("Error.MobileSkylogUpdate.incompleteRecords"));
			complete = false;
		}
		if (complete) {
			setErrorMessage(null);
			// Non-unique matches only raise a warning, and the page can still finish.
			if (nonUniqueMatches) {
				setMessage(Nls.instance.getString("Warning.MobileSkylogUpdate.nonUniqueRecords"));
			}
		}
		return complete;
	}
	/**
	 * Fill the tables and lists with the given updates.
	 *
	 */
	void setUpdates(Updates updates) {
		// Page completion is not rechecked here; it is updated by the page complete listener
		// passed to the composite.
		updatesComposite.setUpdates(updates);
	}
}
