/*
 * Copies a syllabus through a wizard. The constructor swaps the edited syllabus for a copy of the
 * given one. addPages shows one page whose remark includes the exercise count. performFinish takes
 * the syllabus built by the page and registers it as a new instance, showing any errors in a
 * dialog.
 */
package de.CalmeTro.skylog.fi.ui.syllabus.wizards;

import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.ISyllabusManager;
import de.CalmeTro.util.MessageCollector;

public class CopySyllabusWizard extends SyllabusWizard {
	public CopySyllabusWizard( final Syllabus s ) {
		super( s );
		// Replaces editedSyllabus with s.copy(), so the page and the finish step work on the copy
		// rather than on s.
		editedSyllabus = s.copy();
	}

	@Override
	public void addPages() {
		final String remark = Nls.instance.getFormattedTemplate( "Wizard.page.Syllabus1.remark", editedSyllabus.getNoOfExercises() );
		page = new CopySyllabusWizardPage( Nls.instance.getString( "Wizard.page.Syllabus1" ), editedSyllabus, remark );
		page.setTitle( Nls.instance.getString( "Wizard.Title.Syllabus.Copy" ) );
		page.setDescription( Nls.instance.getString( "Wizard.Description.Syllabus" ) );
		page.setImageDescriptor( getImageDescriptor( "easa.gif" ) );

		addPage( page );
	}

	@Override
	public boolean performFinish() {
		final Syllabus aSyllabus = page.createOrUpdateSyllabus();

		final ISyllabusManager sManager = dataManager.getSyllabusManager();
		final MessageCollector checkResults = sManager.registerNewInstance( aSyllabus );
		if( checkResults.hasErrors() ) {
			MessageDialog.openForMessageCollector( getShell(), checkResults );
		}

		// Returning false when there are errors keeps the wizard open after the message dialog
		// closes.
		return !checkResults.hasErrors();
	}
}
