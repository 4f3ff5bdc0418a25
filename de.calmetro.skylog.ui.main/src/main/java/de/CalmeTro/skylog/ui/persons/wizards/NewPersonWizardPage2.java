/*
 * Collects a person's default flight settings and match preference through a
 * PersonPropertiesComposite2. createControl must run first to build that composite. updatePerson
 * then copies the chosen values onto a person built elsewhere, which the wizards create on their
 * first page.
 */
package de.CalmeTro.skylog.ui.persons.wizards;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.LaunchMethod;
import de.CalmeTro.fly.Person;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class NewPersonWizardPage2 extends WizardPage {

    ///////////////////////
    // Eigenschaften

    /**
     * Die Feldanzeige.
     */
    protected PersonPropertiesComposite2 personProperties2;



    ///////////////////////
    // Konstruktoren

    NewPersonWizardPage2(final String pageName)
    {
        super(pageName);
    }



    ///////////////////////
    // Methoden

    public void createControl(Composite parent)
    {
        this.personProperties2 = new PersonPropertiesComposite2(parent, SWT.NONE);
        this.setControl(this.personProperties2);
    }

    /**
     * Always reports complete, so this page never blocks Finish, even when nothing is selected.
     */
    public boolean isPageComplete()
    {
        return true;
    }

    void updatePerson(Person p)
    {
        // Each nullable selection is applied only when set, so an unselected field leaves the
        // person's current value untouched.
        final Duty d = this.personProperties2.getDefaultDuty();
        if (d != null)
            p.setDefaultDuty(d);
        final FlightRules r = this.personProperties2.getDefaultFlightRules();
        if (r != null)
            p.setDefaultFlightRules(r);
        final LaunchMethod lm = this.personProperties2.getDefaultLaunchMethod();
        if (lm != null)
            p.setDefaultLaunchMethod(lm);
        final Aircraft ac = this.personProperties2.getDefaultAircraft();
        if (ac != null)
            p.setDefaultAircraft(ac);
        final Airfield af = this.personProperties2.getHomeBase();
        if (af != null)
            p.setHomeBase(af);
        final Duty d2 = this.personProperties2.getDefaultAttendantDuty();
        if (d2 != null)
            p.setDefaultAttendantDuty(d2);
        // Local flight and match preference are copied unconditionally and overwrite whatever the
        // person held.
        p.setDefaultLocalFlight(this.personProperties2.getDefaultLocalFlight());

        p.setMatchPreference(this.personProperties2.getMatchPreference());
    }

}
