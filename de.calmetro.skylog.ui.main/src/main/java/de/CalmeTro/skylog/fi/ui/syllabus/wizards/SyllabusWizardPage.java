/*
 * Wizard page that hosts a SyllabusPropertiesComposite, validates its inputs and turns them into a
 * Syllabus. createControl builds the form, prefills it when editing and computes the initial
 * completeness; the PageCompleteListener given to the form receives its edits. checkPageComplete
 * combines a ratings check with a name-uniqueness check. The wizard calls createOrUpdateSyllabus
 * on finish.
 */
package de.CalmeTro.skylog.fi.ui.syllabus.wizards;

import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.ISyllabusManager;
import de.CalmeTro.skylog.util.check.Check;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;
import de.CalmeTro.skylog.util.jface.SkylogWizardPage;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class SyllabusWizardPage extends SkylogWizardPage implements IWizardPage {

    protected SyllabusPropertiesComposite syllabusProperties;
    protected final Syllabus editedSyllabus;
    protected final ISyllabusManager slm;
    /**
     * True when no syllabus was passed in; only in that case is the name checked for uniqueness.
     */
    protected boolean createNew;
    
    public SyllabusWizardPage(final String pageName, final Syllabus syllabus) {
        super(pageName);
        this.editedSyllabus = syllabus;
        slm = this.dataManager.getSyllabusManager();
        createNew = (editedSyllabus == null);
    }

    public void createControl(final Composite parent) {
        syllabusProperties = new SyllabusPropertiesComposite(new PageCompleteListener(this), parent, SWT.NONE, editedSyllabus == null);
        setControl(syllabusProperties);

        if (editedSyllabus != null) {
            syllabusProperties.setFields(editedSyllabus);
        }
        setPageComplete(checkPageComplete());
    }

    @Override
    public boolean checkPageComplete() {
        // Both checks are always evaluated; the combined Check sets the page messages and decides
        // whether the page is complete.
        Check c = checkAspiredRatings().and(checkUnique());
        setMessages(c);
        return c.pageCompleteResult(); 
    }

    private Check checkUnique() {
        String name = syllabusProperties.getSyllabusName();
        // Only new syllabi are checked, because the name field of an edited syllabus is disabled.
        // An empty name gives an incomplete result, and a name that queryByName finds gives an
        // error, both with the same message.
        if (createNew) {
            if (name==null || name.length() == 0) {
                return Check.revealIncomplete(Nls.instance.getString("Error.Syllabus.mustHaveUniqueName"));
            }
            Syllabus s = slm.queryByName(name);
            if (s != null) {
                return Check.revealError(Nls.instance.getString("Error.Syllabus.mustHaveUniqueName"));
            }
        }
        return Check.revealComplete();
    }

    private Check checkAspiredRatings() {
        LicenceTitle aspiredLicence = syllabusProperties.getAspiredLicence();
        // Warns only when both are missing, no licence selected and an empty ratings set; either
        // one on its own is enough.
        if (aspiredLicence == null) {
            Set<RatingTypeMapper> aspiredRatings = syllabusProperties.getAspiredRatings();
            if (aspiredRatings.isEmpty()) {
                return Check.revealWarning(Nls.instance.getString("Warning.Syllabus.noLicenceAndNoRatings"));
            }
        }
        return Check.revealComplete();
    }

    Syllabus createOrUpdateSyllabus() {
        assert this.checkPageComplete();
        
        String name = syllabusProperties.getSyllabusName();
        assert name != null;

        Syllabus syllabus;
        if (editedSyllabus == null) {
            syllabus = new Syllabus(name);
        } else {
            syllabus = editedSyllabus;
        }

        LicenceTitle licence = syllabusProperties.getAspiredLicence();
        // A null selection leaves the syllabus's current aspired licence as it is.
        if (licence != null) {
            syllabus.setAspiredLicence(licence);
        }

        Set<RatingTypeMapper> ratings = syllabusProperties.getAspiredRatings();
        // The ratings are cleared first and rebuilt from the selector, so ratings removed in the
        // form disappear. Class ratings are stored through getAcClass, all others through
        // getRating.
        syllabus.removeAspiredRatings();
        for (RatingTypeMapper rtm : ratings) {
            if (rtm.isClassRating()) {
                syllabus.addAspiredRating(rtm.getAcClass());
            } else {
                syllabus.addAspiredRating(rtm.getRating());
            }
        }
        syllabus.setReference(syllabusProperties.getReference());
        return syllabus;
    }

    @Override
    protected Class<?> getBundleClassForImages() {
        return SyllabusWizard.class;
    }
}
