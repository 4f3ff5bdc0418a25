package de.CalmeTro.skylog.fi.ui.syllabus.wizards;

import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.ISyllabusManager;
import de.CalmeTro.skylog.util.jface.SkylogWizard;
import de.CalmeTro.util.MessageCollector;

/**
 * This is the wizard for entering or editing an exercise template.
 */
public class ExerciseTemplateWizard extends SkylogWizard {
	/**
	 * Null when a new template is created; otherwise the template being edited in place.
	 */
	private ExerciseTemplateWizardPage page;
	private ExerciseTemplate editedExerciseTemplate = null;
	private Syllabus selectedSyllabus = null;

	/**
	 * The constructor.
	 */
	public ExerciseTemplateWizard( final ExerciseTemplate tmpl, final Syllabus selectedSyllabus ) {
		editedExerciseTemplate = tmpl;
		this.selectedSyllabus = selectedSyllabus;
	}

	/**
	 * Adding pages to this wizard. The string provided for the page id, should
	 * be saved to some global class to have it consistent over both the add
	 * and edit wizard.
	 */
	public void addPages() {
		page = new ExerciseTemplateWizardPage( Nls.instance.getString( "Wizard.page.ExerciseTemplate1" ), editedExerciseTemplate, selectedSyllabus );
		page.setTitle( Nls.instance.getString( "Wizard.Title.ExerciseTemplate" ) );
		page.setDescription( Nls.instance.getString( "Wizard.Description.ExerciseTemplate" ) );
		page.setImageDescriptor( getImageDescriptor( "easa.gif" ) );

		addPage( page );
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard. It
	 * creates a new exercise template or updates the edited one.
	 */
	public boolean performFinish() {
		final ExerciseTemplate template = page.createOrUpdateExerciseTemplate();
		final Syllabus syllabus = template.getSyllabus();

		final ISyllabusManager sManager = dataManager.getSyllabusManager();
		// A new template is registered under its syllabus; an existing one is updated.
		final MessageCollector checkResults = editedExerciseTemplate == null ? sManager.registerNewInstance( syllabus, template ) : sManager.update( template );

		if( checkResults.hasErrors() ) {
			MessageDialog.openForMessageCollector( getShell(), checkResults );
		}

		// Returning false keeps the wizard open so the errors can be fixed.
		return !checkResults.hasErrors();
	}
}
