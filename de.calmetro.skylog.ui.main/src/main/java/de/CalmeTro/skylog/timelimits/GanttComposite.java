package de.CalmeTro.skylog.timelimits;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.ClassRatingEvaluator;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.IExpirable;
import de.CalmeTro.fly.InstructorRatingEvaluator;
import de.CalmeTro.fly.InstructorRatingParameters;
import de.CalmeTro.fly.LanguageProficiency;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.LicenceExerciseEvaluator;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Medical;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.Rating;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.FlightTaskInfoProvider;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.ILicenceManager;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.util.DateInterval;
import de.CalmeTro.util.Dates;

import java.awt.Color;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.AbstractCategoryItemLabelGenerator;
import org.jfree.chart.labels.CategoryItemLabelGenerator;
import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.GanttRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.IntervalCategoryDataset;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.gantt.TaskSeriesCollection;

/**
 * Gantt chart of a pilot's time limits: one task per licence, language proficiency, class rating,
 * expiring non-class rating, FI rating and medical, all in a single task series whose
 * percent-complete marks how much of each bar may still be exercised.
 */
class GanttComposite extends AbstractChartComposite {

    private static final String PROPERTIES_CLASS_RATINGS_EXERCISE =
            "Properties.classRatings.exercise";
    private static final String NOT_APPLICABLE = "notApplicable";

    protected LicenceExerciseEvaluator licenceExerciseEvaluator;
    protected ClassRatingEvaluator classRatingEvaluator;
    protected InstructorRatingEvaluator instructorRatingEvaluator;

    /**
     * Maps each task description back to the object it was built from so the label and tooltip
     * generators can look it up; task names must therefore be unique, and a second entry with the
     * same name replaces the first in this map.
     */
    protected Map<String, IExpirable> nameObjectMapping;
    protected TaskSeriesCollection dataset;
    protected TaskSeries taskSeries;

    public GanttComposite(final IDataManager dm, final ITimeLimitsChartViewTab tab,
            final Composite parent, final int style) {
        super(dm, tab, parent, style);

        nameObjectMapping = new HashMap<>();
    }

    @Override
    protected JFreeChart createChart() {
        IntervalCategoryDataset ds = createDataset();
        JFreeChart chart =
                ChartFactory.createGanttChart(
                        Nls.instance.getString("Properties.TimeLimitsGantt.title.empty"),
                        Nls.instance.getString("Properties.TimeLimitsGantt.domain"),
                        Nls.instance.getString("Properties.TimeLimitsGantt.validity"), ds, false,
                        true, false);
        final CategoryPlot plot = customizePlot(chart);
        final GanttRenderer renderer = customizeRenderer(plot, Color.blue);

        final ValueAxis dateAxis = plot.getRangeAxis();
        dateAxis.setMinorTickMarksVisible(true);
        dateAxis.setMinorTickCount(4);

        final CategoryItemLabelGenerator labelGenerator = new LabelGenerator();

        renderer.setDefaultItemLabelGenerator(labelGenerator);

        final boolean showLabels =
                getPrefs().getBooleanPreference("timeLimitsView.ganttShowLabels");
        renderer.setDefaultItemLabelsVisible(showLabels);

        final CategoryToolTipGenerator ttGenerator = new TooltipGenerator();
        renderer.setDefaultToolTipGenerator(ttGenerator);

        Date today = Dates.DEFAULT.now();
        setCategoryPlotDateMarker(plot, today);

        return chart;
    }

    @Override
    protected void updateChart(final IProgressMonitor monitor) {
        if (isDisposed())
            return;

        if (pilot == null)
            return;

        getDisplay().asyncExec(() -> {
            if (chart != null) {
                String title = pilot.getName();
                chart.setTitle(
                        Nls.instance.getFormattedTemplate("Properties.TimeLimitsGantt.title",
                                title));
                updateDataset(monitor);
            }
        });
    }

    protected void updateDataset(final IProgressMonitor monitor) {
        if (monitor != null)
            monitor.beginTask(Nls.instance.getString("Messages.limits.updating"), 5);
        // The series is emptied and rebuilt on every update, but nameObjectMapping is never
        // cleared here, so entries from earlier inputs stay until their name is reused.
        taskSeries.removeAll();

        final List<FlightLog> logs = getLogsInReversedOrder();

        Date today = Dates.DEFAULT.today();

        Set<Licence> licences = getLicences();

        // Licences are added again on each update because setInput runs only on licence or rating
        // changes, while flight changes reach this method directly.
        licenceExerciseEvaluator.addLicences(licences);
        licenceExerciseEvaluator.readFlights(logs, licences);

        // The instructor evaluator exists only if setInput found at least one licence with
        // instructor privileges; without it no FI rows are drawn.
        if (instructorRatingEvaluator != null) {
            for (Licence l : licences) {
                if (l.hasInstructor()) {
                    instructorRatingEvaluator.addLicence(l);
                }
            }
            instructorRatingEvaluator.readFlights(logs, licences);
        }

        if (monitor != null)
            monitor.worked(1);

        // The set starts empty and is handed to the evaluator first; the classes of the pilot's
        // class ratings are added only after the flights have been read.
        final Set<AircraftClass> classes = new HashSet<>();
        final List<Rating> classRatings = getClassRatings(pilot);
        final List<Rating> ratings = getNonClassRatings(pilot);
        classRatingEvaluator.readFlights(logs, classes, new HashSet<>(classRatings));
        if (monitor != null)
            monitor.worked(1);

        // #### first the licences
        updateDatasetForLicences(today, licences);
        if (monitor != null)
            monitor.worked(1);

        // then in ratings
        classes.addAll(classRatings.stream().map(Rating::getAcClass).collect(Collectors.toSet()));
        updateDatasetForClassRatings(licences, classes, classRatings);
        updateDatasetForNonClassRatings(licences, ratings);
        updateDatasetForInstructorRatings(licences);
        if (monitor != null)
            monitor.worked(1);

        // ### medicals
        updateDatasetForMedicals();
        if (monitor != null) {
            monitor.worked(1);
            monitor.done();
        }

    }

    private void updateDatasetForClassRatings(final Set<Licence> licences,
            final Set<AircraftClass> classes, final List<Rating> ratings) {
        // ##### class Ratings
        List<Rating> filteredRatings = new ArrayList<>(ratings);
        // do not show all classes
        boolean filterIsEmpty = isFilterEmpty();
        // The selected classes are intersected with the pilot's own classes, so a selected class
        // the pilot holds no rating for never adds a row.
        if (!filterIsEmpty) {
            // only show classes given in class-set
            Set<AircraftClass> filteredClasses = new HashSet<>(classes);
            filteredClasses.retainAll(getSelectedClassRatings());
            filteredRatings = new ArrayList<>(ratings);
            for (Rating r : ratings) {
                if (!filteredClasses.contains(r.getAcClass())) {
                    filteredRatings.remove(r);
                }
            }
        }

        for (final Iterator<Rating> iterator = filteredRatings.iterator(); iterator.hasNext();) {
            final Rating r = iterator.next();
            final StringBuilder b = new StringBuilder();
            final Licence rl = findLicenceForRating(r, licences);
            if (rl != null) {
                b.append(rl.getTitle().getTitle()).append(' ');
            }
            b.append(r.getAcClass().getName());
            final String name = b.toString();
            // The name is the optional licence title plus the class name; two ratings that give
            // the same text share one map entry.
            nameObjectMapping.put(name, r);

            // for LAPL ratings the bar ends where the class can no longer be
            // exercised (today plus the remaining exercise days)
            RatingType type = r.getType();
            Date until;
            double percent;
            // LAPL bars run from the representative start to today plus the remaining exercise
            // days, e.g. 40 days left gives a bar ending 40 days from now; the bar is either fully
            // green or not at all.
            if (type == RatingType.EASA_LAPL_AC) {
                int exerciseDays =
                        classRatingEvaluator.exerciseDays(r.getAcClass(), r);
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_YEAR, exerciseDays);
                until = cal.getTime();
                percent = exerciseDays > 0 ? 1. : 0.;
            } else {
                until = r.getValidUntil();
                // A rating without an end date is drawn as ending now, so the bar never reaches
                // past today.
                if (until == null)
                    until = new Date();
                percent = getPercentUntilRatingPeriodOfRenewal(r, classRatingEvaluator);
            }

            Task ratingTask = new Task(name, getRatingValidFrom(r), until);
            ratingTask.setPercentComplete(percent);
            taskSeries.add(ratingTask);

        }
    }

    private void updateDatasetForNonClassRatings(final Set<Licence> licences,
            final List<Rating> ratings) {
        // ## non class ratings
        List<Rating> filteredRatings = new ArrayList<>(ratings);
        // only show ratings that can expire and that are NOT fi ratings (the
        // latter are handled separately)
        filteredRatings.removeIf(r -> !r.getType().isExpiring());
        // FI ratings are drawn per licence by updateDatasetForInstructorRatings, so they are
        // dropped here to keep them off this list.
        filteredRatings.removeIf(r -> r.getType().isFi());

        // do not show all rating types
        boolean filterIsEmpty = isFilterEmpty();
        if (!filterIsEmpty) {
            // only show the selected rating types
            Set<RatingType> selectedTypes = getSelectedNonClassRatings();
            // When a filter is active the selection narrows the expiring and non-FI filters above.
            for (Rating r : ratings) {
                if (!selectedTypes.contains(r.getType())) {
                    filteredRatings.remove(r);
                }
            }
        }
        for (final Iterator<Rating> iterator = filteredRatings.iterator(); iterator.hasNext();) {
            final Rating r = iterator.next();
            final StringBuilder b = new StringBuilder();
            final Licence rl = findLicenceForRating(r, licences);
            if (rl != null) {
                b.append(rl.getTitle().getTitle()).append(' ');
            }
            b.append(r.getType().getName());
            final String name = b.toString();
            nameObjectMapping.put(name, r);

            Date until = r.getValidUntil();
            if (until == null)
                until = new Date();
            // Zero extra days means the bar is green only from the start up to the end date.
            double percent = getPercentExecutable(r, until, 0);
            Task ratingTask = new Task(name, getRatingValidFrom(r), until);
            ratingTask.setPercentComplete(percent);
            taskSeries.add(ratingTask);

        }
    }

    private void updateDatasetForLicences(final Date today, final Set<Licence> licences) {
        for (Licence l : licences) {
            LicenceTitle title = l.getTitle();
            String name = title.getTitle();
            // Licences with an indefinite title get no bar of their own, but their language
            // proficiencies are still listed below.
            if (!title.isIndefinite()) {
                nameObjectMapping.put(name, l);
                Task licenceTask = new Task(name, l.getValidFrom(), l.getValidUntil());
                int days = licenceExerciseEvaluator.getStatus(l).exerciseDays;
                // limit days to about two years
                days = Math.min(731, days);
                licenceTask.setPercentComplete(getPercentExecutable(l, today, days));
                taskSeries.add(licenceTask);
            }
            // in addition to licences also add language proficiency if
            // applicable
            for (LanguageProficiency lang : l.getExpiringLanguageProficiencies()) {
                final StringBuilder b = new StringBuilder();
                b.append(lang.getLanguage().getDisplayLanguage());
                // The language row is named after the language and the licence title, so equal
                // languages on different licences stay apart.
                b.append('/').append(name);
                nameObjectMapping.put(b.toString(), lang);
                // The proficiency is changed in place so its validity starts with the licence;
                // later reads of the same object see this start date.
                lang.setValidFrom(l.getValidFrom());
                Task langTask =
                        new Task(b.toString(), l.getValidFrom(), lang.getValidUntil());
                int days = lang.daysUntilExpiration();
                langTask.setPercentComplete(getPercentExecutable(lang, today, days));
                taskSeries.add(langTask);
            }
        }
    }

    private void updateDatasetForMedicals() {
        final Set<Medical> medicals = getMedicals();
        for (Medical medical : medicals) {
            StringBuilder b = new StringBuilder();
            b.append(Nls.instance.getString("Properties.Medical.shortName")).append(' ')
                    .append(medical.getType());
            String name = b.toString();
            ((Map) nameObjectMapping).put(name, medical);
            Task medicalTask = new Task(name, medical.getValidFrom(), medical.getValidUntil());
            medicalTask.setPercentComplete(getPercentUntilMedicalWarning(medical));
            taskSeries.add(medicalTask);
        }
    }

    private void updateDatasetForInstructorRatings(final Set<Licence> licences) {
        if (instructorRatingEvaluator != null) {
            for (Licence l : licences) {
                if (!l.hasInstructor()) {
                    continue;
                }
                // hasInstructor is assumed to mean an FI rating is present; FiRatingLicence throws
                // IllegalArgumentException if it is not.
                Rating fiRating = l.getRating(RatingType.FI);
                StringBuilder b = new StringBuilder();
                b.append(fiRating.getType().getName());
                b.append('/').append(l.getTitle().getTitle());
                String name = b.toString();
                // The map holds a wrapper rather than the rating, so the generators can tell FI
                // rows apart from plain ratings and still reach the licence.
                nameObjectMapping.put(name, new FiRatingLicence(l));

                // The bar starts at the shorter interval from getFiRatingValidFrom, as the tooltip
                // shows.
                Task fiTask = new Task(name, getFiRatingValidFrom(fiRating), getRatingValidUntil(fiRating));
                fiTask.setPercentComplete(getPercentUntilFiRatingShortPeriodOfRenewal(fiRating,
                        instructorRatingEvaluator));
                taskSeries.add(fiTask);

            }

        }
    }

    /**
     * Return the licence to which a given rating belongs.
     * 
     * @param rating
     * @param licences
     * @return the licence or null if none contains the rating
     */
    private Licence findLicenceForRating(Rating rating, Set<Licence> licences) {
        for (Licence l : licences) {
            for (Rating classRating : l.getClassRatings()) {
                // Ratings are compared by identity, so only the very object held by the licence
                // matches, not an equal copy.
                if (classRating == rating) {
                    return l;
                }
            }
            for (Rating nonClassRating : l.getNonClassRatings()) {
                if (nonClassRating == rating) {
                    return l;
                }
            }
        }
        return null;
    }

    /**
     * Build a representative validity start date (i.e. as a workaround because JFreeChart does not
     * support more than one validity interval).
     * 
     * @param r the rating
     * @return the plain start date or a date the given amount of time before the end of the
     *         interval (but never exceeding the original start date)
     */
    protected Date getRatingValidFrom(Rating r) {
        int daysValid;
        // Class ratings take their period from the evaluator per class; other types use their
        // fixed validity days, and a negative value means no fixed period.
        if (r.isAcRating()) {
            daysValid = classRatingEvaluator.ratingPeriodOfValidity(r
                    .getAcClass());
        } else {
            daysValid = r.getType().validityDays();
            if (daysValid < 0) {
                return r.getValidFrom();
            }
        }
        Calendar cal = Calendar.getInstance();
        Date until = r.getValidUntil();
        if (until == null) {
            return r.getValidFrom();
        }
        cal.setTime(until);
        // Steps back from the end by one validity period, e.g. end 2 years after start with 365
        // days valid gives a bar that starts one year before the end.
        cal.add(Calendar.DAY_OF_YEAR, -daysValid);
        if (cal.getTime().before(r.getValidFrom())) {
            return r.getValidFrom();
        }
        return cal.getTime();
    }

    /**
     * Build a representative validity start date (i.e. as a workaround because JFreeChart does not
     * support more than one validity interval).
     * 
     * @param r the FI rating
     * @return the plain start date or a date the given amount of time before the end of the
     *         interval (but never exceeding the original start date)
     */
    protected Date getFiRatingValidFrom(Rating r) {
        if (r.getType() != RatingType.FI) {
            throw new IllegalArgumentException();
        }

        int daysValid = instructorRatingEvaluator.getRenewalPeriod();
        Calendar cal = Calendar.getInstance();
        // Always counts back from the end date, or from now if there is none; the evaluator's
        // renewal period takes the place of the rating's own length.
        cal.setTime(getRatingValidUntil(r));
        cal.add(Calendar.DAY_OF_YEAR, -daysValid);
        if (cal.getTime().before(r.getValidFrom())) {
            return r.getValidFrom();
        }
        return cal.getTime();
    }

    /**
     * Construct and return percentage value for the privilege to exercise a granted right.
     * 
     * @param e the instance that tells us when it will exipre
     * @param today the date to beginn counting from
     * @param days the number of days the given right can still be exercised without renewal after
     *        the expired-date itself.
     * @return the percentage value of the object IExpirabel
     */
    protected double getPercentExecutable(final IExpirable e, final Date today, final int days) {
        Date untilOrtoday = e.getValidUntil();
        if (untilOrtoday == null)
            untilOrtoday = today;
        DateInterval validty = new DateInterval(e.getValidFrom(), untilOrtoday);
        // A zero-length validity counts as fully executable, which also keeps the division below
        // from dividing by zero.
        int daysValidity = validty.length();
        if (daysValidity == 0)
            return 1.;
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        cal.add(Calendar.DAY_OF_YEAR, days);
        Date endExecutable = cal.getTime();

        // cut interval
        if (endExecutable.after(untilOrtoday))
            endExecutable = untilOrtoday;

        DateInterval expired = new DateInterval(e.getValidFrom(), (endExecutable));

        double daysExpired = expired.length();
        if (daysExpired >= daysValidity)
            return 1.;
        return daysExpired / daysValidity;
    }

    /**
     * Compute and return the statystics for the extension of medicals interval.
     * 
     * @param m
     * @return the share of the validity before the warning period starts
     */
    protected double getPercentUntilMedicalWarning(Medical m) {
        int warn_period =
                Preferences.getDefault()
                        .getIntPreference("medical.repeatedPermitDays");
        int daysValid = m.daysValid();
        if (daysValid == 0) {
            return 0.;
        }
        // Share of the medical before the warning window, e.g. 365 days valid with a 45-day
        // warning gives 320 / 365, about 0.88; it goes negative when the warning period is longer
        // than the validity.
        return ((double) daysValid - warn_period) / daysValid;

    }

    /**
     * Compute a percentage value for a rating for which the start of the renewal-period has passed.
     * 
     * @param r the rating to use.
     * @param e the evaluator to use to compute end of validity, renewal-period and to pick from if
     *        this is refering to FI-ratings or class ratings (as their renewal periods are not the
     *        same)
     * @return the difference between the length of the remaining period and the length of the
     *         renewal periods as a percentage referred to the full extend of the remaining period
     *         (where the full extend is determined by ValidFrom and End as given in r.
     */
    protected double getPercentUntilRatingPeriodOfRenewal(final Rating r,
            final ClassRatingEvaluator e) {
        int renewalPeriod = e.ratingPeriodOfRevalidation(r.getAcClass());
        // A zero renewal period means nothing is restricted, so the whole bar counts as
        // executable.
        if (renewalPeriod == 0) {
            return 1.;
        }
        DateInterval validity =
                new DateInterval(getRatingValidFrom(r), getRatingValidUntil(r));
        final int daysValid = validity.length();
        return computePercentageForRenewalPeriod(renewalPeriod, daysValid);
    }

    /**
     * Compute a percentage value for a FI rating for which the start of the short renewal-period
     * has passed.
     * 
     * @param r the rating to use.
     * @param e the evaluator to use to compute end of validity, renewal-period and to pick from if
     *        this is refering to FI-ratings or class ratings (as their renewal periods are not the
     *        same)
     * @return the difference between the length of the remaining period and the length of the
     *         renewal periods as a percentage referred to the full extend of the remaining period
     *         (where the full extend is determined by ValidFrom and End as given in r.
     */
    protected double getPercentUntilFiRatingShortPeriodOfRenewal(Rating r,
            InstructorRatingEvaluator e) {
        int renewalPeriod = e.getRenewalShortPeriod();
        if (renewalPeriod == 0) {
            return 1.;
        }
        DateInterval validity =
                new DateInterval(getFiRatingValidFrom(r), getRatingValidUntil(r));
        int daysValid = validity.length();
        return computePercentageForRenewalPeriod(renewalPeriod, daysValid);
    }

    /**
     * Return the until date which normally comes from the rating but is today in case the rating
     * did not set the until date.
     * 
     * @param r
     * @return the until date
     */
    protected Date getRatingValidUntil(final Rating r) {
        Date until = r.getValidUntil();
        if (until == null) {
            return new Date();
        } else {
            return until;
        }
    }

    private double computePercentageForRenewalPeriod(int renewalPeriod, int daysValid) {
        if (daysValid == 0) {
            // TODO maybe one should compute in days. So a remaining period of
            // e.g. 4h 30min would make part of it and we might get good results
            // this way
            return 1.;
        }
        // A validity no longer than the renewal period leaves nothing before renewal starts.
        // Example: 730 days valid with a 90-day period gives 640 / 730, about 0.88.
        if (daysValid <= renewalPeriod) {
            return 0.;
        }
        // the percentage shows the amount of time (in days) in which we are
        // allowed to exercise the rating. So if the validity (or remaining
        // validity) is less than the renewal period we are not allowed to
        // fly at all and the ratio should be 0.0
        return (double)(daysValid - renewalPeriod) / daysValid;
    }

    /**
     * @return dataset
     */
    private IntervalCategoryDataset createDataset() {
        // Only one series exists; the label generator picks tasks from it by category index alone.
        taskSeries = new TaskSeries("Validity");

        dataset = new TaskSeriesCollection();
        dataset.add(taskSeries);
        return dataset;
    }

    @Override
    public void setInput(final Person p, final IProgressMonitor monitor) {
        // The evaluators are rebuilt on every input change, so state gathered for an earlier
        // person is dropped.
        licenceExerciseEvaluator = new LicenceExerciseEvaluator(p);
        Set<Licence> licences = getLicences(p);
        licenceExerciseEvaluator.addLicences(licences);
        classRatingEvaluator = new ClassRatingEvaluator(p);

        // ## FI Ratings
        Set<Licence> fiRatings = new HashSet<>();
        for (Licence l : licences) {
            if (l.hasInstructor()) {
                fiRatings.add(l);
            }
        }

        if (!fiRatings.isEmpty()) {
            // (1) set long-term renewal period
            // fetch that from preferences
            Preferences pr = Preferences.getDefault();
            int longRenewalPeriod =
                    pr.getIntPreference("fia.renewal.longPeriodDays");
            // (2) set short renewal period
            int shortRenewalPeriod =
                    pr.getIntPreference("fia.renewal.shortPeriodDays");
            // (3) flag to use tasks or not
            boolean needTasks =
                    pr.getBooleanPreference("fia.renewal.neededFlightTasksIssuedWrtShortPeriod");
            // (4) parameters
            InstructorRatingParameters parms =
                    new InstructorRatingParameters(pr.getIntPreference("fia.renewal.longPeriodFlightHours"),
                    pr.getIntPreference("fia.renewal.shortPeriodFlightHours"),
                    pr.getIntPreference("fia.renewal.neededFlightTasksHrsIssued"),
                    pr.getIntPreference("fia.renewal.longPeriodFlightHours"),
                    needTasks);
            instructorRatingEvaluator = new InstructorRatingEvaluator(p, longRenewalPeriod,
                    shortRenewalPeriod, needTasks,
                    parms);
            instructorRatingEvaluator.setFlightTaskInfoProvider(new FlightTaskInfoProvider(dataManager));
            for (Licence l : fiRatings) {
                instructorRatingEvaluator.addLicence(l);
            }
        }

        // Must run last: the superclass sets the input and may start an update that uses the
        // evaluators made above.
        super.setInput(p, monitor);
    }

    @Override
    public void dispose() {
        dataManager.getFlightLogManager().removePropertyChangeListener(this);
        dataManager.getAircraftManager().removePropertyChangeListener(this);
        dataManager.getLicenceManager().removePropertyChangeListener(this);
        super.dispose();
    }

    @Override
    protected void initListener() {
        super.initListener();
        // need update of dataset
        dataManager.getLicenceManager().addPropertyChangeListener(this);
        // neew update of dataset
        dataManager.getFlightLogManager().addPropertyChangeListener(this);
        dataManager.getAircraftManager().addPropertyChangeListener(this);
    }

    @Override
    protected void preferencesChanged(final PropertyChangeEvent event) {
        if (chartComposite == null || chartComposite.isDisposed())
            return;

        // chart is taken as non-null whenever chartComposite is live.
        CategoryPlot plot = (CategoryPlot) chart.getPlot();
        final CategoryItemRenderer renderer = plot.getRenderer();
        final boolean showLabels =
                getPrefs().getBooleanPreference("timeLimitsView.ganttShowLabels");
        renderer.setDefaultItemLabelsVisible(showLabels);

        // now do also update
        updateChart(null);
    }

    protected class LabelGenerator extends AbstractCategoryItemLabelGenerator implements
            CategoryItemLabelGenerator {

        public LabelGenerator() {
            super("", DateFormat.getInstance());

        }

        @Override
        public String generateLabel(final CategoryDataset dataset, final int series,
                final int category) {
            GanttComposite gc = GanttComposite.this;
            // The category index is used straight on the one series, which holds because the
            // dataset has a single series.
            Task task = gc.taskSeries.get(category);
            IExpirable o = gc.nameObjectMapping.get(task.getDescription());
            if (o instanceof FiRatingLicence) {
                return generateFiRatingLabel(((FiRatingLicence)o), gc.instructorRatingEvaluator);
            }
            if (o instanceof Licence) {
                return generateLicenceLabel(((Licence)o), gc.licenceExerciseEvaluator);
            }

            if (o instanceof LanguageProficiency) {
                LanguageProficiency lang = (LanguageProficiency)o;
                return generateLanguageLabel(lang);
            }
            if (o instanceof Medical) {
                return generateMedicalLabel((Medical)o);
            }
            if (o instanceof Rating) {
                return generateRatingLabel(((Rating)o), gc.classRatingEvaluator);
            }
            return task.getDescription();

        }

        /**
         * Return a string representation of this FI rating.
         * 
         * @param l
         * @return the label
         */
        private String generateFiRatingLabel(FiRatingLicence l, InstructorRatingEvaluator e) {
            Rating fiRating = l.fiRating;
            int days = fiRating.daysUntilExpiration();
            // Zero days until expiration is read as expired; the short-period note is left out.
            if (days == 0) {
                return Nls.instance.getString("Properties.fiRatings.expired");
            }
            StringBuilder b = new StringBuilder();
            b.append(Nls.instance.getFormattedTemplate(
                    "Properties.fiRatings.validFor", Integer.valueOf(days)));
            int renewalShortPeriod = e.getRenewalShortPeriod();
            if (renewalShortPeriod == 0)
                return b.toString();
            b.append(' ');
            // Before the short period starts the label says how many days remain until it starts;
            // inside it, it says the period is active.
            if (days > renewalShortPeriod) {
                b.append(Nls.instance.getFormattedTemplate(
                        "Properties.fiRatings.shortPeriodStartsIn",
                        Integer.valueOf(days - renewalShortPeriod)));
            } else {
                b.append(Nls.instance.getString("Properties.fiRatings.shortPeriodActive"));
            }
            return b.toString();
        }

        /**
         * Depending on the licence provide the label's String representation.
         * 
         * @param l
         * @return the label
         */
        private String generateLicenceLabel(Licence l, LicenceExerciseEvaluator e) {
            return e.statusToString(l, null,
                    Nls.instance.getString("Properties.Licence.cannotExercise"),
                    Nls.instance.getString("Properties.Licence.exercise"),
                    Nls.instance.getString(GanttComposite.NOT_APPLICABLE));
        }

        /**
         * Create the label for a language proficiency entry.
         * 
         * @param lang
         * @return the label
         */
        private String generateLanguageLabel(LanguageProficiency lang) {
            return Nls.instance.getFormattedTemplate("Properties.Medical.remainingDays",
                    Integer.valueOf(lang.daysUntilExpiration()));
        }

        /**
         * Create the label for a medical.
         * 
         * @param m the medical to create label for.
         * @return the label
         */
        private String generateMedicalLabel(Medical m) {
            return Nls.instance.getFormattedTemplate("Properties.Medical.remainingDays",
                    Integer.valueOf(m.daysUntilExpiration()));
        }

        /**
         * Return a string representation of this rating.
         * 
         * @param r
         * @return the label
         */
        private String generateRatingLabel(Rating r, ClassRatingEvaluator e) {
            RatingType rt = r.getType();
            int days;
            switch (rt) {
                case AC:
                case FAA_AC:
                    days = r.daysUntilExpiration();
                    if (days == 0) {
                        String key =
                                r.getType().isNotExpiring() ? "Properties.classRatings.expiredBiannual"
                                        : "Properties.classRatings.expired";
                        return Nls.instance.getString(key);
                    }
                    int maxDays = e.ratingPeriodOfValidity(r.getAcClass());
                    // The days shown are capped at the class's validity period, so a distant end
                    // date never shows more than one period.
                    days = Math.min(maxDays, days);
                    return Nls.instance.getFormattedTemplate(
                            GanttComposite.PROPERTIES_CLASS_RATINGS_EXERCISE,
                            Integer.valueOf(days));
                case EASA_LAPL_AC:
                    return e.statusToString(r.getAcClass(), r,
                            Nls.instance.getString("Properties.classRatings.cannotExercise"),
                            null,
                            Nls.instance.getString(GanttComposite.PROPERTIES_CLASS_RATINGS_EXERCISE),
                            Nls.instance.getString(GanttComposite.NOT_APPLICABLE),
                            null);
            }
            // Any other type falls back to its plain display name.
            return Nls.instance.getRatingTypeString(rt);
        }

    }

    protected class TooltipGenerator implements CategoryToolTipGenerator {

        public TooltipGenerator() {
        }

        @Override
        public String generateToolTip(final CategoryDataset dataset, final int row,
                final int column) {
            GanttComposite gc = GanttComposite.this;
            // Here the column is the task index; with one series the row is always 0.
            Task task = gc.taskSeries.get(column);
            IExpirable o = gc.nameObjectMapping.get(task.getDescription());
            StringBuilder b = new StringBuilder();
            if (o instanceof FiRatingLicence) {
                generateFiRatingToolTip(((FiRatingLicence)o), gc.instructorRatingEvaluator, b);
                return b.toString();
            }
            if (o instanceof Licence) {
                generateLicenceToolTip(((Licence)o), gc.licenceExerciseEvaluator, b);
                return b.toString();
            }
            if (o instanceof LanguageProficiency) {
                LanguageProficiency lang = (LanguageProficiency)o;
                generateLanguageToolTip(lang, b);
                return b.toString();
            }
            if (o instanceof Medical) {
                Medical m = (Medical)o;
                generateMedicalToolTip(m, b);
                return b.toString();
            }
            if (o instanceof Rating) {
                generateRatingToolTip(((Rating)o), gc.classRatingEvaluator, b);
                return b.toString();
            }
            return task.getDescription();
        }

        /**
         * Hides the outer constant of the same name and value; the references below use the outer
         * one by its full name.
         */
        private static final String PROPERTIES_CLASS_RATINGS_EXERCISE = "Properties.classRatings.exercise";
        private static final String PROPERTIES_EXPIRABLE_VALIDITY_INTERVAL =
                "Properties.Expirable.ValidityInterval";

        /**
         * Generate a string for a licence.
         * 
         * @param l
         * @param b must not be null
         */
        private void generateLicenceToolTip(Licence l, LicenceExerciseEvaluator e, StringBuilder b) {
            if (l.getTitle().isIndefinite()) {
                b.append(Nls.instance.getFormattedTemplate(
                        "Properties.Expirable.ValidityInterval.indefinite", l.getValidFrom()));
            } else {
                b.append(Nls.instance.getFormattedTemplate("Properties.Expirable.ValidityInterval",
                        l.getValidFrom(), l.getValidUntil()));
            }
            String label =
                    e.statusToString(l, l.isGld() ? Nls.instance.getString(
                            "Properties.Licence.cannotExerciseDetailsGld") : Nls.instance.getString(
                            "Properties.Licence.cannotExerciseDetails"), null, Nls.instance
                            .getString("Properties.Licence.exerciseDetails"), Nls.instance
                            .getString(GanttComposite.NOT_APPLICABLE));
            b.append("; ").append(label);

        }

        /**
         * Generate a string for a language proficiency.
         * 
         * @param lang
         * @param b must not be null
         */
        private void generateLanguageToolTip(LanguageProficiency lang, StringBuilder b) {
            b.append(Nls.instance.getFormattedTemplate("Properties.Expirable.ValidityInterval",
                    lang.getValidFrom(), lang.getValidUntil()));

        }

        /**
         * Generate a string for a FI rating.
         * 
         * @param l
         * @param b must not be null
         */
        private void generateFiRatingToolTip(FiRatingLicence l, InstructorRatingEvaluator e,
                StringBuilder b) {
            GanttComposite gc = GanttComposite.this;
            // The tooltip shows the shortened interval made for the renewal period, not the
            // rating's own start.
            Date from = gc.getFiRatingValidFrom(l.fiRating);
            Date until = l.fiRating.getValidUntil();
            b.append(Nls.instance.getFormattedTemplate("Properties.Expirable.ValidityInterval",
                    from, until));
            b.append('\n');
            String label =
                    e.statusToString(l.licence, Nls.instance.getString(
                            "Messages.fiRatings.renewalDetails"), Nls.instance.getString(
                            "Messages.fiRatings.renewalShortDetails"), Nls.instance.getString(
                            "Properties.fiRatings.expired"),
                            Nls.instance.getString("Messages.fiRatings.renew"), Nls.instance
                                    .getString(GanttComposite.NOT_APPLICABLE), Nls.instance
                                    .getString("Messages.fiRating.licenceNotSupported"));
            b.append(label);

        }

        /**
         * Generate a string for a medical.
         * 
         * @param m
         * @param b must not be null
         */
        private void generateMedicalToolTip(Medical m, StringBuilder b) {
            b.append(Nls.instance.getFormattedTemplate("Properties.Expirable.ValidityInterval",
                    m.getValidFrom(), m.getValidUntil()));

        }

        /**
         * Generate a string for a rating.
         * <p>
         * Makes a difference between class ratings and non class ratings.
         * 
         * @param r
         */
        private void generateRatingToolTip(Rating r, ClassRatingEvaluator e, StringBuilder b) {
            RatingType rt = r.getType();
            AircraftClass acc = r.getAcClass();
            if (rt == RatingType.EASA_LAPL_AC) {
                b.append(e.statusToString(acc, r,
                        Nls.instance.getString("Properties.classRatings.cannotExerciseDetails"),
                        null,
                        Nls.instance.getString(GanttComposite.PROPERTIES_CLASS_RATINGS_EXERCISE),
                        Nls.instance.getString(GanttComposite.NOT_APPLICABLE), null));
            } else if (r.isAcRating()) {
                Date from = getRatingValidFrom(r);
                boolean notExpiring = r.getType().isNotExpiring();
                b.append(Nls.instance.getFormattedTemplate(
                        PROPERTIES_EXPIRABLE_VALIDITY_INTERVAL, from, r.getValidUntil()));
                b.append("\n");

                final String needKey =
                        notExpiring ? "Properties.classRatings.renewSEPBiannual"
                                : "Properties.classRatings.renewSEPDetail";
                final String exKey =
                        notExpiring ? "Properties.classRatings.expiredBiannual"
                                : "Properties.classRatings.expired";
                final String renewKey =
                        notExpiring ? "Properties.classRatings.renewBiannual"
                                : "Properties.classRatings.renew";

                String renewal =
                        e.statusToString(acc, r, Nls.instance.getString(needKey), Nls
                                .instance.getString(exKey), Nls
                                .instance.getString(renewKey), Nls
                                .instance
                                .getString(GanttComposite.NOT_APPLICABLE), Nls.instance
                                .getString("Properties.classRatings.examinationNeeded"));

                b.append(renewal);
            } else {
                b.append(Nls.instance.getRatingTypeString(rt)).append(' ');
                if (rt.isExpiring()) {
                    b.append(Nls.instance.getFormattedTemplate(
                            PROPERTIES_EXPIRABLE_VALIDITY_INTERVAL, r.getValidFrom(),
                            r.getValidUntil()));
                } else {
                    b.append(Nls.instance.getFormattedTemplate(
                            "Properties.Expirable.ValidityInterval.indefinite", r.getValidFrom()));
                }
            }
        }

    }

    /**
     * Pairs a licence with its FI rating so that one licence becomes one FI row; the validity
     * dates come from the rating.
     */
    protected class FiRatingLicence implements IExpirable {

        public Licence licence;
        public Rating fiRating;

        public FiRatingLicence(Licence l) {
            this.licence = l;
            this.fiRating = l.getRating(RatingType.FI);
            // A licence with no FI rating is refused, so code holding this wrapper can rely on
            // fiRating not being null.
            if (fiRating == null) {
                throw new IllegalArgumentException();
            }
        }

        @Override
        public Date getValidFrom() {
            return this.fiRating.getValidFrom();
        }

        @Override
        public Date getValidUntil() {
            return this.fiRating.getValidUntil();
        }

    }

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        final String propID = event.getProperty();
        // need update of dataset
        final ILicenceManager lm = this.dataManager.getLicenceManager();
        // update dataset with new information
        if (pilot != null && (lm.isChangeEventFor(propID, Licence.class)
                || lm.isChangeEventFor(propID, Rating.class))) {
            setInput(pilot, null);
        }

        super.propertyChange(event);
    }

}
