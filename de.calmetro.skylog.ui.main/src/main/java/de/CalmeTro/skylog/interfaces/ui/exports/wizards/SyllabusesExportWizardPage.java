package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.skylog.interfaces.exports.SyllabusesExportFilterType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Unterroutine zum Anzeigen der Wizard-Seite für den Export von Syllabuses.
 *
 */
class SyllabusesExportWizardPage extends ExportWizardPage<SyllabusesExportFilterType> {

    /**
     * Standardkonstruktor.
     * @param shell	Shell des Wizards.
     * @param pageName	Titel der Seite
     */
    SyllabusesExportWizardPage(Shell shell, String pageName) {
        super(shell, pageName);
    }

    /**
     * Fügt das Composite mit den Export-Eigenschaften ein.
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        PageCompleteListener pcl = new PageCompleteListener(this);
        // The same listener serves both as the input modify listener and as the selection
        // listener, so every change re-checks whether the page is complete.
        exportProperties = new SyllabusesExportPropertiesComposite(shell, pcl, pcl, parent, SWT.NONE);
        setControl(exportProperties);
        // Sets the initial state because restored settings may already form a complete page.
        setPageComplete(checkPageComplete());
    }

    /**
     * Liefert den Typ des Filters.
     * @return	aktueller Filtertyp.
     */
    public SyllabusesExportFilterType getExportFilterType() {
        // Valid only after createControl(); before that exportProperties is not set.
        return exportProperties.getExportFilterType();
    }
} // SyllabusesExportWizardPage
