package de.CalmeTro.skylog.interfaces.ui.imports.wizards;

import de.CalmeTro.skylog.Nls;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.widgets.Composite;

/**
 * Composite für den ImportWizard.
 * 
 * @see ImportWizardPage
 */
class ImportSyllabusesComposite extends ImportComposite {


	/**
	 * Erstellt ein neues Composite mit den Optionen für doppelte Einträge.
	 * 
	 * @param parent
	 *            Das übergeordnete Composite.
	 * @param style
	 *            Der Style für das Composite.
	 * @param importFileListener
	 *            FocusListener, der den PageCheck-Prozess startet.
	 */
	ImportSyllabusesComposite(Composite parent, int style, FocusAdapter importFileListener) {
		// Uses the constructor that enables merge, so keep, replace and merge are all offered.
		super(
			parent,
			style,
			importFileListener,
			Nls.instance.getString("Wizard.page.ImportSyllabuses1.optionData"),
			Nls.instance.getString("Wizard.page.ImportSyllabuses1.duplicateOption"),
			Nls.instance.getString("Wizard.page.ImportSyllabuses1.keepExisting"),
			Nls.instance.getString("Wizard.page.ImportSyllabuses1.replace"),
			Nls.instance.getString("Wizard.page.ImportSyllabuses1.merge"));
		
		// Widgets are laid out before the saved state, including the duplicate choice, is loaded
		// into them.
		initGui();
		asnycGetState();
	}

	@Override
	protected String getDialogSettingsSection() {
		// This section name keeps the saved options separate from the other import wizards.
		return "ImportSyllabuses";
	}
}
