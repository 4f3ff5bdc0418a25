/*
 * Hosts the properties composite as a wizard page and turns its input into a violation object.
 * createControl builds the composite in create or edit mode and fills it from the edited
 * violation, the preselected flight or the preselected log. The PageCompleteListener handed to the
 * composite re-runs checkPageComplete on input changes, and the wizard calls
 * createOrUpdateMsaViolation on finish.
 */
package de.CalmeTro.skylog.fi.ui.msaviolations.wizards;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;
import de.CalmeTro.util.Time;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class MinimumSafeAltitudeViolationWizardPage extends WizardPage implements IWizardPage
{

    private MinimumSafeAltitudeViolationPropertiesComposite msavProperties;

    private final MinimumSafeAltitudeViolation editedMsaV;
    private final FlightLog selectedLog;
    private final FlightLogEntry selectedFlight;


    public MinimumSafeAltitudeViolationWizardPage(String pageName, MinimumSafeAltitudeViolation msaV, FlightLog log, FlightLogEntry flight)
    {
        super(pageName);
        // A flight that belongs to a different log is rejected; either argument alone may be null.
        if (log != null && flight != null)
            if (!flight.getLog().equals(log))
                throw new IllegalArgumentException();
        selectedFlight = flight;
        selectedLog = log;
        editedMsaV = msaV;
    }

    /**
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent)
    {
        msavProperties = new MinimumSafeAltitudeViolationPropertiesComposite(new PageCompleteListener(this), parent, SWT.NONE, editedMsaV == null);
        setControl(msavProperties);
        if (editedMsaV != null)
            msavProperties.setFields(editedMsaV);
        else
        {
            // Without a flight, the log is loaded and may default to its last flight, and
            // setFlight then returns at once on null. With a flight, setFlight loads that flight's
            // log itself.
            if (selectedFlight == null)
                msavProperties.setFlightLog(selectedLog);
            msavProperties.setFlight(selectedFlight);
        }
        // Sets the initial Finish state for the prefilled values without waiting for a user event.
        setPageComplete(checkPageComplete());
    }

    /**
     * @see de.CalmeTro.rcp.jface.wizard.IWizardPage#checkPageComplete()
     */
    @Override
    public boolean checkPageComplete()
    {
        // The checks run in a fixed order and each failing one overwrites the error message, so
        // the last failure is the one shown. A missing flight beats a missing time, which beats a
        // missing location, which beats a time outside take-off to landing. Such an out-of-range
        // time fails the page through error while complete stays true.
        boolean complete = true;
        boolean error = false;
        FlightLogEntry f = msavProperties.getFlight();
        Time t = msavProperties.getTime();
        String loc = msavProperties.getLocationDescription();
        if (f != null && t != null)
            if (t.before(f.getTakeOffTime()) || t.after(f.getLandingTime()))
            {
                setErrorMessage(Nls.instance.getString("Error.MsaViolation.timeOutOfLimits"));
                error = true;
            }
        if (loc.length() == 0)
        {
            setErrorMessage(Nls.instance.getString("Error.MsaViolation.mustHaveLocation"));
            complete = false;
        }
        if (t == null)
        {
            setErrorMessage(Nls.instance.getString("Error.MsaViolation.mustHaveTime"));
            complete = false;
        }
        if (f == null)
        {
            setErrorMessage(Nls.instance.getString("Error.MsaViolation.mustHaveFlight"));
            complete = false;
        }
        if (complete && !error)
            setErrorMessage(null);
        return complete && !error;
    }

    MinimumSafeAltitudeViolation createOrUpdateMsaViolation()
    {
        assert checkPageComplete();
        MinimumSafeAltitudeViolationPropertiesComposite c = msavProperties;
        FlightLogEntry f = c.getFlight();
        Time t = c.getTime();
        String l = c.getLocationDescription();
        MinimumSafeAltitudeViolation v;
        // A new violation is built from all three inputs. An existing one only gets its location
        // replaced, since the form offers only the location for change in edit mode.
        if (editedMsaV == null)
            v = new MinimumSafeAltitudeViolation(f, t, l);
        else
        {
            v = editedMsaV;
            v.setLocationDescription(l);
        }
        return v;
    }


}
