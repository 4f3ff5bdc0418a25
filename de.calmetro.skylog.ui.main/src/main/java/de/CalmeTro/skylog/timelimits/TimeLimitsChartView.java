/*
 * Shows time-limit charts for one person in two side-by-side tab folders whose tabs come from an
 * extension point; wide tabs go left and the others right. The person follows the workbench
 * selection: a flight log's owner, the owner of a flight log view child's log, or a selected
 * pilot. A background Job then pushes that person to every tab through setInput. The view also
 * holds the rating filter; tabs read it through the IViewWithRatingFilter methods, and changing it
 * refreshes all tabs. Tab selections and the filter are written to the part's persisted state when
 * the workbench saves it.
 */
package de.CalmeTro.skylog.timelimits;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogViewChild;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.PersistState;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;

/**
 * View showing which ratings and rules are valid or will become invalid soon.
 * 
 */
public class TimeLimitsChartView implements IViewWithRatingFilter {

	public final static String ID = "de.calmetro.skylog.ui.main.part.timeLimitsChart";

	// persistence of tab selections
	public static final String SETTINGS_LEFT_TAB_SELECTION = "TimeLimitsChartView.leftTabSelection";
	public static final String SETTINGS_RIGHT_TAB_SELECTION = "TimeLimitsChartView.rightTabSelection";

	/**
	 * savePartState writes the string forms of the selected classes and rating types under these
	 * keys.
	 */
	public static final String SETTINGS_SHOW_CLASSRATINGS = "TimeLimitsChartView.ShowClassRatings";
	public static final String SETTINGS_SHOW_RATINGS = "TimeLimitsChartView.ShowRatings";
    /**
     * Viewer, if currently displayed. <code>null</code> otherwise.
     */
    private Composite viewer;
    
    /**
     * Tab folders in left and right column.
     */
    private TabFolder rightTabFolder;
	private TabFolder leftTabFolder;
    
    /**
     * Person displayed.
     */
    private Person personSelection;

	@PostConstruct
	public void createPartControl(Composite parent, EPartService partService) {
		initGui(parent);
		initTabSelection(partService);
	}
    
	@Focus
	public void setFocus() {
		viewer.setFocus();
	}
	
	@PersistState
	public void savePartState(EPartService partService) {
		// If the part is not found in the model, nothing is saved.
		MPart part = partService.findPart(ID);
		if (part==null) {
			return;
		}
		Map<String, String> state = part.getPersistedState();

		// persist selection for next program start.
		state.put(SETTINGS_LEFT_TAB_SELECTION, Integer.toString(leftTabFolder.getSelectionIndex()));
		state.put(SETTINGS_RIGHT_TAB_SELECTION, Integer.toString(rightTabFolder.getSelectionIndex()));

		Set<AircraftClass> acClasses = getSelectedClassRatings();
		state.put(SETTINGS_SHOW_CLASSRATINGS, AircraftClass.aircraftClassesToString(acClasses));

		Set<RatingType> ratings = getSelectedRatings();
		state.put(SETTINGS_SHOW_RATINGS, RatingType.ratingTypesToString(ratings));
	}
	
	private void initTabSelection(EPartService partService) {
		MPart part = partService.findPart(ID);
		// Stored indices are parsed with Integer.valueOf, so a non-numeric value throws
		// NumberFormatException.
		Map<String, String> state = part.getPersistedState();
		String sel = state.get(SETTINGS_LEFT_TAB_SELECTION);
		if (sel!=null) {
			selectTab(leftTabFolder, Integer.valueOf(sel));
		}
		sel = state.get(SETTINGS_RIGHT_TAB_SELECTION);
		if (sel!=null) {
			selectTab(rightTabFolder, Integer.valueOf(sel));
		}
	}

    private void selectTab(TabFolder tabFolder, Integer i) {
		if (i==null)
			return;
		// A negative index, as saved when no tab was selected, leaves the folder's default
		// selection.
		if (i<0)
			return;
		tabFolder.setSelection(i);
    }

    /**
     * Initializes GUI.
     * 
     * @param parent
     *            Composite as initially given at creation of
     *            <code>createPartControl</code>.
     */
    private void initGui(Composite parent) {
    	// Two grid columns, each folder filling its cell and taking extra space in both
    	// directions.
    	viewer = new Composite(parent, SWT.NONE);
    	GridLayout layout = new GridLayout();
    	layout.numColumns = 2;
    	viewer.setLayout(layout);
    	
    	/* create tab folders */
    	leftTabFolder = new TabFolder(viewer, SWT.BOTTOM);
    	leftTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    	leftTabFolder.setLayout(new FillLayout());
    	rightTabFolder = new TabFolder(viewer, SWT.BOTTOM);
    	rightTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    	rightTabFolder.setLayout(new FillLayout());
    	
		/* dynamically fill in tabs */
		tabItems = new ArrayList<ITimeLimitsChartViewTab>();
        IDataManager dm = datamanagerService.getDataManager();
        // Each configuration element names a tab class. Tabs whose shouldBeVisible is false are
        // never created and never get input. An element that fails to load is logged and skipped,
        // so the other tabs still appear.
        IExtensionPoint point = registry.getExtensionPoint("de.calmetro.skylog.ui.main.skylogTimeLimitsChartViewTabItem");
        for (IExtension ext : point.getExtensions()) {
            for (IConfigurationElement el : ext.getConfigurationElements()) {
                try {
                	ITimeLimitsChartViewTab item = (ITimeLimitsChartViewTab)el.createExecutableExtension("class");
                	if (item.shouldBeVisible()) {
                		// Wide tabs go to the left folder, all others to the right.
                		item.createTabItem(dm, (item.isWide())?leftTabFolder:rightTabFolder, SWT.NONE);
                		item.setRatingFilterProvider(this);
                		tabItems.add(item);
                	}
                } catch (CoreException | InvalidRegistryObjectException e) {
                    logger.error(e);
                }
            }
        }

    }

	@Inject
	protected IExtensionRegistry registry;

	@Inject
	protected EPartService partService;

	@Inject
	protected Logger logger;

	@Inject
	protected IDataManagerService datamanagerService;

	/**
	 * Set in initGui; setInput iterates it, so setInput can only run after createPartControl.
	 */
	private List<ITimeLimitsChartViewTab> tabItems;

    /**
     * Sets the new person.
     * 
     * @param p
     *            New person.
     * @param monitor 
     *            Progress monitor, may be <code>null</code>.
     */
    public void setInput(final Person p, IProgressMonitor monitor) {
    	// Runs on the update job's worker thread when started from selectionChanged, or on the
    	// caller's thread with a null monitor from setRatingFilter. Each tab receives the same
    	// person and monitor.
    	personSelection = p;
    	for (ITimeLimitsChartViewTab tab : tabItems) {
    		tab.setInput(p, monitor);
    	}
    }

	/**
	 * E4 calls this injected method again whenever the active selection changes, and only the
	 * parameter matching the selection's type is non-null. A flight log wins over a view child,
	 * which wins over a person. A person who is not a pilot, or any other selection, keeps the
	 * previous person and starts no update.
	 */
	@Inject
	public void selectionChanged(EModelService modelService, MApplication app, 
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) FlightLog log, 
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) FlightLogViewChild logViewChild, 
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Person person) {
    	if (log!=null) {
    		personSelection = log.getOwner();
    	} else if (logViewChild!=null) {
    		personSelection = logViewChild.getFlightlog().getOwner();
    	} else if ((person!=null) && person.isPilot()) {
    		personSelection = person;
    	} else {
    		return;
    	}
    	
		// Before the GUI exists or after it is disposed, the person is only remembered.
		if ((viewer!=null) && (!viewer.isDisposed())) {
			Job job = getUpdateJob();
			job.schedule();
		}
	}

	protected Job getUpdateJob() {
		// personSelection is read when the job runs, not when it is scheduled, so a selection made
		// before the job starts is the one charted.
		return new Job(Nls.instance.getString("Messages.limits.updating")) {
			@Override
			public IStatus run(IProgressMonitor monitor) {
				setInput(personSelection, monitor);
				return Status.OK_STATUS;
			}
		};
	}

	//--------------------------------------------------------------
	// support for filtering of aircraft classes
	//--------------------------------------------------------------
	private Set<RatingTypeMapper> ratingFilter = new HashSet<RatingTypeMapper>();

	/**
	 * An empty filter means no filtering, so every class and rating type is shown. This method
	 * returns the live set, while setRatingFilter replaces it with a copy.
	 */
	@Override
	public Set<RatingTypeMapper> getRatingFilter() {
		return ratingFilter;
	}
	
	/**
	 * Splits the filter: class-rating entries yield their aircraft classes here, and the other
	 * entries yield rating types in getSelectedRatings. Example: a class-rating entry for class A
	 * plus a non-class entry for NVFR gives {A} here and {NVFR} there.
	 */
	@Override
	public Set<AircraftClass> getSelectedClassRatings() {
	    Set<AircraftClass> answer = new HashSet<AircraftClass>();
	    for (RatingTypeMapper rtm : ratingFilter) {
	    	if (rtm.isClassRating())
	    		answer.add(rtm.getAcClass());
	    }
	    return answer;
	}

	@Override
	public Set<RatingType> getSelectedRatings() {
	    Set<RatingType> answer = new HashSet<RatingType>();
	    for (RatingTypeMapper rtm : ratingFilter) {
	    	if (!rtm.isClassRating())
	    		answer.add(rtm.getRating());
	    }
	    return answer;
	}

	@Override
	public void setRatingFilter(Set<RatingTypeMapper> ratingFilter) {
		// The caller's set is copied, then all tabs refresh synchronously with no monitor.
		this.ratingFilter = new HashSet<RatingTypeMapper>(ratingFilter);
		setInput(personSelection, null);
	}

	@Override
	public boolean isRatingShown(AircraftClass acc) {
		// With a non-empty filter that holds only rating types, no class passes this check.
		if (ratingFilter.isEmpty())
			return true;
		
		Set<AircraftClass> selectedRatings = getSelectedClassRatings();
		return selectedRatings.contains(acc);
	}

	@Override
	public boolean isRatingShown(RatingType rt) {
		if (ratingFilter.isEmpty())
			return true;
		
		Set<RatingType> selectedRatings = getSelectedRatings();
		return selectedRatings.contains(rt);
	}

	@Override
	public boolean isFilterEmpty() {
		return ratingFilter.isEmpty();
	}

}
