package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.skylog.interfaces.exports.AircraftExportFilterType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The Class AircraftExportWizardPage.
 */
class AircraftExportWizardPage extends ExportWizardPage<AircraftExportFilterType> {

    /**
     * Instantiates a new aircraft export wizard page.
     *
     * @param s
     *            an instance of Shell
     * @param pageName
     *            the page name
     */
    AircraftExportWizardPage(final Shell s, final String pageName) {
        // The superclass keeps the shell, and createControl passes it on to the composite.
        super(s, pageName);
    }

    /*
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
     */
    @Override
    public void createControl(final Composite parent) {

        // initialize all the controls
        final PageCompleteListener pcl = new PageCompleteListener(this);
        // The same listener serves as both the modify and the selection listener, so any edit
        // re-checks whether the page is complete.
        exportProperties = new AircraftExportPropertiesComposite(shell, pcl, pcl, parent, SWT.NONE);

        setControl(exportProperties);

        // The initial completeness follows the state restored into the composite.
        setPageComplete(checkPageComplete());
    }

    /* (non-Javadoc)
     * @see de.CalmeTro.skylog.interfaces.ui.exports.wizards.ExportWizardPage#getExportFilterType()
     */
    @Override
    public AircraftExportFilterType getExportFilterType() {
        // This delegates to the composite, so the radio buttons decide the filter type.
        return exportProperties.getExportFilterType();
    }

}
