/*
 * Configures the shared import composite for aircraft data, with its own labels and
 * dialog-settings section.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards;

import de.CalmeTro.skylog.Nls;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.widgets.Composite;

class ImportAircraftComposite
    extends ImportComposite {

    ImportAircraftComposite(Composite parent,
                            int style,
                            FocusAdapter importFileListener) {
        super(parent, style, importFileListener,
                Nls.instance.getString("Wizard.page.ImportAircraft1.optionData"),
                Nls.instance.getString("Wizard.page.ImportAircraft1.duplicateOption"),
                Nls.instance.getString("Wizard.page.ImportAircraft1.keepExisting"),
                Nls.instance.getString("Wizard.page.ImportAircraft1.replace"),
                Nls.instance.getString("Wizard.page.ImportAircraft1.merge"));
        // initGui must run before the state is loaded, because getState writes the saved path and
        // encoding into the filePath field and the encodingCombo that initGui creates.
        initGui();
        asnycGetState();
    }


    // liefert den Eclipse-Dialogspeicher für die weiteren Schlüssel.
    @Override
    protected String getDialogSettingsSection() {
        return "ImportAircraft";
    }

}
