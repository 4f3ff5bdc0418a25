/*
 * Provides the backend-neutral rules for medical certificates: lookup of a holder's medical by
 * type, admissibility and deletion checks, change-event property names, and bulk import. Import
 * handles the medicals one after another. It registers each as new, replaces the stored one of the
 * same holder and type through update, or merges the two, tallying results in an ImportCounters
 * while messages go to the caller's MessageCollector. The duplicate key throughout is holder plus
 * type string, taken from the subclass's queryByHolder(Person).
 */
package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.Medical;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.skylog.util.StringUtils;
import de.CalmeTro.util.MessageCollector;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An abstract base implementation for all medicals manager.
 */
public abstract class AbstractMedicalManager extends
        AbstractEntityManager<Medical> implements IMedicalManager
{

    protected AbstractMedicalManager()
    {
    }

    protected AbstractMedicalManager(IErrorHandlerService ihs)
    {
        super(ihs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Medical queryByHolder(Person holder, String t)
    {
        Set<Medical> medicalsOfHolder = queryByHolder(holder);
        for (Medical m : medicalsOfHolder)
        {
            // A null t matches nothing; the type is compared with equals, and the first matching
            // medical is returned.
            if (t != null && t.equals(m.getType()))
                return m;
        }
        return null;
    }
    
    @Override
    public MessageCollector checkAdmissibility(Medical candidate)
    {
        // Validity must end strictly after it starts; equal or reversed dates throw instead of
        // producing a message, so callers must pass consistent dates.
        if (! candidate.getValidUntil().after(candidate.getValidFrom()))
            throw new IllegalArgumentException("candidate validity times insonsistent");
        Person holder = candidate.getHolder();
        MessageCollector checkResults = new MessageCollector();
        String candidateType = candidate.getType();
        // The checks are exclusive: a null or empty type, or a class number below 1 (for example
        // 0), yields a single error and skips the duplicate search, which needs the type.
        if (candidateType == null || candidateType.length() == 0)
        {
            checkResults.addError(candidate, Nls.instance.getFormattedTemplate(
                    "Wizard.Error.Medical.notAdmissible.missingType"));
        }
        else if (candidate.getClassNo() < 1)
        {
            checkResults.addError(candidate, Nls.instance.getFormattedTemplate(
                    "Wizard.Error.Medical.notAdmissible.missingClassNo"));
        }
        else
        {
            // Each stored medical of the holder with an equal type adds its own error; the length
            // checks after this branch run in every case.
            Set<Medical> medicals = queryByHolder(holder);
            for (Medical m : medicals)
            {
                if (candidateType.equals(m.getType()))
                    checkResults.addError(candidate, Nls.instance.getFormattedTemplate(
                            "Wizard.Error.Medical.notAdmissible", holder, candidateType));
            }
        }
        checkLength(candidate, checkResults);
        
        return checkResults;
    }
    
    /**
     * The AME number and the reference number are passed with a limit of 31, and the issuing
     * authority with 63, each with its own message key, to the inherited checkLength.
     */
    protected void checkLength(Medical candidate, MessageCollector checkResults)
    {
        checkLength(candidate, candidate.getAmeIdNo(), 31, checkResults, "Wizard.Error.Medical.notAdmissible.AmeNumberLength");
        checkLength(candidate, candidate.getIssuingAuthority(), 63, checkResults, "Wizard.Error.Medical.notAdmissible.issuingAuthorityLength");
        checkLength(candidate, candidate.getRefNo(), 31, checkResults, "Wizard.Error.Medical.notAdmissible.refNoLength");
    }
    
    @Override
    public String getPropertyNewInstance()
    {
        return getPropertyChange(super.getPropertyNewInstance(), Medical.class);
    }

    @Override
    public String getPropertyUpdatedInstance()
    {
        // The property name is derived from the inherited one and Medical.class, as for new and
        // deleted instances.
        return getPropertyChange(super.getPropertyUpdatedInstance(),
                Medical.class);
    }

    @Override
    public String getPropertyDeletedInstance()
    {
        return getPropertyChange(super.getPropertyDeletedInstance(),
                Medical.class);
    }

    @Override
    public MessageCollector canDelete(Medical candidate)
    {
        // deletion is always allowed
        return new MessageCollector();
    }
    
    @Override
    public ImportCounters importNewMedicals(Set<Medical> medicals,
            DuplicateOptions dupOption, MessageCollector mc, IProgressMonitor monitor)
    {
       ImportCounters c = new ImportCounters();
       Iterator<Medical> mIterator = medicals.iterator();
       while (mIterator.hasNext())
       {
           Medical m = mIterator.next();
           // KEEP registers without searching for a duplicate. Other options look one up by holder
           // and type: they register when none exists, replace under REPLACE, and merge otherwise.
           if (dupOption == DuplicateOptions.KEEP)
           {  // quick route
               registerNewMedical(mc, c, false, m);
           }
           else // replace or merge
           {  // detect equivalent medical in database
               Medical originalMedical = queryByHolder(m.getHolder(), m.getType());
               if (originalMedical == null)
               {  // no equivalent medical found, so just register as new medical
                  registerNewMedical(mc, c, false, m);
               }
               else if (dupOption == DuplicateOptions.REPLACE)
               {  // overwrite the complete old medical
                  registerNewMedical(mc, c, true, m);
               }
               else
               {  //merge the two medicals and complete old medical if possible
                   mergeMedical(mc, c, m, originalMedical);
               }
           }
           if (monitor != null)
               monitor.worked(1);
       }
       return c;
    }

    /**
     * Each of the seven fields takes the stored value when the original has one; otherwise the
     * imported value stays, which sets merge. Example: the original has a date of issue but no
     * reference number, and the import has reference "R7". The date is copied over, "R7" stays,
     * merge is true, and merged grows by one.
     */
    private void mergeMedical(MessageCollector mc, ImportCounters c, Medical m,
            Medical org)
    {
        boolean merge = false;
        MessageCollector mc2 = new MessageCollector();
        // check for allowed values length
        checkLength(m, mc2);
        // Over-long fields stop the merge before update; the messages are forwarded and no counter
        // changes.
        if (mc2.hasErrors())
        {// cannot merge these, as they will not fit into the allowed field lengths
            mc.addAll(mc2);
            return;
        }
        
        if (! StringUtils.isEmpty(org.getAmeIdNo()))
            m.setAmeIdNo(org.getAmeIdNo());
        else
            merge |= ! StringUtils.isEmpty(m.getAmeIdNo());

        if (org.getDateOfIssue() != null)
            m.setDateOfIssue(org.getDateOfIssue());
        else
            merge |= m.getDateOfIssue() != null;
        
        if (org.getInitialMedicalExamination() != null)
            m.setInitialMedicalExamination(org.getInitialMedicalExamination());
        else
            merge |= m.getInitialMedicalExamination() != null;

        if (! StringUtils.isEmpty(org.getIssuingAuthority()))
            m.setIssuingAuthority(org.getIssuingAuthority());
        else
            merge |= ! StringUtils.isEmpty(m.getIssuingAuthority());
        
        if (! StringUtils.isEmpty(org.getRefNo()))
            m.setRefNo(org.getRefNo());
        else
            merge |= ! StringUtils.isEmpty(m.getRefNo());

        if (org.getValidFrom() != null)
            m.setValidFrom(org.getValidFrom());
        else
            merge |= m.getValidFrom() != null;
        
        if (org.getValidUntil() != null)
            m.setValidUntil(org.getValidUntil());
        else
            merge |= m.getValidUntil() != null;
        
        // The imported medical is saved whether or not it added anything; a merge that brings no
        // new data is counted as erronous.
        update(m);
        if (merge)
        {
            c.merged++;
            mc.addRemark(org,Nls.instance.getFormattedTemplate("Warning.MedicalsImportFile.merged", 
                    org.getHolder().getFullName()));
        }
        else
        {
            c.erronous++; //  duplicate without any new information
        }
        
    }

    /**
     * Repeats the holder-and-type lookup, so update runs only when replace is set and a stored
     * medical still exists. Otherwise registerNewInstance decides, and its errors go to mc with
     * erronous incremented. The replacement remark names only the holder.
     */
    private void registerNewMedical(MessageCollector mc, ImportCounters c,
            boolean replace, Medical m)
    {
        MessageCollector checkResults = new MessageCollector();
        Medical reference = queryByHolder(m.getHolder(), m.getType());
        if (replace && reference != null)
        {// overwrite the old
            update(m);
        }
        else
        {// normal, i.e. register as new
            checkResults.addAll(registerNewInstance(m));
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
                mc.addRemark(m,Nls.instance.getFormattedTemplate("Warning.MedicalsImportFile.replaced", 
                        m.getHolder().getFullName()));
                c.replaced++;
            }
            else
            {
                c.registered++;
            }
        }
    }
}
