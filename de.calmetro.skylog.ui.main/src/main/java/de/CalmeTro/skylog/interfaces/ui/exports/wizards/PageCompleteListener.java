package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.rcp.jface.wizard.IWizardPage;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Extended page complete listener that implements {@link ModifyListener}.
 */
class PageCompleteListener //
        extends de.CalmeTro.skylog.util.jface.PageCompleteListener //
        implements ModifyListener {

    /**
     * Constructs {@code PageCompleteListener} with enclosing {@link IWizardPage}.
     *
     * @param page
     *         the enclosing {@link IWizardPage}
     */
    PageCompleteListener(final IWizardPage page) {
        super(page);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void modifyText(final ModifyEvent e) {
        // Any text change recomputes completeness, which enables or disables the Finish button.
        page.setPageComplete(page.checkPageComplete());
    }
}
