/*
 * Provides the wizard page for the preferences export. createControl builds a
 * PreferencesExportPropertiesComposite that takes a single PageCompleteListener both as its modify
 * listener and as its selection listener. The page then sets its completion state once. Later
 * queries such as getExportFilterType are passed on to that composite.
 */
package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.skylog.interfaces.exports.PreferencesExportFilterType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * WizardPage für den Export der Preferences.
 *
 */
public final class PreferencesExportWizardPage extends ExportWizardPage<PreferencesExportFilterType> {

    /**
     * Konstruktor.
     *
     * @param shell
     *            {@link Shell}
     * @param pageName
     *            {@link String}
     */
    PreferencesExportWizardPage(final Shell shell, final String pageName) {
        super(shell, pageName);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(final Composite parent) {
        // The same listener instance is passed as both modify and selection listener, so text
        // edits and selections both reach the page.
        @SuppressWarnings("unchecked")
        final PageCompleteListener listener = new PageCompleteListener(this);

        this.exportProperties = new PreferencesExportPropertiesComposite(this.shell, listener, listener, parent,
                SWT.NONE);
        setControl(this.exportProperties);
        // Completion is checked once after the control exists; later changes reach the page
        // through the listener given to the composite.
        setPageComplete(checkPageComplete());
    }

    /**
     * Needs createControl to have run first, because exportProperties is only set there.
     */
    @Override
    public PreferencesExportFilterType getExportFilterType() {
        return this.exportProperties.getExportFilterType();
    }
}
