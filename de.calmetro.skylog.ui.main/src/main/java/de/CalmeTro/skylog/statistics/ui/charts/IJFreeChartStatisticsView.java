package de.CalmeTro.skylog.statistics.ui.charts;

import java.io.File;
import java.util.concurrent.locks.Lock;

import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.title.TextTitle;

/**
 * This interface declares a chart management for Swing JFreeChart charts.
 */
public interface IJFreeChartStatisticsView extends IChartStatisticsView {

    /**
     * The {@code getChartLock} method returns the chart lock.
     * <p>
     * The chart lock guards updates of the displayed chart.
     * 
     * @return the chart lock
     * 
     */
    Lock getChartLock();

    /**
     * The {@code getSourceSubtitle} method returns the source subtitle of the
     * chart.
     * 
     * @return the source subtitle
     * 
     */
    TextTitle getSourceSubtitle();

    /**
     * The {@code getChartComposite} method returns the {@link Composite} into
     * which the chart shall be drawn.
     * 
     * @return the Composite into which the chart shall be drawn
     * 
     */
    Composite getChartComposite();
    
    /**
     * The {@code getChart} method returns the chart which shall be drawn
     * into the composite of this view.
     * 
     * @return
     *      the chart instance
     * 
     */
    JFreeChart getChart();
    
    /**
     * The {@code getPdfExtension} method returns the PDF extension.
     * 
     * @return
     *      the PDF extension
     * 
     */
    String getPdfExtension();
    
    /**
     * The {@code getExportPath} method returns the export path for PDF files.
     * 
     * @return
     *      the export path for PDF files
     * 
     */
    File getExportPath();
    
    
    /**
     * The {@code getChartFile} method returns a File object that can be used
     * for saving statistics data into a PDF file.
     * 
     * @param directory
     *      the directory of the file
     * @param fileName
     *      the file name
     * @return
     *      a File object that can be used
     *      for saving statistics data into a PDF file
     * 
     */
    File getChartFile(File directory, String fileName);
    

    /**
     * The {@code setExportPath} method sets the export path for this view.
     * 
     * @param exportPath
     *      the export path for PDF files
     */
    void setExportPath(File exportPath);
    
    /**
     * The {@code setCumulation} method sets the accumulation status for the hours and
     * landing charts.
     * 
     * @param accumulatedHoursChart
     *      whether the flight hours chart shall be accumulated
     * @param accumulatedLandingsChart
     *      whether the landings chart shall be accumulated
     * 
     */
    void setCumulation(boolean accumulatedHoursChart, boolean accumulatedLandingsChart);
    
    /**
     * The {@code setAggregation} method sets the aggregation code of the
     * charts.
     * 
     * @param newAggregationCode
     *      the new Aggregation Code
     * 
     */
    void setAggregation(int newAggregationCode);


}
