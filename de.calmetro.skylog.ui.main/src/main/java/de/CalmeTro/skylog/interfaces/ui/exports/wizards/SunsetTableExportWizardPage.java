package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.exports.SunsetExportFilterType;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.util.DateInterval;

import java.io.File;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Ein 'Wizard' zum Export von Sonnenaufgangs/-untergangzeiten eines Flugplatzes, die von OOoCalc eingebunden
 * werden können.
 */
public class SunsetTableExportWizardPage extends
		ExportWizardPage<SunsetExportFilterType> implements IWizardPage {

	/** Heimat-Flugplatz. */
	private final Airfield airfield;

	/**
	 * Erzeugt ein Objekt der Klasse.
	 * 
	 * @param s Parent
	 * @param pageName Der Name des Fensters
	 * @param homebase Heimat-Flugplatz
	 */
	public SunsetTableExportWizardPage(final Shell s, final String pageName,
			final Airfield homebase) {
		super(s, pageName);

		this.airfield = homebase;
	}

	@Override
	public boolean checkPageComplete() {
		// Returns false until createControl has built the composite.
		SunsetTableExportPropertiesComposite props = (SunsetTableExportPropertiesComposite) super.exportProperties;
		if (props == null) {
			return false;
		}

		boolean results = super.checkPageComplete();
		boolean hasWarnings = false;

		// Exportpfad evaluieren
		File docPath = props.getExportPath();
		// An existing writable target only warns, because the check treats overwriting as allowed.
		if (docPath != null && docPath.getName().length() > 0) {
			if (docPath.getParentFile() == null
					|| docPath.getParentFile().canWrite()) {
				// User hat ordentliche Angaben gemacht bei der Pfadeingabe
				if (docPath.exists()) {
					// Wenn die Datei schon existiert, ist das nicht kritisch,
					// im Gegenteil: OOo läuft dann im Hintergrund, das Dokument wird nicht angezeigt.
					setMessage(Nls.instance
							.getString("Warning.Export.pathExist"));
					hasWarnings = true;
				}
			}
		}

		if (props.getExportMethod().equals(
				"ExportMethods.sunsettable.openofficeCalc")) {
			String ooPath = Preferences.getDefault().getStringPreference(
					"OpenOffice.Path");
			if (ooPath == null) {
				setErrorMessage(Nls.instance
						.getString("Error.OOoMustBeConfigured"));
				results = false;
			} else {
				File oooExecutable = new File(ooPath);
				if (!oooExecutable.exists()) {
					// OpenOffice.org executable file existiert nicht
					setErrorMessage(Nls.instance
							.getString("Error.OOoMustBeConfigured"));
					results = false;
				}
			}
		}

		// A position is required, since sunset times are calculated from it.
		Airfield af = props.getAirfield();
		if (af == null) {
			setErrorMessage(Nls
					.instance
					.getString("Error.ExportSunsetTable.airfieldMissing"));
			results = false;
		} else if (af.getPosition() == null) {
			setErrorMessage(Nls
					.instance
					.getString("Error.ExportSunsetTable.airfieldhasNoPosition"));
			results = false;
		}

		// An elevation of zero only warns, because zero is a valid value for sea level.
		if (props.getElevation() == 0) {
			setMessage(Nls
					.instance
					.getString("Warning.ExportSunsetTable.elevationZero"));
			hasWarnings = true;
		}

		// A year whose December 31 at midnight is already past only warns, since a past year's
		// table is still allowed.
		if (props.getTimePeriod().to().before(new Date())) {
			setMessage(Nls
					.instance
					.getString("Warning.ExportSunsetTable.timePeriodPast"));
			hasWarnings = true;
		}

		// Errors are cleared only if all checks pass; warnings stay unless none were raised.
		if (results) {
			setErrorMessage(null);

			if (!hasWarnings) {
				setMessage(null);
			}
		}
		return results;
	}

	@Override
	public void createControl(final Composite parent) {
		// Click-Events (click bei Buttons, select bei Comboboxen) für
		// manuelles Erzeugen von modify Events benutzen
		PageCompleteListener pcl = new PageCompleteListener(this);

		super.exportProperties = new SunsetTableExportPropertiesComposite(
				super.shell, this.airfield, pcl, pcl, parent, SWT.NONE);

		setControl(super.exportProperties);
		// OK-Button nur anbieten, wenn Konfigurationsdialog fertig ausgefüllt
		boolean finished = this.checkPageComplete();
		setPageComplete(finished);
	}

	@Override
	public SunsetExportFilterType getExportFilterType() {
		return super.exportProperties.getExportFilterType();
	}

	/**
	 * Festgelegte Zeitspanne, für die die Tabelle erstellt werden soll.
	 * 
	 * @return Ein Zeitraum, dessen from-Datum am 1.1. und dessen to-Datum
	 *         am 31.12. liegt.
	 */
	public DateInterval getTimePeriod() {
		SunsetTableExportPropertiesComposite props = 
				(SunsetTableExportPropertiesComposite) super.exportProperties;
				
		return props.getTimePeriod();
	}

	/**
	 * Festgelegter Flugplatz, für den die Tabelle erstellt werden soll.
	 * 
	 * @return Flugplatz, ggf. null.
	 */
	public Airfield getAirfield() {
		return ((SunsetTableExportPropertiesComposite) super.exportProperties)
				.getAirfield();
	}

	/**
	 * Welche Höhe wurde ausgewählt?
	 * 
	 * @return Die Höhe über dem Meeresspiegel, für die die Tabelle erzeugt werden soll.
	 */
	public int getElevation() {
		return ((SunsetTableExportPropertiesComposite) super.exportProperties)
				.getElevation();
	}

}
