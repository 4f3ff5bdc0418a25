/*
 * Builds the lesson entry form of a wizard page. It has a student-log group with the lesson count
 * and the insert mode, and a lesson group with date, instructor, times, landings, training flags,
 * trained ratings and remark. The constructor calls initGui, which has initFields create the
 * widgets in grid order and then assigns their layout data. Values come in through setFields, the
 * ILessonDataAdapter setters and the shortcut buttons, and go out through the getters; after each
 * change made from code, a synthetic focus-lost event lets the page listener re-check
 * completeness. Two listeners keep the NVFR check box and the trained-ratings selector in step,
 * and insertPosition caches a position until the student log or the date changes.
 */
package de.CalmeTro.skylog.fi.ui.lessons.wizards;

import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.fi.InsertLessonPosition;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.util.PersonAdapter;
import de.CalmeTro.skylog.dao.util.StudentLogAdapter;
import de.CalmeTro.skylog.util.SelectionAndFocusAdapter;
import de.CalmeTro.skylog.util.jface.DataComposite;
import de.CalmeTro.skylog.util.jface.DateChoosenListener;
import de.CalmeTro.skylog.util.jface.RatingTypeMapperSelectorComposite;
import de.CalmeTro.skylog.util.jface.SkylogWizard;
import de.CalmeTro.skylog.util.swt.widgets.DateChooserWithDelete;
import de.CalmeTro.skylog.util.swt.widgets.TimeText;
import de.CalmeTro.util.Time;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

class LessonPropertiesComposite extends DataComposite implements ILessonDataAdapter {
    /**
     * Display pattern given to all three TimeText fields, so block, solo and airborne times share
     * one format.
     */
    static final String HH_MM = "HH:mm";

    private Group          logGroup;
    private Combo          studentLogCombo;
    private StudentLogAdapter studentLogAdapter;
    private Label          countLabel;
    private Text           countText;
    private Button         insertAtEndButton;
    private Button         insertMiddleButton;
    
    private Group          lessonGroup;
    private Label          dateLabel;
    private DateChooserWithDelete dateChooser;
    private Label          fiLabel;
    private Combo          fiCombo;
    private PersonAdapter  fiAdapter;
    private Composite      timesComposite;
    private Label          blockLabel;
    private TimeText       blockTimeSelector;
    private Label          airborneLabel;
    private TimeText       timeAirborneSelector;
    private Label          soloTimeLabel;
    private TimeText       soloTimeSelector;
    private Button         noSoloButton;
    private Button         allSoloButton;
    private Composite      landingsComposite;
    private Label          landingsLabel;
    private Spinner        landingsSpinner;
    private Label          landingsNotHomeLabel;
    private Spinner        landingsNotHomeSpinner;
    private Button         notHomeButton;
    private Button         homeButton;
    private Composite      trainingComposite;
    private Label          crossCountryLabel;
    private Button         crossCountryButton;
    private Label          simulatorLabel;
    private Button         simulatorButton;
    private Label          emergencyLabel;
    private Button         emergencyButton;
    private Label          attitudesLabel;
    private Button         attitudesButton;
    private Label          triangleLabel;
    private Button         triangleButton;
    private Label          cvfrLabel;
    private Button         cvfrButton;
    private Label          nvfrLabel;
    private Button         nvfrButton;
    private Label          timesFiller1;
    private Label          timesFiller2;
    private Label          landingsFiller;
    private Label          trainingFiller1;
    private Label          trainingFiller2;
    private Label          trainingFiller3;
    private Label          trainingFiller4;
    private Group          remarkGroup;
    private Text           remarkText;
    private RatingTypeMapperSelectorComposite trainedRatingsSelector;

    /**
     * These four images are created in initFields from bundle icons and belong to this composite,
     * which releases them when it is disposed.
     */
    private Image          noSoloImage        = null;
    private Image          soloImage          = null;
    private Image          homeImage          = null;
    private Image          notHomeImage       = null;
    private SelectionAndFocusAdapter studentLogSelectedListener;
    /**
     * Page-level listener supplied by the constructor. It receives real focus and selection events
     * from most fields, and also the synthetic focus-lost events built by fireFocusLostEvent.
     * dispose detaches it and then sets this field to null.
     */
    private SelectionAndFocusAdapter pageCompleteListener;
    private DateChoosenListener      dateListener;
    private PropertyChangeListener  trainedRatingEditedListener;
    private ActionButtonListener    actionListener;
    
    /**
     * Fixed at construction; when false, the student log combo is disabled right after it is
     * created, so the log cannot be changed by the user.
     */
    private final boolean           canModifyStudentLog;
    /**
     * Set to true by setFields(Lesson) when an existing lesson is loaded. initFields reads it to
     * preselect and enable the insert-mode radio buttons, and at that point it is still false.
     */
    private boolean                 editLesson = false;

    /**
     * Cached insert position; null means none is cached. insertPositionIvalidatedListener resets
     * it to null whenever the student log selection changes or the date chooser loses focus,
     * because a position computed for the old log or date no longer applies.
     */
    private InsertLessonPosition insertPosition = null;
    private SelectionAndFocusAdapter insertPositionIvalidatedListener = null;
    
    /**
     * Creates the lesson properties composite.
     * 
     * @param pageListener listener notified whenever a field may have changed
     * @param dateChoosenListener listener for the lesson date chooser
     * @param parent the parent composite
     * @param style the SWT style
     * @param canModifyStudentLog2 if {@code false}, the student log combo is disabled
     */
    public LessonPropertiesComposite(
    		SelectionAndFocusAdapter pageListener, 
    		DateChoosenListener      dateChoosenListener,
            Composite           parent, 
            int                 style,
            boolean canModifyStudentLog2) {
        super(parent, style);
        // Both listeners are wired into widgets by initFields, so null is rejected with
        // IllegalArgumentException before any widget is built.
        if (pageListener == null || dateChoosenListener == null) {
        	throw new IllegalArgumentException();
        }
        // These fields must be assigned before initGui, because initFields registers
        // pageCompleteListener and dateListener on the widgets it creates and reads
        // canModifyStudentLog.
        canModifyStudentLog = canModifyStudentLog2;
        this.pageCompleteListener = pageListener;
        this.dateListener = dateChoosenListener;
        initGui();
        // Initial focus goes to the first field that still needs input: the student log combo if
        // no log is selected, otherwise the instructor combo.
        if(getStudentLog() == null) {
        	studentLogCombo.setFocus();
        }
        else {
        	this.fiCombo.setFocus();
        }
    }
    
    @Override
    public boolean setFocus() {
    	// The superclass result is returned unchanged; the calls below only move focus to the same
    	// field the constructor picks.
    	boolean answer = super.setFocus();
        if(getStudentLog() == null) {
        	studentLogCombo.setFocus();
        }
        else {
        	this.fiCombo.setFocus();
        }
        return answer;
    }

    /**
     * Gives a nested composite layout data that fills horizontally and spans span columns of its
     * parent, plus its own GridLayout with cols columns and the given margins. For example, the
     * times row spans all 4 lesson-group columns and lays out 7 columns of its own.
     */
    private void setLayoutForComposite(Composite composite, int span, int cols, int marginHeight, int marginWidth) {
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = span;
		composite.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		layout.numColumns    = cols;
		layout.marginHeight  = marginHeight;
		layout.marginWidth   = marginWidth;
		composite.setLayout(layout);
    }

    /**
     * This method initializes the Gui elements and creates them in the composite.
     */
    protected void initGui() {
		GridLayout layout = new GridLayout();
		layout.marginLeft    = 5;
		layout.marginRight   = 5;
		layout.marginHeight  = 5;
		layout.marginWidth   = 5;
		layout.numColumns    = 1;
		this.setLayout(layout);

        // Widgets must exist before their layout data is set. GridLayout places children in
        // creation order, so the order in initFields decides each cell, not the order of the calls
        // below.
        initFields();
        
        // Log group with 3 columns: combo, count label and count text share one row, then each
        // radio button spans all 3 columns on a row of its own.
        setLayoutForComposite(logGroup, 1, 3, 3, 3);
        studentLogCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        countLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        countText.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        insertAtEndButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        insertMiddleButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        
        // Lesson group with 4 columns: date label, date chooser, instructor label and instructor
        // combo; the nested composites below each span all 4.
        setLayoutForComposite(lessonGroup, 1, 4, 3, 3);

        dateLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        dateChooser.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fiLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        fiCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        
        // Times row with 7 columns: block label and field, solo label and field, the two solo
        // buttons, then timesFiller1 takes the leftover width. The second row holds the airborne
        // label and field plus timesFiller2 over the remaining 5 columns (2 + 5 = 7).
        setLayoutForComposite(timesComposite, 4, 7, 5, 0);

		blockLabel.setLayoutData(new GridData
				(SWT.LEFT, SWT.CENTER, false, false));
		blockTimeSelector
				.setLayoutData(new GridData(
				        SWT.LEFT, SWT.CENTER, false, false));
        soloTimeLabel.setLayoutData
        		(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        soloTimeSelector.setLayoutData(new GridData(
                SWT.LEFT, SWT.CENTER, false, false));

		noSoloButton.setLayoutData(new GridData
		        (SWT.CENTER, SWT.CENTER, false, false));
        allSoloButton.setLayoutData(new GridData
                (SWT.CENTER, SWT.CENTER, false, false));

        timesFiller1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        airborneLabel.setLayoutData(new GridData(
                SWT.LEFT, SWT.CENTER, false, false));
        timeAirborneSelector.setLayoutData(new GridData(
                SWT.LEFT, SWT.CENTER, false, false));
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalSpan = 5;
        timesFiller2.setLayoutData(gd);

        // Landings row with 7 columns in creation order: landings label and spinner, home and
        // not-home buttons, not-home label and spinner, then landingsFiller takes the spare width.
        setLayoutForComposite(landingsComposite, 4, 7, 5, 0);

        landingsLabel.setLayoutData(new GridData(
                SWT.LEFT, SWT.CENTER, false, false));
        landingsSpinner.setLayoutData(new GridData(
                SWT.LEFT, SWT.CENTER, false, false));
		homeButton.setLayoutData(new GridData
		        (SWT.CENTER, SWT.CENTER, false, false));
		notHomeButton.setLayoutData(new GridData
		        (SWT.CENTER, SWT.CENTER, false, false));
        landingsNotHomeLabel.setLayoutData(new GridData(
                SWT.LEFT, SWT.CENTER, false, false));
        landingsNotHomeSpinner.setLayoutData(new GridData(
                SWT.LEFT, SWT.CENTER, false, false));
        landingsFiller.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // Training block with 5 columns. Row one holds cross-country label and box,
        // trainingFiller2, and simulator label and box. Row two holds emergency, trainingFiller3
        // and attitudes. Row three holds trainingFiller4 over 3 columns, followed by triangle.
        setLayoutForComposite(trainingComposite, 4, 5, 5, 0);

        crossCountryLabel.setLayoutData(new GridData
                (SWT.RIGHT, SWT.CENTER, false, false));
        crossCountryButton.setLayoutData(new GridData
                (SWT.LEFT, SWT.CENTER, false, false));
        trainingFiller2.setLayoutData
                (new GridData(SWT.RIGHT, SWT.CENTER, false, false));

		simulatorLabel.setLayoutData
		        (new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		simulatorButton.setLayoutData(new GridData
		        (SWT.LEFT, SWT.CENTER, false, false));
        emergencyLabel.setLayoutData
        		(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        emergencyButton.setLayoutData(new GridData
        		(SWT.LEFT, SWT.CENTER, false, false));
        trainingFiller3.setLayoutData(new GridData
        		(SWT.RIGHT, SWT.CENTER, false, false));

        attitudesLabel.setLayoutData(new GridData
        		(SWT.RIGHT, SWT.CENTER, false, false));
        attitudesButton.setLayoutData(new GridData
        		(SWT.LEFT, SWT.CENTER, false, false));
        gd = new GridData(SWT.LEFT, SWT.TOP, false, false);
        gd.horizontalSpan = 3;
        trainingFiller4.setLayoutData(gd);

		triangleLabel.setLayoutData
		        (new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        triangleButton.setLayoutData(new GridData
        		(SWT.LEFT, SWT.CENTER, false, false));
        gd = new GridData(SWT.LEFT, SWT.TOP, false, false);
        gd.horizontalSpan = 2;
        gd.verticalSpan = 3;
        // trainingFiller1 covers the first 2 columns for 3 rows next to the ratings selector,
        // which spans the other 3 columns for 6 rows. Below the filler, the first two columns
        // become free again and take the CVFR and NVFR rows.
        trainingFiller1.setLayoutData(gd);

        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.horizontalSpan = 3;
        gd.verticalSpan = 6;
        trainedRatingsSelector.setLayoutData(gd);

        cvfrLabel.setLayoutData(new GridData
                (SWT.RIGHT, SWT.TOP, false, false));
		cvfrButton.setLayoutData(new GridData
		        (SWT.LEFT, SWT.TOP, false, false));
		nvfrLabel.setLayoutData(new GridData
		        (SWT.RIGHT, SWT.TOP, false, false));
        nvfrButton.setLayoutData(new GridData
        		(SWT.LEFT, SWT.TOP, false, false));
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.horizontalSpan = 6;
        gd.verticalSpan = 3;
        // The remark group grabs spare space in both directions but asks for a height of 70
        // pixels.
        gd.heightHint=70;
        remarkGroup.setLayoutData(gd);
		// The remark group uses a single column without margins, so the text fills the whole
		// group.
		layout = new GridLayout();
		layout.numColumns    = 1;
		layout.marginHeight  = 0;
		layout.marginWidth   = 0;
        remarkGroup.setLayout(layout);
        remarkText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }
    
    /**
     * initializes all fields - constructs the field objects and adds
     * all necessary listeners, but does not set their layout data.
     */
    private void initFields() {
    	logGroup = new Group(this, SWT.NONE);
    	logGroup.setText(Nls.instance.getString("Properties.Lesson.StudentLog"));
        // Shared by the student log combo (selection) and the date chooser (focus lost); either
        // event clears the cached insertPosition so it is computed again.
        insertPositionIvalidatedListener = new SelectionAndFocusAdapter() {
    		@Override
			public void focusLost(FocusEvent e) {
    			insertPosition = null;
    		}
    		@Override
			public void widgetSelected(SelectionEvent e) {
    			insertPosition = null;
    		}
        };
        
        studentLogCombo = new Combo(logGroup, SWT.READ_ONLY);
        if(!canModifyStudentLog) {
        	studentLogCombo.setEnabled(false);
        }
        // The combo lists every student log the student log manager returns; the adapter maps
        // between combo entries and StudentLog objects.
        Set<StudentLog> logs = dataManager.getStudentLogManager().getStudentLogs();
        studentLogAdapter = StudentLogAdapter.create(logs);
        studentLogAdapter.setCombo(studentLogCombo);
        // Three listeners react to a log change: the page listener re-checks completeness,
        // StudentLogSelectedListener refreshes the count, and the invalidator drops the cached
        // insert position.
        studentLogCombo.addSelectionListener(pageCompleteListener);
        studentLogCombo.addFocusListener(pageCompleteListener);
        studentLogSelectedListener = new StudentLogSelectedListener();
        studentLogCombo.addSelectionListener(studentLogSelectedListener);
        studentLogCombo.addFocusListener(studentLogSelectedListener);
        studentLogCombo.addSelectionListener(insertPositionIvalidatedListener);

        countLabel = new Label(logGroup, SWT.NONE);
        countLabel.setText(Nls.instance.getString("Properties.Lesson.Count"));
        // Read-only display of the lesson number, limited to 4 characters. It is filled from the
        // selected log's next entry count or from an edited lesson.
        countText = new Text(logGroup, SWT.READ_ONLY);
        countText.setEditable(false);
        countText.setTextLimit(4);

        insertAtEndButton = new Button(logGroup, SWT.RADIO);
        insertAtEndButton.setText(Nls.instance.getString("Properties.Lesson.insert.atEnd"));
        // editLesson is still false here, so a new form starts with insert at end selected and
        // both radio buttons enabled.
        insertAtEndButton.setSelection(! editLesson);
        insertMiddleButton = new Button(logGroup, SWT.RADIO);
        insertMiddleButton.setText(Nls.instance.getString("Properties.Lesson.insert.searchPos"));
        insertMiddleButton.setSelection(editLesson);
        insertAtEndButton.setEnabled(! editLesson);
        insertMiddleButton.setEnabled(! editLesson);
        insertAtEndButton.addSelectionListener(pageCompleteListener);
        insertMiddleButton.addSelectionListener(pageCompleteListener);
        
    	lessonGroup = new Group(this, SWT.NONE);
    	lessonGroup.setText(Nls.instance.getString("Properties.Lesson.Lesson"));

    	dateLabel = new Label(lessonGroup, SWT.NONE);
        dateLabel.setText(Nls.instance.getString("Properties.Lesson.dateOfLesson"));
        dateChooser = new DateChooserWithDelete(lessonGroup, SWT.NONE);
        dateChooser.setOneClickSelection(true);
        
        // Besides the caller's date listener, the chooser's focus loss clears the cached insert
        // position.
        dateChooser.addDateChooserListener(dateListener);
        dateChooser.addFocusListener(insertPositionIvalidatedListener);
                
        fiLabel = new Label(lessonGroup, SWT.NONE);
        fiLabel.setText(Nls.instance.getString("Properties.Lesson.fi"));
        fiCombo = new Combo(lessonGroup, SWT.READ_ONLY);
        // The instructor combo is filled and tracked through the person manager's adapter.
        fiAdapter = dataManager.getPersonManager().getFiAdapter();
        fiAdapter.setCombo(fiCombo);
        fiCombo.addSelectionListener(pageCompleteListener);
        fiCombo.addFocusListener(pageCompleteListener);

        timesComposite = new Composite(lessonGroup, SWT.NONE);
        blockLabel = new Label(timesComposite, SWT.NONE);
        blockLabel.setText(Nls.instance.getString("Properties.Lesson.flightTime"));
        // Each time field reports to the page only on focus loss, so typing alone does not trigger
        // a completeness check.
        blockTimeSelector = new TimeText(timesComposite, SWT.BORDER, 4, HH_MM);
        blockTimeSelector.addFocusListener(pageCompleteListener);
        soloTimeLabel = new Label(timesComposite, SWT.NONE);
        soloTimeLabel.setText(Nls.instance.getString("Properties.Lesson.timeSolo"));
        soloTimeSelector = new TimeText(timesComposite, SWT.BORDER, 4, HH_MM);
        soloTimeSelector.addFocusListener(pageCompleteListener);

        // One listener instance serves all four shortcut buttons and tells them apart by the event
        // source.
        actionListener = new ActionButtonListener();
        noSoloButton = new Button(timesComposite, SWT.PUSH);
        noSoloImage = getImageDescriptor("noSolo16.gif").createImage();
        noSoloButton.setImage(noSoloImage);
        noSoloButton.setToolTipText(Nls.instance.getString("Properties.Lesson.noSolo"));
        noSoloButton.addSelectionListener(actionListener);
        soloImage = getImageDescriptor("solo16.gif").createImage();
        allSoloButton = new Button(timesComposite, SWT.PUSH);
        allSoloButton.setImage(soloImage);
        allSoloButton.setToolTipText(Nls.instance.getString("Properties.Lesson.allSolo"));
        allSoloButton.addSelectionListener(actionListener);

        timesFiller1 = new Label (timesComposite, SWT.NONE);
        airborneLabel = new Label(timesComposite, SWT.NONE);
        airborneLabel.setText(Nls.instance.getString("Properties.Lesson.timeAirborne"));
        timeAirborneSelector = new TimeText(timesComposite, SWT.BORDER, 4, HH_MM);
        timeAirborneSelector.addFocusListener(pageCompleteListener);
        timesFiller2 = new Label (timesComposite, SWT.NONE);

        landingsComposite = new Composite(lessonGroup, SWT.NONE);
        landingsLabel = new Label(landingsComposite, SWT.NONE);
        landingsLabel.setText(Nls.instance.getString("Properties.Lesson.landings"));
        // Landings are limited to 0 to 99 and start at 1; the not-home spinner below has the same
        // range but keeps its default start value.
        landingsSpinner = new Spinner(landingsComposite, SWT.NONE);
        landingsSpinner.setMinimum(0);
        landingsSpinner.setMaximum(99);
        landingsSpinner.addFocusListener(pageCompleteListener);
        landingsSpinner.addSelectionListener(pageCompleteListener);
        landingsSpinner.setSelection(1);

        homeButton = new Button(landingsComposite, SWT.PUSH);
        homeImage = getImageDescriptor("home16.gif").createImage();
        homeButton.setImage(homeImage);
        homeButton.setToolTipText(Nls.instance.getString("Properties.Lesson.allLandingsAtHome"));
        homeButton.addSelectionListener(actionListener);
        notHomeButton = new Button(landingsComposite, SWT.PUSH);
        notHomeImage = getImageDescriptor("notHome16.gif").createImage();
        notHomeButton.setImage(notHomeImage);
        // SWT does not call dispose when a parent is disposed, so a dispose listener also
        // releases the images.
        final Image solo = soloImage, noSolo = noSoloImage, home = homeImage, notHome = notHomeImage;
        // The lambda captures the four images created above, so it disposes those very instances
        // when this composite is disposed.
        addDisposeListener(e -> { solo.dispose(); noSolo.dispose(); home.dispose(); notHome.dispose(); });
        notHomeButton.setToolTipText(Nls.instance.getString("Properties.Lesson.mostLandingsNotAtHome"));
        notHomeButton.addSelectionListener(actionListener);


        landingsNotHomeLabel = new Label(landingsComposite, SWT.NONE);
        landingsNotHomeLabel.setText(Nls.instance.getString("Properties.Lesson.landingsNotHome"));
        landingsNotHomeSpinner = new Spinner(landingsComposite, SWT.NONE);
        landingsNotHomeSpinner.setMinimum(0);
        landingsNotHomeSpinner.setMaximum(99);
        landingsNotHomeSpinner.addFocusListener(pageCompleteListener);
        landingsNotHomeSpinner.addSelectionListener(pageCompleteListener);

        landingsFiller = new Label(landingsComposite, SWT.NONE);

        trainingComposite = new Composite(lessonGroup, SWT.NONE);
        
        crossCountryLabel = new Label(trainingComposite, SWT.NONE);
        crossCountryLabel.setText(Nls.instance.getString("Properties.Lesson.CrossCountry"));
        crossCountryButton = new Button(trainingComposite, SWT.CHECK);
        crossCountryButton.addSelectionListener(pageCompleteListener);
        trainingFiller2 = new Label(trainingComposite, SWT.NONE);
        // The blank text gives trainingFiller2 a width, which keeps a gap between the
        // cross-country and simulator columns.
        trainingFiller2.setText("      ");
        
        simulatorLabel = new Label(trainingComposite, SWT.NONE);
        simulatorLabel.setText(Nls.instance.getString("Properties.Lesson.Simulator"));
        simulatorButton = new Button(trainingComposite, SWT.CHECK);
        simulatorButton.addSelectionListener(pageCompleteListener);
        
        emergencyLabel = new Label(trainingComposite, SWT.NONE);
        emergencyLabel.setText(Nls.instance.getString("Properties.Lesson.Emergency"));
        emergencyButton = new Button(trainingComposite, SWT.CHECK);
        trainingFiller3 = new Label(trainingComposite, SWT.NONE);
        
        attitudesLabel = new Label(trainingComposite, SWT.NONE);
        attitudesLabel.setText(Nls.instance.getString("Properties.Lesson.Attitudes"));
        attitudesButton = new Button(trainingComposite, SWT.CHECK);
        attitudesButton.addSelectionListener(pageCompleteListener);
        trainingFiller4 = new Label(trainingComposite, SWT.NONE);

        triangleLabel = new Label(trainingComposite, SWT.NONE);
        triangleLabel.setText(Nls.instance.getString("Properties.Lesson.Triangle"));
        triangleButton = new Button(trainingComposite, SWT.CHECK);
        triangleButton.addSelectionListener(pageCompleteListener);
        trainingFiller1 = new Label(trainingComposite, SWT.NONE);
        
        // The selector reports edits through property-change events rather than SWT listeners,
        // hence the PropertyChangeListener below.
        trainedRatingsSelector = new RatingTypeMapperSelectorComposite(trainingComposite, SWT.NONE,
        	    Nls.instance.getString("Properties.Lesson.TrainedRatings"),
        	    Nls.instance.getString("Properties.Lesson.TrainedRating"));
        trainedRatingEditedListener = new TrainedRatingsEditedListener();
        trainedRatingsSelector.addPropertyChangeListener(trainedRatingEditedListener);
        
        cvfrLabel = new Label(trainingComposite, SWT.NONE);
        cvfrLabel.setText(Nls.instance.getString("Properties.Lesson.CVFR"));
        cvfrButton = new Button(trainingComposite, SWT.CHECK);
        cvfrButton.addSelectionListener(pageCompleteListener);
        nvfrLabel = new Label(trainingComposite, SWT.NONE);
        nvfrLabel.setText(Nls.instance.getString("Properties.Lesson.NVFR"));
        nvfrButton = new Button(trainingComposite, SWT.CHECK);
        // Keeps the trained ratings in step with the NVFR box: checking adds an NVFR mapper and
        // unchecking removes one, but only when box and list disagree, so a box that already
        // matches changes nothing. It is added before pageCompleteListener, so the page sees the
        // updated ratings.
        nvfrButton.addSelectionListener(new SelectionAdapter() {
        	@Override
			public void widgetSelected(SelectionEvent e) {
        		boolean nvfrChecked = getNvfr();
        		boolean nvfrTrained = isNvfrTrainedRating();
        		
        		if(nvfrChecked != nvfrTrained) {
        			RatingTypeMapper ratingMapper = new RatingTypeMapper(RatingType.NVFR);
        			if(nvfrChecked) {
        				trainedRatingsSelector.addRating(ratingMapper);
        			}
        			else {
        				trainedRatingsSelector.removeRating(ratingMapper, false);
        			}
        		}
        	}
        });
        nvfrButton.addSelectionListener(pageCompleteListener);

        remarkGroup = new Group(trainingComposite, SWT.NONE);
        remarkGroup.setText(Nls.instance.getString("Properties.Lesson.Remark"));
        // Multi-line, scrollable remark field; no page listener is attached to it.
        remarkText = new Text(remarkGroup, 
        		SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    }
  
    
    /**
     * set all fields, that might be filled from a {@link StudentLog}.
     * 
     * Invokes setFields with {@code setDefaults == true}.
     * 
     * Fields, that could be set:
     * <ul>
     * <li>student log
     * <li>{@link Lesson} counter
     * <li>Instructor of the previous lesson
     * <li>trained ratings from aspired ratings
     * </ul>
     * 
     * @param log the student log to use to fill the other fields.
     * May be null.
     */
    public void setFields(StudentLog log) {
    	// Passing true means the student log's defaults (trained ratings, previous instructor) are
    	// applied as well.
    	setFields(log,true);
    }
    
    /**
     * set all fields, that might be filled from a {@link StudentLog}.
     * 
     * Fields, that could be set:
     * <ul>
     * <li>student log
     * <li>{@link Lesson} counter
     * <li>Instructor of the previous lesson
     * <li>trained ratings from aspired ratings
     * </ul>
     * 
     * @param log the student log to use to fill the other fields.
     * May be null.
     * @param setDefaults if {@code true}, then the defaults filled from
     * the student log will be set, otherwise not.
     */
    public void setFields(StudentLog log, boolean setDefaults) {
    	// A null log leaves every field untouched.
    	if(log == null) {
    		return;
    	}

    	studentLogAdapter.select(log);
    	// The count shows the log's next entry count; for example, a log whose next entry count is
    	// 12 shows "12".
    	countText.setText(Integer.toString(log.getNextEntryCount()));
    	// setFields(Lesson) passes false here, so an edited lesson does not get the aspired-rating
    	// defaults merged in.
    	if(setDefaults) {
        	setDefaultsFromStudentLog(log);
    	}
    }

	/**
	 * Builds a synthetic FocusEvent whose widget and data are the given control and hands it
	 * straight to pageCompleteListener. SWT setters called from code do not raise events, so this
	 * is how the page learns of a value set programmatically.
	 */
	private void fireFocusLostEvent(Control control) {
		Event event = new Event();
		event.data = control;
		event.widget = control;
    	FocusEvent focusEvent = new FocusEvent(event);
		pageCompleteListener.focusLost(focusEvent);
	}
    
    /**
     * Selects a person in the combo of the given adapter.
     * 
     * @param person the person to use for the combobox
     * @param adapter the person-combo adapter
     * @return true, if the person is selected afterwards, false otherwise.
     */
    public boolean setPerson(Person person, PersonAdapter adapter) {
        // person must not be null, since equals is called on it. The result is false when the
        // adapter ends up with a different selection, for example when the person is not in the
        // combo.
        adapter.select(person);
        Combo combo = adapter.getCombo();
    	fireFocusLostEvent(combo);
        combo.setFocus();
        return person.equals(adapter.getSelection());
    }

	@Override
	public boolean setInstructor(Person p) {
		return setPerson(p, fiAdapter);
	}

	@Override
	public boolean setStudent(Person p) {
        // Returns false and leaves the selection unchanged when the student has no logs. Otherwise
        // it selects the first log in the order StudentLog.sort returns. Unlike the other setters,
        // it sends no focus-lost event.
        Set<StudentLog> logs = dataManager.getStudentLogManager()
        								  .queryByStudent(p);
        if(logs.isEmpty()) {
        	return false;
        }
        List<StudentLog> sortedLogs = StudentLog.sort(logs);
        studentLogAdapter.select(sortedLogs.get(0));
        return true;
	}

	
	/**
	 * The order is: set the value, notify the page as if focus had left the field, then put focus
	 * on it. The three time setters below all go through this.
	 */
	private void setTime(Time time, TimeText timeText) {
		timeText.setTime(time);
    	fireFocusLostEvent(timeText);
		timeText.setFocus();
	}
	
	@Override
	public void setTotalTimeAirborne(Time t) {
		setTime(t,timeAirborneSelector);
	}

	@Override
	public void setTotalFlightTime(Time t) {
		setTime(t,blockTimeSelector);
	}

	@Override
	public void setTotalTimeSolo(Time t) {
		setTime(t,soloTimeSelector);
	}

	/**
	 * Same sequence as setTime, used for both landing spinners.
	 */
	private void setNumber(int number, Spinner spinner) {
		spinner.setSelection(number);
    	fireFocusLostEvent(spinner);
		spinner.setFocus();
	}
	
	@Override
	public void setNoOfLandings(int n) {
		setNumber(n, landingsSpinner);
	}

	@Override
	public void setNoOfLandingsNotHome(int n) {
		setNumber(n, landingsNotHomeSpinner);
	}

	@Override
	public void setRemarks(String remarks) {
		// Same set, notify and focus sequence as setTime, applied to the remark text.
		this.remarkText.setText(remarks);
    	fireFocusLostEvent(remarkText);
		this.remarkText.setFocus();
	}

	@Override
	public void setDate(Date date) {
		// Same set, notify and focus sequence, applied to the date chooser.
		dateChooser.setDate(date);
    	fireFocusLostEvent(dateChooser);
		dateChooser.setFocus();
	}

    /**
     * Set default values taken from a student log.
     * 
     * The following fields will be modified:
     * <ul>
     * <li>Instructor, if the last lesson of the log has an instructor.
     * <li>Trained ratings from aspired ratings. If there is exactly
     *     one aspired rating, than this rating will be set as trained,
     *     otherwise all aspired class ratings.
     * </ul>
     *  @param log  The student log to retrieve the default values from.
     */
    private void setDefaultsFromStudentLog(StudentLog log) {
        // With exactly one aspired rating, that rating is added whether or not it is a class
        // rating. Otherwise only class ratings are added: one class rating plus one other rating
        // adds just the class rating, and an empty set adds nothing.
        Set<RatingTypeMapper> aspiredRatings = log.getAspiredRatings();
        if(aspiredRatings.size() != 1) {
        	for(RatingTypeMapper rtm : aspiredRatings) {
        		if(rtm.isClassRating()) {
        			trainedRatingsSelector.addRating(rtm);
        		}
        	}
        }
        else {
        	trainedRatingsSelector.addRating(aspiredRatings.iterator().next());
        }
        
    	// The instructor of the log's last lesson, if there is one, is preselected; otherwise the
    	// instructor combo keeps its selection.
    	Lesson prevLesson = log.getLastLesson();
        if(prevLesson != null && prevLesson.getInstructor() != null) {
        	fiAdapter.select(prevLesson.getInstructor());
        }
    }

    /**
     * Transfers the data of a lesson into the fields and switches
     * to edit mode.
     *
     * Fields altered:
     * <ul>
     * <li>Date of lesson</li>
     * <li>StudentLog</li>
     * <li>Lesson count</li>
     * <li>Instructor</li>
     * <li>Flight Time</li>
     * <li>Solo Time</li>
     * <li>Time airborne</li>
     * <li>No. of landings</li>
     * <li>No. of landings not home</li>
     * <li>Cross-country flag</li>
     * <li>Simulator flag</li>
     * <li>Triangle flag</li>
     * <li>Emergency training flag</li>
     * <li>Unusual attitudes training flag</li>
     * <li>CVFR flag</li>
     * <li>Trained ratings</li>
     * <li>Remark</li>
     * </ul>
     * 
     * @param lesson the lesson to use for retrieving the values.
     * If null, nothing is changed.
     */
    public void setFields(Lesson lesson) {
    	if(lesson == null) {
    		return;
    	}

    	// Switches to edit mode and disables both radio buttons, so the insert mode cannot be
    	// changed for an existing lesson.
    	editLesson = true;
        insertAtEndButton.setSelection(editLesson);
        insertMiddleButton.setSelection(! editLesson);
        insertAtEndButton.setEnabled(! editLesson);
        insertMiddleButton.setEnabled(! editLesson);
    	// The log is selected without defaults; only the lesson's own trained ratings are added
    	// further down.
    	setFields(lesson.getLog(), false);
    	// This overwrites the next entry count that setFields just wrote with the lesson's own
    	// number; for example, lesson 7 of a log whose next entry is 15 shows 7.
    	countText.setText(Integer.toString(lesson.getCount()));
    	
    	dateChooser.setDate(lesson.getDateOfLesson());
        fiAdapter.select(lesson.getInstructor());
        timeAirborneSelector.setTime(lesson.getTimeAirborne());
        // A null flight or solo time leaves the matching field as it was.
        Time time = lesson.getFlightTime();
        if(time != null) {
        	blockTimeSelector.setTime(time);
        }
        time = lesson.getSoloTime();
        if(time != null) {
        	soloTimeSelector.setTime(time);
        }
        landingsSpinner.setSelection(lesson.getNoOfLandings());
        landingsNotHomeSpinner.setSelection(lesson.getNoOfLandingsNotHomeBase());
        crossCountryButton.setSelection(lesson.isCrossCountry());
        simulatorButton.setSelection(lesson.isSimulator());
        triangleButton.setSelection(lesson.isTriangle());
        emergencyButton.setSelection(lesson.hasEmergencyTraining());
        attitudesButton.setSelection(lesson.hasUnusualAttitudesTraining());
        cvfrButton.setSelection(lesson.isCvfr());
        String remark = lesson.getRemark();
        // A null or empty remark leaves the remark text unchanged.
        if(remark != null && remark.length() > 0) {
        	this.remarkText.setText(remark);
        }
        // Ratings are added to whatever the selector already holds; nothing is cleared first.
        for(RatingTypeMapper rtm : lesson.getTrainedRatings()) {
        	this.trainedRatingsSelector.addRating(rtm);
        }
    }
    
    /**
     * sets the number of the current lesson
     * @param no the lesson number
     */
    void setLessonNo(int no) {
    	this.countText.setText(Integer.toString(no));
    }
    
    /**
     * Dispose all internally created SWT resources and remove the
     * registered listeners.
     */
    @Override
    public void dispose() {
        // Each image and listener is nulled after release, so a repeated dispose call skips those
        // steps.
        if (soloImage != null) {
        	soloImage.dispose();
        	soloImage = null;
        }
        if (noSoloImage != null) {
        	noSoloImage.dispose();
        	noSoloImage = null;
        }
        if (homeImage != null) {
        	homeImage.dispose();
        	homeImage = null;
        }
        if (notHomeImage != null) {
        	notHomeImage.dispose();
        	notHomeImage = null;
        }
        // All four shortcut buttons share this listener, so it is removed from each of them.
        if (actionListener != null) {
        	noSoloButton.removeSelectionListener(actionListener);
        	allSoloButton.removeSelectionListener(actionListener);
        	notHomeButton.removeSelectionListener(actionListener);
        	homeButton.removeSelectionListener(actionListener);
        	actionListener = null;
        }        
        if (studentLogSelectedListener != null) {
        	studentLogCombo.removeSelectionListener(studentLogSelectedListener);
        	studentLogCombo.removeFocusListener(studentLogSelectedListener);
        	studentLogSelectedListener = null;
        }
        if (trainedRatingEditedListener != null) {
        	trainedRatingsSelector.removePropertyChangeListener(trainedRatingEditedListener);
        	trainedRatingEditedListener = null;
        }
        if (pageCompleteListener != null) {
        	studentLogCombo.removeSelectionListener(pageCompleteListener);
        	studentLogCombo.removeFocusListener(pageCompleteListener);
        	fiCombo.removeSelectionListener(pageCompleteListener);
        	fiCombo.removeFocusListener(pageCompleteListener);
        	timeAirborneSelector.removeFocusListener(pageCompleteListener);
        	blockTimeSelector.removeFocusListener(pageCompleteListener);
        	soloTimeSelector.removeFocusListener(pageCompleteListener);
        	landingsSpinner.removeFocusListener(pageCompleteListener);
        	landingsSpinner.removeSelectionListener(pageCompleteListener);
        	landingsNotHomeSpinner.removeFocusListener(pageCompleteListener);
        	landingsNotHomeSpinner.removeSelectionListener(pageCompleteListener);
        	crossCountryButton.removeSelectionListener(pageCompleteListener);
        	simulatorButton.removeSelectionListener(pageCompleteListener);
        	triangleButton.removeSelectionListener(pageCompleteListener);
        	cvfrButton.removeSelectionListener(pageCompleteListener);
        	nvfrButton.removeSelectionListener(pageCompleteListener);
        	pageCompleteListener = null;
        }
        if (dateListener != null) {
        	dateChooser.remDateChooserListener(dateListener);
        	dateListener = null;
        }
        if (insertPositionIvalidatedListener != null) {
        	studentLogCombo.removeSelectionListener(insertPositionIvalidatedListener);
        	dateChooser.removeFocusListener(insertPositionIvalidatedListener);
        	insertPositionIvalidatedListener = null;
        }
        // The superclass dispose runs last, so the widgets still exist while the listeners are
        // removed from them.
        super.dispose();
    }
    
    /**
     * returns the selected student log.
     * 
     * @return can be {@code null} if no valid selection has been made.
     */
    public StudentLog getStudentLog() {
    	// The selection comes from the adapter, not from a cached field.
    	return studentLogAdapter.getSelection();
    }

    /**
     * Returns the lesson insert position previously set 
     * 
     * @return the position or {@code null} 
     */
    InsertLessonPosition getInsertPosition() {
		// A null result means no position is cached and one has to be computed.
		return insertPosition;
	}

    /**
     * Set the insert position currently beeing used. 
     * 
     * @param insertPosition use {@code null} to reset the position,
     * which might be calculated again. Otherwise the given
     * position will be used for insertion.
     */
	void setInsertPosition(InsertLessonPosition insertPosition) {
		// Passing null clears the cache; the invalidating listener does the same on log or date
		// changes.
		this.insertPosition = insertPosition;
	}

	/**
	 * Returns true if the current insert mode is "insert at end",
	 * otherwise it is "search position to insert".
	 * 
	 * @return true, if the current insert mode is at the end.
	 */
	boolean isInsertModeAtEnd() {
		// Reads the radio button directly; false means the "search position" mode is selected.
		return insertAtEndButton.getSelection();
	}

	public Person getFi() {
    	return fiAdapter.getSelection();
    }
    
    public Date getDate() {
    	// Returns null rather than a date while the chooser reports its input as invalid.
    	if(! dateChooser.isInputValid()) {
    		return null;
    	}
    	return dateChooser.getDate();
    }

    public Set<RatingTypeMapper> getTrainedRatings() {
    	return trainedRatingsSelector.getRatings();
    }
    
    /**
     * Query & answer, if the currently selected trained ratings
     * contain the NVFR rating. 
     * 
     * @return {@code true}, if the selected trained ratings contain
     * the NVFR rating, {@code false} otherwise.
     */
    private boolean isNvfrTrainedRating () {
    	// NVFR counts only as a non-class rating: class ratings are filtered out first, then the
    	// remaining mappers are compared by RatingType.
    	return getTrainedRatings().stream()
                .filter(aRatingTypeMapper -> 
			    	! aRatingTypeMapper.isClassRating())
		        .map(RatingTypeMapper::getRating)
		        .anyMatch(aRatingType ->
					aRatingType == RatingType.NVFR);
    }
    
    /**
     * The check-box getters read the current widget state directly; no value is cached.
     */
    public boolean getNvfr() {
    	return nvfrButton.getSelection();
    }

    public boolean getCvfr() {
    	return cvfrButton.getSelection();
    }

    public boolean getSimulator() {
    	return simulatorButton.getSelection();
    }

    public boolean getTriangle() {
    	return triangleButton.getSelection();
    }

    public boolean getEmergencyTraining() {
    	return emergencyButton.getSelection();
    }

    public boolean getUnusualAttitudesTraining() {
    	return attitudesButton.getSelection();
    }

    public boolean getCrossCountry() {
    	return crossCountryButton.getSelection();
    }

    /**
     * Times come straight from the TimeText fields and may be null, which ActionButtonListener
     * checks for.
     */
    public Time getFlightTime() {
    	return blockTimeSelector.getTime();
    }

    public Time getTimeAirborne() {
    	return timeAirborneSelector.getTime();
    }

    public Time getTimeSolo() {
    	return soloTimeSelector.getTime();
    }

    public int getNoOfLandings() {
    	return landingsSpinner.getSelection();
    }

    public int getNoOfLandingsNotHome() {
    	return landingsNotHomeSpinner.getSelection();
    }

    public String getRemark() {
    	// Empty text is turned into null, so callers get null instead of an empty string.
    	String remark = remarkText.getText();
    	if(remark.length() == 0) {
    		return null;
    		
    	}
    	return remarkText.getText();
    }

    /**
     * Updates the lesson count field with the next entry count
     * of the selected student log. 
     */
    private class StudentLogSelectedListener extends SelectionAndFocusAdapter {
        /**
         * With no log selected, the count is left as it is.
         */
        private void setCount() {
        	StudentLog studentLog = getStudentLog();
        	if(studentLog == null) {
        		return;
        	}
        	countText.setText(Integer.toString(studentLog.getNextEntryCount()));
        }
        @Override
		public void focusLost(FocusEvent e) {
        	setCount();
        }
        @Override
		public void widgetSelected(SelectionEvent e) {
        	setCount();
        }
    }

    /**
     * Used for the solo time and landings shortcut buttons.
     */
    private class ActionButtonListener extends SelectionAdapter {
    	/**
    	 * Notifies the page with the button as source and, when a target field was filled, moves
    	 * focus there.
    	 */
    	private void checkComplete(Control control, Control nextFocus) {
    		fireFocusLostEvent(control);
    		if(nextFocus != null) {
    			nextFocus.setFocus();
    		}
    	}
        /**
         * fills the solo time or the landings not at home depending on
         * the pressed button.
         */
        @Override
		public void widgetSelected(final SelectionEvent e) {
        	LessonPropertiesComposite composite = LessonPropertiesComposite.this;
        	Control source = (Control) e.getSource();
        	Control nextFocus = null;
        	
        	// Each button matches exactly one of these checks. The no-solo button sets the solo
        	// time to a zero Time.
        	if (source == composite.noSoloButton) {
        		composite.soloTimeSelector.setTime(new Time(0,0,0));
        		nextFocus = composite.soloTimeSelector;
        	}
        	// The flight time is preferred and the airborne time is the fallback. For example, a
        	// flight time of 1:10 gives a solo time of 1:10, and no flight time with 0:55 airborne
        	// gives 0:55. With neither set, nothing changes and focus stays put.
        	if(source == composite.allSoloButton) {
        		Time t = composite.getFlightTime();
        		if(t == null) {
        			t = composite.getTimeAirborne();
        		}
        		if(t != null) {
        			composite.soloTimeSelector.setTime(t);
        			nextFocus = composite.soloTimeSelector;
        		}
        	}
        	// All landings at home means zero landings away from home.
        	if(source == composite.homeButton) {
        		composite.landingsNotHomeSpinner.setSelection(0);
        		nextFocus = composite.landingsNotHomeSpinner;
        	}
        	// All landings but one count as not at home: 4 landings give 3. SWT's Spinner keeps
        	// the value within 0 to 99, so 0 landings gives 0.
        	if(source == composite.notHomeButton) {
        		int home = composite.landingsSpinner.getSelection();
        		composite.landingsNotHomeSpinner.setSelection(home-1);
        		nextFocus = composite.landingsNotHomeSpinner;
        	}
        	// This runs for every button, even when nothing was filled in.
        	checkComplete(source, nextFocus);
        }
    }

    /**
     * Additional adapter class, if trained ratings are edited.
     * 
     * If the NVFR rating was added or removed, the NVFR button
     * has to be synchronized accordingly.
     */
    private class TrainedRatingsEditedListener implements PropertyChangeListener {

    	/**
    	 * setSelection called from code fires no SelectionEvent, so syncing the box does not run
    	 * the NVFR button listener and the two sync paths cannot loop.
    	 */
    	private void syncNvfr() {
    		LessonPropertiesComposite c = LessonPropertiesComposite.this;
    		boolean nvfrChecked = c.getNvfr();
    		boolean nvfrTrained = c.isNvfrTrainedRating();
    		
    		if(nvfrChecked != nvfrTrained) {
    			c.nvfrButton.setSelection(nvfrTrained);
    		}
    	}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
    		// After syncing, the page is told that the ratings selector changed.
    		LessonPropertiesComposite c = LessonPropertiesComposite.this;
			syncNvfr();
        	c.fireFocusLostEvent(c.trainedRatingsSelector);
		}
    	
    }
    
	/**
	 * Looks up icons/<path> in the bundle that contains SkylogWizard and wraps the found URL in a
	 * descriptor; the caller creates the Image and must dispose it.
	 */
	protected ImageDescriptor getImageDescriptor(String path) {
		Bundle bundle = FrameworkUtil.getBundle(SkylogWizard.class);
		URL url = FileLocator.find(bundle, new Path("icons/" + path), null);
		return ImageDescriptor.createFromURL(url);
	}

}
