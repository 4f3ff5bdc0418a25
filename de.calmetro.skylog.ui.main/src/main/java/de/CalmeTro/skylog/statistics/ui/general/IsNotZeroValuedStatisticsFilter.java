/*
 * Keeps general statistics rows whose total is not zero, serving both as a viewer filter and as a
 * Predicate with the same rule. The row type picks the check: integer totals pass when not 0, and
 * time totals pass when above 0 seconds.
 */
package de.CalmeTro.skylog.statistics.ui.general;

import de.CalmeTro.fly.statistics.GeneralStatsData;
import de.CalmeTro.skylog.util.ValueHolder;
import de.CalmeTro.util.Time;

import java.util.function.Predicate;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filter general statistics for counts of 0 or operating time of 0 sec.
 */
public final class IsNotZeroValuedStatisticsFilter extends ViewerFilter implements Predicate<GeneralStatsData<?>> {
  @Override
  public boolean select(Viewer viewer, Object parentElement, Object element) {
    // Elements that are not GeneralStatsData make this cast fail.
    GeneralStatsData<?> d = (GeneralStatsData<?>) element;
    if (d.getType().isIntegerType()) {
      @SuppressWarnings("unchecked")
      ValueHolder<Integer> v = (ValueHolder<Integer>) d.getTotal();
      // Negative counts also pass, because only 0 is rejected.
      if (v.getValue() != 0)
        return true;
      return false;
    } else if (d.getType().isTimeType()) {
      @SuppressWarnings("unchecked")
      ValueHolder<Time> v = (ValueHolder<Time>) d.getTotal();
      if (v.getValue().asSeconds() > 0)
        return true;
      return false;
    }
    // Rows of any other type are dropped; with assertions enabled they raise an AssertionError.
    assert false;
    return false;

  }

  @Override
  public boolean test(GeneralStatsData<?> p) {
    // select ignores viewer and parent, so nulls are passed.
    return select(null, null, p);
  }
}
