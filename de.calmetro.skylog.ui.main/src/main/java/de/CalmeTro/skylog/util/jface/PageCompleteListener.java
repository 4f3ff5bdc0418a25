package de.CalmeTro.skylog.util.jface;

import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.util.SelectionAndFocusAdapter;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A convenience base class to shorten the implementation of the check to
 * determine whether a wizard page contains all needed user input. Subclasses
 * should use this by delegating any {@link SelectionListener} and any
 * {@link FocusListener} implemented to this class to trigger checkPageComplete.
 */
public class PageCompleteListener extends SelectionAndFocusAdapter {

	protected final IWizardPage page;

	/**
	 * @param page
	 *            the {@link IWizardPage}, to whom the complete state should be
	 *            delivered
	 */
	public PageCompleteListener(IWizardPage page) {
		this.page = page;
	}

	/**
	 * Focus loss is the point at which typed text is rechecked.
	 */
	@Override
	public void focusLost(FocusEvent e) {
		page.setPageComplete(page.checkPageComplete());

	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		page.setPageComplete(page.checkPageComplete());
	}
}
