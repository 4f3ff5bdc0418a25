package de.CalmeTro.skylog.fi.ui.studentlog.wizards;

import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.check.Check;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;
import de.CalmeTro.skylog.util.jface.SkylogWizardPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/** This wizard default page let's the user verify the automatically selected exercises
 * for copying the {@code Exercise}
 * information. It also let's the user modify the selections and view start
 * and completion exercises from the source information.
 * */
class ExerciseInformationSelectorWizardPage
	extends SkylogWizardPage
	implements IWizardPage {
	private final StudentLog targetLog;
	private ExerciseInformationSelectorComposite composite;

	/**
	 * This page lets the user select exercises for copying
	 * information into a new log for syllabus changes.
	 * @param pageName the page's name
	 * @param l the student log that is manually edited */
	ExerciseInformationSelectorWizardPage(
		final String pageName,
		final StudentLog l) {
		super(pageName);
		targetLog = l;
	}

	public void createControl(
		final Composite parent) {
		// The listener ties composite state events to this page's completeness check.
		composite = new ExerciseInformationSelectorComposite(
			new PageCompleteListener(this),
			parent,
			SWT.NONE,
			targetLog);
		setControl(composite);
		// Until setModel is called the model is null, so the page starts incomplete.
		setPageComplete(checkPageComplete());
	}

	@Override
	public boolean checkPageComplete() {
		// May be called before createControl has run only at the cost of a NullPointerException,
		// since composite is set there.
		final ExerciseInformationSelectorModel model = composite.getModel();
		if (model == null) return false;

		// An inconsistent selection only raises a warning; copying nothing makes the page
		// incomplete. Both checks are combined so each can report its own message.
		final Check c =
		(model.isInformationConsistent()
			? Check.revealComplete()
			: Check.revealWarning(Nls.instance.getString("Wizard.Error.ExerciseInformation.copyInfoInconsistent")) //$NON-NLS-1$
		).and(
		(model.isInformationCopied()
			? Check.revealComplete()
			: Check.revealIncomplete(Nls.instance.getString("Wizard.Error.ExerciseInformation.nothingCopied")) //$NON-NLS-1$
		));
		setMessages(c);
		return c.pageCompleteResult();
	}

	@Override
	protected Class<?> getBundleClassForImages() {
		return ExerciseInformationWizard.class;
	}

	/** Set the model for displaying information in the viewer.
	 * @param sourceLog the log containing a source for information
	 * @param sourceSyl the syllabus that shall be used as a source
	 * @param targetSyl the syllabus that is used as the target for information
	 * to be copied.
	 * */
	void setModel(
		final StudentLog sourceLog,
		final Syllabus sourceSyl,
		final Syllabus targetSyl) {
		// Requires createControl to have run first, since composite is created there.
		composite.setModel(sourceLog, sourceSyl, targetSyl);
	}

	/** Get the UI model containing all information who has to be copied from
	 * where. */
	ExerciseInformationSelectorModel getModel() {
		return composite.getModel();
	}
}
