/*
 * Shows a person's first, middle and last name, gender and pilot flag in two groups. The
 * constructor stores the optional listeners and initial values before initGui runs, because
 * initFields reads them while creating the widgets. initFields builds and optionally pre-fills the
 * widgets, and initGui then lays them out. The getters return raw widget text, and setFields
 * pushes a person back into the widgets. dispose detaches the listeners before the widgets are
 * destroyed.
 */
package de.CalmeTro.skylog.ui.persons.wizards;

import de.CalmeTro.fly.Gender;
import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.Nls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class PersonPropertiesComposite extends Composite {

    ////////////////////////////
    // Eigenschaften

    /**
     * Die AnzeigenGruppe.
     */
    private Group personData;

    /**
     * Holds the pilot label and combo, and is stacked below personData in the outer one-column
     * grid.
     */
    private Group pilotData;

    /**
     * Das Vorname-Beschriftungsfeld.
     */
    private Label firstNameLabel;

    /**
     * Das Vorname-Eingabefeld.
     */
    private Text firstName;

    /**
     * Das Zweitname-Beschriftungsfeld.
     */
    private Label middleNameLabel;

    /**
     * Das Zweitname-Eingabefeld.
     */
    private Text middleName;

    /**
     * Das Nachname-Beschriftungsfeld.
     */
    private Label lastNameLabel;

    /**
     * Das Nachname-Eingabefeld.
     */
    private Text lastName;

    /**
     * Das Geschlecht-Beschriftungsfeld.
     */
    private Label genderLabel;

    /**
     * Die Geschlecht-Auswahlmöglichkeit.
     */
    private Combo gender;

    /**
     * Das Pilot-Beschriftungsfeld.
     */
    private Label pilotLabel;

    /**
     * Die Pilotenauswahlmöglichkeit.
     */
    private Combo pilot;

    /**
     * An optional listener added to the gender combo; it is cleared in dispose after removal.
     */
    private SelectionListener genderListener;

    /**
     * An optional listener attached only to the first and last name fields, so leaving the middle
     * name never fires it.
     */
    private FocusListener focusListener;

    /**
     * When null, the widgets start empty, except the pilot combo, which always selects item 0.
     */
    private Person initialFields = null;



    ////////////////////////////
    // Konstruktoren

    /**
     * Erzeuge einen neuen PersonenAnzeigeComposite.
     * 
     * @param genderListener Wenn <strong>null</strong>, nutze nix, sonst höre die Geschlecht-Combo auf diesen
     *            SelectionListener ab.
     * @param fieldFocusListener Wenn <strong>null</strong>, nutze nix, sonst höre die Text-Felder auf diesen
     *            FocusListener ab.
     * @param parent Der Parent.
     * @param style Der Style.
     * @param initialFieldValues Die initialen Feldinhalte, eventuell <strong>null</strong>.
     */
    PersonPropertiesComposite(final SelectionListener genderListener,
            final FocusListener fieldFocusListener, final Composite parent,
            final int style, final Person initialFieldValues)
    {
        super(parent, style);

        // Setze das Feld, falls vorhanden
        this.initialFields = initialFieldValues;

        // Setze den Listener, falls vorhanden
        this.genderListener = genderListener;
        // These assignments must precede initGui, since initFields reads both listeners and
        // initialFields while building the widgets. Setting them later would leave nothing
        // attached or pre-filled.
        this.focusListener = fieldFocusListener;

        // und initialisiere
        this.initGui();
        // Focus starts on the first name field.
        this.firstName.setFocus();
    }



    ////////////////////////////
    // Methoden

    protected void initGui()
    {
        // A single column stacks personData above pilotData in creation order.
        GridLayout glayout = new GridLayout();
        glayout.marginLeft = 5;
        glayout.marginRight = 5;
        glayout.marginHeight = 5;
        glayout.marginWidth = 5;
        glayout.numColumns = 1;
        this.setLayout(glayout);

        // zuerst die Felder anlegen
        this.initFields();

        // *******************************************************************
        // Anzeigegruppe PERSONENDATEN:
        //   **************************************************************
        //   *  Vorname: (        ) Zweitname: (       ) Nachname: (      ) *
        //   *  Geschlecht: [Combo-Box]                                   *
        //   **************************************************************
        //
        // Diese Gruppe soll sich wie folgt verhalten:
        // 1. Sie wird horizontal gestreckt.
        // 2. Sie soll nicht in vertikaler Ebene gegrabbed werden.
        
        this.personData.setLayoutData(new GridData(
                SWT.FILL, SWT.FILL, true, false));
        
        // FormLayout lets each field attach to its neighbour and to percentages of the group's
        // width.
        FormLayout layout = new FormLayout();
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        this.personData.setLayout(layout);
        
        // 3. Die Elemente werden nebeneinander mit 5 Pixel Abstand angeordnet,
        //    die Textfelder enden bei 30 %, 55 % und 100 % der Breite.
        FormData fd;
        
        fd = new FormData();
        fd.left = new FormAttachment(0, 5);
        // Labels attach 3 pixels lower than the text fields (8 versus 5), offsetting them
        // vertically against their fields.
        fd.top = new FormAttachment(0, 8);
        this.firstNameLabel.setLayoutData(fd);
        
        fd = new FormData();
        fd.left = new FormAttachment(this.firstNameLabel, 5);
        // The first name ends at 30 percent, the middle name at 55 and the last name 5 pixels
        // before the edge. For example, a 400 pixel wide group ends the fields at 120, 220 and
        // 395.
        fd.right = new FormAttachment(30, 0);
        fd.top = new FormAttachment(0, 5);
        this.firstName.setLayoutData(fd);
        
        fd = new FormData();
        fd.left = new FormAttachment(this.firstName, 5);
        fd.top = new FormAttachment(0, 8);
        this.middleNameLabel.setLayoutData(fd);
        
        fd = new FormData();
        fd.left = new FormAttachment(this.middleNameLabel, 5);
        fd.right = new FormAttachment(55, 0);
        fd.top = new FormAttachment(0, 5);
        this.middleName.setLayoutData(fd);
        
        fd = new FormData();
        fd.left = new FormAttachment(this.middleName, 5);
        fd.top = new FormAttachment(0, 8);
        this.lastNameLabel.setLayoutData(fd);
        
        fd = new FormData();
        fd.left = new FormAttachment(this.lastNameLabel, 5);
        fd.right = new FormAttachment(100, -5);
        fd.top = new FormAttachment(0, 5);
        this.lastName.setLayoutData(fd);
        
        fd = new FormData();
        fd.left = new FormAttachment(0, 5);
        // The gender label starts a second row, 30 pixels below the bottom of the first name
        // label.
        fd.top = new FormAttachment(this.firstNameLabel, 30);
        this.genderLabel.setLayoutData(fd);

        fd = new FormData();
        // The combo spans from 5 past the first name label to 5 before the middle name label.
        // Those are exactly the edges of the first name field, so the combo stays aligned under it
        // as the width changes.
        fd.left = new FormAttachment(this.firstNameLabel, 5);
        fd.right = new FormAttachment(this.middleNameLabel, -5);
        fd.top = new FormAttachment(this.firstName, 23);
        this.gender.setLayoutData(fd);


        // *******************************************************************
        // Anzeigegruppe PILOTENDATEN:
        //   **************************************************************
        //   *  Pilot: [Combo-Box]                                        *
        //   **************************************************************

        // Diese Gruppe soll sich wie folgt verhalten:
        // 1. Im relativen Layout wird sie unterhalb der PersonenDatenanzeigegruppe positioniert
        //    und horizontal gestreckt.
        // 2. Sie soll nicht in vertikaler Ebene gegrabbed werden.
        this.pilotData.setLayoutData(new GridData(
                SWT.FILL, SWT.FILL, true, false));
        // Replaces the RowLayout set in initFields with a two-column grid, which the GridData
        // below requires, so the label and combo share one row.
        glayout = new GridLayout();
        glayout.marginLeft = 5;
        glayout.marginRight = 5;
        glayout.marginHeight = 5;
        glayout.marginWidth = 5;
        glayout.numColumns = 2;
        this.pilotData.setLayout(glayout);

        // 3. Das Labelfeld und die Kombox darf nicht gestreckt werden:
        this.pilotLabel.setLayoutData(new GridData(SWT.BEGINNING));
        // Neither widget grabs extra space, so the combo keeps its preferred width at the left.
        this.pilot.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
                false, false));

    }

    private void initFields()
    {
        // PersonData:
        this.personData = new Group(this, SWT.NONE);
        // Group and label texts come from the skylog Nls, while the gender and pilot item texts
        // come from the fly package's Nls.
        this.personData.setText(Nls.instance.getString("Properties.Person.personalData")); //$NON-NLS-1$

        this.firstNameLabel = new Label(this.personData, SWT.SHADOW_IN);
        this.firstNameLabel.setText(Nls.instance.getString("Properties.Person.firstName")); //$NON-NLS-1$
        this.firstName = new Text(this.personData, SWT.BORDER | SWT.SINGLE);

        this.middleNameLabel = new Label(this.personData, SWT.SHADOW_IN);
        this.middleNameLabel.setText(Nls.instance.getString("Properties.Person.middleName")); //$NON-NLS-1$
        this.middleName = new Text(this.personData, SWT.BORDER | SWT.SINGLE);

        this.lastNameLabel = new Label(this.personData, SWT.SHADOW_IN);
        this.lastNameLabel.setText(Nls.instance.getString("Properties.Person.lastName")); //$NON-NLS-1$
        this.lastName = new Text(this.personData, SWT.BORDER | SWT.SINGLE);

        // The middle name gets no focus listener, because only gender, first name and last name
        // decide page completeness in NewPersonWizardPage.
        if (this.focusListener != null)
        {
            this.firstName.addFocusListener(this.focusListener);
            this.lastName.addFocusListener(this.focusListener);
        }

        this.genderLabel = new Label(this.personData, SWT.SHADOW_IN);
        this.genderLabel.setText(Nls.instance.getString("Properties.Person.gender")); //$NON-NLS-1$
        // The combo is read-only, so getGender returns an empty string until an item is chosen and
        // one of the two item texts afterwards.
        this.gender = new Combo(this.personData, SWT.READ_ONLY);
        // Items are added female first, then male; setFields checks item 0 rather than relying on
        // this order.
        this.gender.add(de.CalmeTro.fly.Nls.getGenderString(Gender.FEMALE));
        this.gender.add(de.CalmeTro.fly.Nls.getGenderString(Gender.MALE));

        if (this.genderListener != null)
            this.gender.addSelectionListener(this.genderListener);

        // PilotData:
        this.pilotData = new Group(this, SWT.NONE);
        this.pilotData.setText(Nls.instance.getString("Properties.Person.pilotData")); //$NON-NLS-1$

        {
            RowLayout rl = new RowLayout(SWT.HORIZONTAL);
            rl.pack = true;
            this.pilotData.setLayout(rl);
        }

        this.pilotLabel = new Label(this.pilotData, SWT.NONE);
        this.pilotLabel.setText(Nls.instance.getString("Properties.Person.pilot")); //$NON-NLS-1$

        this.pilot = new Combo(this.pilotData, SWT.READ_ONLY);
        this.pilot.add(de.CalmeTro.fly.Nls.getBooleanString(false));
        this.pilot.add(de.CalmeTro.fly.Nls.getBooleanString(true));
        // Pilot defaults to item 0, the false text, so isPilot is never empty on a fresh form.
        this.pilot.select(0);
        
        // Pre-filling happens here, once all widgets exist and before initGui sets their layout
        // data.
        if (this.initialFields != null)
            this.setFields(this.initialFields);
    }

    /**
     * @return Der Vorname.
     */
    public String getFirstName()
    {
        return this.firstName.getText();
    }

    /**
     * @return Das Geschlecht als String.
     */
    public String getGender()
    {
        return this.gender.getText();
    }

    /**
     * @return Der Nachname.
     */
    public String getLastName()
    {
        return this.lastName.getText();
    }

    /**
     * @return Der Zweitname.
     */
    public String getMiddleName()
    {
        return this.middleName.getText();
    }

    /**
     * @return Die Pilotenauswahl als String.
     */
    public String isPilot()
    {
        // Returns the selected item text, not a boolean; NewPersonWizardPage converts it with the
        // fly Nls getBoolean.
        return this.pilot.getText();
    }
    
    /**
     * <p>
     *   Setze Felder entsprechend.
     * </p>
     * 
     * @param p Die Person, deren Daten angezeigt werden.
     */
    void setFields(final Person p)
    {
        // Overwrites all five inputs; the person's getName value goes into the last name field.
        this.firstName.setText(p.getFirstName());
        this.middleName.setText(p.getMiddleName());
        this.lastName.setText(p.getName());
        
        String male = de.CalmeTro.fly.Nls.getGenderString(Gender.MALE);
        // Compares item 0 with the male text. With the items female and male, item0isMale is
        // false, so a male person selects index 1, and any person for whom isMale is false selects
        // 0.
        boolean item0isMale = this.gender.getItem(0).equals(male);
        this.gender.select((item0isMale == p.isMale()) ? 0 : 1);
        
        String t = de.CalmeTro.fly.Nls.getBooleanString(true);
        // The pilot combo uses the same comparison. Its items are false then true, so item0isTrue
        // is false, a pilot selects 1 and a non-pilot selects 0.
        boolean item0isTrue = this.pilot.getItem(0).equals(t);
        this.pilot.select((item0isTrue == p.isPilot()) ? 0 : 1);
    }

    public void dispose()
    {
        // Listeners are removed before super.dispose, while the child widgets still exist. The
        // fields are nulled so that a second call skips the removal.
        if (this.genderListener != null)
        {
            this.gender.removeSelectionListener(this.genderListener);
            this.genderListener = null;
        }

        if (this.focusListener != null)
        {
            this.firstName.removeFocusListener(this.focusListener);
            this.lastName.removeFocusListener(this.focusListener);
            this.focusListener = null;
        }

        super.dispose();
    }

}
