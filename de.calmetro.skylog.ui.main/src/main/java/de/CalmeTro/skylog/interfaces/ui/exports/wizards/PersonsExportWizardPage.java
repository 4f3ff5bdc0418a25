package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.skylog.interfaces.exports.PersonExportFilterType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The {@link IWizardPage} for the to-be-selected controls dependent on the exporter.
 */
class PersonsExportWizardPage extends ExportWizardPage<PersonExportFilterType> {

    /**
     * Creates {@code PersonsExportWizardPage} with enclosing {@link Shell} and page name.
     *
     * @param shell
     *         the enclosing {@link Shell}
     * @param pageName
     *         the name of the page
     */
    PersonsExportWizardPage(final Shell shell, final String pageName) {
        super(shell, pageName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createControl(final Composite parent) {
        final PageCompleteListener pcl = new PageCompleteListener(this);
        // The same listener serves as both the modify and the selection listener, so every change
        // re-checks completeness.
        exportProperties = new PersonsExportPropertiesComposite(shell, pcl, pcl, parent, SWT.NONE);
        setControl(exportProperties);
        // disable the Finish button until we have alleviated the Error message
        setPageComplete(checkPageComplete());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PersonExportFilterType getExportFilterType() {
        return exportProperties.getExportFilterType();
    }
}
