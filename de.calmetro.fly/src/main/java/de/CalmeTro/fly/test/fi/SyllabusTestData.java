/*
 * Builds a fixed set of two syllabuses, each filled with exercise templates, and hands them out
 * through one shared instance. The constructor creates the set and then calls initialize, which
 * adds each Syllabus to the set and appends its exercises one after another with addExercise. The
 * lookup methods scan that set for the first match by licence or by rating, and getSyllabuses
 * exposes it read-only. reInitialize swaps in a new instance, but objects fetched earlier through
 * getDefault still refer to the old one and its data.
 */
package de.CalmeTro.fly.test.fi;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.util.Time;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

/**
 * Just some test data for Syllabuses, used within Unit tests.<br>
 * <br>
 * This class implements a singleton pattern.<br>
 * An instance of it is accessable via {@link SyllabusTestData#getDefault()}, and a new
 * instance (e.g., after modifications) can be initialized via
 * {@link SyllabusTestData#reInitialize()}
 * 
 * @see SyllabusTest
 */
public class SyllabusTestData {

     /** Implementation of Singleton pattern. */
     private static SyllabusTestData instance = new SyllabusTestData();

     /** globaly reused */
     protected Time t0 = new Time(0, 0, 0);

     /** {@link Syllabus}(e). */
     private final Set<Syllabus> syllabuses;

     /** Random generator. Currently unused. */
     final Random rand = new Random();

     // //////////////////////////////////////////////////////////////////////////

     /** Returns the shared instance. */
     public static SyllabusTestData getDefault() {

          // The instance is created when the class is initialized, so the first call never returns
          // null.
          return instance;
     }

     /** Replaces the shared instance with a freshly initialized one. */
     public static void reInitialize() {

          // Discards the shared data, including any changes tests made to its syllabuses, by
          // running the constructor and initialize again.
          instance = new SyllabusTestData();
     }

     // //////////////////////////////////////////////////////////////////////////

     /**
      * The only constructor, ensuring a instance is initialized.
      * 
      * @see SyllabusTestData#initialize()
      */
     private SyllabusTestData() {

          // The set must exist before initialize runs, because initialize adds to it.
          syllabuses = new HashSet<Syllabus>();
          initialize();
     }

     /** single initialization point. Only called from Constructor. */
     private void initialize() {

          Syllabus eSyllabus;
          ExerciseTemplate eExercise;

          // The first syllabus aspires the EASA PPL(A) licence and the SEP land class;
          // getPplaSyllabus finds it by that licence.
          eSyllabus = new Syllabus("EASA PPL(A) syllabus");
          eSyllabus.setAspiredLicence(LicenceTitle.EASA_PPLA);
          eSyllabus.addAspiredRating(AircraftClass.SEP_Land);
          eSyllabus.setReference("AMC 1 FCL.210A");
          syllabuses.add(eSyllabus);

          // Each ExerciseTemplate gets its owning syllabus at construction and is then appended
          // with addExercise, giving the exercises 1a, 1b, 1c and 2 in that order.
          eExercise = new ExerciseTemplate(eSyllabus);
          eExercise.setExerciseId("1a");
          eExercise.setReference("i");
          eExercise.setObjective("Vertraut machen mit Flugplatz und Flugzeug: Flugplatzbegehung, Eigenschaften Flugzeug,Checkliste,Systeme, Cockpit");
          // The same t0 object serves as the zero time for every exercise without hours; only
          // exercise 2 gets its own half-hour dual time.
          eExercise.setDualHours(t0);
          eExercise.setSoloHours(t0);
          eSyllabus.addExercise(eExercise);

          eExercise = new ExerciseTemplate(eSyllabus);
          eExercise.setExerciseId("1b");
          eExercise.setReference("ii");
          eExercise.setObjective("Notverfahren am Boden und in der Luft: Feuer, Systemausfälle,Noträumung,Notausrüstung");
          eExercise.setDualHours(t0);
          eExercise.setSoloHours(t0);
          eSyllabus.addExercise(eExercise);

          eExercise = new ExerciseTemplate(eSyllabus);
          eExercise.setExerciseId("1c");
          eExercise.setReference("iii");
          eExercise.setObjective("Theorieeinweisung Flugvor- und Nachbereitung: Aushallen/Einhallen lassen, Bordbuch, Check nach Liste, Tanken , Parken");
          eExercise.setDualHours(t0);
          eExercise.setSoloHours(t0);
          eSyllabus.addExercise(eExercise);

          eExercise = new ExerciseTemplate(eSyllabus);
          eExercise.setExerciseId("2");
          eExercise.setReference("iv");
          eExercise.setObjective("Einweisungsflug: Lage des Flugplatzes, Platzrunde, Meldepunkte, Besonderheiten von EDFE, Orientierung aus der Luft");
          eExercise.setDualHours(new Time(0, 30, 0));
          eExercise.setSoloHours(t0);
          eSyllabus.addExercise(eExercise);

          // //////////////////////////////////////////////////////////////////////

          eSyllabus = new Syllabus("EASA NFQ syllabus");
          // The second syllabus sets no aspired licence, only the NVFR rating that getNfqSyllabus
          // searches for; its two exercises carry no reference.
          eSyllabus.addAspiredRating(RatingType.NVFR);
          eSyllabus.setReference("AMC 1 FCL.810 A");
          syllabuses.add(eSyllabus);

          eExercise = new ExerciseTemplate(eSyllabus);
          eExercise.setExerciseId("0");
          eExercise.setObjective("Theorieeinweisung Nachtflug: Menschliches Leistungsvermögen, Luftrecht mit Fokus auf Nachtflug, Flugvorbereitung, Durchführung, Notfälle");
          eExercise.setDualHours(t0);
          eExercise.setSoloHours(t0);
          eSyllabus.addExercise(eExercise);

          eExercise = new ExerciseTemplate(eSyllabus);
          eExercise.setExerciseId("1");
          eExercise.setObjective("Vertraut machen mit Flugplatz und Flugzeug bei Nacht: Systeme, Cockpit, Rollen, zu führende Lichter, Start, Orientierung in der Platzrunde, Verwendung des PAPI für einen stabilen Endanflug auf dem Gleitpfad, Landen");
          eExercise.setDualHours(new Time(1, 0, 0));
          eExercise.setSoloHours(t0);
          eSyllabus.addExercise(eExercise);
     }

     // //////////////////////////////////////////////////////////////////////////

     /**
      * @return the syllabus aspiring the EASA PPL(A) licence, or null if none
      */
     public Syllabus getPplaSyllabus() {

          // HashSet iteration order is unspecified, so if several syllabuses matched, which one is
          // returned would not be fixed; initialize sets this licence on one syllabus only.
          Iterator<Syllabus> iterator = syllabuses.iterator();
          while( iterator.hasNext() ) {
               Syllabus s = iterator.next();
               if( s.getAspiredLicence() == LicenceTitle.EASA_PPLA ) {
                    return s;
               }
          }

          // Reached when no syllabus in the set carries the licence.
          return null;
     }

     /**
      * @return the syllabus aspiring the NVFR rating, or null if none
      */
     public Syllabus getNfqSyllabus() {

          Iterator<Syllabus> iterator = syllabuses.iterator();
          while( iterator.hasNext() ) {
               Syllabus s = iterator.next();
               // Matches through Syllabus.isForAspiredRating rather than a licence field;
               // initialize adds NVFR to the second syllabus only.
               if( s.isForAspiredRating(RatingType.NVFR) ) {
                    return s;
               }
          }

          return null;
     }

     // //////////////////////////////////////////////////////////////////////////

     /**
      * @return an unmodifiable view of all syllabuses
      */
     public Set<Syllabus> getSyllabuses() {

          // Callers cannot add or remove syllabuses through the view, but the Syllabus objects in
          // it are the shared ones, so changing them changes what other tests see until
          // reInitialize.
          return Collections.unmodifiableSet(syllabuses);
     }

     // //////////////////////////////////////////////////////////////////////////
}
