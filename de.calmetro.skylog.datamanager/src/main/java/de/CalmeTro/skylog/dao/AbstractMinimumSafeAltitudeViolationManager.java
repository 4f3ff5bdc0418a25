/*
 * Provides the backend-neutral rules for minimum safe altitude violations, each tied to a flight
 * log entry and a time. A violation is identified by its flight and time: admissibility rejects a
 * second one for the same pair, and import finds duplicates through
 * getMinimumSafeAltitudeViolation. That method narrows the full set with queryByFlight and
 * compares times in seconds. Both query methods remove non-matching entries from the set that
 * getMinimumSafeAltitudeViolations returns, then return that set. Import has no merge step: a
 * duplicate is either replaced through update or handed to registerNewInstance.
 */
package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.Time;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Manager for Minimum Safe Altitude (MSA) violation entities.
 */
public abstract class AbstractMinimumSafeAltitudeViolationManager extends
        AbstractEntityManager<MinimumSafeAltitudeViolation> implements
        IMinimumSafeAltitudeViolationManager
{
    
    protected AbstractMinimumSafeAltitudeViolationManager()
    {
        
    }
    
    protected AbstractMinimumSafeAltitudeViolationManager(IErrorHandlerService ihs)
    {
        super(ihs);
    }
    
    @Override
    public MessageCollector checkAdmissibility(MinimumSafeAltitudeViolation candidate)
    {
        // Flight and time are checked first because the duplicate loop calls equals on both; a
        // null throws IllegalArgumentException instead of producing a message.
        if (candidate.getFlight() == null)
            throw new IllegalArgumentException("candidate.getFlight() must not be null");
        if (candidate.getTime() == null)
            throw new IllegalArgumentException("candidate.getTime() must not be null");
        MessageCollector checkResults = new MessageCollector();
        Collection<MinimumSafeAltitudeViolation> all = getMinimumSafeAltitudeViolations();
        // Scans every stored violation; each one with an equal flight and an equal time adds an
        // error naming the flight and the time as HH:mm.
        for (MinimumSafeAltitudeViolation v : all)
        {
            if (v.getFlight().equals(candidate.getFlight()) &&
                    v.getTime().equals(candidate.getTime()))
            {
                checkResults.addError(candidate, Nls.instance.getFormattedTemplate(
                        "Wizard.Error.MSA.notAdmissible", describeFlight(v.getFlight()),
                        v.getTime().format("HH:mm")));
            }
        }
        checkLength(candidate, checkResults);
        return checkResults;
    }
    
    /**
     * The location description is passed with a limit of 255 and its message key to the inherited
     * checkLength.
     */
    protected void checkLength(MinimumSafeAltitudeViolation candidate, MessageCollector checkResults)
    {
        checkLength(candidate, candidate.getLocationDescription(), 255, checkResults, "Wizard.Error.MSA.notAdmissible.locDescLength");
    }
    
    /**
     * Prefixes the inherited flight description with the pilot's full name and ": ", so duplicate
     * errors name the pilot as well.
     */
    @Override
    protected String describeFlight(FlightLogEntry flight)
    {
        StringBuilder b = new StringBuilder();
        b.append(flight.getPilot().getFullName());
        b.append(": ");
        b.append(super.describeFlight(flight));
        return b.toString();
    }

    @Override
    public String getPropertyNewInstance()
    {
        return getPropertyChange(super.getPropertyNewInstance(),
                MinimumSafeAltitudeViolation.class);
    }

    @Override
    public String getPropertyUpdatedInstance()
    {
        return getPropertyChange(super.getPropertyUpdatedInstance(),
                MinimumSafeAltitudeViolation.class);
    }

    @Override
    public String getPropertyDeletedInstance()
    {
        return getPropertyChange(super.getPropertyDeletedInstance(),
                MinimumSafeAltitudeViolation.class);
    }

    @Override
    public MessageCollector canDelete(MinimumSafeAltitudeViolation candidate)
    {
        // no restrictions
        return new MessageCollector();
    }

    /**
     * Keeps only violations whose flight has the same count and an equal log as the given flight,
     * so flights are matched by log and count rather than by FlightLogEntry equality.
     */
    @Override
    public SortedSet<MinimumSafeAltitudeViolation> queryByFlight(
            FlightLogEntry flight)
    {
        SortedSet<MinimumSafeAltitudeViolation> answer = getMinimumSafeAltitudeViolations();
        Iterator<MinimumSafeAltitudeViolation> i = answer.iterator();
        int cnt = flight.getCount();
        FlightLog log = flight.getLog();
        while (i.hasNext())
        {
            MinimumSafeAltitudeViolation msav = i.next();
            FlightLogEntry f = msav.getFlight();
            if (cnt != f.getCount() || ! (log.equals(f.getLog())))
            {
                i.remove();
            }
        }
        return answer;
    }

    /**
     * A violation stays when p is the pilot of its flight or one of its attendants; all others are
     * removed.
     */
    @Override
    public SortedSet<MinimumSafeAltitudeViolation> queryByPerson(Person p)
    {
        SortedSet<MinimumSafeAltitudeViolation> answer = getMinimumSafeAltitudeViolations();
        Iterator<MinimumSafeAltitudeViolation> i = answer.iterator();
        while (i.hasNext())
        {
            MinimumSafeAltitudeViolation msav = i.next();
            FlightLogEntry flight = msav.getFlight();
            if (! ((flight.getPilot().equals(p)) || (flight.getAttendants().contains(p))))
            {
                i.remove();
            }
        }
        return answer;
    }
    
    

    @Override
    public ImportCounters importNewMinimumSafeAltitudeViolation(List<MinimumSafeAltitudeViolation> msaViolations,
            DuplicateOptions dupOption, MessageCollector mc, IProgressMonitor monitor)
    {
       ImportCounters c = new ImportCounters();
       Iterator<MinimumSafeAltitudeViolation> msavIterator = msaViolations.iterator();
       while (msavIterator.hasNext())
       {
           MinimumSafeAltitudeViolation msav = msavIterator.next();
           // KEEP registers without a lookup. Otherwise an existing violation at the same flight
           // and time is replaced only under REPLACE; any other option passes false and goes
           // through registerNewInstance like a non-duplicate.
           if (dupOption == DuplicateOptions.KEEP)
           {  // quick route
               registerNewMinimumSafeAltitudeViolation(mc, c, false, msav);
           }
           else // replace or merge
           {  // detect equivalent violation in database
               MinimumSafeAltitudeViolation originalMsaV = getMinimumSafeAltitudeViolation(msav.getFlight(), msav.getTime());
               if (originalMsaV == null)
               {  // no equivalent violation found, so just register as new violation
                  registerNewMinimumSafeAltitudeViolation(mc, c, false, msav);
               }
               else
               {
                   registerNewMinimumSafeAltitudeViolation(mc, c, dupOption == DuplicateOptions.REPLACE, msav);
               }
           }
           if (monitor != null)
           {
               monitor.worked(1);
           }
       }
       return c;
    }

    /**
     * Looks the stored violation up again, so update runs only when replace is set and a match
     * still exists; otherwise registerNewInstance's messages decide between erronous and
     * registered. A replacement gets a remark with the flight date, in the default DateFormat date
     * style, and the time as HH:mm.
     */
    private void registerNewMinimumSafeAltitudeViolation(MessageCollector mc,
            ImportCounters c, boolean replace, MinimumSafeAltitudeViolation msav)
    {
        MessageCollector checkResults = new MessageCollector();
        MinimumSafeAltitudeViolation reference = getMinimumSafeAltitudeViolation(
                msav.getFlight(), msav.getTime());
        if (replace && reference != null)
        {// overwrite the old
            update(msav);
        }
        else
        {// normal, i.e. register as new
            checkResults.addAll(registerNewInstance(msav));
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
                mc.addRemark(msav,
                        Nls.instance.getFormattedTemplate(
                                "Warning.MsaViolationsImportFile.replaced",
                                DateFormat.getDateInstance().format(
                                        msav.getFlight().getDateOfFlight()),
                                msav.getTime().format("HH:mm")));
                c.replaced++;
            }
            else
            {
                c.registered++;
            }
        }
        
    }

    /**
     * Finds the violation of the given flight at the given time, compared in seconds.
     * 
     * @return the matching violation or null if there is none
     */
    protected MinimumSafeAltitudeViolation getMinimumSafeAltitudeViolation(
            FlightLogEntry f, Time t)
    {
        // Only violations of the same flight are scanned, and the first one whose time has the
        // same asSeconds value as t is returned.
        Set<MinimumSafeAltitudeViolation> violations = queryByFlight(f);
        int s = t.asSeconds();
        for (MinimumSafeAltitudeViolation candidate : violations)
        {
            if (candidate.getTime().asSeconds() == s)
                return candidate;
        }
        return null;
    }
    
    

}
