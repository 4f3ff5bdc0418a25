package de.CalmeTro.skylog.statistics.ui.charts;

import org.eclipse.swt.widgets.Shell;

/**
 * This interface declares some methods that must be provided by all classes
 * that manage a view with a statistics chart.
 * <p>
 * The {@link IChartStatisticsView} must
 * <ul>
 * <li>provide access to the view's shell
 * <li>provide a method to check whether a valid database is connected
 * <li>provide a method to update the chart subtitle
 * </ul>
 * 
 */
public interface IChartStatisticsView {

    /**
     * The {@code getShell} method returns the view's shell.
     * 
     * @return the view's shell
     * 
     */
    Shell getShell();
    
    /**
     * The {@code updateSubtitle} method is called to update the subtitle of
     * the chart view.
     */
    void updateSubtitle();
    
    /**
     * The {@code isDbConnected} method returns whether a valid database is
     * connected.
     * <p>
     * @return whether a valid database is connected.
     */
    boolean isDbConnected();

}
