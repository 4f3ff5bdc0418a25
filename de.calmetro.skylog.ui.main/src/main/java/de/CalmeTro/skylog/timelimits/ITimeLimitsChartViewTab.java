/*
 * Contract for a time-limits tab: createTabItem builds the tab, input and the rating-filter view
 * are passed in later, and isWide and shouldBeVisible report the tab's layout and visibility.
 */
package de.CalmeTro.skylog.timelimits;

import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.dao.IDataManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public interface ITimeLimitsChartViewTab {

  TabItem createTabItem(IDataManager qm, TabFolder parent, int style);

  TabItem getTabItem();

  boolean isWide();

  void setInput(Person input, IProgressMonitor monitor);

  void setRatingFilterProvider(IViewWithRatingFilter view);

  boolean shouldBeVisible();

}
