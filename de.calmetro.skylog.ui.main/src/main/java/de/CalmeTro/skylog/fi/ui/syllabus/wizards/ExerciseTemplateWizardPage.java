/*
 * Wizard page that edits an ExerciseTemplate through ExerciseTemplatePropertiesComposite; a null
 * template means creating, which enables the syllabus choice and the default guesses.
 * checkPageComplete combines the objective check with the syllabus-and-id check and publishes the
 * resulting messages. createOrUpdateExerciseTemplate then copies the form values into a new
 * template or into the edited one.
 */
package de.CalmeTro.skylog.fi.ui.syllabus.wizards;

import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.check.Check;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;
import de.CalmeTro.skylog.util.jface.SkylogWizardPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ExerciseTemplateWizardPage extends SkylogWizardPage implements IWizardPage {
	private ExerciseTemplatePropertiesComposite exerciseTemplateProperties;
	private final ExerciseTemplate editedExerciseTemplate;
	private Syllabus selectedSyllabus = null;

	public ExerciseTemplateWizardPage( final String pageName, final ExerciseTemplate template, final Syllabus selectedSyllabus ) {
		super( pageName );
		this.editedExerciseTemplate = template;
		this.selectedSyllabus = selectedSyllabus;
	}

	/*
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl( final Composite parent ) {
		exerciseTemplateProperties = new ExerciseTemplatePropertiesComposite( new PageCompleteListener( this ), parent, SWT.NONE,
		        editedExerciseTemplate == null, selectedSyllabus );
		setControl( exerciseTemplateProperties );

		if( editedExerciseTemplate != null ) {
			exerciseTemplateProperties.setFields( editedExerciseTemplate );
		}

		setPageComplete( checkPageComplete() );
	}

	@Override
	public boolean checkPageComplete() {
		final Syllabus syllabus = exerciseTemplateProperties.getSyllabus();
		final String exId = exerciseTemplateProperties.getId();

		// An empty objective yields only a warning, while a missing syllabus or id is reported as
		// incomplete and a duplicate id as an error.
		final Check c = checkObjective().and( checkId( syllabus, exId ) );

		setMessages( c );
		return c.pageCompleteResult();
	}

	private Check checkObjective() {

		if( exerciseTemplateProperties.getObjective().length() == 0 ) {
			return Check.revealWarning( Nls.instance.getString( "Warning.ExerciseTemplate.noObjective" ) );
		}

		return Check.revealComplete();
	}

	private Check checkId( final Syllabus syllabus, final String exId ) {
		if( syllabus == null || exId == null || exId.length() == 0 ) {
			return Check.revealIncomplete( Nls.instance.getString( "Error.ExerciseTemplate.mustHaveSyllabusAndUniqueId" ) );
		}
		else if( checkIdUnique( syllabus, exId ) == false ) {
			return Check.revealError( Nls.instance.getString( "Error.ExerciseTemplate.mustHaveSyllabusAndUniqueId" ) );
		}
		else {
			return Check.revealComplete();
		}
	}

	private boolean checkIdUnique( final Syllabus s, final String changedId ) {
		for( final ExerciseTemplate et : s.getExercises() ) {
			// When creating, any existing exercise with the same id clashes; when editing, the
			// edited template is skipped by identity, so keeping its own id passes.
			if( editedExerciseTemplate == null ) {
				if( changedId.equals( et.getExerciseId() ) ) {
					return false;
				}
			}
			else if( editedExerciseTemplate != et && changedId.equals( et.getExerciseId() ) ) {
				return false;
			}
		}

		return true;
	}

	ExerciseTemplate createOrUpdateExerciseTemplate() {
		// This assert and the next one are checked only when assertions are enabled.
		assert checkPageComplete();

		final Syllabus s = exerciseTemplateProperties.getSyllabus();
		assert s != null;

		// In edit mode the existing instance is changed in place and its syllabus is not reset; a
		// new template gets the selected syllabus through its constructor.
		final ExerciseTemplate et = editedExerciseTemplate == null ? new ExerciseTemplate( s ) : editedExerciseTemplate;
		et.setExerciseId( exerciseTemplateProperties.getId() );
		et.setReference( exerciseTemplateProperties.getReference() );
		et.setObjective( exerciseTemplateProperties.getObjective() );
		et.setDualHours( exerciseTemplateProperties.getDualHrs() );
		et.setSoloHours( exerciseTemplateProperties.getSoloHrs() );

		return et;
	}

	@Override
	protected Class<?> getBundleClassForImages() {
		// Supplies the wizard class as the class used for image lookup.
		return ExerciseTemplateWizard.class;
	}
}
