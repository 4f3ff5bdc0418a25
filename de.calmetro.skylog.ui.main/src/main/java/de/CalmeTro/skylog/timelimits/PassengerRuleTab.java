/*
 * Contributes a tab whose content is a PassengerRuleChartComposite built with the data manager and
 * this tab as owner; because isWide returns false, TimeLimitsChartView puts it in the right-hand
 * folder.
 */
package de.CalmeTro.skylog.timelimits;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;

import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class PassengerRuleTab extends AbstractTimeLimitsTab {
	
	@Override
	public TabItem createTabItem(IDataManager dm, TabFolder parent, int style) {
        tabItem = new TabItem(parent, style);
        tabItem.setText(Nls.instance.getString("Properties.passengerRule.tab"));

        contents = new PassengerRuleChartComposite(dm, this, parent, 0);

        tabItem.setControl(contents);
        return tabItem;
	}

	@Override
	public boolean isWide() {
		return false;
	}

}
