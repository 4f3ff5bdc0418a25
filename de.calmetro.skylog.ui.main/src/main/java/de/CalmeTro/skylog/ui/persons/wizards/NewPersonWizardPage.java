package de.CalmeTro.skylog.ui.persons.wizards;

import de.CalmeTro.fly.Gender;
import de.CalmeTro.fly.Nls;
import de.CalmeTro.fly.Person;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

/**
 * First page: name, gender and pilot flag; Next and Finish stay disabled until gender, first name
 * and last name are given.
 */
class NewPersonWizardPage extends WizardPage {

    ////////////////////////////
    // Eigenschaften

    /**
     * Der AuwahldialogInhalt.
     */
    protected PersonPropertiesComposite personProperties1;

    /**
     * Wenn <strong>null</strong>, so wird der PersonPropertiesComposite ohne initiale Daten angezeigt.
     */
    private Person initialFields = null;



    ////////////////////////////
    // Konstruktoren

    /**
     * Erzeuge eine neue Wizard-Seite.
     */
    NewPersonWizardPage(final String pageName)
    {
        super(pageName);
    }

    /**
     * Erzeuge eine neue Wizard-Seite fÃ¼r eine Person mit den hier gegebenen Attributen.
     */
    NewPersonWizardPage(String pageName, final Person initialFields)
    {
        this(pageName);

        this.initialFields = initialFields;
    }



    ////////////////////////////
    // Methoden

    public void createControl(Composite parent)
    {
        this.personProperties1 = new PersonPropertiesComposite(
                new GenderSelectionListener(), new FieldFocusListener(),
                parent, SWT.NONE, this.initialFields);
        setControl(this.personProperties1);
        // Checked right away so that prefilled data enables the page without any user input.
        this.setPageComplete(this.checkPageComplete());
    }

    /**
     * Der Wizard darf die Anzeige fortsetzen, wenn das Geschlecht und der Vor- sowie der Nachname genannt wurden.
     */
    protected boolean checkPageComplete()
    {
        String gender = this.personProperties1.getGender();
        String firstName = this.personProperties1.getFirstName();
        String lastName = this.personProperties1.getLastName();

        // The middle name is optional; only empty strings count as missing, spaces count as input.
        if ((gender.length() > 0) && (firstName.length() > 0)
                && (lastName.length() > 0))
            return true;

        return false;
    }

    protected Person createPerson()
    {
        // Only checked with assertions enabled; otherwise incomplete fields reach the Person
        // constructor unchecked.
        assert this.checkPageComplete();

        // hole das Geschlecht heraus
        String genderString = this.personProperties1.getGender();
        // Turns the shown gender text back into the enum, so the combo must hold the same strings
        // that Nls produces.
        Gender g = Nls.getGender(genderString);

        // hole den Vor-, Mittel- und Nachnamen heraus
        String firstName = this.personProperties1.getFirstName();
        String lastName = this.personProperties1.getLastName();
        String middleName = this.personProperties1.getMiddleName();

        // The constructor takes the last name first, then first name, middle name and gender.
        Person aPerson = new Person(lastName, firstName, middleName, g);

        String pilotString = this.personProperties1.isPilot();
        aPerson.setPilot(Nls.getBoolean(pilotString));

        return aPerson;
    }

    /**
     * Re-checks completeness each time a gender is chosen.
     */
    protected class GenderSelectionListener implements SelectionListener {

        /**
         * Setze den Dialog auf komplett, wenn
         * <ol>
         *   <li>ein Geschlecht gewÃ¤hlt wurde</li>
         *   <li>ein Vorname angegeben wurde</li>
         *   <li>ein Nachname angegeben wurde.</li>
         * </ol>
         */
        public void widgetDefaultSelected(SelectionEvent e)
        {
            NewPersonWizardPage.this.setPageComplete(NewPersonWizardPage.this.checkPageComplete());
        }

        /**
         * Setze den Dialog auf komplett, wenn
         * <ol>
         *   <li>ein Geschlecht gewÃ¤hlt wurde</li>
         *   <li>ein Vorname angegeben wurde</li>
         *   <li>ein Nachname angegeben wurde.</li>
         * </ol>
         */
        public void widgetSelected(SelectionEvent e)
        {
            NewPersonWizardPage.this.setPageComplete(NewPersonWizardPage.this.checkPageComplete());
        }

    }

    /**
     * The text fields are only re-checked when they lose focus, so the page state can lag behind
     * typing.
     */
    protected class FieldFocusListener implements FocusListener {

        public void focusGained(FocusEvent e)
        {
            // do nothing
        }

        public void focusLost(FocusEvent e)
        {
            NewPersonWizardPage.this.setPageComplete(NewPersonWizardPage.this.checkPageComplete());
        }

    }

}
