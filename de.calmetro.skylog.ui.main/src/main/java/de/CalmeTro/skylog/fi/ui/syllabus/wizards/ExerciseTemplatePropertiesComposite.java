/*
 * Form for an exercise template's syllabus, id, reference, dual and solo times and objective, with
 * getters the wizard page reads and setFields to prefill from an existing template. The single
 * listener passed in is attached to every input in initFields and removed again in dispose, so the
 * page re-checks completeness on selection and focus events. When creating, the syllabus combo is
 * enabled and setDefaults preselects the given syllabus and proposes an id and reference with
 * guessNext from its last exercise; when editing, the combo is disabled.
 */
package de.CalmeTro.skylog.fi.ui.syllabus.wizards;

import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.util.SyllabusAdapter;
import de.CalmeTro.skylog.util.SelectionAndFocusAdapter;
import de.CalmeTro.skylog.util.jface.DataComposite;
import de.CalmeTro.skylog.util.swt.widgets.TimeText;
import de.CalmeTro.util.Time;

import java.text.ParseException;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class ExerciseTemplatePropertiesComposite extends DataComposite {
	/**
	 * Pattern handed to both TimeText fields.
	 */
	static final String HH_MM = "HH:mm";

	private Group idGroup;

	private Group trainingGroup;
	private Label idLabel;
	private Text idText;
	private Label syllabusLabel;
	private Combo syllabusCombo;
	private SyllabusAdapter syllabusAdapter;
	private Label referenceLabel;
	private Text referenceText;
	private Label objectiveLabel;
	private Text objectiveText;
	private Label dualLabel;
	private TimeText dual;
	private Label soloLabel;
	private TimeText solo;
	private SelectionAndFocusAdapter pageCompleteListener;
	/**
	 * Taken from createNew; true enables the syllabus combo and the default guesses.
	 */
	private final boolean canModifySyllabus;

	/**
	 * Constructor for ExerciseTemplatePropertiesComposite.
	 * 
	 * @param parent
	 * @param style
	 */
	public ExerciseTemplatePropertiesComposite( final SelectionAndFocusAdapter pcl, final Composite parent, final int style, final boolean createNew,
	        final Syllabus selectedSyllabus ) {
		super( parent, style );

		// Checked before initGui because initFields registers this listener on every input widget.
		if( pcl == null ) {
			throw new IllegalArgumentException( "pcl must not be null" );
		}

		// Must be assigned before initGui, since initFields reads it to enable or disable the
		// combo.
		this.canModifySyllabus = createNew;

		pageCompleteListener = pcl;
		initGui();
		setDefaults( createNew, selectedSyllabus );

		// New templates start at the syllabus choice; in edit mode the combo is disabled, so focus
		// goes to the id.
		if( canModifySyllabus ) {
			syllabusCombo.setFocus();
		}
		else {
			idText.setFocus();
		}
	}

	private void setDefaults( final boolean createNew, final Syllabus selectedSyllabus ) {
		// When editing, nothing is preset here; the page fills the fields through setFields
		// instead.
		if( createNew == false ) {
			return;
		}

		// Set the last syllabus selected again, if available.
		if( selectedSyllabus != null ) {
			syllabusAdapter.select( selectedSyllabus );

			// Try to guess the new exercise id
			final int noOfExercises = selectedSyllabus.getNoOfExercises();
			// An empty syllabus has no last exercise to derive from, so id and reference stay
			// blank.
			if( noOfExercises == 0 ) {
				return;
			}

			// Relies on getExercises holding at least getNoOfExercises entries, with the last one
			// at index n - 1.
			final ExerciseTemplate lastExercise = selectedSyllabus.getExercises().get( noOfExercises - 1 );
			String s = lastExercise.getExerciseId();
			// For example, a last id "7" proposes "8", and a last reference "(3)" proposes "(4)".
			idText.setText( guessNext( s ) );

			s = lastExercise.getReference();
			referenceText.setText( guessNext( s ) );
		}
	}



	/**
	 * This method makes an educated guess of what might be the next exercise
	 * identifier would be, based on some patterns it tries to match. If no
	 * pattern is matching, an empty string is returned.
	 * 
	 * @param s the last exercise identifier encountered.
	 * @return s a string with the educated guess.
	 */
	private String guessNext( final String s ) {
		// Null, empty and unmatched input all yield an empty string rather than null, so the
		// result can go straight into setText.
		if( s == null ) {
			return "";
		}

		final int len = s.length();
		if( len == 0 ) {
			return "";
		}

		// check if it is a number
		if( s.matches( "\\d+" ) ) {
			// Digits only: "09" parses to 9 and yields "10", so leading zeros are dropped.
			final int i = Integer.parseInt( s );
			return Integer.toString( i + 1 );
		}

		// check if it is a number + one letter < 'z'
		if( s.matches( "\\d+\\s*[a-yA-Y]" ) ) {
			// if yes, increase final letter
			final char last = s.charAt( len - 1 );

			// The regex allows only digits and whitespace before the letter, so replace changes
			// just the final letter: "12a" becomes "12b", "3 C" becomes "3 D". z and Z are
			// excluded because incrementing them would leave the letter range.
			return s.replace( last, (char)(last + 1) );
		}

		// check if it is a roman number
		final Roman roman = new Roman();
		try {
			// The input is upper-cased for parsing; a ParseException means it was not accepted,
			// and the next check runs.
			final int n = roman.toNumber( s.toUpperCase() );

			final char first = s.charAt( 0 );
			final boolean isUpper = Character.isUpperCase( first );

			final String r = roman.toRoman( n + 1 );

			// The case of the first character decides the case of the whole result.
			return isUpper ? r.toUpperCase() : r.toLowerCase();
		}
		catch( final ParseException e ) {
			// The was not a roman number, continue.
		}

		// A single character that matched nothing above has no room for brackets around an inner
		// part.
		if( len < 2 ) {
			return "";
		}

		// Check if it is some other string beginning and ending with some
		// parenthesis or so..
		// In those cases give some weight to parenthesis and return
		// parenthesis + guess of inner string + parenthesis ;-)
		final char first = s.charAt( 0 );
		final char last = s.charAt( len - 1 );

		final int start = isParenthesis( first ) ? 1 : 0;
		final int end = isParenthesis( last ) ? len - 1 : len;

		// When neither end is a bracket there is nothing to strip, and returning here stops the
		// method from recursing on the same string.
		if( start > end || start == 0 && end == len ) {
			return "";
		}

		final StringBuilder b = new StringBuilder();
		if( start == 1 ) {
			b.append( first );
		}
		// Each recursive call gets a string at least one character shorter, so the recursion ends.
		// "[12a" gives start 1 and end 4, recurses on "12a" and returns "[12b"; an empty inner
		// guess leaves only the bracket characters.
		b.append( guessNext( s.substring( start, end ) ) );
		if( end == len - 1 ) {
			b.append( last );
		}

		return b.toString();
	}

	/**
	 * The set includes a space, so a leading or trailing space is stripped and put back just like
	 * a bracket.
	 */
	private static final String PARENTHESISES ="()[] {}";
	private boolean isParenthesis(final char c) {
		return PARENTHESISES.contains( String.valueOf( c ));
	}

	/**
	 * Define the overall layout of this control.
	 */
	protected void initGui() {
		// The overall layout of that control is one column
		GridLayout layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		setLayout( layout );

		// The widgets must exist before the layout data below is assigned to them.
		initFields();

		// The groups are placed directly within this control.
		idGroup.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) );
		layout = new GridLayout();
		// Four columns put the syllabus label, combo, id label and id text on one row.
		layout.numColumns = 4;
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		idGroup.setLayout( layout );

		syllabusLabel.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false ) );
		syllabusCombo.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
		idLabel.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false ) );
		idText.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );

		trainingGroup.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		layout = new GridLayout();
		// Six columns hold the reference, dual and solo label/field pairs on one row; the
		// objective label then starts the next row.
		layout.numColumns = 6;
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		trainingGroup.setLayout( layout );
		referenceLabel.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false ) );
		referenceText.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
		dualLabel.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false ) );
		dual.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
		soloLabel.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false ) );
		solo.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );

		objectiveLabel.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false ) );
		final GridData gd = new GridData( SWT.FILL, SWT.FILL, true, true );
		// A span of 5 fills the rest of the six-column row beside the objective label; the height
		// hint gives the multi-line text a preferred height of 70.
		gd.horizontalSpan = 5;
		gd.verticalSpan = 3;
		gd.heightHint = 70;
		objectiveText.setLayoutData( gd );
	}

	/**
	 * GridLayout places children in the order they were created in their group, so moving a widget
	 * here moves it in the grid.
	 */
	private void initFields() {
		idGroup = new Group( this, SWT.NONE );
		idGroup.setText( Nls.instance.getString( "Properties.ExerciseTemplate.idData" ) );

		syllabusLabel = new Label( idGroup, SWT.SINGLE );
		syllabusLabel.setText( Nls.instance.getString( "Properties.ExerciseTemplate.syllabus" ) );
		// Read-only, so the user can only pick one of the syllabuses that the manager returns
		// through the adapter.
		syllabusCombo = new Combo( idGroup, SWT.READ_ONLY );
		final Set<Syllabus> syllabuses = dataManager.getSyllabusManager().getSyllabuses();
		syllabusAdapter = SyllabusAdapter.create( syllabuses );
		syllabusAdapter.setCombo( syllabusCombo );
		syllabusCombo.addSelectionListener( pageCompleteListener );
		syllabusCombo.addFocusListener( pageCompleteListener );
		if( !canModifySyllabus ) {
			syllabusCombo.setEnabled( false );
		}

		idLabel = new Label( idGroup, SWT.SINGLE );
		idLabel.setText( Nls.instance.getString( "Properties.ExerciseTemplate.exId" ) );
		idText = new Text( idGroup, SWT.BORDER | SWT.SINGLE );
		idText.addSelectionListener( pageCompleteListener );
		idText.addFocusListener( pageCompleteListener );

		trainingGroup = new Group( this, SWT.NONE );
		trainingGroup.setText( Nls.instance.getString( "Properties.ExerciseTemplate.trainingData" ) );

		referenceLabel = new Label( trainingGroup, SWT.SINGLE );
		referenceLabel.setText( Nls.instance.getString( "Properties.ExerciseTemplate.reference" ) );
		referenceText = new Text( trainingGroup, SWT.BORDER | SWT.SINGLE );
		referenceText.addSelectionListener( pageCompleteListener );
		referenceText.addFocusListener( pageCompleteListener );

		dualLabel = new Label( trainingGroup, SWT.SINGLE );
		dualLabel.setText( Nls.instance.getString( "Properties.ExerciseTemplate.dualHours" ) );
		// The time fields get only the focus listener, unlike the text fields, which also get the
		// selection listener.
		dual = new TimeText( trainingGroup, SWT.BORDER, 4, HH_MM );
		dual.addFocusListener( pageCompleteListener );
		soloLabel = new Label( trainingGroup, SWT.SINGLE );
		soloLabel.setText( Nls.instance.getString( "Properties.ExerciseTemplate.soloHours" ) );
		solo = new TimeText( trainingGroup, SWT.BORDER, 4, HH_MM );
		solo.addFocusListener( pageCompleteListener );

		objectiveLabel = new Label( trainingGroup, SWT.SINGLE );
		objectiveLabel.setText( Nls.instance.getString( "Properties.ExerciseTemplate.objective" ) );
		objectiveText = new Text( trainingGroup, SWT.MULTI | SWT.BORDER );
		objectiveText.addSelectionListener( pageCompleteListener );
		objectiveText.addFocusListener( pageCompleteListener );
	}

	public Syllabus getSyllabus() {
		// Casts the adapter's current selection; the page's checkId treats a null syllabus as
		// incomplete.
		return (Syllabus)syllabusAdapter.getSelection();
	}

	public String getId() {
		return idText.getText();
	}

	public String getReference() {
		return referenceText.getText();
	}

	public String getObjective() {
		return objectiveText.getText();
	}

	public Time getDualHrs() {
		return dual.getTime();
	}

	public Time getSoloHrs() {
		return solo.getTime();
	}

	public void setFields( final ExerciseTemplate tmpl ) {
		// A null template leaves all fields untouched.
		if( tmpl == null ) {
			return;
		}

		syllabusAdapter.select( tmpl.getSyllabus() );
		idText.setText( tmpl.getExerciseId() );
		referenceText.setText( tmpl.getReference() );
		objectiveText.setText( tmpl.getObjective() );

		Time t = tmpl.getDualHours();
		// A null time skips the setter, so the field keeps its current content.
		if( t != null ) {
			dual.setTime( t );
		}
		t = tmpl.getSoloHours();
		if( t != null ) {
			solo.setTime( tmpl.getSoloHours() );
		}
	}



	/*
	 * Clean up all registered page complete listeners, on disposing this
	 * control.
	 * 
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose() {
		// Mirrors the registrations in initFields; setting the field to null makes a repeated
		// dispose skip the removals.
		if( pageCompleteListener != null ) {
			syllabusCombo.removeSelectionListener( pageCompleteListener );
			syllabusCombo.removeFocusListener( pageCompleteListener );

			idText.removeSelectionListener( pageCompleteListener );
			idText.removeFocusListener( pageCompleteListener );
			referenceText.removeSelectionListener( pageCompleteListener );
			referenceText.removeFocusListener( pageCompleteListener );
			objectiveText.removeSelectionListener( pageCompleteListener );
			objectiveText.removeFocusListener( pageCompleteListener );

			dual.removeFocusListener( pageCompleteListener );
			solo.removeFocusListener( pageCompleteListener );

			pageCompleteListener = null;
		}

		// Called last, so the widgets still exist while the listeners are removed from them.
		super.dispose();
	}
}
