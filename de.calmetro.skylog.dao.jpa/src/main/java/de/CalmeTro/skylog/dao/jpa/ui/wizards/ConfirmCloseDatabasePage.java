package de.CalmeTro.skylog.dao.jpa.ui.wizards;

import de.CalmeTro.skylog.dao.jpa.Nls;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard-Seite, auf der der Schließvorgang einer Datenbank bestätigt wird.
 */
class ConfirmCloseDatabasePage extends SkylogJpaWizardPage {

	/**
	 * Der Name der Datenbank, die geschlossen werden soll.
	 */
	protected String dbName;

	/**
	 * Der Konstruktor.
	 * @param pageName der Name der Seite.
	 * @param databaseName der Name der Datenbank.
	 */
	ConfirmCloseDatabasePage(String pageName, String databaseName) {
		super(pageName);
		this.dbName = databaseName;
		initServices();
	}

	/**
	 * Erzeugt alle Controls für die neue Wizard-Seite.
	 * @param parent das Elterncontrol.
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, 0);
		composite.setLayout(new FillLayout());
		Label message = new Label(composite, 0);
		// The database name is put into a localized template; a null name is passed through as it
		// is.
		message.setText(Nls.instance.getFormattedTemplate("Wizard.page.ConfirmCloseDatabase", new Object[] {dbName}));

		setControl(composite);
		setPageComplete(true);
	}

}
