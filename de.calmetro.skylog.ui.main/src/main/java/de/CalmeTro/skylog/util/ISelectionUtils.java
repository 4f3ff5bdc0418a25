/*
 * Turns either one known element or an array of selected objects into a typed list, with one
 * method per element type following the same rules. hasSelection reports whether either source
 * holds anything.
 */
package de.CalmeTro.skylog.util;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface ISelectionUtils {

  public static List<FlightLogEntry> getSelectedFlights(final FlightLogEntry f, final Object[] objects) {
    // A non-null single element wins and gives a one-element list that cannot be modified, and the
    // array is never read, so it may be null then. Otherwise an empty array gives an empty list,
    // and an array whose first element has another type gives null.
    final List<FlightLogEntry> selectedFlights =
        f != null ? Collections.singletonList(f) : new ArrayList<FlightLogEntry>(objects.length);
    if ((f == null) && (objects.length > 0)) {
      if (!(objects[0] instanceof FlightLogEntry)) {
        return null;
      }
      for (final Object o : objects) {
        selectedFlights.add((FlightLogEntry) o);
      }
      return selectedFlights;
    }
    return selectedFlights;
  }

  public static List<Lesson> getSelectedLessons(final Lesson l, final Object[] objects) {
    final List<Lesson> selectedLessons =
        l != null ? Collections.singletonList(l) : new ArrayList<Lesson>(objects.length);
    if ((l == null) && (objects.length > 0)) {
      if (!(objects[0] instanceof Lesson)) {
        return null;
      }
      for (final Object o : objects) {
        selectedLessons.add((Lesson) o);
      }
      return selectedLessons;
    }
    return selectedLessons;
  }

  public static List<MinimumSafeAltitudeViolation> getSelectedMsaViolations(
      final MinimumSafeAltitudeViolation msav, final Object[] objects) {
    // Same rules as getSelectedFlights, applied to minimum safe altitude violations.
    final List<MinimumSafeAltitudeViolation> selectedMsaVs =
        msav != null ? Collections.singletonList(msav) : new ArrayList<MinimumSafeAltitudeViolation>(objects.length);
    if ((msav == null) && (objects.length > 0)) {
      if (!(objects[0] instanceof MinimumSafeAltitudeViolation)) {
        return null;
      }
      for (final Object o : objects) {
        selectedMsaVs.add((MinimumSafeAltitudeViolation) o);
      }
      return selectedMsaVs;
    }
    return selectedMsaVs;
  }

  public static List<ExerciseTemplate> getSelectedExerciseTemplates(final ExerciseTemplate e, final Object[] objects) {
    // Same rules as getSelectedFlights, applied to exercise templates.
    final List<ExerciseTemplate> selectedTemplates =
        e != null ? Collections.singletonList(e) : new ArrayList<ExerciseTemplate>(objects.length);
    if ((e == null) && (objects.length > 0)) {
      if (!(objects[0] instanceof ExerciseTemplate)) {
        return null;
      }
      for (final Object o : objects) {
        selectedTemplates.add((ExerciseTemplate) o);
      }
      return selectedTemplates;
    }
    return selectedTemplates;
  }


  public static boolean hasSelection(final Object o, final Object[] objects) {
    // Returns true when the single object is non-null or the array has at least one element; a
    // null array counts as empty.
    if ((o == null) && ((objects == null) || (objects.length <= 0))) {
      return false;
    }
    return true;
  }

}
