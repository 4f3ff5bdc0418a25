package de.CalmeTro.skylog.fi.ui.studentlog.wizards;

import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.ISyllabusManager;
import de.CalmeTro.skylog.util.check.Check;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;
import de.CalmeTro.skylog.util.jface.SkylogWizardPage;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class StudentLogSyllabusesWizardPage extends SkylogWizardPage implements IWizardPage {

	/**
	 * Die graphische Eigenschaftsanzeige fuer den {@link StudentLog}.
	 */
	private StudentLogSyllabusPropertiesComposite syllabusProperties;

	/**
	 * Der dargestellte Eintrag oder <code>null</code> bei Neuanlage.
	 */
	private final StudentLog editedLog;
	
	/**
	 * Der Syllabus Manager.
	 */
	private final ISyllabusManager sm;
	
	/**
	 * Die vom Anwender beim Vorg&auml;nger ausgew&auml;hlte Ziel-Lizenz.
	 */
	private LicenceTitle aspiredLicence;
	
	/**
	 * Die vom Anwender beim Vorg&auml;nger ausgew&auml;hlten Ziel-Ratings.
	 */
	private Set<RatingTypeMapper> aspiredRatings;
	
	/**
	 * Konstruktor.
	 * @param pageName Der name der Wizard-Seite.
	 */
	public StudentLogSyllabusesWizardPage(String pageName, Person p, StudentLog log) {
		super(pageName);
		// An existing log must belong to the given person; a null log means a new entry and skips
		// this check.
		if(log != null) {
			if(!log.getStudent().equals(p)) {
				throw new IllegalArgumentException();
			}
		}
		this.editedLog = log;
		sm = dataManager.getSyllabusManager();
	}

	/**
	 * {@inheritDoc}
	 */
	public void createControl(Composite parent) {
		syllabusProperties
				= new StudentLogSyllabusPropertiesComposite(
						new PageCompleteListener(this), 
						parent, 
						SWT.NONE);

		setControl(syllabusProperties);
		if(editedLog != null) {
			syllabusProperties.setFields(editedLog);
			// For an edited log the aspired licence and ratings start from the stored log. For a
			// new log the ratings start empty so setAspiredRatings can add to them; the licence
			// stays null until the page-change listener sets it.
			aspiredLicence = editedLog.getAspiredLicence();
			aspiredRatings = editedLog.getAspiredRatings();
		} else {
			aspiredRatings = new HashSet<>();
		}
		setPageComplete(checkPageComplete());
	}
	
	/**
	 * Überprüft ob die Eintragungen auf der Seite genügend sind,
	 * so dass Weiter zur nächsten Seite geklickt werden darf.
	 * <p>
	 * Überprüft die Ausbildungen.
	 * 
	 * @return <code>true</code> wenn alles okay, <code>false</code> sonst.
	 */
	public boolean checkPageComplete() {
		Set<Syllabus> allSyllabuses = sm.getSyllabuses();
		// All three checks are always evaluated and combined with and; the last two do nothing
		// when no syllabuses exist at all, so that case yields only the "none available" warning.
		Check c =    checkSyllabusesExists(allSyllabuses) // hat er was?
				.and(checkSyllabusExists(allSyllabuses)) // hat er es?
				.and(checkLicenceAndRatingsTRained(allSyllabuses));
		setMessages(c);
		return c.pageCompleteResult();
	}
	
	/**
	 * Überprüft ob überhaupt Ausbildungen verfügbar sind.
	 * @param allSyllabuses Alle eingetragenen Ausbildungen.
	 * @return Erfüllungstatus.
	 */
	private Check checkSyllabusesExists(Set<Syllabus> allSyllabuses) {
		if(allSyllabuses.isEmpty()) {
			return Check.revealWarning(
						Nls.instance.getString("Warning.StudentLog.noSyllabusesAvailable"));
		} else {
			return Check.revealComplete();
		}
	}

	/**
	 * Überprüft ob Ausbildungen für den Eintrag angegeben sind.
	 * @param allSyllabuses Alle eingetragenen Ausbildungen.
	 * @return Erfüllungstatus.
	 */
	private Check checkSyllabusExists(Set<Syllabus> allSyllabuses ) {
		Check c = Check.revealComplete();
		if(!allSyllabuses.isEmpty()) {
			Set<Syllabus> syllabuses = getSyllabuses();
			
			if(syllabuses.isEmpty()) {
				c = Check.revealWarning(Nls.instance.getString("Warning.StudentLog.noSyllabuses"));
			}
		}
		return c;
	}
	
	/**
	 * Überprüft ob Ratings erworben werden, die per Ausbildung trainiert werden.
	 * @param allSyllabuses Alle eingetragenen Ausbildungen.
	 * @return Erfüllungstatus.
	 */
	private Check checkLicenceAndRatingsTRained(Set<Syllabus> allSyllabuses) {
		Check c = Check.revealComplete();
		if(!allSyllabuses.isEmpty()) {
			Set<Syllabus> syllabuses = getSyllabuses();
			
			if(!syllabuses.isEmpty()) {
				// The licence is checked first; rating coverage is reported only when the licence
				// check passes.
				if(!checkLicenceTrained(syllabuses)) {
					c = Check.revealWarning(
							Nls.instance.getFormattedTemplate(
												"Warning.StudentLog.LicenceNotTrained",
												aspiredLicence.getTitle()));
				} else {
					Set<RatingTypeMapper> ratingsNotTrained = checkRatingsTrained(syllabuses);
					if(!ratingsNotTrained.isEmpty()) {
						String rs = RatingTypeMapper.ratings2string(ratingsNotTrained);
						c = Check.revealWarning(Nls.instance.getFormattedTemplate(
										"Warning.StudentLog.RatingNotTrained", 
										rs));
					}
				}
			}
		}
		return c;
	}

	/**
	 * A null aspired licence counts as trained. Otherwise some chosen syllabus must carry the
	 * identical LicenceTitle instance, compared by reference.
	 */
	private boolean checkLicenceTrained(Set<Syllabus> syllabuses) {
		if(aspiredLicence == null) {
			return true;
		} else {
			for(Syllabus s : syllabuses) {
				LicenceTitle alt = s.getAspiredLicence();
				if(alt == this.aspiredLicence) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Überprüfe, ob der Nutzer eine Kombination aus Syllabuses ausgewählt hat,
	 * die es ihm erlaubt, die von ihm anvisierten Ratings zu erlernen.
	 * 
	 * @param syllabuses Die verwendeten Ausbildungen.
	 * @return Die nicht trainierten Ratings.
	 */
	private Set<RatingTypeMapper> checkRatingsTrained(Set<Syllabus> syllabuses) {
		// Returns the aspired ratings that no chosen syllabus covers. For example, aspired {A, B}
		// with syllabuses covering {A} and {C} leaves {B}. The loop stops early once nothing is
		// left to cover.
		if(aspiredRatings == null) {
			return Collections.emptySet();
		} else {
			Set<RatingTypeMapper> untrained = new HashSet<>(aspiredRatings);
			
			Iterator<Syllabus> it = syllabuses.iterator();
			while(it.hasNext() && !untrained.isEmpty()) {
				Syllabus s = it.next();
				
				for(RatingTypeMapper rtm : s.getAspiredRatings()) {
					untrained.remove(rtm);				
				}
			}
			return untrained;
		}
	}


	/**
	 * Erfrage die gew&auml;hlten Ausbildungsbl&ouml;cke.
	 * @return Die gew&auml;hlten Ausbildungsbl&ouml;cke.
	 */
	Set<Syllabus> getSyllabuses() {
		return syllabusProperties.getSyllabuses();
	}

	/**
	 * Setze die vorab auf der Vorg&auml;ngerseite bearbeitete Ziellizenz.
	 * Ist nur von {@link StudentLogWizard} aufzurufen, um dieses
	 * Datum verteilen zu k&ouml;nnen.
	 * 
	 * @param title Die vorab bearbeitet Ziellizenz.
	 */
	void setAspiredLicence(LicenceTitle title) {
		this.aspiredLicence = title;
	}

	/**
	 * F&uuml;ge die vorab auf der Vorg&auml;ngerseite bearbeiteten Zielratings hinzu.
	 * Ist nur von {@link StudentLogWizard} aufzurufen, um dieses
	 * Datum verteilen zu k&ouml;nnen.
	 * 
	 * @param ratings Die vorab bearbeitet Zielratings.
	 */
	void setAspiredRatings(Set<RatingTypeMapper> ratings) {
		// Ratings are added to the existing set and never removed, so ratings taken away on the
		// first page since an earlier switch remain here.
		for (RatingTypeMapper rtm : ratings) {
			aspiredRatings.add(rtm);
		}
	}

	@Override
	protected Class<?> getBundleClassForImages() {
		return StudentLogWizard.class;
	}
}
