/*
 * Wizard page for copying a syllabus. It always marks itself as creating a new syllabus and builds
 * a properties composite that also shows a remark. It fills that composite from the edited
 * syllabus, and on finish it puts the entered name on the syllabus built by the superclass.
 */
package de.CalmeTro.skylog.fi.ui.syllabus.wizards;

import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class CopySyllabusWizardPage extends SyllabusWizardPage {
	private final String remark;

	public CopySyllabusWizardPage( final String pageName, final Syllabus syllabus, final String remark ) {
		super( pageName, syllabus );
		createNew = true;
		this.remark = remark;
	}

	/*
	 * @see IDialogPage#createControl(Composite)
	 */
	@Override
	public void createControl( final Composite parent ) {
		syllabusProperties = new SyllabusPropertiesWithRemarkComposite( new PageCompleteListener( this ), parent, SWT.NONE, true );
		setControl( syllabusProperties );
		((SyllabusPropertiesWithRemarkComposite)syllabusProperties).setRemark( remark );

		assert editedSyllabus != null;
		syllabusProperties.setFields( editedSyllabus );

		// Computed after setFields, so the page-complete state reflects the prefilled copy rather
		// than empty fields.
		setPageComplete( checkPageComplete() );
	}

	@Override
	Syllabus createOrUpdateSyllabus() {
		final Syllabus syllabus = super.createOrUpdateSyllabus();
		syllabus.setName( syllabusProperties.getSyllabusName() );

		return syllabus;
	}
}
