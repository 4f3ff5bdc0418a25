package de.CalmeTro.skylog.ui.persons.wizards;

import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.util.jface.SkylogWizard;
import de.CalmeTro.util.MessageCollector;

/**
 * <p>
 * Ãœberarbeitungs-Wizard fÃ¼r eine {@link Person}.
 * </p>
 * 
 */
public class EditPersonWizard extends SkylogWizard {

    ////////////////////////
    // Eigenschaften

    private NewPersonWizardPage page1;

    private NewPersonWizardPage2 page2;

    /**
     * Fixed at construction: pages are prefilled from it, and performFinish compares the result
     * against it to choose between update and rename.
     */
    private final Person person;



    ////////////////////////
    // Konstruktoren

    /**
     * <p>
     * Erzeuge einen neuen {@link EditPersonWizard} fÃ¼r eine Ãœberarbeitungsoperation an {@code p}.
     * </p>
     * 
     * @param p Die anzuzeigende und zu editierende Person, darf nicht <strong>null</strong> sein.
     * 
     * @throws IllegalArgumentException Wenn {@code p} <strong>null</strong> ist.
     */
    public EditPersonWizard(final Person p)
    {
        super();

        // A null person would only fail later when the pages are filled, so it is rejected here.
        if (p == null)
            throw new IllegalArgumentException("p must not be null"); //$NON-NLS-1$

        this.person = p;
    }



    ////////////////////////
    // Methoden

    @Override
    public void addPages()
    {
        // page1 is declared as the base type but holds an EditPersonWizardPage, which fills the
        // fields from the person when its control is created.
        this.page1 =
                new EditPersonWizardPage(Nls.instance.getString("Wizard.page.EditPerson1"), //$NON-NLS-1$
                        this.person);
        this.page1.setTitle(Nls.instance.getString("Wizard.Title.EditPerson")); //$NON-NLS-1$
        this.page1
                .setDescription(Nls.instance.getString("Wizard.Description.EditPerson")); //$NON-NLS-1$
        this.page1.setImageDescriptor(this.getImageDescriptor("AstridUndStefan.gif")); //$NON-NLS-1$
        this.addPage(this.page1);

        this.page2 =
                new EditPersonWizardPage2(Nls.instance.getString("Wizard.page.EditPerson2"), //$NON-NLS-1$
                        this.person);
        this.page2.setTitle(Nls.instance.getString("Wizard.Title.EditPerson")); //$NON-NLS-1$
        this.page2
                .setDescription(Nls.instance.getString("Wizard.Description.EditPerson")); //$NON-NLS-1$
        this.page2.setImageDescriptor(this.getImageDescriptor("AstridUndStefan.gif")); //$NON-NLS-1$
        this.addPage(this.page2);
    }

    @Override
    public boolean performFinish()
    {
        // erzeuge einen neuen Piloten
        Person newPerson = this.page1.createPerson();
        // Page 2 only adds its defaults to the person built from page 1, so page 1 must run first.
        this.page2.updatePerson(newPerson);

        // persistiere die Ã„nderungen
        IPersonManager pm = this.dataManager.getPersonManager();

        // Equal to the edited person means the identity did not change and an update is enough;
        // otherwise the stored person is renamed from the old one to the new one.
        if (newPerson.equals(this.person))
        {
            // dies heißt, dass nur ein Update passieren muss
            MessageCollector mc = pm.update(newPerson);
            // Errors from update are not shown, the wizard just stays open.
            return !mc.hasErrors();
        }
        else
        {
            // New data first, old person second.
            MessageCollector mc = pm.rename(newPerson, this.person);
            // Rename errors are shown to the user before the wizard stays open.
            if (mc.hasErrors())
                MessageDialog.openForMessageCollector(this.getShell(), mc);
            return !mc.hasErrors();
        }
    }

}
