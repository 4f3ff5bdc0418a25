/*
 * Provides the backend-neutral rules for pilot licences: admissibility and deletion checks, lookup
 * of a holder's licence by title, change-event property names, and bulk import. Import walks the
 * given set once. For each licence it registers it as new, overwrites the stored one through
 * update, or merges it with the stored one. Each outcome is counted in an ImportCounters, and
 * messages go to the caller's MessageCollector. Both the duplicate search and the admissibility
 * check rest on queryByHolder(Person) from the subclass, and they treat holder plus title as the
 * key of a licence. When a monitor is given, progress advances one unit per licence.
 */
package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.LanguageProficiency;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.Rating;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.skylog.util.StringUtils;
import de.CalmeTro.util.MessageCollector;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Licence manager base implementation independent of the backend technology.
 */
public abstract class AbstractLicenceManager extends
        AbstractEntityManager<Licence> implements ILicenceManager
{

    protected AbstractLicenceManager()
    {
    }

    protected AbstractLicenceManager(IErrorHandlerService ihs)
    {
        super(ihs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Licence queryByHolder(Person holder, LicenceTitle t)
    {
        // Returns the first of the holder's licences whose title is the same object as t (compared
        // with ==), or null if the holder has no licence with that title.
        Set<Licence> licencesOfHolder = queryByHolder(holder);
        for (Licence l : licencesOfHolder)
        {
            if (l.getTitle() == t)
                return l;
        }
        return null;
    }

    @Override
    public MessageCollector checkAdmissibility(Licence candidate)
    {
        Person holder = candidate.getHolder();
        Set<Licence> licences = queryByHolder(holder);
        MessageCollector checkResults = new MessageCollector();
        
        // Adds one error for each stored licence of the holder that has the candidate's title; the
        // length checks below still run, so all problems are reported together.
        LicenceTitle candidateTitle = candidate.getTitle();
        for (Licence l : licences)
        {
            LicenceTitle t = l.getTitle();
            if (t == candidateTitle)
                checkResults.addError(candidate, Nls.instance.getFormattedTemplate(
                        "Wizard.Error.Licence.notAdmissible", t, holder));
        }
        
        checkLength(candidate, checkResults);
        return checkResults;
        
    }

    /**
     * Passes the issuing authority and the number, each with a limit of 31 and its own message
     * key, to the inherited checkLength; mergeLicence also calls this before it touches any field.
     */
    protected void checkLength(Licence candidate, MessageCollector checkResults)
    {
        checkLength(candidate, candidate.getIssuingAuthority(), 31, checkResults, "Wizard.Error.Licence.notAdmissible.issuingAuthorityLength");
        checkLength(candidate, candidate.getNumber(), 31, checkResults, "Wizard.Error.Licence.notAdmissible.numberLength");
    }
    
    @Override
    public String getPropertyNewInstance()
    {
        // Derives the event property name from the inherited one and Licence.class; the updated
        // and deleted variants below follow the same pattern.
        return getPropertyChange(super.getPropertyNewInstance(), Licence.class);
    }

    @Override
    public String getPropertyUpdatedInstance()
    {
        return getPropertyChange(super.getPropertyUpdatedInstance(), Licence.class);
    }

    @Override
    public String getPropertyDeletedInstance()
    {
        return getPropertyChange(super.getPropertyDeletedInstance(), Licence.class);
    }

    @Override
    public MessageCollector canDelete(Licence candidate)
    {
        // deletion is always allowed
        return new MessageCollector();
    }

    @Override
    public ImportCounters importNewLicences(Set<Licence> licences,
            DuplicateOptions dupOption, MessageCollector mc, IProgressMonitor monitor)
    {
       ImportCounters c = new ImportCounters();
       Iterator<Licence> lIterator = licences.iterator();
       while (lIterator.hasNext())
       {
           Licence l = lIterator.next();
           // KEEP skips the duplicate lookup and always hands the licence to registerNewInstance,
           // so a duplicate is handled only by what that call reports.
           if (dupOption == DuplicateOptions.KEEP)
           {  // quick route
               registerNewLicence(mc, c, false, l);
           }
           else // replace or merge
           {  // detect equivalent licence in database
               // Duplicates are found by holder and title: an imported licence whose title the
               // holder already has goes to update under REPLACE, and to mergeLicence under any
               // other option besides KEEP.
               Licence originalLicence = queryByHolder(l.getHolder(), l.getTitle());
               if (originalLicence == null)
               {  // no equivalent licence found, so just register as new licence
                  registerNewLicence(mc, c, false, l);
               }
               else if (dupOption == DuplicateOptions.REPLACE)
               {  // overwrite the complete old licence
                  registerNewLicence(mc, c, true, l);
               }
               else
               {  //merge the two licences and complete old licence if possible
                   mergeLicence(mc, c, l, originalLicence);
               }
           }
           if (monitor != null)
               monitor.worked(1);
       }
       return c;
    }

    /**
     * Looks the stored licence up again, so update is used only when replace is set and a match
     * still exists; otherwise registerNewInstance's messages decide between erronous and
     * registered. A replacement adds a remark naming title and holder and increments replaced.
     */
    private void registerNewLicence(MessageCollector mc, ImportCounters c,
            boolean replace, Licence l)
    {
        MessageCollector checkResults = new MessageCollector();
        Licence reference = queryByHolder(l.getHolder(), l.getTitle());
        if (replace && reference != null)
        {// overwrite the old
            update(l);
        }
        else
        {// normal, i.e. register as new
            checkResults.addAll(registerNewInstance(l));
        }
        
        if (checkResults.hasErrors())
        {
            mc.addAll(checkResults);
            c.erronous++;
        }
        else
        {
            if (replace)
            {
                mc.addRemark(l,Nls.instance.getFormattedTemplate("Warning.LicencesImportFile.replaced",
                            l.getTitle().getTitle(), l.getHolder().getFullName()));
                c.replaced++;
            }
            else
            {
                c.registered++;
            }
        }
    }

    /**
     * Fills the imported licence from the stored one: a field the original already has overwrites
     * the imported value, while an empty original field keeps the import's value and marks the
     * merge as bringing new information. Example: the original has number "A1" and no issuing
     * authority, and the import has number "B2" and authority "X". The result has "A1" and "X",
     * merge is true, and merged is incremented.
     */
    private void mergeLicence(MessageCollector mc, ImportCounters c, Licence l,
            Licence org)
    {
        boolean merge = false;
        MessageCollector mc2 = new MessageCollector();
        // check for allowed values length
        checkLength(l, mc2);
        // When a field is too long, the messages go to mc and the method returns before update,
        // leaving every counter unchanged.
        if (mc2.hasErrors())
        {// cannot merge these, as they will not fit into the allowed field lengths
            mc.addAll(mc2);
            return;
        }
        
        if (org.getDateOfInitialIssue()!=null)
            l.setDateOfInitialIssue(org.getDateOfInitialIssue());
        else
            merge |= l.getDateOfInitialIssue() != null;
        
        if (!StringUtils.isEmpty(org.getIssuingAuthority()))
            l.setIssuingAuthority(org.getIssuingAuthority());
        else
            merge |= ! StringUtils.isEmpty(l.getIssuingAuthority());
        
        if (! StringUtils.isEmpty(org.getNumber()))
            l.setNumber(org.getNumber());
            else
                merge |= ! StringUtils.isEmpty(l.getNumber());

        if (org.getValidFrom()!=null)
            l.setValidFrom(org.getValidFrom());
        else
            merge |= l.getValidFrom() != null;
        
        if (org.getValidUntil()!=null)
            l.setValidUntil(org.getValidUntil());
            else
                merge |= l.getValidUntil() != null;
        
        // An imported rating whose type (non-class ratings) or aircraft class (class ratings) the
        // original lacks sets merge. Language proficiencies below are matched by display language
        // in the same way.
        Set<Rating> orgRatings = org.getNonClassRatings();
        Set<Rating> ratings = l.getNonClassRatings();
        for (Rating r : ratings)
        {
            if (hasRatingOfType(r.getType(), orgRatings))
                l.addRating(r);
            else
                merge = true;
        }
        
        orgRatings = org.getClassRatings();
        ratings = l.getClassRatings();
        for (Rating r : ratings)
        {
            if (hasRatingOfClass(r.getAcClass(), orgRatings))
                l.addRating(r);
            else
                merge = true;
        }
        
        Set<LanguageProficiency> orgLanguages = org.getLanguageProficiencies();
        Set<LanguageProficiency> languages = l.getLanguageProficiencies();
        for (LanguageProficiency lang : languages)
        {
            if (hasLanguageProficiency(lang, orgLanguages))
                l.addLanguageProficiency(lang);
            else
                merge = true;
            
        }
       
        // The imported licence is saved whether or not it added anything; only the counter and the
        // remark depend on merge, and a merge without new data counts as erronous.
        update(l);
        if (merge)
        {
            c.merged++;
            mc.addRemark(org,Nls.instance.getFormattedTemplate("Warning.LicencesImportFile.merged",
                    org.getTitle().getTitle(), org.getHolder().getFullName()));
        }
        else
        {
            c.erronous++; //  duplicate without any new information
        } 
    }

    /**
     * @return  true if the given set contains a rating for the given type, false otherwise
     */
    private boolean hasRatingOfType(RatingType t, Set<Rating> ratings)
    {
       for (Rating r : ratings)
       {
           if (r.getType() == t)
                return true;
       }
       return false;
    }

    /**
     * Two proficiencies match when the display names of their languages are equal, whatever else
     * differs.
     */
    private boolean hasLanguageProficiency(LanguageProficiency lang,
            Set<LanguageProficiency> languages)
    {
        for (LanguageProficiency l : languages)
        {
            if (lang.getLanguage().getDisplayLanguage().equals(l.getLanguage().getDisplayLanguage()))
                return true;
        }
        return false;
    }
    
    /**
     * Only ratings whose type reports isAc() are considered, and the aircraft class is compared by
     * reference.
     */
    private boolean hasRatingOfClass(AircraftClass c, Set<Rating> ratings)
    {
       for (Rating r : ratings)
       {
           if ((r.getType().isAc() && r.getAcClass() == c))
                return true;
       }
       return false;
    }
}
