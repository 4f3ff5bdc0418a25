package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.exports.StudentLogsExportFilterType;
import de.CalmeTro.skylog.prefs.Preferences;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Ein 'Wizard' zum Export von Schülerlogs
 */
public class StudentLogExportWizardPage extends
		ExportWizardPage<StudentLogsExportFilterType> {

	/** Bucheintrag, der evtl. Basis des Exports ist. */
	private final StudentLog studentLog;

	/**
	 * Erstellt ein Objekt der Klasse.
	 * 
	 * @param shell
	 * @param pageName
	 * @param aLog
	 */
	public StudentLogExportWizardPage(final Shell shell, final String pageName,
			final StudentLog aLog) {
		super(shell, pageName);

		studentLog = aLog;
	}

	@Override
	public boolean checkPageComplete() {
		// Until createControl has run, exportProperties is null, so the page counts as incomplete
		// and no message is set.
		StudentLogExportPropertiesComposite props = (StudentLogExportPropertiesComposite) super.exportProperties;
		if (props == null) {
			return false;
		}

		// Every check below can only clear results, never set it again, so one failure keeps the
		// page incomplete.
		boolean results = super.checkPageComplete();
		boolean hasWarnings = false;

		// Exportpfad evaluieren
		boolean needEncryption = props.isToBeEncrypted();

		File docPath = props.getExportPath();
		// An existing target file only produces a warning, not an error, and the warning is set
		// only when the parent folder is writable or absent.
		if (docPath != null && docPath.getName().length() > 0) {
			if (docPath.getParentFile() == null
					|| docPath.getParentFile().canWrite()) {
				// User hat ordentliche Angaben gemacht bei der Pfadeingabe
				if (docPath.exists()) {
					// Wenn die Datei schon existiert, ist das nicht kritisch,
					// im Gegenteil: OOo läuft dann im Hintergrund, das
					// Dokument wird nicht angezeigt.
					setMessage(Nls.instance
							.getString("Warning.Export.pathExist"));
					hasWarnings = true;
				}
			}
		}

		StudentLogsExportFilterType filterType = props.getExportFilterType();
		StudentLog log = props.getStudentLog();
		// The single-log filter needs a selected log; the other filter types pass without one.
		if (filterType == StudentLogsExportFilterType.LOG && log == null) {
			setErrorMessage(Nls.instance
					.getString("Error.ExportStudentLogs.studentLogMissing"));
			results = false;
		}

		// Only the OpenOffice Calc method needs a configured, existing executable; the XML and CSV
		// methods skip these checks.
		if (props.getExportMethod().equals(
				"ExportMethods.studentLogs.openofficeCalc")) {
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

			// Calc export is refused for the all-logs filter and for encryption, and each later
			// error replaces the earlier message.
			if (filterType == StudentLogsExportFilterType.ALL_STUDENT_LOGS) {
				setErrorMessage(Nls
						.instance
						.getString("Error.ExportStudentLogs.oooNotPossibleWithAllLogs"));
				results = false;
			}

			if (needEncryption) {
				// Verschlüsselung ist bei OpenOffice.org nicht möglich
				setErrorMessage(Nls
						.instance
						.getString("Error.Export.oooNotPossibleWithEncryption"));
				results = false;
			}
		}

		// Messages are cleared only when every check passed, and a warning set above survives this
		// step.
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
		PageCompleteListener pcl = new PageCompleteListener(this);

		// The same listener serves as modify and selection listener, so any edit in the composite
		// re-runs checkPageComplete.
		super.exportProperties = new StudentLogExportPropertiesComposite(
				super.shell, studentLog, pcl, pcl, parent, SWT.NONE);

		setControl(super.exportProperties);
		// OK-Button nur anbieten, wenn Konfigurationsdialog fertig ausgefüllt
		boolean finished = this.checkPageComplete();
		setPageComplete(finished);

	}

	/**
	 * Referenz auf die Daten des Logs, das evtl. Ausgangsdaten für den Export
	 * liefert.
	 * 
	 * @return Das Buchungslog.
	 */
	public StudentLog getStudentLog() {
		StudentLogExportPropertiesComposite props = (StudentLogExportPropertiesComposite) super.exportProperties;
		// Throws a NullPointerException if called before createControl.
		return props.getStudentLog();
	}

	@Override
	public StudentLogsExportFilterType getExportFilterType() {
		return super.exportProperties.getExportFilterType();
	}

}
