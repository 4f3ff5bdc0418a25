/*
 * Supplies the airfield import page used by both airfield wizards: it embeds an
 * ImportAirfieldsComposite, fixes the encoding and names the importer key.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards;

import de.CalmeTro.skylog.dao.IDataManager;

import java.nio.charset.Charset;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;

class AirfieldsImportWizardPage
    extends ImportWizardPage {

    // The dbms handler for the import.
    protected IDataManager dataManager;

    AirfieldsImportWizardPage(String pageName) {
        super(pageName);
    }

    public void createControl(Composite parent) {
        importProperties = new ImportAirfieldsComposite(parent, SWT.NONE,
                new FocusAdapter() {
                    @Override
                    public void focusLost(FocusEvent e) {
                        setPageComplete(checkPageComplete());
                    }
                });
        importProperties.setEncodingComboEnabled(false);
        // setEncoding also sets the flag that makes getState skip the stored encoding, so a saved
        // value cannot replace ISO-8859-1 in the disabled combo.
        importProperties.setEncoding(Charset.forName("ISO-8859-1"));
        setControl(importProperties);
        // Sets the initial completeness before any focus event has happened.
        setPageComplete(checkPageComplete());
    }


    @Override
    public String getImportMethod() {
        return "ImportMethods.airfields.xml";
    }

}
