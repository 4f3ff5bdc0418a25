/*
 * Keeps every entity the application persists in memory so that unit tests can run without a
 * database. The singleton from getDefault holds one manager per entity kind. Each manager is an
 * inner class that fills a set from the matching test-data provider, answers queries by scanning
 * that set, and applies register, rename and update straight to the stored objects. Because the
 * singleton keeps these sets, changes made by one test stay visible to later tests. initialize
 * must build the flight log manager before the violation manager, because the violation seed data
 * is read through fManager.
 */
package de.CalmeTro.skylog.test.interfaces;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightLogEntryInserter;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Medical;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.fi.Exercise;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.fly.test.AircraftTestdata;
import de.CalmeTro.fly.test.AirfieldTestdata;
import de.CalmeTro.fly.test.FlightLogTestdata;
import de.CalmeTro.fly.test.LicenceTestdata;
import de.CalmeTro.fly.test.MedicalTestdata;
import de.CalmeTro.fly.test.PersonTestdata;
import de.CalmeTro.fly.test.fi.StudentLogTestData;
import de.CalmeTro.fly.test.fi.SyllabusTestData;
import de.CalmeTro.skylog.dao.AbstractAircraftManager;
import de.CalmeTro.skylog.dao.AbstractAirfieldManager;
import de.CalmeTro.skylog.dao.AbstractFlightLogManager;
import de.CalmeTro.skylog.dao.AbstractLicenceManager;
import de.CalmeTro.skylog.dao.AbstractMedicalManager;
import de.CalmeTro.skylog.dao.AbstractMinimumSafeAltitudeViolationManager;
import de.CalmeTro.skylog.dao.AbstractPersonManager;
import de.CalmeTro.skylog.dao.AbstractStudentLogManager;
import de.CalmeTro.skylog.dao.AbstractSyllabusManager;
import de.CalmeTro.skylog.dao.IAircraftManager;
import de.CalmeTro.skylog.dao.IAirfieldManager;
import de.CalmeTro.skylog.dao.IConnectionChangeCallBack;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.dao.ILicenceManager;
import de.CalmeTro.skylog.dao.IMedicalManager;
import de.CalmeTro.skylog.dao.IMinimumSafeAltitudeViolationManager;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.dao.ISyllabusManager;
import de.CalmeTro.skylog.dao.util.PersonAdapter;
import de.CalmeTro.skylog.interfaces.IDownloadManager;
import de.CalmeTro.skylog.test.util.MockLogger;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.Time;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.e4.core.services.log.Logger;

/**
 * Stands in for the real data manager. Connection, login, file and cache calls are accepted and do
 * nothing, and isDbConnected always reports a live connection.
 */
public class DataManagerFactoryForUnitTesting implements IDataManager {
	/**
	 * Set lazily by getDefault and never reset, so all callers of getDefault share one store.
	 */
	static DataManagerFactoryForUnitTesting instance;

	/**
	 * One manager per entity kind. All are assigned in initialize, and each getter returns its
	 * field as it is.
	 */
	protected IFlightLogManager fManager;
	protected IAirfieldManager afManager;
	protected IAircraftManager acManager;
	protected IPersonManager pManager;
	protected ILicenceManager lManager;
	protected IMedicalManager mManager;
	protected IStudentLogManager sManager;
	protected IMinimumSafeAltitudeViolationManager vManager;
	protected ISyllabusManager syManager;

	/**
	 * Airfield store. Registration and update run against the set built once in the constructor.
	 */
	class AirfieldManager extends AbstractAirfieldManager implements IAirfieldManager {
		/**
		 * Holds the set exactly as getAirfieldTestData returned it, so added airfields land in
		 * that set and no copy is made here.
		 */
		private final Set<Airfield> airfields;

		AirfieldManager() {
			airfields = getAirfieldTestData();
		}

		public MessageCollector canDelete(Collection<Airfield> candidates, Collection<Airfield> cantDelete) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Returns a new TreeSet, which orders the airfields by their natural ordering; adding to
		 * or removing from the result leaves the store unchanged.
		 */
		public SortedSet<Airfield> getAirfields() {
			return new TreeSet<Airfield>(airfields);
		}

		/**
		 * Linear scan using Airfield.equals, so the probe only needs the fields that equals
		 * compares. It returns the stored instance, not the probe, and null when nothing matches.
		 */
		public Airfield queryByIcaoAndName(Airfield anAirfield) {
			for (Iterator<Airfield> fields = airfields.iterator(); fields.hasNext();) {
				Airfield af = fields.next();
				if (af.equals(anAirfield)) {
					return af;
				}
			}
			return null;
		}

		/**
		 * Builds a throwaway Airfield from the two strings and reuses the equals-based lookup
		 * above.
		 */
		public Airfield queryByIcaoAndName(String icao, String name) {
			return queryByIcaoAndName(new Airfield(icao, name));
		}

		public SortedSet<Airfield> queryIcaoAirfields() {
			throw new UnsupportedOperationException();
		}

		/**
		 * The superclass does the validation. Only an empty error list lets the candidate into the
		 * set, and warnings are passed back either way.
		 */
		public MessageCollector registerNewInstance(Airfield candidate) {
			MessageCollector mc = super.registerNewInstance(candidate);
			if (mc.hasErrors()) {
				return mc;
			}
			airfields.add(candidate);
			return mc;
		}

		/**
		 * Edits the stored airfield in place, so every holder of that object sees the new ICAO
		 * code, name and position; the reference must match a stored airfield.
		 */
		public MessageCollector rename(Airfield candidate, Airfield reference) {
			Airfield ac = queryByIcaoAndName(reference);
			ac.setIcaoAndName(candidate.getIcao(), candidate.getName());
			ac.setPosition(candidate.getPosition());
			return new MessageCollector();
		}

		/**
		 * Remove-then-add swaps the stored object that equals the candidate for the candidate
		 * itself. The assert only runs when assertions are enabled, and without them the candidate
		 * is added even if nothing was removed.
		 */
		public MessageCollector update(Airfield candidate) {
			boolean present = airfields.remove(candidate);
			airfields.add(candidate);
			assert present;
			return new MessageCollector();
		}
	}

	/**
	 * Aircraft store, built like the airfield store but looked up by registration.
	 */
	class AircraftManager extends AbstractAircraftManager implements IAircraftManager {
		private final Set<Aircraft> aircraft;

		AircraftManager() {
			aircraft = getAircraftTestData();
		}

		public Set<String> queryAircraftManufacturers(String type) {
			throw new UnsupportedOperationException();
		}

		public Set<String> queryAircraftNames(String type) {
			throw new UnsupportedOperationException();
		}

		public Set<String> queryAircraftTypeDetails(String type) {
			throw new UnsupportedOperationException();
		}

		public Set<String> queryAircraftTypes(AircraftClass acClass) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Sorted copy; changes to the returned set do not reach the store.
		 */
		public SortedSet<Aircraft> getAircrafts() {
			return new TreeSet<Aircraft>(aircraft);
		}

		/**
		 * Get the aircraft from the test data, which has the given
		 * registration identifier.
		 * 
		 * @param registration
		 *            the desired aircraft's 'identifier'
		 * @return the first aircraft with that registration. <br>
		 *         <code>null</code>, if there is none.
		 */
		public Aircraft queryAircraftRegistration(String registration) {
			Aircraft answer = null;
			for (Iterator iterator = aircraft.iterator(); iterator.hasNext();) {
				Aircraft ac = (Aircraft) iterator.next();
				if (ac.getRegistration().equals(registration)) {
					return ac;
				}
			}
			return answer;
		}

		public MessageCollector registerNewInstance(Aircraft candidate) {
			MessageCollector mc = super.registerNewInstance(candidate);
			if (mc.hasErrors()) {
				return mc;
			}
			aircraft.add(candidate);
			return mc;
		}

		/**
		 * Looks up the stored aircraft by the reference's registration and overwrites its
		 * registration, names, types, class and manufacturer in place.
		 */
		public MessageCollector rename(Aircraft candidate, Aircraft reference) {
			Aircraft ac = queryAircraftRegistration(reference);
			ac.setRegistration(candidate.getRegistration());
			ac.setAcName(candidate.getAcName());
			ac.setAcDetailType(candidate.getAcDetailType());
			ac.setAcType(candidate.getAcType());
			ac.setAcClass(candidate.getAcClass());
			ac.setManufacturer(candidate.getManufacturer());
			return new MessageCollector();
		}

		/**
		 * Same remove-then-add replacement as the other stores, with the presence check done by an
		 * assert.
		 */
		public MessageCollector update(Aircraft candidate) {
			boolean present = aircraft.remove(candidate);
			aircraft.add(candidate);
			assert present;
			return new MessageCollector();
		}
	}

	/**
	 * Flight log store. Entries live inside their FlightLog objects, so adding an entry changes
	 * the log itself and not this set.
	 */
	class FlightLogManager extends AbstractFlightLogManager implements IFlightLogManager {
		private final Set<FlightLog> logs;

		/**
		 * Wraps the provider's logs in a new HashSet, so deleteAllLogs empties only this copy and
		 * the set held by FlightLogTestdata stays as it was.
		 */
		FlightLogManager() {
			logs = new HashSet<FlightLog>(getFlightLogTestData());
		}

		/**
		 * After this, queryByOwner returns empty sets until logs are registered again.
		 */
		public void deleteAllLogs() {
			logs.clear();
		}

		public SortedSet<FlightLog> getFlightLogs() {
			return new TreeSet<FlightLog>(logs);
		}

		public Collection<FlightLogEntry> queryFlightByPerson(Person pilotOrAttendant) {
			throw new UnsupportedOperationException();
		}

		public MessageCollector registerNewInstance(FlightLog candidate) {
			MessageCollector mc = super.registerNewInstance(candidate);
			if (mc.hasErrors()) {
				return mc;
			}
			logs.add(candidate);
			return mc;
		}

		/**
		 * The entry is handed to log.addEntry whatever checkAdmissibility reported. If addEntry
		 * refuses it, one more error is added to the same collector.
		 */
		public MessageCollector registerNewInstance(FlightLog log, FlightLogEntry candidate) {
			MessageCollector checkResults = checkAdmissibility(log, candidate);
			if (!log.addEntry(candidate)) {
				checkResults.addError(candidate, "error adding flight");
			}
			return checkResults;
		}

		public MessageCollector update(FlightLogEntry candidate) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Compares owners with equals and collects the matches into a new HashSet. The result is
		 * empty, never null, when the owner has no logs.
		 */
		public Collection<FlightLog> queryByOwner(Person owner) {
			Set<FlightLog> answer = new HashSet<FlightLog>();
			for (Iterator<FlightLog> iterator = logs.iterator(); iterator.hasNext();) {
				FlightLog l = iterator.next();
				if (l.getOwner().equals(owner)) {
					answer.add(l);
				}
			}
			return answer;
		}

		/**
		 * Logs are edited in place, so there is nothing to write back and the result is always an
		 * empty collector.
		 */
		public MessageCollector update(FlightLog candidate) {
			return new MessageCollector();
		}

		/**
		 * The first entry count is only taken over while the stored log has no entries, so
		 * numbering of existing flights is never shifted.
		 */
		public MessageCollector rename(FlightLog candidate, FlightLog reference) {
			// The stored log is found through the reference's owner and name, and it is then
			// renamed and re-owned in place.
			FlightLog l = queryByOwnerAndName(reference);
			l.setName(candidate.getName());
			l.setOwner(candidate.getOwner());
			// Receives the whole candidate log; the carry-over values are taken from it by
			// FlightLog itself.
			l.setCarryOver(candidate);
			if (l.isEmpty()) {
				l.setFirstEntryCount(candidate.getFirstEntryCount());
			}
			l.setSince(candidate.getSince());
			return new MessageCollector();
		}

		@Override
		public MessageCollector insertNewInstance(FlightLogEntryInserter inserter) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Licence store, which can be filtered by holder.
	 */
	class LicenceManager extends AbstractLicenceManager implements ILicenceManager {
		private final Set<Licence> licences;

		/**
		 * Keeps the provider's set without wrapping it.
		 */
		LicenceManager() {
			licences = getLicenceTestData();
		}

		public MessageCollector registerNewInstance(Licence candidate) {
			MessageCollector mc = super.registerNewInstance(candidate);
			if (mc.hasErrors()) {
				return mc;
			}
			licences.add(candidate);
			return mc;
		}

		/**
		 * Returns the live set, unlike the sorted copies of the other stores, so changes to the
		 * result change the store.
		 */
		public Set<Licence> getLicences() {
			return licences;
		}

		public MessageCollector update(Licence candidate) {
			boolean present = licences.remove(candidate);
			licences.add(candidate);
			assert present;
			return new MessageCollector();
		}

		/**
		 * Collects every licence whose holder equals the given person. The result is empty when
		 * there are none.
		 */
		public Set<Licence> queryByHolder(Person holder) {
			Set<Licence> answer = new HashSet<Licence>();
			for (Iterator<Licence> iterator = licences.iterator(); iterator.hasNext();) {
				Licence l = iterator.next();
				if (l.getHolder().equals(holder)) {
					answer.add(l);
				}
			}
			return answer;
		}
	}

	/**
	 * Medical store. Updates find the stored certificate by holder and type, not by equals.
	 */
	class MedicalManager extends AbstractMedicalManager implements IMedicalManager {
		private final Set<Medical> medicals;

		MedicalManager() {
			medicals = getMedicalTestData();
		}

		public Set<Medical> getMedicals() {
			return medicals;
		}

		/**
		 * Scans all medicals and returns the holder's ones in a new set, which may be empty.
		 */
		public Set<Medical> queryByHolder(Person holder) {
			Set<Medical> answer = new HashSet<Medical>();
			for (Iterator<Medical> iterator = medicals.iterator(); iterator.hasNext();) {
				Medical m = iterator.next();
				if (m.getHolder().equals(holder)) {
					answer.add(m);
				}
			}
			return answer;
		}

		public MessageCollector registerNewInstance(Medical candidate) {
			MessageCollector mc = super.registerNewInstance(candidate);
			if (mc.hasErrors()) {
				return mc;
			}
			medicals.add(candidate);
			return mc;
		}

		/**
		 * Picks the first stored medical with the same holder and type, removes it and adds the
		 * candidate in its place. So a candidate that differs from the stored medical in fields
		 * used by equals can still replace it.
		 */
		public MessageCollector update(Medical candidate) {
			Medical org = null;
			for (Medical m : medicals) {
				if (m.getHolder().equals(candidate.getHolder()) && m.getType().equals(candidate.getType())) {
					org = m;
					break;
				}
			}
			assert org != null;
			boolean present = medicals.remove(org);
			medicals.add(candidate);
			assert present;
			return new MessageCollector();
		}
	}

	/**
	 * Person store. Renames edit the stored Person object rather than replacing it.
	 */
	class PersonManager extends AbstractPersonManager implements IPersonManager {
		private final Set<Person> persons;

		PersonManager() {
			persons = getPersonTestData();
		}

		@Override
		public MessageCollector rename(Person candidate, Person reference) {
			// Finds the stored person equal to the reference, then copies names, gender, home
			// base, pilot flag and every default onto that same object.
			Person p = queryByName(reference);
			p.setNames(candidate);
			p.setDefaultAircraft(candidate.getDefaultAircraft());
			p.setDefaultAttendantDuty(candidate.getDefaultAttendantDuty());
			p.setDefaultDuty(candidate.getDefaultDuty());
			p.setDefaultFlightRules(candidate.getDefaultFlightRules());
			p.setDefaultLaunchMethod(candidate.getDefaultLaunchMethod());
			p.setDefaultLocalFlight(candidate.isDefaultLocalFlight());
			p.setGender(candidate.getGender());
			p.setHomeBase(candidate.getHomeBase());
			p.setPilot(candidate.isPilot());
			return new MessageCollector();
		}

		@Override
		public MessageCollector registerNewInstance(Person candidate) {
			MessageCollector mc = super.registerNewInstance(candidate);
			if (mc.hasErrors()) {
				return mc;
			}
			persons.add(candidate);
			return mc;
		}

		@Override
		public MessageCollector update(Person candidate) {
			// Replaces the equal stored person with the candidate; the assert checks that one was
			// present.
			boolean present = persons.remove(candidate);
			persons.add(candidate);
			assert present;
			return new MessageCollector();
		}

		@Override
		public PersonAdapter getLogOwnerAdapter() {
			throw new UnsupportedOperationException();
		}

		@Override
		public SortedSet<Person> getPersons() {
			return new TreeSet<Person>(persons);
		}

		/**
		 * Returns the first person whose full name matches exactly, or null.
		 */
		@Override
		public Person queryByFullName(String fullName) {
			for (Iterator<Person> ps = persons.iterator(); ps.hasNext();) {
				Person p = ps.next();
				if (p.getFullName().equals(fullName)) {
					return p;
				}
			}
			return null;
		}

		@Override
		public Person queryByName(Person example) {
			for (Iterator<Person> ps = persons.iterator(); ps.hasNext();) {
				Person p = ps.next();
				if (p.equals(example)) {
					return p;
				}
			}
			return null;
		}

		@Override
		public Set<Person> getLogOwners() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Violation store, seeded from flight data, so it depends on fManager being ready first.
	 */
	class MinimumSafeAltitudeViolationManager extends AbstractMinimumSafeAltitudeViolationManager
			implements IMinimumSafeAltitudeViolationManager {
		private final Set<MinimumSafeAltitudeViolation> violations;

		MinimumSafeAltitudeViolationManager() {
			violations = getMsaViolationTestData();
		}

		/**
		 * Only announces the deletion to listeners, with the candidate as old value and null as
		 * new value; it leaves the set unchanged. A null candidate is refused with
		 * IllegalArgumentException.
		 */
		@Override
		public void fireDeleteEvent(MinimumSafeAltitudeViolation candidate) {
			if (candidate == null) {
				throw new IllegalArgumentException();
			}
			firePropertyChange(getPropertyDeletedInstance(), candidate, null);
		}

		/**
		 * Removes the violation from the set without notifying anyone.
		 */
		@Override
		public void forceDeleteWithoutEvent(MinimumSafeAltitudeViolation candidate) {
			violations.remove(candidate);
		}

		@Override
		public SortedSet<MinimumSafeAltitudeViolation> getMinimumSafeAltitudeViolations() {
			return new TreeSet<MinimumSafeAltitudeViolation>(violations);
		}

		/**
		 * A violation matches when its flight belongs to an equal log, has the same entry count
		 * and the times agree to the second. For example, log A, flight 12 at 3600 s matches only
		 * a stored violation on log A, flight 12, at 3600 s.
		 */
		@Override
		public MinimumSafeAltitudeViolation queryByFlightAndTime(FlightLogEntry f, Time t) {
			for (Iterator<MinimumSafeAltitudeViolation> iterator = violations.iterator(); iterator.hasNext();) {
				MinimumSafeAltitudeViolation msav = iterator.next();
				FlightLogEntry flight = msav.getFlight();
				if (flight.getLog().equals(f.getLog()) && flight.getCount() == f.getCount()
						&& msav.getTime().asSeconds() == t.asSeconds()) {
					return msav;
				}
			}
			return null;
		}

		@Override
		public MessageCollector update(MinimumSafeAltitudeViolation candidate) {
			MessageCollector mc = new MessageCollector();
			MinimumSafeAltitudeViolation aMsa = queryByFlightAndTime(candidate.getFlight(), candidate.getTime());
			assert aMsa != null;
			MinimumSafeAltitudeViolation oldMsa = aMsa.clone();
			aMsa.setLocationDescription(candidate.getLocationDescription());
			firePropertyChange(getPropertyUpdatedInstance(), oldMsa, aMsa);
			return mc;
		}

	}

	/**
	 * Student log store. Lessons live inside their StudentLog, and updates are found through
	 * queryByStudent.
	 */
	class StudentLogManager extends AbstractStudentLogManager implements IStudentLogManager {
		private final Set<StudentLog> logs;

		/**
		 * Copies the provider's logs into a new HashSet, so registrations do not reach
		 * StudentLogTestData's set.
		 */
		StudentLogManager() {
			logs = new HashSet<StudentLog>(getStudentLogTestData());
		}

		/**
		 * Touches neither the set nor the listeners and reports no errors.
		 */
		@Override
		public MessageCollector deleteWithoutEvent(StudentLog candidate) {
			return new MessageCollector();
		}

		@Override
		public MessageCollector registerNewInstance(StudentLog candidate) {
			MessageCollector mc = super.registerNewInstance(candidate);
			if (mc.hasErrors()) {
				return mc;
			}
			logs.add(candidate);
			return mc;
		}

		@Override
		public MessageCollector registerNewInstance(StudentLog log, Lesson candidate) {
			// As with flight entries, the lesson is offered to the log even when
			// checkAdmissibility found errors, and a refusal adds one error.
			MessageCollector checkResults = checkAdmissibility(log, candidate);
			if (!log.addLesson(candidate)) {
				checkResults.addError(candidate, "error adding lesson");
			}
			return checkResults;
		}

		@Override
		public MessageCollector update(StudentLog candidate) {
			LicenceTitle title = candidate.getAspiredLicence();
			Set<AircraftClass> accs = candidate.getAspiredAcRatings();
			Set<RatingType> rts = candidate.getAspiredNonClassRatings();
			// The stored log is identified by student, aspired licence, class ratings and
			// non-class ratings together, so the candidate must carry the same values for all
			// four.
			StudentLog aLog = queryByStudent(candidate.getStudent(), title, accs, rts);
			assert aLog != null;
			// Snapshot taken before any change, so the update event can carry the old state.
			StudentLog oldLog = aLog.clone();

			aLog.setAspiredLicence(candidate.getAspiredLicence());
			aLog.setTrainingStart(candidate.getTrainingStart());
			aLog.setRadioPrivilege(candidate.getRadioPrivilege());
			aLog.setTrainingCompletedDate(candidate.getTrainingCompletedDate());
			aLog.setDateOfTheoreticalExam(candidate.getDateOfTheoreticalExam());
			aLog.setHasLicence(candidate.hasLicence());
			Set<RatingTypeMapper> newRatings = candidate.getAspiredRatings();
			// Each collection is cleared and then filled from the candidate, which makes the
			// stored log hold exactly the candidate's ratings, syllabuses and exercises.
			aLog.removeAspiredRatings();
			for (RatingTypeMapper rtm : newRatings) {
				aLog.addAspiredRating(rtm);
			}
			Set<Syllabus> newSyllabuses = candidate.getAssociatedSyllabuses();
			aLog.removeSyllabuses();
			for (Syllabus s : newSyllabuses) {
				aLog.addSyllabus(s);
			}
			List<Exercise> newExercises = candidate.getExercisesForLessons();
			aLog.removeExercises();
			for (Exercise e : newExercises) {
				aLog.addExercise(e);
			}
			// Listeners get the clone as old value and the edited stored log as new value.
			firePropertyChange(getPropertyUpdatedInstance(), oldLog, aLog);
			return new MessageCollector();
		}

		/**
		 * Copy the changeable attributes from <code>source</code> to
		 * <code>target</code>.
		 * 
		 * @param source
		 *            provides the attributes to copy
		 * @param target
		 *            provides the objects where to place the attributes
		 */
		private void copyAttributes(Lesson source, Lesson target) {
			// the lesson's count must not change
			assert source.getCount() == target.getCount();
			target.setCrossCountry(source.isCrossCountry());
			target.setDateOfLesson(source.getDateOfLesson());
			target.setFlightTime(source.getFlightTime());
			target.setNoOfLandings(source.getNoOfLandings());
			target.setInstructor(source.getInstructor());
			target.setSimulator(source.isSimulator());
			target.setSoloTime(source.getSoloTime());
			target.setTimeAirborne(source.getTimeAirborne());
			target.setCvfr(source.isCvfr());
			target.setTriangle(source.isTriangle());
			target.setEmergencyTraining(source.hasEmergencyTraining());
			target.setUnusualAttitudes(source.hasUnusualAttitudesTraining());
			target.setNoOfLandingsNotHomeBase(source.getNoOfLandingsNotHomeBase());
			target.setRemark(source.getRemark());
			// Trained ratings are replaced as a whole, not merged.
			Set<RatingTypeMapper> newRatings = source.getTrainedRatings();
			target.removeTrainedRatings();
			for (RatingTypeMapper rtm : newRatings) {
				target.addTrainedRating(rtm);
			}
		}

		@Override
		public MessageCollector update(Lesson candidate) {
			// The owning log is found again through the candidate's log key. The lesson is then
			// taken from that stored log by its count.
			LicenceTitle title = candidate.getLog().getAspiredLicence();
			Set<AircraftClass> accs = candidate.getLog().getAspiredAcRatings();
			Set<RatingType> rts = candidate.getLog().getAspiredNonClassRatings();
			StudentLog log = queryByStudent(candidate.getLog().getStudent(), title, accs, rts);
			int no = candidate.getCount();
			Lesson lesson = log.getLesson(no);
			assert lesson != null;
			MessageCollector mc = new MessageCollector();
			// With a first entry count of 1 and a next entry count of 6, the stored lessons are 1
			// to 5. Lesson 1 has no predecessor, lesson 5 has no successor, and lesson 3 is
			// checked against lessons 2 and 4.
			Lesson prevLesson = no == log.getFirstEntryCount() ? null : log.getLesson(no - 1);
			Lesson nextLesson = no == log.getNextEntryCount() - 1 ? null : log.getLesson(no + 1);
			// before is strict, so a lesson may share its date with either neighbour; only a date
			// earlier than the previous lesson, or later than the next one, is rejected.
			if (prevLesson != null && candidate.getDateOfLesson().before(prevLesson.getDateOfLesson())) {
				mc.addError(candidate, "Wizard.Error.StudentLog.dateOfLessonNotConsistent");
				return mc;
			}
			if (nextLesson != null && nextLesson.getDateOfLesson().before(candidate.getDateOfLesson())) {
				mc.addError(candidate, "Wizard.Error.StudentLog.dateOfLessonNotConsistent");
				return mc;
			}
			// Checks the candidate, so missing times or instructor on the candidate block the
			// update.
			if (candidate.getTimeAirborne() == null || candidate.getSoloTime() == null) {
				mc.addError(candidate, "Error.Lesson.missingTimes");
				return mc;
			}
			if (candidate.getInstructor() == null) {
				mc.addError(candidate, "Error.Lesson.noFi");
				return mc;
			}
			// Only after every check has passed is the stored lesson cloned and overwritten. An
			// error therefore leaves it unchanged and fires no event.
			Lesson oldLesson = lesson.clone();
			copyAttributes(candidate, lesson);
			firePropertyChange(getPropertyNewLessonInstance(), oldLesson, lesson);

			return mc;
		}

		@Override
		public SortedSet<StudentLog> getStudentLogs() {
			return new TreeSet<StudentLog>(logs);
		}

		@Override
		public Set<StudentLog> queryByStudent(Person student) {
			Set<StudentLog> answer = new HashSet<StudentLog>();
			for (StudentLog l : logs) {
				if (l.getStudent().equals(student)) {
					answer.add(l);
				}
			}
			return answer;
		}
	}

	/**
	 * Syllabus and exercise store. Exercise templates belong to their syllabus, while exercises
	 * are kept in a separate set and get ids from a counter.
	 */
	class SyllabusManager extends AbstractSyllabusManager implements ISyllabusManager {

		private final Set<Syllabus> syllabuses;
		private final Set<Exercise> exercises;
		/**
		 * Next id to hand out. It only grows, so an id is not reused after deleteExercise.
		 */
		private long nextExerciseId;

		SyllabusManager() {
			// The syllabuses are copied from the provider, and the exercise set starts empty on
			// every construction.
			syllabuses = new HashSet<Syllabus>(getSyllabusTestData());
			exercises = new HashSet<Exercise>();
			nextExerciseId = 1;
		}

		@Override
		public MessageCollector deleteWithoutEvent(Syllabus candidate) {
			return new MessageCollector();
		}

		@Override
		public MessageCollector registerNewInstance(Syllabus candidate) {
			MessageCollector mc = super.registerNewInstance(candidate);
			if (mc.hasErrors()) {
				return mc;
			}
			syllabuses.add(candidate);
			return mc;
		}

		@Override
		public MessageCollector registerNewInstance(Syllabus syllabus, ExerciseTemplate candidate) {
			// The template is offered to the syllabus whatever checkAdmissibility reported, and a
			// refusal adds one more error.
			MessageCollector checkResults = checkAdmissibility(syllabus, candidate);
			if (!syllabus.addExercise(candidate)) {
				checkResults.addError(candidate, "error adding exercise template");
			}
			return checkResults;
		}

		@Override
		public MessageCollector update(Syllabus candidate) {
			// Syllabuses are keyed by name, so a candidate must keep its name for the update to
			// find the stored syllabus.
			Syllabus syllabus = queryByName(candidate.getName());
			assert syllabus != null;
			Syllabus oldLog = syllabus.clone();
			syllabus.setAspiredLicence(candidate.getAspiredLicence());
			syllabus.setReference(candidate.getReference());

			Set<RatingType> newNonAcRatings = candidate.getAspiredNonAcRatings();
			Set<AircraftClass> newAcRatings = candidate.getAspiredAcRatings();
			// Clears the stored ratings and adds back the candidate's non-class ratings first and
			// then its aircraft-class ratings.
			syllabus.removeAspiredRatings();
			for (RatingType rt : newNonAcRatings) {
				syllabus.addAspiredRating(rt);
			}
			for (AircraftClass acc : newAcRatings) {
				syllabus.addAspiredRating(acc);
			}
			firePropertyChange(getPropertyUpdatedInstance(), oldLog, syllabus);
			return new MessageCollector();
		}

		private void copyAttributes(ExerciseTemplate source, ExerciseTemplate target) {
			// Both templates must belong to syllabuses with the same name.
			assert source.getSyllabus().getName().equals(target.getSyllabus().getName());
			target.setExerciseId(source.getExerciseId());
			target.setReference(source.getReference());
			target.setObjective(source.getObjective());
			target.setDualHours(source.getDualHours());
			target.setSoloHours(source.getSoloHours());
		}

		@Override
		public MessageCollector update(ExerciseTemplate candidate) {
			Syllabus candidateSyllabus = candidate.getSyllabus();
			Syllabus log = queryByName(candidateSyllabus.getName());
			String eId = candidate.getExerciseId();
			ExerciseTemplate exercise = log.getExercise(eId);
			assert exercise != null;
			MessageCollector mc = new MessageCollector();
			// checkLength writes into mc, and any error it reports returns before the stored
			// template is cloned or changed.
			checkLength(candidate, mc);
			if (mc.hasErrors()) {
				return mc;
			}
			ExerciseTemplate oldExercise = exercise.clone();
			copyAttributes(candidate, exercise);
			firePropertyChange(getPropertyNewExerciseTemplateInstance(), oldExercise, exercise);
			return mc;
		}

		@Override
		public Set<Syllabus> getSyllabuses() {
			// Returns an unsorted copy, so changes to the result leave the store alone.
			return new HashSet<Syllabus>(syllabuses);
		}

		@Override
		public Syllabus queryByName(String name) {
			for (Syllabus l : syllabuses) {
				if (l.getName().equals(name)) {
					return l;
				}
			}
			return null;
		}

		@Override
		public MessageCollector registerNewInstance(Exercise candidate) {
			// The first exercise gets id 1 and the second gets id 2. update and deleteExercise
			// later find exercises by this id.
			candidate.setId(nextExerciseId++);
			exercises.add(candidate);
			firePropertyChange(getPropertyNewExerciseInstance(), null, candidate);
			return new MessageCollector();
		}

		@Override
		public MessageCollector update(Exercise candidate) {
			// Compares by id alone, so the candidate may be a different object from the stored
			// exercise.
			Exercise exercise = null;
			for (Exercise e : exercises) {
				if (e.getId() == candidate.getId()) {
					exercise = e;
					break;
				}
			}
			assert exercise != null;
			Exercise oldExercise = exercise.clone();
			exercise.setTemplate(candidate.getTemplate());
			exercise.setStarted(candidate.getStarted());
			exercise.setCompleted(candidate.getCompleted());
			firePropertyChange(getPropertyUpdatedExerciseInstance(), oldExercise, exercise);
			return new MessageCollector();
		}

		/**
		 * Removes the stored exercise with the candidate's id and fires no event.
		 */
		@Override
		public void deleteExercise(Exercise candidate) {
			Exercise exercise = null;
			for (Exercise e : exercises) {
				if (e.getId() == candidate.getId()) {
					exercise = e;
					break;
				}
			}
			assert exercise != null;
			exercises.remove(exercise);
		}
	}

	/**
	 * The first call builds the instance and with it every store. Later calls return the same
	 * object, including any changes earlier tests made.
	 */
	public static DataManagerFactoryForUnitTesting getDefault() {
		if (instance == null) {
			instance = new DataManagerFactoryForUnitTesting();
		}
		return instance;
	}

	/**
	 * Field initialisers run before the constructor body, so the mock logger already exists when
	 * initialize runs.
	 */
	protected Logger logger = new MockLogger();

	/**
	 * Instances must not be created from outside!
	 */
	protected DataManagerFactoryForUnitTesting() {
		// Runs during construction, so a subclass that overrides a get…TestData method has that
		// override called before the subclass's own fields are initialised.
		initialize();
	}

	@Override
	public IDownloadManager getDownloadManager() {
		// not needed
		return null;
	}

	/**
	 * The order matters: MinimumSafeAltitudeViolationManager reads flight logs through fManager
	 * while it is being built, so fManager must be assigned before it.
	 */
	protected void initialize() {
		afManager = new AirfieldManager();
		acManager = new AircraftManager();
		pManager = new PersonManager();
		lManager = new LicenceManager();
		mManager = new MedicalManager();
		fManager = new FlightLogManager();
		sManager = new StudentLogManager();
		vManager = new MinimumSafeAltitudeViolationManager();
		syManager = new SyllabusManager();
	}

	public IDataManager createSecondaryManager() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the set data for {@link AirfieldTestdata}
	 */
	protected Set<Airfield> getAirfieldTestData() {
		// Each provider is reached through its own getDefault; the set it returns feeds the
		// matching store.
		return AirfieldTestdata.getDefault().getAirfields();
	}

	/**
	 * @return the set of data provided by {@link AircraftTestdata}.
	 */
	protected Set<Aircraft> getAircraftTestData() {
		return AircraftTestdata.getDefault().getPlanes();
	}

	/**
	 * @return the set of data provided by {@link PersonTestdata}.
	 */
	protected Set<Person> getPersonTestData() {
		return PersonTestdata.getDefault().getPersons();
	}

	/**
	 * @return the licences provided by {@link LicenceTestdata}.
	 */
	protected Set<Licence> getLicenceTestData() {
		return LicenceTestdata.getDefault().getLicences();
	}

	/**
	 * @return the medicals provided by {@link MedicalTestdata}.
	 */
	protected Set<Medical> getMedicalTestData() {
		return MedicalTestdata.getDefault().getMedicals();
	}

	/**
	 * @return the flight logs provided by {@link FlightLogTestdata}.
	 */
	protected Set<FlightLog> getFlightLogTestData() {
		return FlightLogTestdata.getDefault().getLogs();
	}

	/**
	 * @return the student logs provided by {@link StudentLogTestData}.
	 */
	protected Set<StudentLog> getStudentLogTestData() {
		return StudentLogTestData.getDefault().getLogs();
	}


	/**
	 * @return the syllabus provided by {@link SyllabusTestData}.
	 */
	protected Set<Syllabus> getSyllabusTestData() {
		return SyllabusTestData.getDefault().getSyllabuses();
	}

	/**
	 * @return one violation at the landing time of the last flight in each of
	 *         the two logs of {@link FlightLogTestdata}'s owner of two logs.
	 */
	protected Set<MinimumSafeAltitudeViolation> getMsaViolationTestData() {
		// Takes the two logs of the owner with two logs, each in the order the returned set
		// iterates, and adds a violation at the landing time of each log's last flight. One
		// carries the location "here" and the other "there".
		Set<MinimumSafeAltitudeViolation> answer = new HashSet<MinimumSafeAltitudeViolation>();
		Person p = FlightLogTestdata.getDefault().getOwnerOf2logs();
		Iterator<FlightLog> logIt = fManager.queryByOwner(p).iterator();
		// next throws NoSuchElementException if that owner has no logs, and the second next throws
		// if the owner has only one.
		FlightLog log = logIt.next();
		FlightLogEntry f = log.getLastEntry();
		MinimumSafeAltitudeViolation msav = new MinimumSafeAltitudeViolation(f, f.getLandingTime(), "here");
		answer.add(msav);
		log = logIt.next();
		f = log.getLastEntry();
		msav = new MinimumSafeAltitudeViolation(f, f.getLandingTime(), "there");
		answer.add(msav);
		return answer;
	}

	@Override
	public IAircraftManager getAircraftManager() {
		return acManager;
	}

	@Override
	public IAirfieldManager getAirfieldManager() {
		return afManager;
	}

	@Override
	public MessageCollector initDataManagement(IConnectionChangeCallBack ccc, String user, String passwd) {
		return new MessageCollector();
	}

	@Override
	public IFlightLogManager getFlightLogManager() {
		return fManager;
	}

	@Override
	public IPersonManager getPersonManager() {
		return pManager;
	}

	@Override
	public IMedicalManager getMedicalManager() {
		return mManager;
	}

	@Override
	public ILicenceManager getLicenceManager() {
		return lManager;
	}

	@Override
	public void stopDataManagement() {
	}

	/**
	 * Always true, so code waiting for a connection goes on at once.
	 */
	@Override
	public boolean isDbConnected() {
		return true;
	}

	@Override
	public IStudentLogManager getStudentLogManager() {
		return sManager;
	}

	@Override
	public IMinimumSafeAltitudeViolationManager getMinimumSafeAltitudeViolationManager() {
		return vManager;
	}

	@Override
	public String getDbName() {
		return null;
	}

	@Override
	public void clear1stLevelCache() {
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	/**
	 * The given logger is not stored; getLogger keeps returning the MockLogger.
	 */
	@Override
	public void setLogger(Logger logger) {
	}

	/** in memory: every change is kept at once, no file, no login */
	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public java.io.File getDatabaseFile() {
		return null;
	}

	@Override
	public String getLoggedInUser() {
		return null;
	}

	@Override
	public ISyllabusManager getSyllabusManager() {
		return syManager;
	}

}
