/*
 * Tab for the aerobatic passenger rule: createTabItem sets the tabItem and contents fields that
 * the base class forwards to, using an AcroPassengerRuleChartComposite as the tab's control. The
 * tab is narrow and is visible only when the timeLimitsView.showAcro preference is set.
 */
package de.CalmeTro.skylog.timelimits;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class AcroPassengerRuleTab extends AbstractTimeLimitsTab {

  @Override
  public TabItem createTabItem(IDataManager dm, TabFolder parent, int style) {
    tabItem = new TabItem(parent, style);
    tabItem.setText(Nls.instance.getString("Properties.acroPassengerRule.tab"));
    contents = new AcroPassengerRuleChartComposite(dm, this, parent, SWT.NONE);
    tabItem.setControl(contents);
    return tabItem;
  }

  @Override
  public boolean isWide() {
    return false;
  }

  @Override
  public boolean shouldBeVisible() {
    return Preferences.getDefault().getBooleanPreference("timeLimitsView.showAcro");
  }

}
