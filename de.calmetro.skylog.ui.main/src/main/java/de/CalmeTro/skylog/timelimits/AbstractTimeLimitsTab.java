/*
 * A base class for time-limit tabs: a subclass's createTabItem must set tabItem and contents,
 * because setInput and setRatingFilterProvider pass straight through to contents. Tabs are wide
 * and visible unless a subclass overrides this.
 */
package de.CalmeTro.skylog.timelimits;

import de.CalmeTro.fly.Person;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.TabItem;

public abstract class AbstractTimeLimitsTab implements ITimeLimitsChartViewTab {

  protected TabItem tabItem;
  protected AbstractChartComposite contents;

  @Override
  public TabItem getTabItem() {
    return tabItem;
  }

  @Override
  public boolean isWide() {
    return true;
  }

  @Override
  public void setInput(Person p, IProgressMonitor monitor) {
    contents.setInput(p, monitor);
  }

  @Override
  public void setRatingFilterProvider(IViewWithRatingFilter view) {
    contents.setRatingFilterProvider(view);
  }

  @Override
  public boolean shouldBeVisible() {
    return true;
  }

}
