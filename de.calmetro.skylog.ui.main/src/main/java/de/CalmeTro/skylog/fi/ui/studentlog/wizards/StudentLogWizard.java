package de.CalmeTro.skylog.fi.ui.studentlog.wizards;

import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.util.jface.SkylogWizard;
import de.CalmeTro.util.MessageCollector;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.WizardDialog;

public class StudentLogWizard extends SkylogWizard {

	/**
	 * Eintragungen f&uuml;r den Eintrag.
	 */
	private StudentLogWizardPage page1;

	/**
	 * Auswahl der Ausbildungen f&uuml;r den Eintrag.
	 */
	private StudentLogSyllabusesWizardPage page2;

	/**
	 * Referenz auf die Person, zu der der Eintrag geh&ouml;rt.
	 */
	private final Person student;
	
	/**
	 * Bearbeiteter Eintrag oder <code>null</code> bei Neuanlage.
	 */
	private StudentLog editedLog = null;
	
	/**
	 * Wizard-Seitenwechsel-Listener.
	 */
	protected IPageChangedListener pageListener;

	/**
	 * Konstruktor.
	 * 
	 * @param p
	 *            Person, an welche der Eintrag gebunden werden soll.
	 * @param l Ein bestehender Eintrag der zu editieren ist oder <code>null</code>, um einen neuen
	 *          Eintrag anzulegen.
	 */
	public StudentLogWizard(Person p, StudentLog l) {
		this.student = p;
		this.editedLog = l;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addPages() {

		page1 = new StudentLogWizardPage(
				Nls.instance.getString("Wizard.page.StudentLog1"),
				student,
				editedLog);
		page1.setTitle(Nls.instance.getString("Wizard.Title.StudentLog"));
		page1.setDescription(Nls
				.instance.getString("Wizard.Description.StudentLog"));
		page1.setImageDescriptor(getImageDescriptor("PPL-Fragenkatalog96x47.gif"));
		addPage(page1);
		
		page2 = new StudentLogSyllabusesWizardPage(
				Nls.instance.getString("Wizard.page.StudentLog2"),
				student,
				editedLog);
		page2.setTitle(Nls.instance.getString("Wizard.Title.StudentLog"));
		page2.setDescription(Nls
				.instance.getString("Wizard.Description.StudentLog"));
		page2.setImageDescriptor(getImageDescriptor("easa.gif"));
		addPage(page2);
		
		pageListener = new StudentLogWizardPageChangedListener();
		// The cast assumes this wizard is shown in a WizardDialog, and getContainer must already
		// be set when addPages runs.
		WizardDialog wd = (WizardDialog) getContainer();
		wd.addPageChangedListener(pageListener);
	}

	public boolean performFinish() {
		// Page 1 creates a new log or updates the edited one; its syllabus list is then replaced
		// entirely by the rows chosen on page 2.
		StudentLog aLog = page1.createOrUpdateStudentLog();
		
		// Ausbildungen vollständig neu setzen.
		aLog.removeSyllabuses();
		for (Syllabus s : page2.getSyllabuses()) {
			aLog.addSyllabus(s);
		}
		
		// Speichern; bei Erfolg auch Personmanager benachrichtigen
		IStudentLogManager sManager = dataManager.getStudentLogManager();
		MessageCollector checkResults = 
				editedLog == null 	? sManager.registerNewInstance(aLog)
									: sManager.update(aLog);

		if (checkResults.hasErrors()) {
			MessageDialog.openForMessageCollector(this.getShell(), checkResults);
		} else {
			IPersonManager pm = dataManager.getPersonManager();
			Person aStudent = aLog.getStudent();
			pm.firePropertyChange(
					pm.getPropertyUpdatedInstance(),
					aStudent,
					aStudent);
		}
		return !checkResults.hasErrors();
	}
	
	/**
	 * Ein Listener f&uuml;r Seitenwechsel. &Uuml;bertr&auml;gt beim Wechsel auf die
	 * Ausbildungsseite Ziellizenz und Zielratings der ersten Seite.
	 */
	class StudentLogWizardPageChangedListener implements IPageChangedListener {

		/**
		 * Auf Seitenwechsel reagieren: Daten altes &rarr; neues synchronisieren.
		 * 
		 * @param event
		 *            Das Seitenwechselspezifikation.
		 */
		public void pageChanged(PageChangedEvent event) {
			StudentLogWizard wiz = StudentLogWizard.this;
			
			// The licence and ratings from page 1 are copied on every switch to page 2, before its
			// completeness is checked again, so the coverage warnings use the current first-page
			// choices.
			if(event.getSelectedPage() == wiz.page2) {
				wiz.page2.setAspiredLicence(wiz.page1.getAspiredLicence());
				wiz.page2.setAspiredRatings(wiz.page1.getAspiredRatings());
			}
		}
	}
}
