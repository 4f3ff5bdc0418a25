/*
 * Wizard with a single page that creates a syllabus or edits the one passed to the constructor;
 * null means create. On finish the page builds or updates the Syllabus object. The syllabus
 * manager then registers it as new or updates it, depending on whether a syllabus was passed in.
 */
package de.CalmeTro.skylog.fi.ui.syllabus.wizards;

import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.ISyllabusManager;
import de.CalmeTro.skylog.util.jface.SkylogWizard;
import de.CalmeTro.util.MessageCollector;

public class SyllabusWizard extends SkylogWizard {

    protected SyllabusWizardPage page;
    protected Syllabus editedSyllabus = null;

    public SyllabusWizard(final Syllabus s) {
        this.editedSyllabus = s;
    }

    @Override
    public void addPages() {
        page = new SyllabusWizardPage(Nls.instance.getString("Wizard.page.Syllabus1"), //$NON-NLS-1$
                editedSyllabus);
        page.setTitle(Nls.instance.getString("Wizard.Title.Syllabus")); //$NON-NLS-1$
        page.setDescription(Nls.instance.getString("Wizard.Description.Syllabus")); //$NON-NLS-1$
        page.setImageDescriptor(getImageDescriptor("easa.gif")); //$NON-NLS-1$
        addPage(page);
    }

    @Override
    public boolean performFinish() {
        Syllabus aSyllabus = page.createOrUpdateSyllabus();

        ISyllabusManager sManager = dataManager.getSyllabusManager();
        
        // Both manager calls report problems in a MessageCollector. If it holds errors, they are
        // shown in a dialog and false is returned, so the finish does not succeed.
        MessageCollector checkResults;
        if (editedSyllabus == null) {
            checkResults = sManager.registerNewInstance(aSyllabus);
        } else {
            checkResults = sManager.update(aSyllabus); 
        }
        if (checkResults.hasErrors()) {
            MessageDialog.openForMessageCollector(getShell(), checkResults);
        }
        return (!checkResults.hasErrors());
    }
}
