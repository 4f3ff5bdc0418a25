/*
 * Builds the Gantt tab of the time limits view: createTabItem adds a tab to the folder, titles it
 * from the message bundle and sets a GanttComposite over the data manager as its control.
 */
package de.CalmeTro.skylog.timelimits;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * The GANTT view on current limits for (student) pilot duty times.
 *
 */
public class TimeLimitsGanttTab extends AbstractTimeLimitsTab {

	@Override
	public TabItem createTabItem(final IDataManager dm, final TabFolder parent,
			final int style) {
		tabItem = new TabItem(parent, style);
		tabItem.setText(Nls.instance.getString("Properties.TimeLimitsGantt.tab"));
		contents = new GanttComposite(dm, this, parent, SWT.NONE);
		tabItem.setControl(contents);

		return tabItem;
	}

}
