/*
 * Draws a Gantt chart for the selected pilot with one bar per aircraft class and passenger rule:
 * plain, NVFR and aerobatic. Each bar runs from today to the last day its rule stays satisfied.
 * createChart builds the chart once around a single TaskSeries. setInput rebuilds the evaluators
 * for the new person. updateChart refreshes the title and the series on the display thread through
 * updateDataset and updatePassengerRule. A bar's name is the key into nameObjectMapping, so the
 * label and tooltip generators can find the class and evaluator behind a bar and ask it for its
 * status again.
 */
package de.CalmeTro.skylog.timelimits;

import de.CalmeTro.fly.AerobaticPassengerRuleEvaluator;
import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.NvfrPassengerRuleEvaluator;
import de.CalmeTro.fly.PassengerRuleEvaluator;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.Rating;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.util.Dates;
import de.CalmeTro.util.Pair;

import java.awt.Color;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.labels.AbstractCategoryItemLabelGenerator;
import org.jfree.chart.labels.CategoryItemLabelGenerator;
import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.GanttRenderer;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.IntervalCategoryDataset;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.gantt.TaskSeriesCollection;

class PassengerRuleChartComposite extends AbstractChartComposite {

	/**
	 * Evaluators are replaced on every setInput. aerobaticEvaluator stays null when the person has
	 * no aerobatic rating, and every use checks for that first.
	 */
	protected PassengerRuleEvaluator passengerRuleEvaluator;
	protected NvfrPassengerRuleEvaluator nvfrPassengerRuleEvaluator;
	protected AerobaticPassengerRuleEvaluator aerobaticEvaluator;
	
	/**
	 * Maps a bar name, as built by ratingString, to the class and evaluator the bar was drawn for.
	 * addRating fills it and both generators read it.
	 */
	protected Map<String, Pair<AircraftClass,PassengerRuleEvaluator>> nameObjectMapping = new HashMap<String, Pair<AircraftClass,PassengerRuleEvaluator>>();
	
	/**
	 * Set in createDataset; updateDataset clears and refills taskSeries, and the chart reads its
	 * bars from dataset, which holds that series.
	 */
	protected TaskSeriesCollection dataset;
	protected TaskSeries taskSeries;
	
	public PassengerRuleChartComposite(IDataManager dm, ITimeLimitsChartViewTab tab, Composite parent, int style) {
		super(dm, tab, parent, style);
	}

	@Override
	protected JFreeChart createChart() {
		Calendar cal = Calendar.getInstance();
		
		/* construct the dataset */
	    IntervalCategoryDataset aDataset = createDataset();
	    
		/* create the chart */
	    JFreeChart chart = ChartFactory.createGanttChart(Nls.instance.getString("Properties.PassengerRuleGantt.title.empty"), 
	    		Nls.instance.getString("Properties.PassengerRuleGantt.domain"),
	    		Nls.instance.getString("Properties.PassengerRuleGantt.validity"),
	    		aDataset, false, true, false);
	    
	    /* configure common gantt renderer properties */
	    CategoryPlot plot = customizePlot(chart);
	    GanttRenderer renderer = customizeRenderer(plot, Color.black);
	     
	    // Auto range is off, so the axis always spans today to today plus 91 days, whatever the
	    // bar lengths.
	    DateAxis dateAxis = (DateAxis)plot.getRangeAxis();
	    dateAxis.setMinorTickMarksVisible(true);
	    
	    dateAxis.setAutoRange(false);
	    final Date today = Dates.DEFAULT.today();
		cal.setTime(today);
	    dateAxis.setMinimumDate(cal.getTime());
	    
	    cal.add(Calendar.DAY_OF_YEAR, 91);
	    dateAxis.setMaximumDate(cal.getTime());

	    /* Configure show labels */
	    CategoryItemLabelGenerator labelGenerator = new LabelGenerator();
	    renderer.setDefaultItemLabelGenerator(labelGenerator);
	    boolean showLabels = getPrefs().getBooleanPreference("timeLimitsView.ganttShowLabels");
	    renderer.setDefaultItemLabelsVisible(showLabels); 
	    // Labels sit outside the bar at its upper left, with their text anchored bottom-left. The
	    // negative position is set the same way, but bars here never run backwards, because
	    // addRating clamps days at 0.
	    ItemLabelPosition position = new ItemLabelPosition(ItemLabelAnchor.OUTSIDE11, TextAnchor.BOTTOM_LEFT);
	    renderer.setDefaultPositiveItemLabelPosition(position);
	    renderer.setDefaultNegativeItemLabelPosition(position);
	    
	    /* Prepare tooltips */
	    CategoryToolTipGenerator ttGenerator = new TooltipGenerator();
	    renderer.setDefaultToolTipGenerator(ttGenerator);
	    // cal was moved 91 days ahead for the axis maximum, so it is reset first; the loop then
	    // places markers at today plus 30, 60 and 90 days.
	    cal.setTime(today);
	    
	    for (int i=0; i<3; i++) {
	    	cal.add(Calendar.DAY_OF_YEAR, 30);
	    	setCategoryPlotDateMarker(plot, cal.getTime());
	    }
	    
		return chart;
	}
	
	@Override
	protected void updateChart(final IProgressMonitor monitor) {
		// Nothing is redrawn for a disposed composite or while no pilot is set.
		if (this.isDisposed())
			return;
		
		if (pilot==null)
			return;
		
		// asyncExec queues the title and dataset changes on the SWT display thread and returns at
		// once. The refresh therefore finishes after this method returns, and the monitor is used
		// from the display thread.
		this.getDisplay().asyncExec(() -> {
			String name = pilot.getName();
			chart.setTitle(Nls.instance.getFormattedTemplate("Properties.PassengerRuleGantt.title", name));
			updateDataset(monitor);
		});		
	}

	/**
	 * Collects the pilot's class ratings, lets each evaluator read the flight logs, narrows the
	 * classes by the filter and hands off to updatePassengerRule. The monitor gets five units: one
	 * after the licence query, one after each of the three evaluators, and updatePassengerRule
	 * calls done.
	 */
	protected void updateDataset(IProgressMonitor monitor) {
		if (monitor!=null)
			monitor.beginTask(Nls.instance.getString("Messages.passengerRule.updating"), 5);
				
		taskSeries.removeAll();

        Set<AircraftClass> classes = new HashSet<AircraftClass>();
        List<Rating> ratings = new ArrayList<Rating>();
        boolean hasNvfr = false;
        
        /* find all class ratings I have */
        Set<Licence> licences = dataManager.getLicenceManager().queryByHolder(pilot);
        
        if (monitor!=null)
        	monitor.worked(1);
        
        // A class appears once in classes even when several licences rate it. hasNvfr becomes true
        // as soon as any licence has NVFR and then stays true.
        for (Licence l : licences) {
        	Set<Rating> classRatings = l.getClassRatings();
        	ratings.addAll(classRatings);
        	
        	for (Rating r : classRatings) {
        		classes.add(r.getAcClass());
        	}
        		        
        	if (!hasNvfr)
        		hasNvfr = l.hasNvfr();
        }

		// All three evaluators read the same reversed log list and the same rating set.
		List<FlightLog> logs = getLogsInReversedOrder();

		HashSet<Rating> ratingsSet = new HashSet<Rating>(ratings);
		// classesRead is the set the plain evaluator returns from the flights; it is used only
		// when no licence gave a class rating.
		Set<AircraftClass> classesRead = passengerRuleEvaluator.readFlights(logs, classes, ratingsSet);
        
        if (monitor!=null)
        	monitor.worked(1);
        
        nvfrPassengerRuleEvaluator.readFlights(logs, classes, ratingsSet);
        
        if (monitor!=null)
        	monitor.worked(1);
        
        Set<AircraftClass> aerobaticAcClasses = Collections.emptySet();
        if (aerobaticEvaluator!=null) {
			aerobaticAcClasses = aerobaticEvaluator.readFlights(logs, classes, ratingsSet);
        }
        
        if (monitor!=null)
        	monitor.worked(1);

        // Without any class rating from the licences, the set returned by readFlights is charted,
        // and it is that same set object that retainAll below narrows.
        if (classes.isEmpty()) {
        	classes = classesRead;
        }

		// A non-empty filter keeps only the classes that getSelectedClassRatings returns; an empty
		// filter keeps them all.
		boolean filterIsEmpty = isFilterEmpty();
        if (!filterIsEmpty) {
        	classes.retainAll(getSelectedClassRatings());
        }
		
		updatePassengerRule(monitor, classes, hasNvfr, aerobaticAcClasses, filterIsEmpty);
	}

	/**
	 * Adds up to three bars per class. Example: with an empty filter, an NVFR licence and no
	 * aerobatic rating, classes A and B give four bars: A, A with the NVFR name, B, and B with the
	 * NVFR name.
	 */
	protected void updatePassengerRule(IProgressMonitor monitor, Set<AircraftClass> classes, boolean hasNvfr, Set<AircraftClass> aerobaticAcClasses, boolean filterIsEmpty) {
        boolean hasAerobatic = aerobaticEvaluator!=null;

        boolean showNvfr = filterIsEmpty || isRatingShown(RatingType.NVFR);
        boolean showAerobatic = filterIsEmpty || isRatingShown(RatingType.AEROBATIC);
        
        // Aerobatic bars are skipped entirely when the aerobatic evaluator returned no class.
        showAerobatic &= !aerobaticAcClasses.isEmpty();
        
        for (AircraftClass acc : classes) {
        	addRating(acc, passengerRuleEvaluator);
        	if (hasNvfr && showNvfr) {
        		addRating(acc, nvfrPassengerRuleEvaluator);        		
        	}
        	if (hasAerobatic && showAerobatic && aerobaticAcClasses.contains(acc)) {
         		addRating(acc, aerobaticEvaluator);        		
        	}
        }
    
        if (monitor!=null)
        	monitor.done();
	}
	
	/**
	 * The plain evaluator gets the bare class name; NVFR and aerobatic evaluators add a space and
	 * the localized rating-type name.
	 */
	private String ratingString(AircraftClass acc, PassengerRuleEvaluator evaluator) {
		StringBuilder b = new StringBuilder();
		b.append(acc.getName());
		if (evaluator instanceof NvfrPassengerRuleEvaluator) {
			b.append(' ');
			b.append(de.CalmeTro.fly.Nls.getRatingTypeString(RatingType.NVFR));
		}
		if (evaluator instanceof AerobaticPassengerRuleEvaluator) {
			b.append(' ');
			b.append(de.CalmeTro.fly.Nls.getRatingTypeString(RatingType.AEROBATIC));
		}
		return b.toString();
	}

	private void addRating(AircraftClass acc, PassengerRuleEvaluator evaluator) {
		String name = ratingString(acc, evaluator);
		// days is the number of days the rule stays satisfied from today; a bar of 0 days starts
		// and ends today, and a negative value is drawn as 0 days.
		int days = evaluator.getStatus(acc);

		Calendar cal = Calendar.getInstance();
		Date today = Dates.DEFAULT.today();
		cal.setTime(today);
		// Example: a status of 45 ends the bar 45 days after today, past the 30-day marker but
		// short of the 60-day one.
		cal.add(Calendar.DAY_OF_YEAR, Math.max(days, 0));
		
		// The key is the same string as the task description, which is how the generators find
		// this pair again. A later bar with an equal name replaces the earlier entry.
		nameObjectMapping.put(name, new Pair<AircraftClass,PassengerRuleEvaluator>(acc, evaluator));
		
	    Task ratingTask = new Task(name, 
	    		today, 
	    		cal.getTime());
	    // A percent complete of 1.0 makes the GanttRenderer draw the whole bar as completed.
	    ratingTask.setPercentComplete(1.0);
	    taskSeries.add(ratingTask);
	}
	
	/**
	 * With only one series, a column index in the dataset equals the task's position in
	 * taskSeries, which both generators rely on.
	 */
	private IntervalCategoryDataset createDataset() {
		taskSeries = new TaskSeries("90-day-passenger-rule");
        dataset = new TaskSeriesCollection();
        dataset.add(taskSeries);
        
        return dataset;
	}

	/**
	 * The evaluators are rebuilt before the superclass call, so whatever the superclass does with
	 * the new person already works with evaluators for that person.
	 */
	@Override
	public void setInput(Person p, IProgressMonitor monitor) {
		/* Construct the evaluators for the new person. */
		this.passengerRuleEvaluator = new PassengerRuleEvaluator(p);
		this.nvfrPassengerRuleEvaluator = new NvfrPassengerRuleEvaluator(p);
		Rating aerobaticRating = queryAerobaticRating(p);
		if (aerobaticRating!=null) {
			this.aerobaticEvaluator = new AerobaticPassengerRuleEvaluator(p, aerobaticRating);
		} else {
			this.aerobaticEvaluator = null;
		}
		
		super.setInput(p, monitor);
	}
	
	@Override
	public void dispose() {
		// Removes the three listeners added in initListener before the superclass disposes the
		// composite.
		dataManager.getFlightLogManager().removePropertyChangeListener(this);
		dataManager.getAircraftManager().removePropertyChangeListener(this);
		dataManager.getLicenceManager().removePropertyChangeListener(this);

		super.dispose();
	}
	
	@Override
	protected void initListener() {
		super.initListener();
		// Registered in addition to the superclass listeners; dispose removes these three.
		dataManager.getLicenceManager().addPropertyChangeListener(this);
		dataManager.getFlightLogManager().addPropertyChangeListener(this);
		dataManager.getAircraftManager().addPropertyChangeListener(this);
	}
	
	@Override
	protected void preferencesChanged(PropertyChangeEvent event) {
		// Only label visibility follows the preference here. The early returns skip the update
		// when chartComposite is null or disposed.
		if (chartComposite==null)
			return;
		
		if (chartComposite.isDisposed())
			return;
		
		CategoryPlot plot = (CategoryPlot)chart.getPlot();
		CategoryItemRenderer renderer = plot.getRenderer();

		/* Configure show labels */
		boolean showLabels = getPrefs().getBooleanPreference("timeLimitsView.ganttShowLabels");
		renderer.setDefaultItemLabelsVisible(showLabels); 
	}
	
	/**
	 * Recomputes the status for the bar's class and evaluator, then shows either the satisfied-for
	 * text with the day count or the not-satisfied text. A status of 0 counts as not satisfied.
	 */
	protected class LabelGenerator extends AbstractCategoryItemLabelGenerator implements CategoryItemLabelGenerator {

		public LabelGenerator() {
			super("", DateFormat.getInstance());
		}

		@Override
		public String generateLabel(CategoryDataset dataset, int series, int category) {
			StringBuilder b = new StringBuilder();
			
			PassengerRuleChartComposite pc = PassengerRuleChartComposite.this;
			// The category index is used as the task index, which holds because there is a single
			// series.
			Task task = pc.taskSeries.get(category);
			Pair<AircraftClass, PassengerRuleEvaluator> p = pc.nameObjectMapping.get(task.getDescription());
			AircraftClass acc = p.first();
			PassengerRuleEvaluator evaluator = p.second();
			int days = evaluator.getStatus(acc);
			b.append(' ');
			b.append((days>0)?Nls.instance.getFormattedTemplate("Properties.passengerRule.satisfiedFor", days): Nls.instance.getString("Properties.passengerRule.notSatisfied"));
			
			return b.toString();
		}
		
	};

	/**
	 * When the status is positive, the tooltip shows the validity interval from the bar's own
	 * start and end. For aerobatic bars it also shows the flights-after-rating count from the
	 * aerobatic evaluator.
	 */
	protected class TooltipGenerator implements CategoryToolTipGenerator {

		@Override
		public String generateToolTip(CategoryDataset dataset, int row, int column) {
			StringBuilder b = new StringBuilder();

			PassengerRuleChartComposite pc = PassengerRuleChartComposite.this;
			Task task = pc.taskSeries.get(column);
			Pair<AircraftClass, PassengerRuleEvaluator> p = pc.nameObjectMapping.get(task.getDescription());
			AircraftClass acc = p.first();
			PassengerRuleEvaluator evaluator = p.second();
			int days = evaluator.getStatus(acc);

			if (days>0) {
				Date start = task.getDuration().getStart();
				Date end = task.getDuration().getEnd();
				b.append(Nls.instance.getFormattedTemplate("Properties.PassengerRuleGantt.ValidityInterval", start, end));
			}
			
			if (evaluator instanceof AerobaticPassengerRuleEvaluator) {
				if (b.length()>0)
					b.append("");

				int flightsAfterTest = ((AerobaticPassengerRuleEvaluator)evaluator).getDetailStatusFlightsAfterRating(acc);
				b.append(Nls.instance.getFormattedTemplate("Properties.ratings.aerobatic.flightsAfterTest", flightsAfterTest));
			}
			
			return b.toString();
		}
		
	};
	
}
