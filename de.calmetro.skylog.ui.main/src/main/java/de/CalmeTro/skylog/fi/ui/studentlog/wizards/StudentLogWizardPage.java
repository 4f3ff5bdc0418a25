/*
 * Provides the wizard page for creating a new student training log, or editing an existing one,
 * for a given person. createControl builds the properties composite and fills it from either the
 * student or the edited log. It then runs checkPageComplete, which evaluates five checks, combines
 * them into one Check, and turns that Check into page messages and the completion state.
 * createOrUpdateStudentLog copies the composite's values into a new StudentLog or into the edited
 * one. Every method except the constructor reads logProperties, so createControl must run before
 * any of them.
 */
package de.CalmeTro.skylog.fi.ui.studentlog.wizards;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.fi.RadioTelephoneAndNavigationPrivilege;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.util.check.Check;
import de.CalmeTro.skylog.util.jface.DateChoosenListener;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;
import de.CalmeTro.skylog.util.jface.SkylogWizardPage;

import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class StudentLogWizardPage extends SkylogWizardPage implements IWizardPage
{
    /**
     * Holds every input widget of the page. It is null until createControl assigns it.
     */
    private StudentLogPropertiesComposite logProperties;
    private final Person student;
    /**
     * The log being edited, or null when a new log is being created. The null case also switches
     * the composite into its new-log mode.
     */
    private final StudentLog editedLog;
    /**
     * Supplies the student's other logs to the overlap check.
     */
    private final IStudentLogManager slm;

    public StudentLogWizardPage(String pageName, Person p, StudentLog log)
    {
        super(pageName);
        // A log can only be edited for the person it belongs to, so a mismatch between the log's
        // student and p is rejected.
        if (log != null && !log.getStudent().equals(p))
        {
            throw new IllegalArgumentException();
        }
        this.student = p;
        this.editedLog = log;
        // dataManager is inherited from SkylogWizardPage.
        this.slm = dataManager.getStudentLogManager();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * de.CalmeTro.rcp.jface.wizard.IWizardPage#createControl(org.eclipse
     * .swt.widgets.Composite)
     */
    public void createControl(Composite parent)
    {
        // The final argument is true only when no log is being edited.
        logProperties = new StudentLogPropertiesComposite(
                new PageCompleteListener(this),
                new DateChoosenListener(this), parent, SWT.NONE,
                editedLog == null);
        setControl(logProperties);

        // A new log is prefilled with just the student. An edited log fills every field from its
        // stored values.
        if (editedLog == null)
        {
            logProperties.setFields(student);
        }
        else
        {
            logProperties.setFields(editedLog);
        }
        // Validates the initial values so the page state and messages are right before the user
        // changes anything.
        setPageComplete(checkPageComplete());
    }

    @Override
    public boolean checkPageComplete()
    {
        Person aStudent = logProperties.getStudent();
        LicenceTitle aspiredLicence = logProperties.getAspiredLicence();

        Date start = logProperties.getTrainingStartDate();
        Date completed = logProperties.getTrainingCompletedDate();
        Date radioIssue = logProperties.getRadioPrivilegeDateOfIssue();
        // Java evaluates all five check arguments before and() is called. Every check therefore
        // runs, including the database queries for overlap and existing licences, even when an
        // earlier one has already failed.
        Check c = checkStudentOrStudentLog(aStudent).and(
                checkStartDate(start)).and(checkDatesSequence(start, completed))
                .and(checkLicence(aStudent, aspiredLicence)).and(
                        checkDateOfRadioPrivilege(completed, radioIssue));
        setMessages(c);
        return (c.pageCompleteResult());
    }

    private Check checkDateOfRadioPrivilege(Date completed, Date radioIssue)
    {
        // The comparison is strict, so an issue date on the same day as completion passes. Either
        // date left empty skips the check.
        if (completed != null && radioIssue != null
                && radioIssue.after(completed))
        {
            return Check.revealError(Nls.instance
                    .getString("Error.StudentLog.RadioProvIssueAfterCompleted"));
        }
        return Check.revealComplete();
    }

    private Check checkLicence(Person aStudent, LicenceTitle aspiredLicence)
    {
        // A licence chosen with no ratings returns this warning at once. The existing-licence
        // lookup below is then skipped, so only one of the two warnings appears.
        if (aspiredLicence != null)
        {
            Set<RatingTypeMapper> aspiredRatings = logProperties
                    .getAspiredRatings();
            if (aspiredRatings.isEmpty())
            {
                return Check
                        .revealWarning(Nls.instance
                                .getString("Warning.StudentLog.noRatings"));
            }
        }
        // The warning names the licence title and its initial issue date when the student already
        // holds the aspired licence.
        if (aStudent != null && aspiredLicence != null)
        {
            Licence l = dataManager.getLicenceManager().queryByHolder(aStudent,
                    aspiredLicence);
            if (l != null)
            {
                return Check
                        .revealWarning(Nls.instance
                                .getFormattedTemplate(
                                        "Warning.StudentLog.alreadyHasLicence", //$NON-NLS-1$
                                        l.getTitle().getTitle(), l
                                                .getDateOfInitialIssue()));
            }
        }
        return Check.revealComplete();
    }

    private Check checkDatesSequence(Date start, Date completed)
    {
        // Completion must be strictly after the start. For example, start 1 March and completed 1
        // March fails, because !after(start) is true.
        if (start != null && completed != null && !completed.after(start))
        {
            return Check.revealError(Nls.instance
                    .getString("Error.StudentLog.CompletedNotAfterStart"));
        }

        // The theory exam may fall on the start or completion date itself. Only a date before the
        // start or after completion is an error, and any missing date skips its comparison.
        Date theory = logProperties.getDateOfTheoreticalExam();
        if (start != null && theory != null && theory.before(start))
        {
            return Check.revealError(Nls.instance
                    .getString("Error.StudentLog.TheoryExamNotAfterStart"));
        }
        if (completed != null && theory != null && theory.after(completed))
        {
            return Check.revealError(Nls.instance
                    .getString("Error.StudentLog.TheoryExamAfterCompleted"));
        }

        return Check.revealComplete();
    }

    private Check checkStartDate(Date start)
    {
        // A missing start date makes the page incomplete rather than raising an error.
        if (start == null)
        {
            return Check.revealIncomplete(Nls.instance
                    .getString("Error.StudentLog.mustTrainingStartDate"));
        }
        return Check.revealComplete();
    }

    private Check checkStudentOrStudentLog(Person aStudent)
    {
        if (aStudent == null)
        {
            return Check.revealIncomplete(Nls.instance
                    .getString("Error.StudentLog.mustHaveStudent"));
        }
        // The edited log is removed from the result so that it is not reported as overlapping with
        // itself.
        Set<StudentLog> logs = slm.queryByStudent(aStudent);
        if (editedLog != null)
        {
            logs.remove(editedLog);
        }

        LicenceTitle title = logProperties.getAspiredLicence();
        Set<RatingTypeMapper> ratings = logProperties.getAspiredRatings();
        // isOverlapping runs only when at least one other log exists for this student.
        if (!logs.isEmpty() && isOverlapping(logs, aStudent, title, ratings))
        {
            return Check.revealError(Nls.instance
                    .getString("Error.StudentLog.overlapping"));
        }
        return Check.revealComplete();
    }

    /**
     * Splits the chosen ratings into aircraft classes and other rating types. When none are
     * chosen, any other log of the student counts as an overlap, whatever its licence. Otherwise a
     * log overlaps when it has the same student and the same licence title (compared with ==), and
     * either it has no ratings or it shares a class or type. For example, choosing {SEP} against
     * an existing log with {SEP, MEP} leaves {SEP} after retainAll, which is an overlap.
     */
    private boolean isOverlapping(Set<StudentLog> logs, Person student,
            LicenceTitle t, Set<RatingTypeMapper> ratings)
    {
        Set<AircraftClass> acRatings = new HashSet<AircraftClass>();
        Set<RatingType> nonAcRatings = new HashSet<RatingType>();
        RatingTypeMapper.distributeRatings(ratings, acRatings, nonAcRatings);
        if (acRatings.isEmpty() && nonAcRatings.isEmpty())
        {
            return true;
        }
        for (StudentLog l : logs)
        {
            if (l.getStudent().equals(student)
                    && l.getAspiredLicence() == t)
            {
                // Copies are made so that retainAll does not alter the stored log's own rating
                // sets.
                Set<AircraftClass> accs = new HashSet<AircraftClass>(l
                        .getAspiredAcRatings());
                Set<RatingType> rts = new HashSet<RatingType>(l
                        .getAspiredNonAcRatings());
                if (accs.isEmpty() && rts.isEmpty())
                {
                    return true;
                }
                accs.retainAll(acRatings);
                if (!accs.isEmpty())
                {
                    return true;
                }
                rts.retainAll(nonAcRatings);
                if (!rts.isEmpty())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Delegates to the composite, so it needs createControl to have run.
     */
    LicenceTitle getAspiredLicence()
    {
        return logProperties.getAspiredLicence();
    }

    Set<RatingTypeMapper> getAspiredRatings()
    {
        return logProperties.getAspiredRatings();
    }

    /**
     * The assertions run only when the JVM has assertions enabled. Without them, incomplete input
     * is copied as it is.
     */
    StudentLog createOrUpdateStudentLog()
    {
        assert checkPageComplete();

        Person aStudent = logProperties.getStudent();
        assert aStudent != null;

        // An edited log is changed in place rather than replaced.
        StudentLog aLog = (editedLog == null) ? new StudentLog(aStudent)
                : editedLog;
        aLog.setTrainingStart(logProperties.getTrainingStartDate());
        LicenceTitle licence = logProperties.getAspiredLicence();
        // An empty licence choice leaves any licence already stored on an edited log unchanged.
        if (licence != null)
        {
            aLog.setAspiredLicence(licence);
        }
        Set<RatingTypeMapper> ratings = logProperties.getAspiredRatings();
        // Clearing all ratings before adding the chosen ones drops any rating the user deselected.
        aLog.removeAspiredRatings();
        for (RatingTypeMapper rtm : ratings)
        {
            aLog.addAspiredRating(rtm);
        }
        aLog.setTrainingCompletedDate(logProperties.getTrainingCompletedDate());
        aLog.setDateOfTheoreticalExam(logProperties.getDateOfTheoreticalExam());
        Set<Locale> languages = logProperties.getRadioPrivilegeLanguages();
        Date dateOfIssue = logProperties.getRadioPrivilegeDateOfIssue();
        // The radio privilege is removed only when both the issue date and the languages are
        // empty. Otherwise a new privilege object replaces the old one. It stores each locale's
        // language code, for example "de" for Locale.GERMAN, and it may carry a null issue date.
        if (dateOfIssue == null && languages.isEmpty())
        {
            aLog.setRadioPrivilege(null);
        }
        else
        {
            RadioTelephoneAndNavigationPrivilege rp = new RadioTelephoneAndNavigationPrivilege();
            if (!languages.isEmpty())
            {
                for (Locale l : languages)
                {
                    rp.addLanguage(l.getLanguage());
                }
            }
            rp.setDateOfIssue(dateOfIssue);
            rp.setIfrRadioCommunicationprivilege(logProperties
                    .isRadioPrivilegeIfr());
            aLog.setRadioPrivilege(rp);
        }

        return aLog;
    }

    /**
     * Gives the base class StudentLogWizard's class as the class it asks for when loading images.
     */
    @Override
    protected Class<?> getBundleClassForImages()
    {
        return StudentLogWizard.class;
    }

}
