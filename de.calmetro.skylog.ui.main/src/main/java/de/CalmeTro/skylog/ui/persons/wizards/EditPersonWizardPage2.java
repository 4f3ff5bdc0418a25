/*
 * Fills the inherited second page from an existing person, so its default settings can be edited.
 */
package de.CalmeTro.skylog.ui.persons.wizards;

import de.CalmeTro.fly.Person;

import org.eclipse.swt.widgets.Composite;

class EditPersonWizardPage2 extends NewPersonWizardPage2 {

    ////////////////////////
    // Eigenschaften

    private final Person person;



    ////////////////////////
    // Konstruktoren

    EditPersonWizardPage2(final String pageName, final Person p)
    {
        super(pageName);
        this.person = p;
    }



    ////////////////////////
    // Methoden

    public void createControl(final Composite parent)
    {
        super.createControl(parent);
        // This must follow super.createControl, the only place personProperties2 is created.
        this.personProperties2.setFields(this.person);
    }

}
