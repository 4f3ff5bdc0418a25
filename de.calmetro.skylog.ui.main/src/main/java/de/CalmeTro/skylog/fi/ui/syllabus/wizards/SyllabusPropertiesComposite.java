/*
 * Builds the form for a syllabus's properties: a name field, a training group with a read-only
 * licence combo and a ratings selector, and a reference group with a text field. The constructor
 * creates the widgets in initFields, lays them out in initGui and then applies setDefaults.
 * Subclasses add widgets by overriding initFields and layoutFieldsAboveInputFields. Edits in each
 * input are reported to the SelectionAndFocusAdapter passed in by the caller. The caller reads the
 * values back through the getters and can prefill them with setFields after construction.
 */
package de.CalmeTro.skylog.fi.ui.syllabus.wizards;

import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.SelectionAndFocusAdapter;
import de.CalmeTro.skylog.util.comboadapter.LicenceTitleAdapter;
import de.CalmeTro.skylog.util.jface.DataComposite;
import de.CalmeTro.skylog.util.jface.RatingTypeMapperSelectorComposite;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class SyllabusPropertiesComposite extends DataComposite {

    private Group trainingGroup;
    private Group referenceGroup;

    private Label nameLabel;
    private Text nameText;
    private Label licenceLabel;
    private Combo licenceCombo;
    /**
     * Maps between LicenceTitle values and the entries of licenceCombo; the selected licence is
     * read from here, not from the combo text.
     */
    private ComboAdapter<LicenceTitle> licenceAdapter;
    private RatingTypeMapperSelectorComposite ratingsSelector;

    private Label referenceLabel;
    private Text referenceText;

    /**
     * Supplied by the caller and attached to the name, licence and reference inputs;
     * ratingEditedListener also calls it. It is set to null in dispose once it has been detached.
     */
    private SelectionAndFocusAdapter pageCompleteListener;
    /**
     * Kept in a field so dispose can remove it from ratingsSelector again.
     */
    private PropertyChangeListener ratingEditedListener;

    /**
     * True when a new syllabus is being created; otherwise the name field is created disabled.
     */
    private final boolean canModifyName;

    public SyllabusPropertiesComposite(final SelectionAndFocusAdapter pcl, final Composite parent, final int style, final boolean createNew) {
        super(parent, style);
        assert pcl != null;
        this.canModifyName = createNew;
        this.pageCompleteListener = pcl;
 
        // initGui must run before setDefaults, because setDefaults uses licenceAdapter, which
        // initFields creates inside initGui.
        initGui();
        setDefaults();

        // Runs before the page can call setFields. Focus goes to the name field when
        // getSyllabusName yields null, otherwise to the licence combo.
        if (getSyllabusName() == null) {
            nameText.setFocus();
        } else {
            licenceCombo.setFocus();
        }
    }

    /**
     * Clears the licence selection by selecting null; a subclass may override this to preset other
     * values.
     */
    protected void setDefaults() {
        licenceAdapter.select(null);
    }

    /**
     * Empty hook that initGui calls once all widgets exist and before the base fields get their
     * layout data; a subclass sets layout data here for widgets it created ahead of the name
     * field.
     */
    protected void layoutFieldsAboveInputFields() {
    }

    protected void initGui() {
        GridLayout layout;
        GridData gd;

        // The outer grid has two columns with 5 pixel margins: label and input side by side, or
        // one widget spanning both.
        layout = new GridLayout();
        layout.marginLeft = 5;
        layout.marginRight = 5;
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.numColumns = 2;
        this.setLayout(layout);

        // Alle Felder mit Text
        initFields();

        // Hook für eventuelle Zusatzfelder.
        layoutFieldsAboveInputFields();

        nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // Both groups span the two outer columns, so each one takes a full row below the name row.
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 2;
        trainingGroup.setLayoutData(gd);
        // The training group has four columns. The licence label and combo fill the first two
        // cells, so the ratings selector, which spans four, cannot fit in the remaining two and
        // wraps to a full-width row of its own.
        layout = new GridLayout();
        layout.numColumns = 4;
        layout.marginHeight = 3;
        layout.marginWidth = 3;
        trainingGroup.setLayout(layout);

        licenceLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        licenceCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 4;
        ratingsSelector.setLayoutData(gd);

        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 2;
        referenceGroup.setLayoutData(gd);
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 3;
        layout.marginWidth = 3;
        referenceGroup.setLayout(layout);

        referenceLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        referenceText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    protected void initFields() {

        nameLabel = new Label(this, SWT.SINGLE);
        nameLabel.setText(Nls.instance.getString("Properties.Syllabus.Name")); //$NON-NLS-1$
        nameText = new Text(this, SWT.SINGLE | SWT.BORDER);
        // When an existing syllabus is edited, its name is shown but cannot be changed here.
        if (!canModifyName) {
            nameText.setEnabled(false);
        }
        nameText.addSelectionListener(pageCompleteListener);
        nameText.addFocusListener(pageCompleteListener);

        trainingGroup = new Group(this, SWT.NONE);
        trainingGroup.setText(Nls.instance.getString("Properties.Syllabus.trainingData")); //$NON-NLS-1$

        licenceLabel = new Label(trainingGroup, SWT.SINGLE);
        licenceLabel.setText(Nls.instance.getString("Properties.Syllabus.Licence")); //$NON-NLS-1$
        licenceCombo = new Combo(trainingGroup, SWT.READ_ONLY);
        licenceAdapter = LicenceTitleAdapter.createWithEmpty();
        // The adapter must be bound to the combo before setDefaults calls select on it.
        licenceAdapter.setCombo(licenceCombo);
        licenceCombo.addSelectionListener(pageCompleteListener);
        licenceCombo.addFocusListener(pageCompleteListener);

        
        ratingsSelector = new RatingTypeMapperSelectorComposite(trainingGroup, SWT.NONE,
                Nls.instance.getString("Properties.Syllabus.AspiredRatings"), 
                Nls.instance.getString("Properties.Syllabus.AspiredRating")); 
        // Turns a property change of the ratings selector into a synthetic FocusEvent whose widget
        // and data are the selector, and passes it to focusLost. Rating edits therefore reach the
        // same handler as leaving the text fields or the combo.
        ratingEditedListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Event event = new Event();
                event.data = ratingsSelector;
                event.widget = ratingsSelector;
                FocusEvent e = new FocusEvent(event);
                pageCompleteListener.focusLost(e);
            }
        };
        ratingsSelector.addPropertyChangeListener(ratingEditedListener);

        referenceGroup = new Group(this, SWT.NONE);
        referenceGroup.setText(Nls.instance.getString("Properties.Syllabus.References")); //$NON-NLS-1$

        referenceLabel = new Label(referenceGroup, SWT.SINGLE);
        referenceLabel.setText(Nls.instance.getString("Properties.Syllabus.Reference")); //$NON-NLS-1$
        referenceText = new Text(referenceGroup, SWT.SINGLE | SWT.BORDER);
        referenceText.addSelectionListener(pageCompleteListener);
        referenceText.addFocusListener(pageCompleteListener);
    }

    
    /**
     * Returns the raw text without trimming; for a new syllabus the page treats an empty string as
     * incomplete.
     */
    public String getSyllabusName() {
        return nameText.getText();
    }

    public String getReference() {
        return referenceText.getText();
    }

    /**
     * Null when no licence is selected, as after setDefaults; the page reads null as no aspired
     * licence.
     */
    public LicenceTitle getAspiredLicence() {
        return licenceAdapter.getSelection();
    }

    public Set<RatingTypeMapper> getAspiredRatings() {
        return ratingsSelector.getRatings();
    }

    /**
     * A null syllabus leaves every input untouched. A missing licence clears the combo text
     * instead of selecting an entry, and each aspired rating is added to the selector one at a
     * time.
     */
    public void setFields(final Syllabus syllabus) {

        if (syllabus == null) {
            return;
        }
        nameText.setText(syllabus.getName());
        referenceText.setText(syllabus.getReference());
        if (syllabus.getAspiredLicence() != null) {
            licenceAdapter.select(syllabus.getAspiredLicence());
        } else {
            licenceCombo.setText(""); //$NON-NLS-1$
        }
        for (RatingTypeMapper rtm : syllabus.getAspiredRatings()) {
            ratingsSelector.addRating(rtm);
        }
    }

    @Override
    public void dispose() {
        if (ratingEditedListener != null) {
            ratingsSelector.removePropertyChangeListener(ratingEditedListener);
            ratingEditedListener = null;
        }
        if (pageCompleteListener != null) {
            nameText.removeSelectionListener(pageCompleteListener);
            nameText.removeFocusListener(pageCompleteListener);
            licenceCombo.removeSelectionListener(pageCompleteListener);
            licenceCombo.removeFocusListener(pageCompleteListener);
            pageCompleteListener = null;
        }
        super.dispose();
    }
}
