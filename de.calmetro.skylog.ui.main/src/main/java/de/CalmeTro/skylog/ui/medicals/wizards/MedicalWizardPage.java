package de.CalmeTro.skylog.ui.medicals.wizards;

import de.CalmeTro.fly.Medical;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.jface.DateChoosenListener;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;

import java.util.Date;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Seite im Wizard zum Bearbeiten oder Hinzufügen einer Medicals eines Piloten.
 */
class MedicalWizardPage extends WizardPage implements IWizardPage {

	private MedicalPropertiesComposite medicalProperties;

	/**
	 * der Eigner des Medicals. Dieser darf nicht verändert werden.
	 */
	private final Person holder;

	private final Medical editedMedical;

	/**
	 * @param pageName
	 *            Name der Seite
	 * @param p
	 *            der Eigner des Medicals
	 * @param m
	 *            das zu bearbeitende Medical oder <code>null</code>, wenn ein
	 *            neues Medicals erstellt werden soll
	 */
	MedicalWizardPage(String pageName, Person p, Medical m) {
		super(pageName);
		assert (m == null || m.getHolder().equals(p));
		holder = p;
		editedMedical = m;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.
	 * widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// The last constructor argument is true only when a new medical is being created, so the
		// composite knows it is in creation mode.
		medicalProperties = new MedicalPropertiesComposite(new PageCompleteListener(this), new DateChoosenListener(this),
				parent, SWT.NONE, editedMedical == null);

		// The control must be set before the fields are filled and completeness is checked, since
		// the listeners passed above report back to this page.
		setControl(medicalProperties);
		if (editedMedical == null) {
			medicalProperties.setFields(holder);
		} else {
			medicalProperties.setFields(editedMedical);
		}
		// Computes the initial state so an edited medical that is already valid lets the wizard
		// finish without any further input.
		setPageComplete(checkPageComplete());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.CalmeTro.rcp.jface.wizard.IWizardPage#checkPageComplete()
	 */
	@Override
	public boolean checkPageComplete() {
		Person medicalHolder = medicalProperties.getHolder();
		assert medicalHolder == null || medicalHolder.isPilot();
		boolean complete = true;

		// All checks run even after one fails, and each failure overwrites the error message, so
		// the message shown is the one from the last failing check (the holder check wins).
		Date validFrom = medicalProperties.getValidityCommencementDate();
		if (validFrom == null) {
			setErrorMessage(Nls.instance.getString("Error.Medical.mustHaveValidFrom"));
			complete = false;
		}

		Date validUntil = medicalProperties.getValidUntil();
		if (validUntil == null) {
			setErrorMessage(Nls.instance.getString("Error.Medical.mustHaveValidUntil"));
			complete = false;
		}

		// The end must lie strictly after the start; equal dates count as invalid.
		if (validUntil != null && validFrom != null && !validUntil.after(validFrom)) {
			setErrorMessage(Nls.instance.getString("Error.Medical.validityError"));
			complete = false;
		}

		String type = medicalProperties.getType();
		// getType() is assumed never to return null; an empty string means no type was chosen.
		if (type.length() == 0) {
			setErrorMessage(Nls.instance.getString("Error.Medical.mustHaveType"));
			complete = false;
		}

		int classNo = medicalProperties.getClassNo();
		// Under "EASA" only classes up to 2 are allowed; other types accept any class number.
		if ("EASA".equals(type) && classNo > 2) {
			setErrorMessage(Nls.instance.getFormattedTemplate("Error.Medical.invalidClass", classNo, type));
			complete = false;
		}

		if (medicalHolder == null) {
			setErrorMessage(Nls.instance.getString("Error.Medical.mustHaveHolder"));
			complete = false;
		}

		// The error message is cleared only when every check passed, so a stale message never
		// outlives a fixed field.
		if (complete) {
			setErrorMessage(null);
		}

		return complete;
	}

	/**
	 * Es wird ein {@link Medical} entweder neu erstellt oder ein schon
	 * bestehendes aktualisiert.
	 * <p>
	 * Diese Methode prüft die Daten nicht ein weiteres Mal. Wenn die
	 * {@link #checkPageComplete()} noch nicht aufgerufen wurde oder wenn diese
	 * Methode 'false' liefert, liegt ein Fehler vor.
	 * 
	 * @return das neue oder veränderte Medical, welches nun noch in der
	 *         Datenbank gespeichert werden muss.
	 */
	Medical createOrUpdateMedical() {
		// Completeness is rechecked only when assertions are enabled; otherwise invalid input is
		// written through unchecked.
		assert checkPageComplete();
		Person medicalHolder = medicalProperties.getHolder();
		assert medicalHolder != null && medicalHolder.isPilot();
		// An edited medical is changed in place and keeps its holder, even if the composite holds
		// another one.
		Medical aMedical = editedMedical == null ? new Medical(medicalHolder) : editedMedical;

		int classNo = medicalProperties.getClassNo();
		aMedical.setClassNo(classNo);
		// The class-1 flag is derived from the class number, so both always agree after saving:
		// class 1 gives true, class 2 gives false.
		aMedical.setClass1(classNo == 1);
		aMedical.setType(medicalProperties.getType());
		aMedical.setRefNo(medicalProperties.getReferenceNo());
		aMedical.setAmeIdNo(medicalProperties.getAmeIdNo());
		aMedical.setIssuingAuthority(medicalProperties.getIssuingAuthority());
		aMedical.setInitialMedicalExamination(medicalProperties.getDateOfInitalExam());
		aMedical.setDateOfIssue(medicalProperties.getDateOfIssue());

		Date validFrom = medicalProperties.getValidityCommencementDate();
		assert validFrom != null;
		aMedical.setValidFrom(validFrom);

		Date validUntil = medicalProperties.getValidUntil();
		assert validUntil != null && validUntil.after(validFrom);
		aMedical.setValidUntil(validUntil);

		return aMedical;
	}

}
