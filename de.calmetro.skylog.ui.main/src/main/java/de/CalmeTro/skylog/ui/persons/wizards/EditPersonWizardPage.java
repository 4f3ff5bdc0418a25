/*
 * Fills the inherited first page from an existing person so it can be edited. Completeness is
 * rechecked afterwards, because the pre-filled names never pass through the focus listener.
 */
package de.CalmeTro.skylog.ui.persons.wizards;

import de.CalmeTro.fly.Person;

import org.eclipse.swt.widgets.Composite;

class EditPersonWizardPage extends NewPersonWizardPage {

    ////////////////////////
    // Eigenschaften

    private final Person person;



    ////////////////////////
    // Konstruktoren

    EditPersonWizardPage(final String pageName, final Person p)
    {
        super(pageName);

        this.person = p;
    }



    ////////////////////////
    // Methoden

    public void createControl(final Composite parent)
    {
        super.createControl(parent);
        // This must follow super.createControl, which creates personProperties1 empty because the
        // superclass got no initial person.
        this.personProperties1.setFields(this.person);
        this.setPageComplete(this.checkPageComplete());
    }

}
