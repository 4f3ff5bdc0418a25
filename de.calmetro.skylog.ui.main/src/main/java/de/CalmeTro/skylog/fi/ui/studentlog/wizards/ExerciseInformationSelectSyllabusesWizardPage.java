/*
 * Wizard page that hosts ExerciseInformationSelectSyllabusesComposite and checks that the chosen
 * source and target syllabuses differ. createControl passes a PageCompleteListener for this page
 * into the composite, so combo changes lead back to checkPageComplete. The getters delegate to the
 * composite and work only after createControl has run.
 */
package de.CalmeTro.skylog.fi.ui.studentlog.wizards;

import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.util.check.Check;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;
import de.CalmeTro.skylog.util.jface.SkylogWizardPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class ExerciseInformationSelectSyllabusesWizardPage
	extends SkylogWizardPage
	implements IWizardPage
{
	private final StudentLog targetLog;
	private final IDataManager dm;
	private ExerciseInformationSelectSyllabusesComposite composite;
		
	ExerciseInformationSelectSyllabusesWizardPage(
		String pageName,
		IDataManager dm,
		StudentLog l
	)
	{
		super(pageName);
		targetLog = l;
		this.dm = dm;
	}

	public void createControl(Composite parent) {
		composite = new ExerciseInformationSelectSyllabusesComposite(
			new PageCompleteListener(this),
			parent,
			SWT.NONE,
			dm,
			targetLog
		);
		
		setControl(composite);
		// Completeness is also checked once right away. Example: a target log with two syllabuses
		// is guessed as its own source, and both combos preselect the first syllabus of that same
		// set, so the page opens showing the equal-syllabus error.
		setPageComplete(checkPageComplete());
	}

	@Override
	public boolean checkPageComplete() {
		Syllabus targetSyllabus = composite.getTargetSyllabus();
		Syllabus sourceSyllabus = composite.getSourceSyllabus();
		
		Check c;
		
		// The page is complete exactly when the two selected syllabuses are not equal. setMessages
		// then shows the error or clears it according to the Check.
		c = targetSyllabus.equals(sourceSyllabus) ?
			Check.revealError(
				Nls.instance.getString("Wizard.Error.ExerciseInformation.equalSourceAndTargetSyllabus")
			) :
			Check.revealComplete();
		
		setMessages(c);
		
		return c.pageCompleteResult();
	}
	
	/**
	 * Images are looked up relative to the wizard class.
	 */
	@Override
	protected Class<?> getBundleClassForImages()
	{
		return ExerciseInformationWizard.class;
	}
	
	StudentLog getSourceStudentLog()
	{
		return composite.getSourceStudentLog();
	}
	
	Syllabus getSourceSyllabus()
	{
		return composite.getSourceSyllabus();
	}
	
	Syllabus getTargetSyllabus()
	{
		return composite.getTargetSyllabus();
	}
}
