package de.CalmeTro.skylog.util.jface;

import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.util.SelectionAndFocusAdapter;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A listener that controls the completed state of a wizard page.
 * <p>
 * To this end it takes an implementation of {@link IWizardPage} in it's
 * constructor and calls methods on that page.
 * <p>
 * It reacts on selection on any selection widget or focus lost in any text
 * widget. On such events it triggers recalculation of the completed state of
 * the wizard page.
 */
public class GenericSelectionAndFocusListener extends SelectionAndFocusAdapter {

	private final IWizardPage page;

	/**
	 * @param page
	 *            the page controlled by the listener
	 */
	public GenericSelectionAndFocusListener(IWizardPage page) {
		this.page = page;
	}

	/**
	 * Any selection may change completeness, so the whole page is rechecked rather than only the
	 * source widget.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		page.setPageComplete(page.checkPageComplete());
	}

	@Override
	public void focusLost(FocusEvent e) {
		page.setPageComplete(page.checkPageComplete());
	}

}
