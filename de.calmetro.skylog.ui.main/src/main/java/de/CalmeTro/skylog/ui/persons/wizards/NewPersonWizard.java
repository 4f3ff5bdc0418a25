package de.CalmeTro.skylog.ui.persons.wizards;

import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.util.jface.SkylogWizard;
import de.CalmeTro.util.MessageCollector;

/**
 * <p>
 * Eclipse-RCP-Wizard fÃ¼r die Erzeugung eines neuen Piloten.
 * </p>
 * 
 */
public class NewPersonWizard extends SkylogWizard {

    ////////////////////////
    // Eigenschaften

    private NewPersonWizardPage page1;

    private NewPersonWizardPage2 page2;

    /**
     * Stays null until performFinish has run.
     */
    private Person createdPerson = null;

    /**
     * May stay null; then page 1 starts with empty fields.
     */
    private Person initialFields = null;



    ////////////////////////
    // Konstruktoren

    /**
     * <p>
     * Wizard ohne initiale Personendaten erzeugen.
     * </p>
     */
    public NewPersonWizard()
    {
        super();
    }

    /**
     * <p>
     * Wizard mit initialen Personendaten erzeugen.
     * </p>
     * 
     * @param initialFields Die initialen Feldinhalte.
     */
    public NewPersonWizard(final Person initialFields)
    {
        // Chains to the no-argument constructor so any setup there still happens.
        this();
        this.initialFields = initialFields;
    }



    ////////////////////////
    // Methoden

    @Override
    public void addPages()
    {
        this.page1 =
                new NewPersonWizardPage(Nls.instance.getString("Wizard.page.NewPerson1"), //$NON-NLS-1$
                        this.initialFields);
        this.page1.setTitle(Nls.instance.getString("Wizard.Title.NewPerson")); //$NON-NLS-1$
        this.page1.setDescription(Nls
                .instance.getString("Wizard.Description.NewPerson")); //$NON-NLS-1$
        this.page1.setImageDescriptor(this.getImageDescriptor("AstridUndStefan.gif")); //$NON-NLS-1$
        this.addPage(this.page1);

        this.page2 =
                new NewPersonWizardPage2(Nls.instance.getString("Wizard.page.NewPerson2")); //$NON-NLS-1$
        this.page2.setTitle(Nls.instance.getString("Wizard.Title.NewPerson")); //$NON-NLS-1$
        this.page2.setDescription(Nls
                .instance.getString("Wizard.Description.NewPerson")); //$NON-NLS-1$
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

        // speichere die Person im Modell ab
        IPersonManager pm = this.dataManager.getPersonManager();
        MessageCollector checkResults = pm.registerNewInstance(newPerson);
        // Errors are shown, but the lookup below still runs, so createdPerson may be null or an
        // older person of that name.
        if (checkResults.hasErrors())
            MessageDialog.openError(this.getShell(),
                    Nls.instance.getString("Title.Error"), //$NON-NLS-1$
                    checkResults.toString());
        // Takes the stored person found by name, not newPerson itself, so callers get the stored
        // object.
        this.createdPerson = pm.queryByName(newPerson);

        // False keeps the wizard open so the user can correct the entry.
        return !checkResults.hasErrors();
    }

    /**
     * <p>
     * Hole gegebenfalls die Person ab, die mittels dieses Wizards erzeugt wurde.
     * </p>
     * 
     * @return <code>null</code>, wenn keine Person angelegt wurde, ansonsten die
     *         eben angelegte Person.
     */
    public Person getCreatedPerson()
    {
        return this.createdPerson;
    }

}
