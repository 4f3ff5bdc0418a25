package de.CalmeTro.skylog.interfaces.imports;

/**
 * Helps find out whether a new lesson log entry needs to be created for an
 * imported flight log entry.
 * <p>
 * The following rules apply:
 * <ol>
 * <li> Each successor lesson of {@link #NONE} or {@link #NEW_SOLO} is of
 * type {@link #NEW}.
 * <li> Each successor lesson of {@link #NEW} and {@link #CONTINUE} is
 * {@link #CONTINUE}.
 * <li> {@link #CONTINUE} and {@link #NEW_SOLO} cannot follow {@link #NONE}
 * or {@link #NEW_SOLO}.
 * </ol>
 * 
 */
public enum CreateLessonIndicator {
      /**
       * Declaration order fixes the ordinals used by fromOrdinal.
       */
      NEW, CONTINUE, NONE, NEW_SOLO;

      /**
       * Ordinal must lie in 0..3, or an ArrayIndexOutOfBoundsException is thrown. Reordering the
       * constants changes how stored ordinals map back.
       */
      public static CreateLessonIndicator fromOrdinal (int ord) {
            final CreateLessonIndicator[] values = values();
            return values[ord];
      }

      // -------------------------------------------------------------------
      // Successors.
      // -------------------------------------------------------------------
      /**
       * This is the successor lesson: {@link CreateLessonIndicator#CONTINUE}
       * after {@link CreateLessonIndicator#NEW} and
       * {@link CreateLessonIndicator#CONTINUE}, otherwise
       * {@link CreateLessonIndicator#NEW}.
       */
      public CreateLessonIndicator getSuccLesson () {
            switch (this) {
                  case CONTINUE:
                        return CreateLessonIndicator.CONTINUE;
                  case NEW:
                        return CreateLessonIndicator.CONTINUE;
                  case NONE:
                        return CreateLessonIndicator.NEW;
                  case NEW_SOLO:
                        return CreateLessonIndicator.NEW;
                  // Unreachable while only four constants exist.
                  default:
                        return CreateLessonIndicator.CONTINUE;
            }
      }

      /**
       * This is the successor if no lesson is to be created.
       */
      public CreateLessonIndicator getSuccNoLesson () {
            return CreateLessonIndicator.NONE;
      }

      /**
       * This indicates, whether this indicator's setting is legal after the
       * previous one.
       */
      public boolean canFollow (CreateLessonIndicator prev) {
            // NEW and NONE may follow anything. CONTINUE and NEW_SOLO need a preceding NEW or
            // CONTINUE, and a null prev counts as allowed.
            switch (this) {
                  case NEW:
                        break;
                  case NONE:
                        break;
                  case CONTINUE:
                  case NEW_SOLO:
                  default:
                        return prev != NONE && prev != NEW_SOLO;
            }
            return true;
      }

      /**
       * Every value except NONE creates a lesson entry.
       */
      public boolean isCreative () { return this != NONE; }
}
