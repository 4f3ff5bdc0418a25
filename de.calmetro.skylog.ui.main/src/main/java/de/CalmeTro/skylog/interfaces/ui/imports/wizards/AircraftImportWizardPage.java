/*
 * Supplies the aircraft import page: it embeds an ImportAircraftComposite with the encoding fixed
 * to ISO-8859-1 and names the importer key that the wizard passes to the factory.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards;

import java.nio.charset.Charset;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;

class AircraftImportWizardPage
    extends ImportWizardPage {

    AircraftImportWizardPage(String pageName) {
        super(pageName);
    }

    public void createControl(Composite parent) {
        importProperties = new ImportAircraftComposite(parent, SWT.NONE,
                new FocusAdapter() {
                    @Override
                    public void focusLost(FocusEvent e) {
                        // Fired when the path field loses focus, and also when a path is set
                        // through browsing or loaded state, so page completeness follows the
                        // chosen file.
                        setPageComplete(checkPageComplete());
                    }
                });
        importProperties.setEncodingComboEnabled(false);
        importProperties.setEncoding(Charset.forName("ISO-8859-1"));
        setControl(importProperties);
        setPageComplete(checkPageComplete());
    }


    @Override
    public String getImportMethod() {
        return "ImportMethods.aircraft.xml";
    }

}
