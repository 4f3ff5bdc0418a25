package de.CalmeTro.skylog.util.jface;

import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.util.comboadapter.DateChoosenAdapter;

import java.util.Date;

import org.eclipse.swt.events.FocusEvent;

/**
 * A {@link DateChoosenAdapter} that controls the completed state of a wizard
 * page.
 * <p>
 * To this end it takes an implementation of {@link IWizardPage} in it's
 * constructor and calls methods on that page.
 */
public class DateChoosenListener extends DateChoosenAdapter {

	/**
	 * Every callback recomputes completeness from the whole page, so the event arguments are
	 * ignored.
	 */
	private final IWizardPage page;

	/**
	 * @param page
	 *            the page to work on
	 */
	public DateChoosenListener(IWizardPage page) {
		this.page = page;
	}

	@Override
	public void focusLost(FocusEvent e) {
		page.setPageComplete(page.checkPageComplete());
	}

	/*
	 * @see
	 * de.CalmeTro.skylog.util.comboadapter.DateChoosenAdapter#choosingCanceled()
	 */
	@Override
	public void choosingCanceled() {
		page.setPageComplete(page.checkPageComplete());
	}

	/*
	 * @see de.CalmeTro.skylog.util.comboadapter.DateChoosenAdapter#dateChosen(java.
	 * util.Date)
	 */
	@Override
	public void dateChosen(Date date) {
		page.setPageComplete(page.checkPageComplete());
	}

	/*
	 * @see
	 * de.CalmeTro.skylog.util.comboadapter.DateChoosenAdapter#dateIntermediateChange
	 * (java.util.Date)
	 */
	@Override
	public void dateIntermediateChange(Date date) {
		page.setPageComplete(page.checkPageComplete());
	}

	/*
	 * @see
	 * de.CalmeTro.skylog.util.comboadapter.DateChoosenAdapter#inputInvalid()
	 */
	@Override
	public void inputInvalid() {
		page.setPageComplete(page.checkPageComplete());
	}
}
