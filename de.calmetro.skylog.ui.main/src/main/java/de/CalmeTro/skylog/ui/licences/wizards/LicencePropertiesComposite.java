/*
 * Builds the licence properties form of the new-licence wizard page. It has a licence group
 * (title, holder, number, authority, issue and expiry dates) and two editable tables, one for
 * ratings and one for language proficiencies. Add-or-replace buttons look for a row with the same
 * key (aircraft class, rating type or language display name) and overwrite its cells, or append a
 * new row. Selecting a row copies its values back into the entry fields. The tables hold only
 * text, so getRatings and getLanguageProficiencies rebuild model objects by parsing cells with the
 * same short date format that wrote them. Listener objects recompute button enablement on each
 * selection, focus or date change and ask the owning page to recheck completeness; dispose
 * detaches them again.
 */
package de.CalmeTro.skylog.ui.licences.wizards;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.LanguageProficiency;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.Rating;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.rcp.completer.CompletingCombo;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.util.PersonAdapter;
import de.CalmeTro.skylog.util.SelectionAndFocusAdapter;
import de.CalmeTro.skylog.util.comboadapter.AircraftClassAdapter;
import de.CalmeTro.skylog.util.comboadapter.LanguageAdapter;
import de.CalmeTro.skylog.util.comboadapter.LicenceTitleAdapter;
import de.CalmeTro.skylog.util.comboadapter.RatingTypeAdapter;
import de.CalmeTro.skylog.util.jface.DataComposite;
import de.CalmeTro.skylog.util.jface.DateChoosenListener;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;
import de.CalmeTro.skylog.util.swt.widgets.DateChooser;
import de.CalmeTro.skylog.util.swt.widgets.DateChooserWithDelete;
import de.jaret.util.ui.datechooser.IDateChooserListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * A DataComposite whose inherited dataManager supplies the pilot list for the holder combo;
 * everything else is read from and written to its own widgets.
 */
class LicencePropertiesComposite extends DataComposite {

    private static final String PROPERTIES_LICENCE_RATINGS_VALID_UNTIL = "Properties.Licence.Ratings.ValidUntil";
    private static final String PROPERTIES_LICENCE_RATINGS_TEST_DATE = "Properties.Licence.Ratings.TestDate";

    private Group licenceGroup;
    private Group ratingsGroup;
    private Group languageGroup;
    private Label titleLabel;
    private Combo titleCombo;
    /**
     * Maps entries of the read-only title combo to LicenceTitle values and back; getLicenceTitle
     * and the aircraft rating logic both read its selection.
     */
    private ComboAdapter<LicenceTitle> titleAdapter;
    private Label holderLabel;
    private Combo holderCombo;
    /**
     * Taken from the person manager, so it lists the pilots known there; getHolder casts its
     * selection to Person.
     */
    private PersonAdapter holderAdapter;
    private Label noLabel;
    private Text noText;
    private Label authLabel;
    private Text authText;
    private Label issueDateLabel;
    private DateChooser issueDateChooser;
    private Label validUntilLabel;
    private DateChooserWithDelete validUntilDateChooser;
    /**
     * Text-only store of the ratings; column 0 is the rating type text, column 1 the class name
     * (empty for non-class ratings), column 2 the test date and column 3 the valid-until date or
     * empty text.
     */
    private Table ratingsTable;
    private Button removeRatingButton;
    private Button addOrReplaceAcRatingButton;
    private Label ratingAcClassLabel;
    private Combo ratingAcClassCombo;
    private ComboAdapter<AircraftClass> acClassAdapter;
    private Label acRatingTestDateLabel;
    private DateChooser acRatingTestDateChooser;
    private Label acRatingValidUntilLabel;
    private DateChooserWithDelete acRatingValidUntilDateChooser;
    private Label ratingTypeLabel;
    private Combo ratingTypeCombo;
    private RatingTypeAdapter ratingTypeAdapter;
    private Label ratingTestDateLabel;
    private DateChooser ratingTestDateChooser;
    private Label ratingValidUntilLabel;
    private DateChooserWithDelete ratingValidUntilDateChooser;
    private Button addOrReplaceRatingButton;
    /**
     * Text-only store of the languages; column 0 is the display language, column 1 the level as
     * decimal text and column 2 the valid-until date or empty text.
     */
    private Table languageTable;
    private Button removeLanguageButton;
    private Label languageLabel;
    private CompletingCombo languageCombo;
    private LanguageAdapter languageAdapter;
    private Label proficiencyLabel;
    private Spinner proficiencySpinner;
    private Label languageValidUntilLabel;
    private DateChooserWithDelete languageValidUntilDateChooser;
    private Button addOrReplaceLanguageButton;

    /**
     * Short date format of the default locale, used both to write date cells and to parse them
     * back. The time of day is lost on the way, so a rating tested at 14:30 reads back as midnight
     * of the same day.
     */
    private final DateFormat dateFormatter;
    /**
     * Supplied by the page and attached to the title and holder combos and the licence valid-until
     * chooser, so those changes let the page recheck completeness; nulled in dispose after
     * removal.
     */
    private SelectionAndFocusAdapter pageCompleteListener;
    /**
     * Supplied by the page and notified by the issue date and valid-until choosers of the licence
     * itself, not by any rating or language chooser.
     */
    private DateChoosenListener dateListener;
    private SelectionListener tableSelectionListener;
    private SelectionListener langTableSelectionListener;
    private SelectionListener removeRatingListener;
    private SelectionListener removeLanguageListener;
    private SelectionListener addAcRatingListener;
    private SelectionListener addRatingListener;
    private SelectionListener addLanguageListener;
    /**
     * One shared instance listens to the aircraft class combo, the rating type combo and three of
     * the rating date choosers, and recomputes both rating add buttons on each event.
     */
    private RatingAddableListener ratingAddableListener;
    /**
     * One shared instance listens to the language combo, the level spinner and the language
     * validity chooser.
     */
    private LanguageAddableListener languageAddableListener;
    /**
     * Owning wizard page; receives checkPageComplete calls and the rating validity error messages.
     */
    private final NewLicenceWizardPage page;

    //
    // c'tor
    //
    LicencePropertiesComposite( SelectionAndFocusAdapter pcl,
                                DateChoosenListener dcl,
                                NewLicenceWizardPage p,
                                Composite parent,
                                int style ) {
        super( parent, style );

        // initFields attaches both listeners to widgets, so they must be present before initGui
        // runs.
        assert pcl != null;
        assert dcl != null;

        // These assignments must come before initGui, which registers pageCompleteListener and
        // dateListener while creating the widgets.
        page = p;
        pageCompleteListener = pcl;
        dateListener = dcl;
        dateFormatter = DateFormat.getDateInstance( DateFormat.SHORT );

        // Order matters: initGui creates the widgets that setDefaults then selects and disables,
        // and focus goes to the title combo only once all of them exist.
        initGui();
        setDefaults();
        titleCombo.setFocus();
    }

    /**
     * Lays out the three groups stacked in one column. initFields runs first because every
     * setLayoutData call below dereferences widgets that are null until it has created them.
     */
    protected void initGui() {
        GridLayout layout;
        GridData gd;

        layout = new GridLayout();
        layout.marginLeft = 5;
        layout.marginRight = 5;
        layout.marginHeight = 5;
        layout.marginWidth = 5;

        layout.numColumns = 1;
        setLayout( layout );

        initFields(); // create, init and register fields

        licenceGroup.setLayoutData( new GridData( GridData.FILL_HORIZONTAL
                                              | GridData.VERTICAL_ALIGN_FILL
                ) );
        // Four columns hold two label/field pairs per row following creation order: title with
        // holder, number with authority, issue date with valid-until.
        layout = new GridLayout();
        layout.numColumns = 4;
        layout.marginHeight = 3;
        layout.marginWidth = 3;
        licenceGroup.setLayout( layout );

        titleLabel.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_BEGINNING
                                                | GridData.VERTICAL_ALIGN_CENTER
                ) );
        titleCombo.setLayoutData( new GridData( GridData.FILL_HORIZONTAL
                                                | GridData.VERTICAL_ALIGN_CENTER
                ) );
        holderLabel.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_END
                                                 | GridData.VERTICAL_ALIGN_CENTER
                ) );
        holderCombo.setLayoutData( new GridData( GridData.FILL_HORIZONTAL
                                                 | GridData.VERTICAL_ALIGN_CENTER
                ) );
        noLabel.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_BEGINNING
                                             | GridData.VERTICAL_ALIGN_CENTER
                ) );
        noText.setLayoutData( new GridData( GridData.FILL_HORIZONTAL
                                            | GridData.VERTICAL_ALIGN_CENTER
                ) );
        authLabel.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_END
                                               | GridData.VERTICAL_ALIGN_CENTER
                ) );
        authText.setLayoutData( new GridData( GridData.FILL_HORIZONTAL
                                              | GridData.VERTICAL_ALIGN_CENTER
                ) );
         issueDateLabel.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_BEGINNING
                                                    | GridData.VERTICAL_ALIGN_CENTER
                ));
         issueDateChooser.setLayoutData( new GridData( GridData.FILL_HORIZONTAL
                                             | GridData.VERTICAL_ALIGN_CENTER
                ));
         validUntilLabel.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_END
                                             | GridData.VERTICAL_ALIGN_CENTER
                ));
         validUntilDateChooser.setLayoutData( new GridData( GridData.FILL_HORIZONTAL
                                             | GridData.VERTICAL_ALIGN_CENTER
                ));

        ratingsGroup.setLayoutData( new GridData( GridData.FILL_HORIZONTAL
                                                  | GridData.VERTICAL_ALIGN_FILL
                ) );
        // Seven columns: the table spans six columns and five rows and the seventh column holds
        // buttons. Following creation order, two dummy labels fill rows 0 and 1 of column 6, the
        // remove button lands in row 2, two more dummies fill rows 3 and 4. Each entry row (label,
        // combo, label, date, label, date, button) then fills all seven cells of rows 5 and 6.
        layout = new GridLayout();
        layout.numColumns = 7;
        layout.marginHeight = 3;
        layout.marginWidth = 3;
        ratingsGroup.setLayout( layout );

        // FILL_BOTH lets the table take the spare space of the group, while the entry rows below
        // keep their natural height.
        gd = new GridData( GridData.FILL_BOTH );
        gd.verticalSpan = 5;
        gd.horizontalSpan = 6;
        ratingsTable.setLayoutData( gd );
        removeRatingButton.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_FILL
                                              | GridData.VERTICAL_ALIGN_CENTER
                ) );
        ratingAcClassLabel.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_BEGINNING
                                              | GridData.VERTICAL_ALIGN_CENTER
                ) );
        ratingAcClassCombo.setLayoutData( new GridData( GridData.FILL_HORIZONTAL
                                              | GridData.VERTICAL_ALIGN_CENTER
                ) );
        acRatingTestDateLabel.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_END
                                             | GridData.VERTICAL_ALIGN_CENTER
                ) );
        acRatingTestDateChooser.setLayoutData( new GridData( GridData.FILL_HORIZONTAL
                                             | GridData.VERTICAL_ALIGN_CENTER
                ) );
        acRatingValidUntilLabel.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_END
                                             | GridData.VERTICAL_ALIGN_CENTER ) );
        acRatingValidUntilDateChooser.setLayoutData( new GridData( GridData.FILL_HORIZONTAL
                                             | GridData.VERTICAL_ALIGN_CENTER
                ) );
        addOrReplaceAcRatingButton.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_FILL
                                              | GridData.VERTICAL_ALIGN_CENTER
                ) );

        ratingTypeLabel.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_BEGINNING
                                                     | GridData.VERTICAL_ALIGN_CENTER
                ) );
        ratingTypeCombo.setLayoutData( new GridData( GridData.FILL_HORIZONTAL
                                                     | GridData.VERTICAL_ALIGN_CENTER
                ) );
        ratingTestDateLabel.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_END
                                                         | GridData.VERTICAL_ALIGN_CENTER
                ) );
        ratingTestDateChooser.setLayoutData( new GridData( GridData.FILL_HORIZONTAL
                                                           | GridData.VERTICAL_ALIGN_CENTER
                ) );
        ratingValidUntilLabel.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_END
                                                         | GridData.VERTICAL_ALIGN_CENTER
                ) );
        ratingValidUntilDateChooser.setLayoutData( new GridData( GridData.FILL_HORIZONTAL
                                                           | GridData.VERTICAL_ALIGN_CENTER
                ) );
        addOrReplaceRatingButton.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_FILL
                                                     | GridData.VERTICAL_ALIGN_CENTER
                ) );

        languageGroup.setLayoutData( new GridData( GridData.FILL_HORIZONTAL
                                                  | GridData.VERTICAL_ALIGN_FILL
                ) );
        // Same seven-column grid as the ratings group: table six wide and five high, remove button
        // in the middle of the right column, then one entry row of seven cells.
        layout = new GridLayout();
        layout.numColumns = 7;
        layout.marginHeight = 3;
        layout.marginWidth = 3;
        languageGroup.setLayout( layout );

        gd = new GridData( GridData.FILL_BOTH );
        gd.verticalSpan = 5;
        gd.horizontalSpan = 6;
        languageTable.setLayoutData( gd );
        removeLanguageButton.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_FILL
                                                     | GridData.VERTICAL_ALIGN_CENTER
                ) );
        languageLabel.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_BEGINNING
                                                   | GridData.VERTICAL_ALIGN_CENTER
                ) );
        languageCombo.setLayoutData( new GridData( GridData.FILL_HORIZONTAL
                                                   | GridData.VERTICAL_ALIGN_CENTER
                ) );
        proficiencyLabel.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_END
                                                      | GridData.VERTICAL_ALIGN_CENTER
                ) );
        proficiencySpinner.setLayoutData( new GridData( GridData.FILL_HORIZONTAL
                                                        | GridData.VERTICAL_ALIGN_CENTER
                ) );
        languageValidUntilLabel.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_END
                                                         | GridData.VERTICAL_ALIGN_CENTER ) );
        languageValidUntilDateChooser.setLayoutData( new GridData( GridData.FILL_HORIZONTAL
                                                                   | GridData.VERTICAL_ALIGN_CENTER
                ) );
        addOrReplaceLanguageButton.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_FILL
                                                   | GridData.VERTICAL_ALIGN_CENTER
                ) );
    }

    /**
     * The title is preselected as PPLA, which also fixes the rating type new class rating rows
     * receive. Every action button starts disabled until a row is selected or an entry row is
     * complete.
     */
    private void setDefaults() {
        titleAdapter.select( LicenceTitle.PPLA );
        removeRatingButton.setEnabled( false );
        addOrReplaceAcRatingButton.setEnabled( false );
        addOrReplaceRatingButton.setEnabled( false );
        removeLanguageButton.setEnabled( false );
        addOrReplaceLanguageButton.setEnabled( false );
        languageAdapter.selectEnglish(); //English is the default choice.
    }

    /**
     * Widgets are created in the order GridLayout places them, so moving a creation call here
     * moves that widget to another cell; listeners are attached as each widget is made.
     */
    private void initFields() {
        licenceGroup = new Group( this, SWT.NONE );
        licenceGroup.setText( Nls.instance.getString("Properties.Licence" ) );

        titleLabel = new Label( licenceGroup, SWT.NONE );
        titleLabel.setText( Nls.instance.getString( "Properties.Licence.Title" ) );
        titleCombo = new Combo( licenceGroup, SWT.READ_ONLY );
        // Title changes by selection or focus loss reach the page listener so it can recheck
        // completeness.
        titleCombo.addSelectionListener( pageCompleteListener );
        titleCombo.addFocusListener( pageCompleteListener );
        titleAdapter = LicenceTitleAdapter.create();
        titleAdapter.setCombo( titleCombo );

        holderLabel = new Label( licenceGroup, SWT.NONE );
        holderLabel.setText( Nls.instance.getString( "Properties.Licence.Holder" ) );
        holderCombo = new Combo( licenceGroup, SWT.READ_ONLY );
        holderCombo.addSelectionListener( pageCompleteListener );
        holderCombo.addFocusListener( pageCompleteListener );
        holderAdapter = dataManager.getPersonManager().getPilotAdapter();
        holderAdapter.setCombo( holderCombo );

        noLabel = new Label( licenceGroup, SWT.NONE );
        noLabel.setText( Nls.instance.getString( "Properties.Licence.Number" ) );
        noText = new Text( licenceGroup, SWT.BORDER | SWT.SINGLE );

        authLabel = new Label( licenceGroup, SWT.NONE );
        authLabel.setText( Nls.instance.getString( "Properties.Licence.Authority" ) );
        authText = new Text( licenceGroup, SWT.BORDER | SWT.SINGLE );

         issueDateLabel = new Label( licenceGroup, SWT.NONE );
         issueDateLabel.setText( Nls.instance.getString( "Properties.Licence.DateOfInitialIssue" ) );
        issueDateChooser = new DateChooser( licenceGroup, SWT.NONE );
        issueDateChooser.setOneClickSelection( true );
        issueDateChooser.addDateChooserListener( dateListener );


         validUntilLabel = new Label( licenceGroup, SWT.NONE );
         validUntilLabel.setText( Nls.instance.getString( "Properties.Licence.ValidUntil" ) );
        validUntilDateChooser = new DateChooserWithDelete( licenceGroup, SWT.NONE );
        validUntilDateChooser.setOneClickSelection( true );
        validUntilDateChooser.addDateChooserListener( dateListener );
        // Only this chooser also reports focus to the page listener; the issue date chooser
        // reports through dateListener alone.
        validUntilDateChooser.addFocusListener( pageCompleteListener );


        ratingsGroup = new Group( this, SWT.NONE );
        ratingsGroup.setText( Nls.instance.getString("Properties.Licence.Ratings" ) );
        ratingsTable = new Table( ratingsGroup, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL );
        TableLayout layout = new TableLayout();
        ratingsTable.setLinesVisible( true );
        ratingsTable.setHeaderVisible( true );
        ratingsTable.setLayout( layout );

        TableColumnSpec[] ratingColumnSpecs = new TableColumnSpec[] {
             new TableColumnSpec( ratingsTable, Nls.instance.getString( "Properties.Licence.Ratings.Type" ), SWT.LEFT, true, 200, 150 ),
             new TableColumnSpec( ratingsTable, Nls.instance.getString( "Properties.Licence.Ratings.Class" ), SWT.LEFT, true, 200, 200 ),
             new TableColumnSpec( ratingsTable, Nls.instance.getString( "Properties.Licence.Ratings.TestDate" ), SWT.LEFT, true, 150, 150 ),
             new TableColumnSpec( ratingsTable, Nls.instance.getString( "Properties.Licence.Ratings.ValidUntil" ), SWT.LEFT, true, 150, 150 )
        };
        // Columns are created in array order, so the header order here matches the cell indexes
        // used by getRating, getLanguage and the add-or-replace methods.
        for( int i = 0; i < ratingColumnSpecs.length; i++ ) {
            ratingColumnSpecs[ i ].createColumn();
        }

        // Selecting a row loads it into the matching entry row so it can be edited and written
        // back with add-or-replace. The remove button state is updated first so it follows the
        // selection even when the index is negative and the method returns early.
        tableSelectionListener = new SelectionAdapter( ) {
            @Override
            public void widgetSelected( SelectionEvent e ) {
                setRemoveButtonState();
                int i = ratingsTable.getSelectionIndex();
                if ( i < 0 ) {
                    return;
                }
                else {
                    TableItem line = ratingsTable.getItem( i );
                    Rating r = getRating( line );
                    setRatingFields( r );
                }
            }
        };
        ratingsTable.addSelectionListener( tableSelectionListener );

        new Label( ratingsGroup, SWT.NONE ); // dummy
        new Label( ratingsGroup, SWT.NONE ); // dummy

        removeRatingButton = new Button( ratingsGroup, SWT.PUSH );
        removeRatingButton.setText( Nls.instance.getString( "Properties.Licence.Ratings.Remove" ) );
        // Removing a rating can change whether the page is complete, so the page rechecks after
        // the row is gone.
        removeRatingListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                removeRating();
                page.checkPageComplete();
            }
        };
        removeRatingButton.addSelectionListener( removeRatingListener );

        new Label( ratingsGroup, SWT.NONE ); // dummy
        new Label( ratingsGroup, SWT.NONE ); // dummy

        ratingAcClassLabel = new Label( ratingsGroup, SWT.NONE );
        ratingAcClassLabel.setText( Nls.instance.getString( "Properties.Licence.Ratings.AcClass" ) );
        // Created before the combos and choosers it is registered on below.
        ratingAddableListener = new RatingAddableListener();
        ratingAcClassCombo = new Combo( ratingsGroup, SWT.READ_ONLY );
        acClassAdapter = AircraftClassAdapter.create();
        acClassAdapter.setCombo( ratingAcClassCombo );
        // Class ratings are keyed by this class, so choosing a class that already has a row makes
        // the add button overwrite that row.
        ratingAcClassCombo.addSelectionListener( ratingAddableListener );

        acRatingTestDateLabel = new Label( ratingsGroup, SWT.NONE );
        acRatingTestDateLabel.setText( Nls.instance.getString( "Properties.Licence.Ratings.TestDate" ) );
        acRatingTestDateChooser = new DateChooser( ratingsGroup, SWT.NONE );
        acRatingTestDateChooser.setOneClickSelection( true );
        acRatingTestDateChooser.addDateChooserListener( ratingAddableListener );

        acRatingValidUntilLabel = new Label( ratingsGroup, SWT.NONE );
        acRatingValidUntilLabel.setText( Nls.instance.getString( "Properties.Licence.Ratings.ValidUntil" ) );
        acRatingValidUntilDateChooser = new DateChooserWithDelete( ratingsGroup, SWT.NONE );
        acRatingValidUntilDateChooser.setOneClickSelection( true );
        // Starts without a date; the validity rules in setAddAcRatingButtonState decide whether
        // one must be chosen.
        acRatingValidUntilDateChooser.setDate( null );
        acRatingValidUntilDateChooser.addDateChooserListener( ratingAddableListener );

        addOrReplaceAcRatingButton = new Button( ratingsGroup, SWT.PUSH );
        addOrReplaceAcRatingButton.setText( Nls.instance.getString( "Properties.Licence.Ratings.AddOrReplace" ) );
        addAcRatingListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addOrReplaceAcRating();
                page.checkPageComplete();
            }
        };
        addOrReplaceAcRatingButton.addSelectionListener( addAcRatingListener );

        ratingTypeLabel = new Label( ratingsGroup, SWT.NONE );
        ratingTypeLabel.setText( Nls.instance.getString( "Properties.Licence.Ratings.Type" ) );
        ratingTypeCombo = new Combo( ratingsGroup, SWT.READ_ONLY );
        ratingTypeAdapter = RatingTypeAdapter.create( false, false, false );
        ratingTypeAdapter.setCombo( ratingTypeCombo );
        // A changed rating type re-evaluates both rating add buttons, not only the non-class one.
        ratingTypeCombo.addSelectionListener( ratingAddableListener );

        ratingTestDateLabel = new Label( ratingsGroup, SWT.NONE );
        ratingTestDateLabel.setText( Nls.instance.getString( "Properties.Licence.Ratings.TestDate" ) );
        ratingTestDateChooser = new DateChooser( ratingsGroup, SWT.NONE );
        ratingTestDateChooser.setOneClickSelection( true );

        ratingValidUntilLabel = new Label( ratingsGroup, SWT.NONE );
        ratingValidUntilLabel.setText( Nls.instance.getString( "Properties.Licence.Ratings.ValidUntil" ) );
        ratingValidUntilDateChooser = new DateChooserWithDelete( ratingsGroup, SWT.NONE );
        ratingValidUntilDateChooser.setOneClickSelection( true );
        // Starts without a date; for non-class ratings the validity date is optional.
        ratingValidUntilDateChooser.setDate( null );
        ratingValidUntilDateChooser.addDateChooserListener( ratingAddableListener );

        addOrReplaceRatingButton = new Button( ratingsGroup, SWT.PUSH );
        addOrReplaceRatingButton.setText( Nls.instance.getString( "Properties.Licence.Ratings.AddOrReplace" ) );
        addRatingListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addOrReplaceRating();
            }
        };
        addOrReplaceRatingButton.addSelectionListener( addRatingListener );


        languageGroup = new Group( this, SWT.NONE );
        languageGroup.setText( Nls.instance.getString( "Properties.Licence.Languages" ) );
        languageTable = new Table( languageGroup, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL );
        layout = new TableLayout();
        languageTable.setLinesVisible( true );
        languageTable.setHeaderVisible( true );
        languageTable.setLayout( layout );

        TableColumnSpec[] languageColumnSpecs = new TableColumnSpec[] {
             new TableColumnSpec( languageTable, Nls.instance.getString( "Properties.Licence.Language.Lang" ), SWT.LEFT, true, 200, 150 ),
             new TableColumnSpec( languageTable, Nls.instance.getString( "Properties.Licence.Language.Level" ), SWT.LEFT, true, 40, 200 ),
             new TableColumnSpec( languageTable, Nls.instance.getString( "Properties.Licence.Language.ValidUntil" ), SWT.LEFT, true, 150, 150 )
        };
        for( int i = 0; i < languageColumnSpecs.length; i++ ) {
            languageColumnSpecs[ i ].createColumn();
        }

        langTableSelectionListener = new SelectionAdapter( ) {
            @Override
            public void widgetSelected( SelectionEvent e ) {
                setRemoveLanguageButtonState();
                int i = languageTable.getSelectionIndex();
                if ( i < 0 ) {
                    return;
                }
                else {
                    TableItem line = languageTable.getItem( i );
                    LanguageProficiency lp = getLanguage( line );
                    setLanguageProficiencyFields( lp );
                }
            }
        };
        languageTable.addSelectionListener( langTableSelectionListener );

        new Label( languageGroup, SWT.NONE ); // dummy
        new Label( languageGroup, SWT.NONE ); // dummy

        // Enabled only while a language row is selected, as set by setRemoveLanguageButtonState.
        removeLanguageButton = new Button( languageGroup, SWT.PUSH );
        removeLanguageButton.setText( Nls.instance.getString( "Properties.Licence.Language.Remove" ) );
        removeLanguageListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                removeLanguage();
            }
        };
        removeLanguageButton.addSelectionListener( removeLanguageListener );

        new Label( languageGroup, SWT.NONE ); // dummy
        new Label( languageGroup, SWT.NONE ); // dummy

        languageLabel = new Label( languageGroup, SWT.NONE );
        languageLabel.setText( Nls.instance.getString( "Properties.Licence.Language.Lang" ) );
        languageAddableListener = new LanguageAddableListener();
        // An editable drop-down with completion, unlike the read-only combos of the other groups.
        languageCombo = new CompletingCombo( languageGroup, SWT.DROP_DOWN );
        languageAdapter = LanguageAdapter.create();
        languageAdapter.setCombo( languageCombo );
        languageCombo.addSelectionListener( languageAddableListener );

        proficiencyLabel = new Label( languageGroup, SWT.NONE );
        proficiencyLabel.setText( Nls.instance.getString( "Properties.Licence.Language.Level" ) );
        // Levels run 1 to 6 starting at 4; SWT.WRAP makes stepping up from 6 go to 1 and down from
        // 1 go to 6.
        proficiencySpinner = new Spinner( languageGroup, SWT.WRAP );
        proficiencySpinner.setMaximum( 6 );
        proficiencySpinner.setMinimum( 1 );
        proficiencySpinner.setSelection( 4 );
        proficiencySpinner.addSelectionListener( languageAddableListener );

        languageValidUntilLabel = new Label( languageGroup, SWT.NONE );
        languageValidUntilLabel.setText( Nls.instance.getString( "Properties.Licence.Language.ValidUntil" ) );
        languageValidUntilDateChooser = new DateChooserWithDelete( languageGroup, SWT.NONE );
        languageValidUntilDateChooser.setOneClickSelection( true );
        languageValidUntilDateChooser.setDate( null );
        languageValidUntilDateChooser.addDateChooserListener( languageAddableListener );


        addOrReplaceLanguageButton = new Button( languageGroup, SWT.PUSH );
        addOrReplaceLanguageButton.setText( Nls.instance.getString( "Properties.Licence.Language.AddOrReplace" ) );
        addLanguageListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addOrReplaceLanguage();
            }

        };
        addOrReplaceLanguageButton.addSelectionListener( addLanguageListener );
    }


    /**
     * Detaches every listener this class registered before the widgets are disposed by the
     * superclass. Each block nulls its field, so a second call skips the removals already done.
     */
    @Override
    public void dispose() {

        if ( pageCompleteListener != null ) {
            titleCombo.removeSelectionListener( pageCompleteListener );
            titleCombo.removeFocusListener( pageCompleteListener );
            holderCombo.removeSelectionListener( pageCompleteListener );
            holderCombo.removeFocusListener( pageCompleteListener );
            pageCompleteListener = null;
        }

        if ( dateListener != null ) {
            issueDateChooser.remDateChooserListener( dateListener );
            validUntilDateChooser.remDateChooserListener( dateListener );
            dateListener = null;
        }

        if ( tableSelectionListener != null ) {
            ratingsTable.removeSelectionListener( tableSelectionListener );
            tableSelectionListener = null;
        }

        if ( removeRatingListener != null ) {
            removeRatingButton.removeSelectionListener( removeRatingListener );
            removeRatingListener = null;
        }

        if ( addAcRatingListener != null ) {
            addOrReplaceAcRatingButton.removeSelectionListener( addAcRatingListener );
            addAcRatingListener = null;
        }

        if ( addRatingListener != null ) {
            addOrReplaceRatingButton.removeSelectionListener( addRatingListener );
            addRatingListener = null;
        }

        if ( ratingAddableListener != null ) {
            ratingAcClassCombo.removeSelectionListener( ratingAddableListener );
            acRatingTestDateChooser.remDateChooserListener( ratingAddableListener );
            acRatingValidUntilDateChooser.remDateChooserListener( ratingAddableListener );
            ratingValidUntilDateChooser.remDateChooserListener( ratingAddableListener );
            ratingTypeCombo.removeSelectionListener( ratingAddableListener );
            ratingAddableListener = null;
        }

        if ( langTableSelectionListener != null ) {
            languageTable.removeSelectionListener( langTableSelectionListener );
            langTableSelectionListener = null;
        }

        if ( removeLanguageListener != null ) {
            removeLanguageButton.removeSelectionListener( removeLanguageListener );
            removeLanguageListener = null;
        }

        if ( addLanguageListener != null ) {
            addOrReplaceLanguageButton.removeSelectionListener( addLanguageListener );
            addLanguageListener = null;
        }

        if ( languageAddableListener != null ) {
            languageCombo.removeSelectionListener( languageAddableListener );
            proficiencySpinner.removeSelectionListener( languageAddableListener );
            languageValidUntilDateChooser.remDateChooserListener( languageAddableListener );
            languageAddableListener = null;
        }

        super.dispose();
    }


    /**
     * The adapter maps the selected combo entry back to the Person it lists.
     */
    public Person getHolder() {
        return (Person) holderAdapter.getSelection();
    }


    public LicenceTitle getLicenceTitle() {
        return (LicenceTitle) titleAdapter.getSelection();
    }


    /**
     * Returns the same number field text as getReferenceNo.
     */
    public String getNumber() {
        return noText.getText();
    }


    public String getIssuingAuthority() {
        return authText.getText();
    }


    public String getReferenceNo() {
        return noText.getText();
    }


    /**
     * Any input the chooser does not accept as valid yields null, the same rule the add-or-replace
     * methods apply to optional validity dates.
     */
    public Date getValidUntil() {

        if ( ! validUntilDateChooser.isInputValid() ) return null;
        return validUntilDateChooser.getDate();
    }


    /**
     * Same rule as getValidUntil: input the chooser does not accept as valid gives null.
     */
    public Date getDateOfInitalIssue() {

        if ( ! issueDateChooser.isInputValid() ) return null;
        return issueDateChooser.getDate();
    }


    /**
     * Rebuilds a Rating from a row by reversing what addOrReplaceRating wrote: the type text maps
     * back to a RatingType, class ratings also map the class name back through the aircraft class
     * adapter, and dates are parsed with dateFormatter. An empty valid-until cell becomes null. If
     * parsing throws, control leaves the try and reaches the assertion, and with assertions
     * disabled the method returns null.
     */
    private Rating getRating( TableItem i ) {
        String type = i.getText( 0 );
        RatingType rType = de.CalmeTro.fly.Nls.getRatingType( type );
        if ( rType.isAc() ) {
            AircraftClass acClass = acClassAdapter.getElement( i.getText( 1 ) );
            assert acClass != null;
            try {
                // Both add methods write column 2 from a test date on every row, so only column 3
                // is checked for empty text.
                Date test = dateFormatter.parse( i.getText( 2 ) );
                Date valid = null;
                if ( i.getText( 3 ).length() != 0 ) {
                    valid = dateFormatter.parse( i.getText( 3 ) );
                }
                return new Rating( rType, test, valid, acClass );
            } catch (ParseException e) {
                // ok
            }
        }
        else {
            try {
                Date test = dateFormatter.parse( i.getText( 2 ) );
                Date valid = null;
                if ( i.getText( 3 ).length() != 0 ) {
                    valid = dateFormatter.parse( i.getText( 3 ) );
                }
                return new Rating( rType, test, valid, null );
            } catch ( ParseException e ) {
                // ok
            }
        }
        assert false; // must not happen
        return null;
    }

    /**
     * Collects one Rating per row into a HashSet, so rows yielding equal Ratings collapse to one
     * element and table order is not kept.
     */
    public Set<Rating> getRatings() {
        Set<Rating> answer = new HashSet<Rating>();
        for ( TableItem row : ratingsTable.getItems() ) {
            answer.add( getRating( row ) );
        }
        return answer;
    }

    /**
     * Reverses addOrReplaceLanguage: the display name goes back to a Locale through the adapter,
     * the level text to an int, and an empty date cell to null. Column 1 is written only from
     * Integer.toString, so parseInt gets decimal text.
     */
    private LanguageProficiency getLanguage( TableItem i ) {

        String langName = i.getText( 0 );
        Locale lang = languageAdapter.getLocale( langName );
        int level = Integer.parseInt( i.getText( 1 ) );
        try {
            String date = i.getText( 2 );
            Date validUntil = ( date.length() == 0 ) ? null
                                                     : dateFormatter.parse( date );
            LanguageProficiency lp = new LanguageProficiency( lang );
            lp.setLevel( level );
            lp.setValidUntil( validUntil );
            return lp;
        } catch ( ParseException e ) {
            assert false; // must not happen
            return null;
        }
    }
    
    
    /**
     * One LanguageProficiency per row into a HashSet, so table order is not kept.
     */
    public Set<LanguageProficiency> getLanguageProficiencies()  {
        Set<LanguageProficiency> answer = new HashSet<LanguageProficiency>();
        for ( TableItem row : languageTable.getItems() ) {
            answer.add( getLanguage( row ) );
        }
        return answer;
    }


    /**
     * A null person is ignored, and a non-pilot triggers a warning and leaves the holder selection
     * as it was. For a pilot the holder is selected and the cursor moves to the number field.
     */
    public void setFields( Person p ) {
        if ( p == null ) return;
        if ( !p.isPilot() ) {
            MessageDialog.openWarning( this.getShell(),
                    Nls.instance.getString( "Title.Warning" ),
                    Nls.instance.getString( "Error.Licence.HolderMustBePilot" ) );
            return;
        }
        holderAdapter.select( p );
        noText.setFocus(); // have the cursor in the middle of these fields
    }


    /**
     * Loads an existing licence; the licence must not be null. Holder and title are shown but
     * disabled, leaving number, authority, dates, ratings and languages editable. Ratings and
     * languages go through the same add-or-replace methods as the buttons, so entries sharing a
     * key end up in one row holding the last values.
     */
    public void setFields( Licence l ) {

        setFields( l.getHolder() );
        holderCombo.setEnabled( false );

        titleAdapter.select( l.getTitle() );
        titleCombo.setEnabled( false );

        authText.setText( l.getIssuingAuthority() );
        noText.setText( l.getNumber() );
        issueDateChooser.setDate( l.getDateOfInitialIssue() );
        validUntilDateChooser.setDate( l.getValidUntil() );

        // New class rating rows take their type text from the current title's acRatingType, which
        // is why the title is selected before this loop.
        for ( Rating r : l.getClassRatings() ) {
            addOrReplaceRating( r.getAcClass(), r.getDateOfTest(),
                                                r.getValidUntil() );
        }
        for ( Rating r : l.getNonClassRatings() ) {
            addOrReplaceRating( r.getType(), r.getDateOfTest(),
                                             r.getValidUntil() );
        }
        for ( LanguageProficiency lp : l.getLanguageProficiencies() ) {
            addOrReplaceLanguage( lp.getLanguage(), lp.getLevel(),
                                                    lp.getValidUntil() );
        }
    }

    /**
     * Fills the class-rating row or the non-class row depending on the rating's kind, leaves the
     * other row untouched, then re-evaluates both add buttons.
     */
    private void setRatingFields( Rating rating ) {
        if ( rating.isAcRating() ) {
            acClassAdapter.select( rating.getAcClass() );
            acRatingTestDateChooser.setDate( rating.getDateOfTest() );
            acRatingValidUntilDateChooser.setDate( rating.getValidUntil() );
        }
        else {
            ratingTypeAdapter.select( rating.getType() );
            ratingTestDateChooser.setDate( rating.getDateOfTest() );
            ratingValidUntilDateChooser.setDate( rating.getValidUntil() );
        }
        setAddRatingButtonState();
    }


    private void setLanguageProficiencyFields(
            LanguageProficiency lang ) {
         languageAdapter.select( lang.getLanguage() );
         proficiencySpinner.setSelection( lang.getLevel() );
         languageValidUntilDateChooser.setDate( lang.getValidUntil() );
    }


    /**
     * Enabled exactly when the ratings table has a selected row.
     */
    private void setRemoveButtonState() {
        boolean selected = ratingsTable.getSelectionCount() > 0;
        removeRatingButton.setEnabled( selected );
    }


    private void setRemoveLanguageButtonState() {
        boolean selected = languageTable.getSelectionCount() > 0;
        removeLanguageButton.setEnabled( selected );
    }


    /**
     * Evaluates both entry rows every time so both buttons stay current. The page is asked to
     * recheck completeness only when neither row reports a validity error; the row checks send
     * error messages to the page but nothing here clears them.
     */
    private void setAddRatingButtonState() {
        boolean error1 = setAddAcRatingButtonState();
        boolean error2 = setAddNonAcRatingButtonState();
        if ( !( error1 || error2 ) ) {
            page.checkPageComplete();
        }
    }


    /**
     * Complete when a type is chosen and the test date is valid; the validity date is optional
     * but, when present, must be strictly after the test date. Example: test and valid-until on
     * the same day make after() false, so the error message is set and the button disabled; one
     * day later passes. Returns whether that error was found.
     */
    private boolean setAddNonAcRatingButtonState() {
        boolean complete = true;
        boolean error = false;

        RatingType rType = (RatingType) ratingTypeAdapter.getSelection();
        if ( rType == null ) complete = false;
        if ( ! ratingTestDateChooser.isInputValid() ) complete = false;

        Date testDate = ratingTestDateChooser.getDate();
        Date validDate = ratingValidUntilDateChooser.getDate();
        if ( complete && ( validDate != null
                           && ! validDate.after( testDate ) ) ) {
            error = true;
            page.setRatingErrorMessage( Nls.instance.getString( "Error.Licence.Rating.validityError" ) );
        }

        addOrReplaceRatingButton.setEnabled( complete && ! error );
        return error;
    }


    /**
     * Complete when a class is chosen and the test date is valid. When the title's aircraft rating
     * type is EASA_LAPL_AC, a valid validity input leaves the row incomplete. For any other type a
     * valid validity date is required and must be strictly after the test date, otherwise an error
     * is reported.
     */
    private boolean setAddAcRatingButtonState() {
        boolean complete = true;
        boolean error = false;

        final AircraftClass acClass =
            (AircraftClass) acClassAdapter.getSelection();
        if ( acClass == null ) complete = false;
        if ( ! acRatingTestDateChooser.isInputValid() ) complete = false;

        // The rating type comes from the selected licence title, so changing the title changes
        // which branch applies.
        RatingType rt = getLicenceTitle().acRatingType();
        if ( rt == RatingType.EASA_LAPL_AC ) {
            // LAPL class ratings are entered without a validity date
            if ( acRatingValidUntilDateChooser.isInputValid() ) complete = false;
        }
        else { // normal ac ratings
            if ( ! acRatingValidUntilDateChooser.isInputValid() ) complete = false;

            Date testDate = acRatingTestDateChooser.getDate();
            Date validDate = acRatingValidUntilDateChooser.getDate();
            // validDate is only dereferenced when complete is true, which in this branch means the
            // validity chooser reported valid input.
            if ( complete && !validDate.after( testDate ) ) {
                error = true;
                page.setRatingErrorMessage( Nls.instance.getString( "Error.Licence.Rating.validityError" ) );
            }
        }

        addOrReplaceAcRatingButton.setEnabled( complete && ! error );
        return error;
    }


    /**
     * Removes the selected row; the assertion relies on the button being enabled only while a row
     * is selected. The table is single-selection, so afterwards no row is selected and refreshing
     * the state disables the button.
     */
    private void removeRating() {
        int i = ratingsTable.getSelectionIndex();
        assert i >= 0;
        ratingsTable.remove( i );
        setRemoveButtonState();
    }


    /**
     * Same pattern as removeRating for the language table, but without asking the page to recheck
     * completeness.
     */
    private void removeLanguage() {
        int i = languageTable.getSelectionIndex();
        assert i >= 0;
        languageTable.remove( i );
        setRemoveLanguageButtonState();
    }


    /**
     * Reads the class entry row and hands it to the class-keyed overload; an invalid validity
     * input is passed on as null.
     */
    private void addOrReplaceAcRating() {

        // the class decides which table row gets the new values
        AircraftClass acClass = (AircraftClass) acClassAdapter.getSelection();

        // Fill in the values.
        Date testDate = acRatingTestDateChooser.getDate();
        Date validDate = ( acRatingValidUntilDateChooser.isInputValid() )
                                    ? acRatingValidUntilDateChooser.getDate()
                                    : null;

        addOrReplaceRating( acClass, testDate, validDate );
    }


    /**
     * Reads the non-class entry row and hands it to the type-keyed overload; an invalid validity
     * input becomes null.
     */
    private void addOrReplaceRating() {
        RatingType rType = (RatingType) ratingTypeAdapter.getSelection();

        // Fill in the values.
        Date testDate = ratingTestDateChooser.getDate();
        Date validDate = ( ratingValidUntilDateChooser.isInputValid() )
                                    ? ratingValidUntilDateChooser.getDate()
                                    : null;

        addOrReplaceRating( rType, testDate, validDate );
    }


    /**
     * Looks for a row whose type text is the display string of AC, FAA_AC or EASA_LAPL_AC and
     * whose class column equals the class name. A match is overwritten in place and keeps its type
     * text; otherwise a new row gets the current title's acRatingType and the class name. Example:
     * with rows for two classes, adding the second class again changes only that row's dates.
     */
    private void addOrReplaceRating( final AircraftClass acClass,
                                     final Date testDate,
                                     final Date validDate ) {
        assert acClass != null
            && testDate != null
            && validDate != null && validDate.after( testDate );

        TableItem[] items = ratingsTable.getItems();
        TableItem alreadyThere = null;
        find_pos:
        for ( TableItem row : items ) {
            String type = row.getText( 0 );
            if ( ( type.equals( de.CalmeTro.fly.Nls.getRatingTypeString( RatingType.AC  ) )
                || type.equals( de.CalmeTro.fly.Nls.getRatingTypeString( RatingType.FAA_AC ) )
                || type.equals( de.CalmeTro.fly.Nls.getRatingTypeString( RatingType.EASA_LAPL_AC ) ) )
                && row.getText( 1 ).equals( acClass.getName() ) ) {
                alreadyThere = row;
                // The labelled break ends the search at the first match, so if two rows share a
                // key only the upper one is updated.
                break find_pos;
            }
        }

        final TableItem item;
        if ( alreadyThere != null ) {
            item = alreadyThere;
        }
        else {
            item = new TableItem( ratingsTable, SWT.NONE );
            RatingType rt = getLicenceTitle().acRatingType();
            item.setText( 0, de.CalmeTro.fly.Nls.getRatingTypeString( rt ) );
            item.setText( 1, acClass.getName() );
        }

        // Fill in the values.
        item.setText( 2, dateFormatter.format( testDate ) );
        item.setText( 3, validDate == null ? "" : dateFormatter.format( validDate ) );

    }


    /**
     * Non-class ratings are keyed by their type text alone. A new row leaves column 1 empty, which
     * getRating ignores for non-class types.
     */
    private void addOrReplaceRating( final RatingType rType,
                                     final Date testDate,
                                     final Date validDate ) {
        assert rType != null && ! rType.isAc();
        String rName = de.CalmeTro.fly.Nls.getRatingTypeString( rType );

        TableItem[] items = ratingsTable.getItems();
        TableItem alreadyThere = null;
        find_pos:
        for ( TableItem row : items ) {
            if ( row.getText( 0 ).equals( rName ) ) {
                alreadyThere = row;
                break find_pos;
            }
        }

        final TableItem item;
        if ( alreadyThere != null ) {
            item = alreadyThere;
        }
        else {
            item = new TableItem( ratingsTable, SWT.NONE );
            item.setText( 0, de.CalmeTro.fly.Nls.getRatingTypeString( rType ) );
        }

        // Fill in the values.
        item.setText( 2, dateFormatter.format( testDate ) );
        item.setText( 3, validDate == null ? "" : dateFormatter.format( validDate ) );

    }

    /**
     * Reads the language entry row; the level comes straight from the spinner (1 to 6) and an
     * invalid validity input becomes null.
     */
    private void addOrReplaceLanguage() {

        Locale lang = (Locale) languageAdapter.getSelection();
        int level = proficiencySpinner.getSelection();
        Date valid = ( languageValidUntilDateChooser.isInputValid() )
                                    ? languageValidUntilDateChooser.getDate()
                                    : null;

        addOrReplaceLanguage( lang, level, valid );
    }


    /**
     * Rows are keyed by the locale's display language in the default locale, the same string
     * getLanguage passes back to the adapter. A matching row gets its level and date overwritten,
     * otherwise a new row is appended; a null locale fails at getDisplayLanguage.
     */
    private void addOrReplaceLanguage( final Locale lang,
            final int level, final Date valid ) {

        TableItem[] items = languageTable.getItems();
        TableItem alreadyThere = null;
        find_pos:
        for ( TableItem row : items ) {
            if ( row.getText( 0 ).equals( lang.getDisplayLanguage() ) ) {
                alreadyThere = row;
                break find_pos;
            }
        }

        final TableItem item;
        if ( alreadyThere != null ) {
            item = alreadyThere;
        }
        else {
            item = new TableItem( languageTable, SWT.NONE );
            item.setText( 0, lang.getDisplayLanguage() );
        }

        // Fill in the values.
        item.setText( 1, Integer.toString( level ) );
        item.setText( 2, valid == null ? "" : dateFormatter.format( valid ) );
    }


    /**
     * Funnels every change in the rating entry rows into setAddRatingButtonState, whether it
     * arrives as a combo selection, a focus loss or a date chooser event. inputInvalid leaves the
     * button state as it was.
     */
    protected class RatingAddableListener extends SelectionAndFocusAdapter
                                          implements IDateChooserListener {

        @Override
        public void focusLost( FocusEvent e ) {
            setAddRatingButtonState();
        }


        @Override
        public void widgetSelected( SelectionEvent e ) {
            setAddRatingButtonState();
        }

        public void choosingCanceled() {
            setAddRatingButtonState();
        }

        public void dateChosen(Date date) {
            setAddRatingButtonState();
        }

        public void dateIntermediateChange(Date date) {
            setAddRatingButtonState();
        }

        public void inputInvalid() {
            // we do not care
        }

    }


    /**
     * Same funnel as RatingAddableListener for the language entry row, recomputing only the
     * language add button.
     */
    protected class LanguageAddableListener extends SelectionAndFocusAdapter
                                            implements IDateChooserListener {

        @Override
        public void focusLost( FocusEvent e ) {
            setAddLanguageButtonState();
        }


        @Override
        public void widgetSelected( SelectionEvent e ) {
            setAddLanguageButtonState();
        }

        public void choosingCanceled() {
            setAddLanguageButtonState();
        }

        public void dateChosen(Date date) {
            setAddLanguageButtonState();
        }

        public void dateIntermediateChange(Date date) {
            setAddLanguageButtonState();
        }

        public void inputInvalid() {
            // we do not care
        }

        /**
         * Complete when a language is selected and either the validity input is valid or the level
         * is 6. Example: level 4 with no accepted date disables the button, and stepping the
         * spinner to 6 enables it. Returns false in every case, and the callers here discard the
         * value.
         */
        private boolean setAddLanguageButtonState() {
            boolean complete = true;

            Locale language = (Locale) languageAdapter.getSelection();
            if ( language == null ) complete = false;
            int level = proficiencySpinner.getSelection();
            if ( ! languageValidUntilDateChooser.isInputValid() && level != 6 )
                complete = false; // a validity date is required below level 6

            addOrReplaceLanguageButton.setEnabled( complete );   
            return false;
        }
    }

}
