package de.CalmeTro.fly.test.fi;

import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.RadioTelephoneAndNavigationPrivilege;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.test.PersonTestdata;
import de.CalmeTro.util.Time;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * <p>
 * Holds an initialized {@link StudentLogTestData} object.
 */
public class StudentLogTestData
{
    /**
     * Default instance.
     */
    private static StudentLogTestData      singletonInstance = new StudentLogTestData();

    /**
     * Backing set for the generated logs; exposed only read-only through getLogs().
     */
    private final Set<StudentLog>          logs;
    /**
     * Gap added on top of airborne time to get flight time in createLessonDoNotAdd, so flight time
     * always exceeds airborne time by five minutes there.
     */
    private final Time                     min5              = new Time(0, 5, 0);
    private final PersonTestdata           personTestdata;
    /**
     * Unseeded, so lesson durations, landings and flags differ between runs; tests must not depend
     * on exact random values.
     */
    final Random                           rand              = new Random();
    /**
     * Zero time used as the starting value of every running total below.
     */
    protected Time                         t0                = new Time(0, 0, 0);
    /**
     * Block length createLog(Time, Time) uses to split the total flight time into lessons.
     */
    protected Time                         lessonLength      = new Time(1, 0, 0);

    public static StudentLogTestData getDefault()
    {
        return singletonInstance;
    }

    /**
     * <p>
     * Re-initialize the test data.
     */
    public static void reInitialize()
    {
        // Replaces the shared instance, so callers holding the old one keep the old logs while new
        // getDefault() calls see fresh ones.
        singletonInstance = new StudentLogTestData();
    }

    private StudentLogTestData()
    {
        // Students and instructors are both drawn from this shared person data, so its order
        // decides which persons are picked.
        this.personTestdata = PersonTestdata.getDefault();
        this.logs = new HashSet<StudentLog>();
        initialize();
    }

    /**
     * @return a set of all students.
     */
    public Set<Person> getStudents()
    {
        // A set, so a student with several logs appears only once.
        final Set<Person> students = new HashSet<Person>();
        for (StudentLog l : this.logs)
        {
            students.add(l.getStudent());
        }
        return students;
    }

    /**
     * @return an unmodifiable set of all logs.
     */
    public Set<StudentLog> getLogs()
    {
        return Collections.unmodifiableSet(this.logs);
    }

    private void initialize()
    {
        // Walks the persons once in their iteration order; both selections below share this
        // iterator, so the second student is always one found after the first.
        final Iterator<Person> students = this.personTestdata.getPersons().iterator();
        Person student = null;
        // Skips pilots and any non-pilot whose name is neither of the two accepted ones. If no
        // such person remains, next() throws NoSuchElementException.
        do
        {
            student = students.next();
            while (student.isPilot())
            {
                student = students.next();
            }
        } while (!student.getName().equals("Haller")
                && !student.getName().equals("Lindqvist"));
        StudentLog log = createLog(student);
        this.logs.add(log);

        // Continues from the first match, so it finds the next accepted non-pilot rather than the
        // same person again.
        do
        {
            student = students.next();
            while (student.isPilot())
            {
                student = students.next();
            }
        } while (!student.getName().equals("Haller")
                && !student.getName().equals("Lindqvist"));
        log = createLog(student);
        this.logs.add(log);

    }

    /**
     * @return the first possible student.
     */
    public Person getPossibleStudent()
    {
        // Which log comes first depends on HashSet order, not on creation order.
        return this.logs.iterator().next().getStudent();
    }

    private StudentLog createLog(final Person student)
    {
        final Calendar cal = Calendar.getInstance();
        final Date today = new Date();
        cal.setTime(today);
        // Training starts two years before today, leaving room for the lesson dates that are added
        // in steps afterwards.
        cal.add(Calendar.YEAR, -2);

        final StudentLog log = new StudentLog(student);
        log.setAspiredLicence(LicenceTitle.PPLA);
        log.setTrainingStart(cal.getTime());
        final Person fi = getPossibleFI();
        log.setRadioPrivilege(getRadioPrivilege());

        // Lessons 11 to 19 may be solo and lessons 16 to 19 may be simulator; each lesson is dated
        // five days after the previous one, so 20 lessons span 100 days.
        for (int i = 0; i < 20; i++)
        {
            log.addLesson(createLesson(log, cal, fi, i > 10, i > 15, 5));
        }
        return log;
    }

    /**
     * @return the first possible FI.
     */
    public Person getPossibleFI()
    {
        // Requires at least one pilot; otherwise next() throws NoSuchElementException.
        return this.personTestdata.getPilots().iterator().next();
    }

    /**
     * @return a possible FI, that might be different from the one you get with
     *         {@link #getPossibleFI()}.
     */
    public Person getAnotherPossibleFI()
    {
        // Requires at least two pilots. Returns the second in iteration order, so it differs from
        // getPossibleFI() only if that order is stable.
        final Iterator<Person> i = this.personTestdata.getPilots().iterator();
        i.next();
        return i.next();
    }

    /**
     * @param log
     *            the student log that will contain the lesson.
     * @param cal
     *            Calendar object to compute date - will be advanced by addDays
     * @param fi
     *            fi signing
     * @param soloPossible
     *            set solo if true
     * @param simPossible
     *            set sim if true
     * @param addDays
     *            days added to calendar before creating lesson
     * @return a lesson entry that is randomly created (but with a sequence of
     *         dates) and will be added to the given log.
     */
    public Lesson createLesson(final StudentLog log,
            final Calendar cal,
            final Person fi,
            boolean soloPossible,
            boolean simPossible,
            int addDays)
    {
        final Lesson l = createLessonDoNotAdd(log, cal, fi, soloPossible, simPossible,
                addDays);
        log.addLesson(l);
        // The remark is set after adding, so it holds the count the log has assigned by then,
        // replacing the "not added" remark.
        l.setRemark(Integer.toString(l.getCount()));
        return l;
    }

    /**
     * @param log
     *            the student log the lesson refers to.
     * @param cal
     *            Calendar object to compute date - will be advanced by addDays
     * @param fi
     *            fi signing
     * @param soloPossible
     *            set solo if true
     * @param simPossible
     *            set sim if true
     * @param addDays
     *            days added to calendar before creating lesson
     * @return a lesson entry that is randomly created (but with a sequence of
     *         dates) and is not added to the given log.
     */
    public Lesson createLessonDoNotAdd(final StudentLog log,
            final Calendar cal,
            final Person fi,
            boolean soloPossible,
            boolean simPossible,
            int addDays)
    {
        final Lesson l = new Lesson(log);
        // Mutates the caller's calendar, so consecutive calls produce ascending dates.
        cal.add(Calendar.DAY_OF_YEAR, addDays);
        l.setDateOfLesson(cal.getTime());
        l.setInstructor(fi);
        // Airborne time is 40 to 54 minutes; with the five-minute gap, flight time is 45 to 59
        // minutes.
        l.setTimeAirborne(new Time(0, 40 + this.rand.nextInt(15), 0));
        l.setFlightTime(l.getTimeAirborne().add(this.min5));
        l.setNoOfLandings(1 + this.rand.nextInt(3));
        l.setCrossCountry(this.rand.nextBoolean());
        if (soloPossible)
        {
            // A solo lesson takes its whole flight time as solo time.
            l.setSoloTime(l.getFlightTimeOrTimeAirborne());
            l.setCrossCountry(this.rand.nextBoolean());
        }
        if (simPossible)
        {
            l.setSimulator(this.rand.nextBoolean());
        }
        // A simulator lesson cannot count as solo, cross-country or triangle time, so those values
        // are reset even if set above.
        if (l.isSimulator())
        {
            l.setSoloTime(new Time(0, 0, 0));
            l.setCrossCountry(false);
            l.setTriangle(false);
        }
        l.setRemark("not added");
        return l;
    }

    /**
     * <p>
     * Create a new log with initial settings, but no lessons.
     * 
     * @param student
     *            the dummy student
     * @return the new log
     */
    public StudentLog createLogWithOutLessons(final Person student)
    {
        // Same two-year offset as createLog(Person), but no radio privilege and no lessons.
        final Calendar cal = new GregorianCalendar();
        final Date today = new Date();
        cal.setTime(today);
        cal.add(Calendar.YEAR, -2);

        final StudentLog log = new StudentLog(student);
        log.setAspiredLicence(LicenceTitle.PPLA);
        log.setTrainingStart(cal.getTime());
        return log;
    }

    /**
     * Create some lessons for the log with given total flight and airborne time.
     * Other fields are randomly set.
     * 
     * @param totalFlight
     * @param totalAirborne
     * @return the new log
     */
    public StudentLog createLog(final Time totalFlight, final Time totalAirborne)
    {
        // Airborne time cannot exceed flight time.
        if (totalFlight.before(totalAirborne))
        {
            throw new IllegalArgumentException();
        }
        final StudentLog log = createLogWithOutLessons(getPossibleStudent());
        // A zero total gives a log without lessons.
        if (totalFlight.asSeconds() == 0)
        {
            return log;
        }

        final Calendar cal = Calendar.getInstance();
        cal.setTime(log.getTrainingStart());
        final Person fi = getPossibleFI();

        // One-hour lessonLength gives 60.
        final int lessonLengthMins = lessonLength.asSeconds() / 60;
        // noOfLessons is number of lessons needed to get up to total flight
        // if flight times are not exactly in block, than add a few minutes
        // to last lesson to get exactly totalFlight
        int noOfLessons = 1 + totalFlight.asSeconds() / 60 / lessonLengthMins;
        if (noOfLessons * lessonLengthMins * 60 < totalFlight.asSeconds())
        {
            noOfLessons++;
        }

        final int d = totalFlight.difference(totalAirborne).asSeconds();
        // The flight-minus-airborne gap is spread evenly over the lessons, for example 30 min over
        // 3 lessons is 10 min each; the remainder of the division is left to the last lesson.
        final Time airBlockDifference = Time.FromSeconds(d / noOfLessons);
        Time tFlight = this.t0;
        Time tAir = this.t0;
        for (int i = 0; i < noOfLessons; i++)
        {
            Time b, f;
            final Lesson l = new Lesson(log);
            l.setDateOfLesson(cal.getTime());
            // Lessons are five days apart, starting on the training start date.
            cal.add(Calendar.DAY_OF_YEAR, 5);
            l.setInstructor(fi);
            // Full blocks until the remaining flight time is smaller; after that, zero.
            f = maxTimeBelowLimit(this.lessonLength, tFlight, totalFlight);
            // Stops early once both totals are reached, so fewer than noOfLessons lessons may be
            // created.
            if (f.asSeconds() == 0 && tAir.asSeconds() == totalAirborne.asSeconds())
            {
                break;
            }
            l.setFlightTime(f);
            tFlight = tFlight.add(f);
            if (i == noOfLessons - 1)
            {
                // last lesson, derive airborne time from the remaining airborne time
                b = f.difference(tAir.difference(totalAirborne));
            }
            else
            {
                b = f.difference(airBlockDifference);
            }
            // Clamped so the airborne total never exceeds totalAirborne.
            b = maxTimeBelowLimit(b, tAir, totalAirborne);
            l.setTimeAirborne(b);
            tAir = tAir.add(b);
            l.setNoOfLandings(1 + this.rand.nextInt(3));
            log.addLesson(l);
            // Set after adding so the remark holds the count the log assigned.
            l.setRemark(Integer.toString(l.getCount()));
        }
        return log;
    }

    /**
     * Set solo time and total FI time for existing log, based on lessons that
     * already exist. Solo time will be set in lessons following FI time.
     * 
     * @param log
     * @param totalSolo
     * @param totalFi
     */
    public void setSolo(final StudentLog log, final Time totalSolo, final Time totalFi)
    {
        final Time tFlight = log.getTotalFlightTime();
        final Time soloAndFi = totalSolo.add(totalFi);
        // Solo and instructor time must both fit into the existing flight time, separately and
        // together.
        if (totalSolo.after(tFlight) || totalFi.after(tFlight) || soloAndFi.after(tFlight))
        {
            throw new IllegalArgumentException();
        }
        Time tSolo = this.t0;
        Time tFi = this.t0;
        boolean setSolo = false;
        for (Lesson l : log.getLessons())
        {
            Time t = l.getFlightTime();

            // Lessons are first filled with instructor time, in lesson order, until totalFi is
            // reached.
            if (tFi.before(totalFi))
            {
                t = maxTimeBelowLimit(t, tFi, totalFi);
                tFi = tFi.add(t);
            }

            // The lesson that completes the instructor time is skipped for solo; solo time starts
            // with the following lesson.
            if (!setSolo && tFi.equals(totalFi))
            {
                if (t.before(l.getFlightTime()) && tFi.before(totalFi))
                {
                    final Time d = t.difference(l.getFlightTime());
                    l.setSoloTime(d);
                }
                setSolo = true;
                continue;
            }

            if (setSolo)
            {
                // Solo time is clamped so the running total stops exactly at totalSolo; later
                // lessons stay without solo time.
                if (tSolo.before(totalSolo))
                {
                    t = maxTimeBelowLimit(l.getFlightTime(), tSolo, totalSolo);
                    tSolo = tSolo.add(t);
                    l.setSoloTime(t);
                }
            }
        }
    }

    /**
     * @param lIt
     *            iterator with lessons
     * @param log
     *            student log
     * @return the first lesson following solo lessons in iterator lIt
     */
    private Lesson toFirstLessonAfterSolo(final Iterator<Lesson> lIt, final StudentLog log)
    {
        // Stays null when the log has no solo time, and the iterator is then left untouched.
        Lesson l = null;
        if (log.getTotalSoloTime().asSeconds() > 0)
        {
            boolean beforeSolo = true;
            // Advances to the first solo lesson.
            while (lIt.hasNext() && beforeSolo)
            {
                l = lIt.next();
                if (l.isSolo())
                {
                    beforeSolo = false;
                }
            }
            boolean soloPeriod = true;
            // Then past the solo block. The result is the first non-solo lesson after it, or the
            // last lesson read if the solo block runs to the end.
            while (lIt.hasNext() && soloPeriod)
            {
                l = lIt.next();
                if (!l.isSolo())
                {
                    soloPeriod = false;
                }
            }
        }
        return l;
    }

    /**
     * Set CVFR time for existing log, based on lessons that already exist. CVFR
     * time will be set in lessons only.
     * 
     * @param log
     * @param totalCvfr
     */
    public void setCvfr(final StudentLog log, final Time totalCvfr)
    {
        final Time tFlight = log.getTotalFlightTime();
        if (totalCvfr.after(tFlight))
        {
            throw new IllegalArgumentException();
        }
        Time tCvfr = this.t0;
        Iterator<Lesson> lIt = log.getLessons().iterator();
        // May be null; the loop below checks for that before using it.
        Lesson l = toFirstLessonAfterSolo(lIt, log);
        // first set CVFR in all flights following solo time, so that
        // solo flights have no CVFR
        do
        {
            if (l != null && !l.isSolo())
            {
                // Only the clamped part is counted, so tCvfr never exceeds totalCvfr, although the
                // whole lesson is flagged.
                final Time c = maxTimeBelowLimit(l.getFlightTime(), tCvfr, totalCvfr);
                l.setCvfr(true);
                tCvfr = tCvfr.add(c);
            }
            if (lIt.hasNext())
            {
                l = lIt.next();
            }
        } while (lIt.hasNext() && tCvfr.before(totalCvfr));
        // then set CVFR in all flights that have not CVFR set yet
        lIt = log.getLessons().iterator();
        while (tCvfr.before(totalCvfr) && lIt.hasNext())
        {
            l = lIt.next();
            if (!l.isCvfr())
            {
                final Time c = maxTimeBelowLimit(l.getFlightTime(), tCvfr, totalCvfr);
                l.setCvfr(true);
                tCvfr = tCvfr.add(c);
            }
        }
        // Reached only when all lessons together cannot supply the requested time.
        if (tCvfr.before(totalCvfr))
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Set cross country time for existing log, based on lessons that already
     * exist. Cross country time will be set in lessons only.
     * 
     * @param log
     * @param totalCrossCountry
     */
    public void setCrossCountry(final StudentLog log, final Time totalCrossCountry)
    {
        final Time tFlight = log.getTotalFlightTime();
        if (totalCrossCountry.after(tFlight))
        {
            throw new IllegalArgumentException();
        }
        // Starts from the cross-country time already in the log, for example from random lesson
        // generation, and returns if that already reaches the target.
        Time tCrossCountry = log.getTotalCrossCountryTime();
        if (!tCrossCountry.before(totalCrossCountry))
        {
            return;
        }
        Iterator<Lesson> lIt = log.getLessons().iterator();
        Lesson l = toFirstLessonAfterSolo(lIt, log);
        // first set CROSS_COUNTRY in all flights that follow solo time, so
        // that for solo flights no changes will be made
        do
        {
            if (l != null && !l.isCrossCountry())
            {
                final Time c = maxTimeBelowLimit(l.getFlightTime(),
                        tCrossCountry,
                        totalCrossCountry);
                l.setCrossCountry(true);
                tCrossCountry = tCrossCountry.add(c);
            }
            if (lIt.hasNext())
            {
                l = lIt.next();
            }
        } while (lIt.hasNext() && tCrossCountry.before(totalCrossCountry));
        // then set CROSS_COUNTRY in all remaining non-solo flights
        lIt = log.getLessons().iterator();
        while (tCrossCountry.before(totalCrossCountry) && lIt.hasNext())
        {
            l = lIt.next();
            // Solo lessons are left unchanged here; setCrossCountrySolo handles those.
            if (!l.isSolo() && !l.isCrossCountry())
            {
                final Time c = maxTimeBelowLimit(l.getFlightTime(),
                        tCrossCountry,
                        totalCrossCountry);
                l.setCrossCountry(true);
                tCrossCountry = tCrossCountry.add(c);
            }
        }
        if (tCrossCountry.before(totalCrossCountry))
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * @param lIt
     *            lesson iterator
     * @return first solo lesson
     */
    private Lesson skipNonSolo(final Iterator<Lesson> lIt)
    {
        Lesson l = null;
        if (!lIt.hasNext())
        {
            return l;
        }
        // Returns the last lesson read if no solo lesson is found, so callers must check isSolo()
        // themselves or rely on the loop ending.
        do
        {
            l = lIt.next();
        } while (!l.isSolo() && lIt.hasNext());
        return l;
    }

    /**
     * Set cross country solo time for existing log, based on lessons that
     * already exist. Cross country time will be set in lessons only.
     * 
     * @param log
     *            student log
     * @param totalCrossCountry
     */
    public void setCrossCountrySolo(final StudentLog log,
            final Time totalCrossCountry)
    {
        final Time tFlight = log.getTotalFlightTime();
        if (totalCrossCountry.after(tFlight))
        {
            throw new IllegalArgumentException();
        }
        // Unlike setCrossCountry, counting starts at zero, so existing cross-country lessons are
        // counted again when flagged a second time.
        Time tCrossCountry = this.t0;
        Iterator<Lesson> lIt = log.getLessons().iterator();
        Lesson l = null;
        do
        {
            l = skipNonSolo(lIt);
            if (l != null)
            {
                final Time c = maxTimeBelowLimit(l.getFlightTime(),
                        tCrossCountry,
                        totalCrossCountry);
                l.setCrossCountry(true);
                tCrossCountry = tCrossCountry.add(c);
            }
        } while (l != null && tCrossCountry.before(totalCrossCountry));
        if (tCrossCountry.before(totalCrossCountry))
        {
            throw new IllegalArgumentException();
        }

    }

    /**
     * Set setEmergency for existing log, based on lessons that already exist.
     * Training will be set in lessons only.
     * 
     * @param log
     */
    public void setEmergency(final StudentLog log)
    {
        // Flags only the first non-solo lesson; fails if every lesson is solo or there are none.
        Iterator<Lesson> lIt = log.getLessons().iterator();
        Lesson l = null;
        while (lIt.hasNext())
        {
            l = lIt.next();
            if (l != null && !l.isSolo())
            {
                l.setEmergencyTraining(true);
                return;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Set setUnuasualAttitudes for existing log, based on lessons that already
     * exist. Unusual attitudes will be set in lessons only.
     * 
     * @param log
     */
    public void setUnuasualAttitudes(final StudentLog log)
    {
        // Same rule as setEmergency: only the first non-solo lesson is flagged.
        Iterator<Lesson> lIt = log.getLessons().iterator();
        Lesson l = null;
        while (lIt.hasNext())
        {
            l = lIt.next();
            if (l != null && !l.isSolo())
            {
                l.setUnusualAttitudes(true);
                return;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Set triangle flight time for existing log, based on lessons that already
     * exist. Triangle flight time will be set in lessons only.
     * 
     * @param log
     */
    public void setTriangle(final StudentLog log)
    {
        Iterator<Lesson> lIt = log.getLessons().iterator();
        Lesson l = null;

        // Finds the solo cross-country lesson with the longest solo time. The comparison is
        // strict, so ties keep the earlier lesson and zero solo time never qualifies.
        Time mt = new Time(0, 0, 0);
        Lesson ml = null;
        do
        {
            l = skipNonSolo(lIt);
            if (l != null && l.isCrossCountry())
            {
                if (l.getSoloTime().after(mt))
                {
                    mt = l.getSoloTime();
                    ml = l;
                }
            }
        } while (l != null);
        // Fails when no solo cross-country lesson exists; call setCrossCountrySolo first.
        if (ml == null)
        {
            throw new IllegalArgumentException();
        }
        ml.setTriangle(true);
        // A triangle lesson gets three landings, two of them away from the home base.
        ml.setNoOfLandings(3);
        ml.setNoOfLandingsNotHomeBase(2);
    }

    /**
     * @param l
     *            a lesson
     * @return true if an entry in this lesson may be used for simulator
     *         training.
     */
    private boolean mayBeSimulator(final Lesson l)
    {
        // Only dual, local, day lessons that are not already simulator lessons can become
        // simulator lessons.
        return (!l.isSimulator() && !l.isSolo() && !l.isCrossCountry() && !l.isNvfr());
    }

    /**
     * Set simulator time for existing log, based on lessons that already exist.
     * Simulator time will be set in lessons only.
     * 
     * @param log
     *            student log
     * @param totalSim
     *            total simulator time
     */
    public void setSimulator(final StudentLog log, final Time totalSim)
    {
        final Time tFlight = log.getTotalFlightTime();
        if (totalSim.after(tFlight))
        {
            throw new IllegalArgumentException();
        }

        Time tSim = this.t0;
        Iterator<Lesson> lIt = log.getLessons().iterator();
        Lesson l = toFirstLessonAfterSolo(lIt, log);
        // first set simulator in flights after solo time
        do
        {
            if (l != null && mayBeSimulator(l))
            {
                final Time c = maxTimeBelowLimit(l.getFlightTime(), tSim, totalSim);
                l.setSimulator(true);
                tSim = tSim.add(c);
            }
            if (lIt.hasNext())
            {
                l = lIt.next();
            }
        } while (lIt.hasNext() && tSim.before(totalSim));
        // then set simulator in all remaining suitable non-solo flights
        lIt = log.getLessons().iterator();
        while (tSim.before(totalSim) && lIt.hasNext())
        {
            l = lIt.next();
            if (!l.isSolo() && mayBeSimulator(l))
            {
                final Time c = maxTimeBelowLimit(l.getFlightTime(), tSim, totalSim);
                l.setSimulator(true);
                tSim = tSim.add(c);
            }
        }
        if (tSim.before(totalSim))
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Set NVFR flight time for existing log, based on lessons that already
     * exist. NVFR is set in lessons that have no cross country time.
     * 
     * @param log
     *            student log
     * @param totalNvfrLocal
     *            total local NVFR time
     */
    public void setNvfrLocal(final StudentLog log, final Time totalNvfrLocal)
    {
        final Time tFlight = log.getTotalFlightTime();
        // Local time is everything that is not cross-country, the only time available for local
        // NVFR.
        final Time tLocal = tFlight.difference(log.getTotalCrossCountryTime());
        if (totalNvfrLocal.after(tLocal))
        {
            throw new IllegalArgumentException();
        }
        Time tNvfr = this.t0;
        for (Lesson l : log.getLessons())
        {
            if (l.isCrossCountry())
            {
                continue;
            }
            final Time t = l.getFlightTime();
            // Whole lessons are flagged and added unclamped, so the total may overshoot
            // totalNvfrLocal by up to one lesson.
            if (tNvfr.before(totalNvfrLocal))
            {
                l.setNvfr(true);
                tNvfr = tNvfr.add(t);
            }
        }
    }

    /**
     * Set NVFR cross country time for existing log, based on lessons that
     * already exist, but with cross country time. Solo cross country flights
     * will be left with NVFR time 0.
     * 
     * @param log
     *            student log
     * @param totalNvfrCrossCountry
     *            total NVFR cross country time
     */
    public void setNvfrCrossCountry(final StudentLog log,
            final Time totalNvfrCrossCountry)
    {
        if (totalNvfrCrossCountry.after(log.getTotalCrossCountryTime()))
        {
            throw new IllegalArgumentException();
        }
        Time tNvfr = this.t0;
        for (Lesson l : log.getLessons())
        {
            // Solo cross-country lessons are skipped, leaving their NVFR time at zero as
            // documented.
            if (!l.isCrossCountry() || l.isSolo())
            {
                continue;
            }
            final Time t = l.getFlightTime();
            if (tNvfr.before(totalNvfrCrossCountry))
            {
                l.setNvfr(true);
                tNvfr = tNvfr.add(t);
            }
        }
        if (tNvfr.before(totalNvfrCrossCountry))
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Set NVFR solo time for existing log, based on solo lessons that already
     * exist.
     * 
     * @param log
     *            student log
     * @param totalNvfrSolo
     *            total NVFR solo time
     * @param landings
     *            landings that have to be moved to non FSTD solo NVFR lessons
     */
    public void setNvfrSolo(final StudentLog log, final Time totalNvfrSolo,
            int landings)
    {
        if (totalNvfrSolo.after(log.getTotalSoloTime()))
        {
            throw new IllegalArgumentException();
        }
        final Set<Lesson> soloNvfr = new HashSet<Lesson>();
        Time tNvfr = this.t0;
        for (Lesson l : log.getLessons())
        {
            // Only local solo lessons are used.
            if (!l.isSolo() || l.isCrossCountry())
            {
                continue;
            }
            final Time t = l.getFlightTime();
            if (tNvfr.before(totalNvfrSolo))
            {
                l.setNvfr(true);
                tNvfr = tNvfr.add(t);
                soloNvfr.add(l);
            }
        }
        // Each selected lesson must receive at least one landing, so there must be no more lessons
        // than landings.
        if (soloNvfr.isEmpty() || soloNvfr.size() > landings)
        {
            throw new IllegalArgumentException();
        }
        // Example: 7 landings over 3 lessons gives 2 each, 6 in total, and the last lesson gets 3.
        // Which lesson is last depends on HashSet order.
        final int d = Math.max(1, landings / soloNvfr.size());
        int ldgs = 0;
        Lesson last = null;
        for (Lesson l : soloNvfr)
        {
            l.setNoOfLandings(d);
            ldgs += d;
            last = l;
        }
        if (ldgs < landings && last != null)
        {
            last.setNoOfLandings(last.getNoOfLandings() + landings - ldgs);
        }
    }

    /**
     * @param t
     *            original time
     * @param act
     *            current time
     * @param max
     *            limit
     * @return the time limited to <code>max</code>
     */
    private Time maxTimeBelowLimit(final Time t, final Time act, final Time max)
    {
        // The running total must not already exceed the limit.
        if (act.after(max))
        {
            throw new IllegalArgumentException();
        }
        final Time d = max.difference(act);
        // Returns t reduced to the remaining room; for example, a 60-min lesson with 150 of 180
        // min used gives 30 min.
        return t.after(d) ? d : t;
    }

    /**
     * @return a {@link RadioTelephoneAndNavigationPrivilege}.
     */
    public RadioTelephoneAndNavigationPrivilege getRadioPrivilege()
    {
        final Calendar cal = new GregorianCalendar();
        // Issued two years ago, matching the training start of the generated logs.
        cal.add(Calendar.YEAR, -2);
        final RadioTelephoneAndNavigationPrivilege r = new RadioTelephoneAndNavigationPrivilege();
        r.setDateOfIssue(cal.getTime());
        // Uses the JVM's default locale, so results depend on the machine running the tests.
        r.addLanguage(Locale.getDefault().getLanguage());
        return r;
    }

    /**
     * <p>
     * Create a lesson entry dated one day after the first lesson. If the dates
     * of <code>l1</code> and <code>l2</code> are equal, the new lesson gets
     * the date of <code>l2</code>. The new lesson is not added to the log.
     * 
     * @param l1
     *            first lesson
     * @param l2
     *            second lesson
     * @return a new lesson from date in between <code>l1</code> and
     *         <code>l2</code>
     */
    public Lesson createEntryBetween(final Lesson l1, final Lesson l2)
    {
        final Calendar cal = new GregorianCalendar();
        cal.setTime(l1.getDateOfLesson());
        // Always dual and never simulator, because both flags are false, and dated one day after
        // l1.
        final Lesson l = createLessonDoNotAdd(
                l1.getLog(), cal, l1.getInstructor(), false, false, 1);
        // Equal dates keep the new lesson from falling after l2.
        if (l1.getDateOfLesson().equals(l2.getDateOfLesson()))
            l.setDateOfLesson(l2.getDateOfLesson());
        return l;
    }

}
