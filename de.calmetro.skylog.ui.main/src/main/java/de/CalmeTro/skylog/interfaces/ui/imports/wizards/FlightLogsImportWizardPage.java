package de.CalmeTro.skylog.interfaces.ui.imports.wizards;

import java.nio.charset.Charset;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;

class FlightLogsImportWizardPage
    extends ImportWizardPage {

    FlightLogsImportWizardPage(String pageName) {
        super(pageName);
    }


    public void createControl(Composite parent) {
        importProperties = new ImportFlightLogsComposite(parent, SWT.NONE,
            new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    setPageComplete(checkPageComplete());
                }
            });
        // Disabling the combo and calling setEncoding keeps a stored encoding from replacing the
        // fixed ISO-8859-1 in getState().
        importProperties.setEncodingComboEnabled(false);
        importProperties.setEncoding(Charset.forName("ISO-8859-1"));
        setControl(importProperties);
        setPageComplete(checkPageComplete());
    }

    @Override
    public String getImportMethod() {
        return "ImportMethods.flights.xml";
    }

    // Hier die speziellen Attribute.

    /** True, wenn Flüge beim Import neu nummeriert werden dürfen.
     * @return true, wenn neu nummeriert werden darf.
     */
    public boolean isRenumberingAllowed() {
        // Valid only because createControl() always creates an ImportFlightLogsComposite. Calling
        // this before createControl() fails on a null importProperties.
        return ((ImportFlightLogsComposite) importProperties).isRenumberingAllowed();
    }

    /** True, wenn Zeiten automatisch korrigiert werden dürfen.
     * @return true, wenn korrigiert werden darf.
     */
    public boolean isAutoCorrectingTimes() {
        return ((ImportFlightLogsComposite) importProperties).isAutoCorrectingTimes();
    }

}
