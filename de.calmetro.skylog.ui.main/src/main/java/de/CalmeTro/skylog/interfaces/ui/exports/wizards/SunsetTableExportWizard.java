package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.OoExportTypes;
import de.CalmeTro.skylog.oo.IOoDocumentContentsCreator;
import de.CalmeTro.skylog.oo.OoCalcController;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

/**
 * Wizard zum Export von Tabellen der Sonnenauf-/-untergangszeiten.
 */
public class SunsetTableExportWizard extends OoExportWizard {

	/** Seite des Wizards mit den Export-Eigenschaften. */
	private SunsetTableExportWizardPage page;
	/** Heimat-Flugplatz. */
	private Airfield homebase = null;

	/**
	 * Standard-Konstruktor für Objekte der Klasse.
	 * 
	 *
	 * @param a application
	 * @param ps Part Service
	 * @param ms Model Service
	 * @param af Heimatflugplatz
	 */
	public SunsetTableExportWizard(MApplication a, EPartService ps,
			EModelService ms, Airfield af) {
		super(a, ps, ms);
		homebase = af;
	}

	@Override
	public void addPages() {
		Airfield anAirfield = null;
		// An airfield without a position is not passed as a default, because the page would reject
		// it anyway.
		if (this.homebase != null && this.homebase.getPosition() != null) {
			anAirfield = this.homebase;
		}

		page = new SunsetTableExportWizardPage(getShell(),
				Nls.instance.getString("Wizard.page.ExportSunsetTable1"),
				anAirfield);

		page.setTitle(Nls.instance.getString("Wizard.Title.ExportSunsetTable"));
		page.setDescription(Nls.instance
				.getString("Wizard.Description.ExportSunsetTable"));
		page.setImageDescriptor(getImageDescriptor("sunset96x47.gif"));
		addPage(page);

		// Sets the completion state after the page is added; checkPageComplete returns false until
		// createControl has run.
		page.setPageComplete(page.checkPageComplete());
	}

	@Override
	public boolean performFinish() {
		// Always returns true, so the wizard closes even when the export itself fails.
		this.finishExportOo();
		return true;
	}

	/**
	 * Erledigt Exportschritte des Dokuments und startet die Openoffice.org-Anwendung.
	 */
	private void finishExportOo() {
		IOoDocumentContentsCreator contentsCreator = getContentsCreator(OoExportTypes.SUNSET_TIMES);
		
		// The property keys must match those read by the contents creator for sunset times.
		contentsCreator.setProperty("airfield", page.getAirfield());
		contentsCreator.setProperty("elev", Integer.valueOf(page
				.getElevation()));
		contentsCreator.setProperty("period", page.getTimePeriod());
		contentsCreator.setProperty("documentPath", page.getExportPath());
		
		// Google Drive
		boolean upload = page.isToBeUploadedToGoogleDrive();
		// Document Properties mit Google Drive Steuerung anreichern
		setGoogleDriveSettings(contentsCreator, upload);

		// Builds the table with the creator that holds all properties set above.
		OoCalcController c = new OoCalcController(super.errorhandlerService, super.importExportServices, super.getShell());
		c.createTable(contentsCreator);
	}
}
