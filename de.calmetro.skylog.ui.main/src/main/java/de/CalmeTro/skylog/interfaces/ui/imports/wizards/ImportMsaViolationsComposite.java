package de.CalmeTro.skylog.interfaces.ui.imports.wizards;

import de.CalmeTro.skylog.Nls;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.widgets.Composite;

/**
 * Composite für den ImportWizard.
 * 
 * @see ImportWizardPage
 */
class ImportMsaViolationsComposite extends ImportComposite {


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
	ImportMsaViolationsComposite(Composite parent, int style, FocusAdapter importFileListener) {
		// Merge is switched off here, so null is passed for the merge label and only keep and
		// replace are offered.
		super(
			parent,
			style,
			false,
			importFileListener,
			Nls.instance.getString("Wizard.page.ImportMsaViolations1.optionData"),
			Nls.instance.getString("Wizard.page.ImportMsaViolations1.duplicateOption"),
			Nls.instance.getString("Wizard.page.ImportMsaViolations1.keepExisting"),
			Nls.instance.getString("Wizard.page.ImportMsaViolations1.replace"),
			null);
		
		// The widgets are built and laid out before the saved state is loaded into them.
		initGui();
		// The saved duplicate option is restored into the buttons here, after they exist.
		asnycGetState();
	}

	@Override
	protected String getDialogSettingsSection() {
		return "ImportMsaViolations";
	}
}
