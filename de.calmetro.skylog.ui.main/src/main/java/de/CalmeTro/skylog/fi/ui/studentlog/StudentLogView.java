/*
 * Shows a student's training logs in an e4 part. A read-only combo lists the logs of the current
 * student, and choosing one passes it to a StudentLogContentsProvider that was built with this
 * view. The public setters near the end fill the licence, ratings, time and landing rows, check
 * boxes and status text. The student arrives through workbench selections injected into
 * selectionChanged, which calls setInput to reload both the combo and the provider.
 * createPartControl builds all widgets before it creates the provider, and dispose later detaches
 * the provider and the combo listener and frees the warning image.
 */
package de.CalmeTro.skylog.fi.ui.studentlog;

import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.rcp.model.MenuUtils;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * This class displays some information about a student log.
 *
 * The student log displays the following data:
 * <ul>
 * <li>Licence name and aspired ratings of the student log</li>
 * <li>Training times and landings</li>
 * <li>Introductions, radio privilege, theory exam and training status</li>
 * </ul>
 * This class maintains the GUI elements for the student log.
 *
 * The student log view reacts on the selection of a person or
 * a student log.
 *
 */
public class StudentLogView implements IStudentLogView, IStudentLogProvider {

	public static final String ID = "de.calmetro.skylog.ui.main.part.StudentLogPart";

	/**
	 * Each key is used twice: addTableItem translates it into a row label, and setTableValue
	 * translates it again to find that row, so a key must map to a distinct text within its table.
	 */
	private static final String LANDINGS_NVFR = "Properties.StudentLog.landings.nvfr";
	private static final String LANDINGS_NVFR_SOLO = "Properties.StudentLog.landings.nvfrSolo";
	private static final String LANDINGS_NOT_HOME_SOLO = "Properties.StudentLog.landings.notHomeSolo";
	private static final String LANDINGS_NOT_HOME = "Properties.StudentLog.landings.notHome";
	private static final String LANDINGS_SOLO = "Properties.StudentLog.landings.solo";
	private static final String LANDINGS_ALL = "Properties.StudentLog.landings.all";

	private static final String TIMES_CROSS_COUNTRY_NVFR = "Properties.StudentLog.times.crossCountryNVFR";
	private static final String TIMES_NVFR = "Properties.StudentLog.times.nvfr";
	private static final String TIMES_CVFR = "Properties.StudentLog.times.cvfr";
	private static final String TIMES_SIMULATOR = "Properties.StudentLog.times.simulator";
	private static final String TIMES_CROSS_COUNTRY_SOLO = "Properties.StudentLog.times.crossCountrySolo";
	private static final String TIMES_CROSS_COUNTRY = "Properties.StudentLog.times.crossCountry";
	private static final String TIMES_SOLO = "Properties.StudentLog.times.solo";
	private static final String TIMES_FLIGHT = "Properties.StudentLog.times.block";
	private static final String TIMES_AIRBORNE = "Properties.StudentLog.times.flight";

	@Inject
	ESelectionService selectionService;

	private Composite viewer;
	private ComboViewer comboViewer;
	private Text licenceText;
	private Text ratingsText;
	private Table timesTable;
	private Table landingsTable;
	private Button introUnusualAttitude;
	private Button introEmergency;
	private Button radioPrivilege;
	private Button theoryExam;
	private Text statusText;
	/**
	 * Created lazily by setStatusInfo on the first error, reused after that, and released in
	 * dispose.
	 */
	private Image statusImage = null;
	private StudentLogContentsProvider logContents = null;
	private IStudentLogManager slogmanager;
	protected ISelectionChangedListener selectionChangedListener;

	//used by main input
	private Person student = null;

	/**
	 * Bridges the combo to the provider and the workbench: a chosen log is shown first and then
	 * published as the part's selection.
	 */
	protected class SelectionListener implements ISelectionChangedListener {
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			ISelection selection = event.getSelection();
			// A cleared combo withdraws this part's selection instead of publishing an empty one.
			if (selection.isEmpty()) {
				selectionService.setSelection(null);
				return;
			}
			// The cast relies on the combo input holding only StudentLog elements, which
			// setStudentLogs guarantees by feeding it the logs of one student.
			Object first = ((IStructuredSelection)event.getSelection()).getFirstElement();
			StudentLog log = (StudentLog)first;
			logContents.setInput(log);
			selectionService.setSelection(first);
		}		
	}

	@PostConstruct
	public void createPartControl(Composite parent, IDataManagerService dms, EMenuService menuService, @Named("activeShell")Shell shell) {
		// The widgets are built before the provider exists, so no combo selection event can reach
		// the listener while logContents is still null; the combo also has no input yet at that
		// point.
		IDataManager dm = dms.getDataManager();
		initGui(parent);
		slogmanager = dm.getStudentLogManager();
		logContents = new StudentLogContentsProvider(dm, this);
		// The log manager is attached first and the person is then set to null, so the provider
		// starts with no student shown.
		logContents.setInput(this, slogmanager);
		logContents.setInput((Person)null);
		// Attaches the part's popup menu to the composite and, by the helper's name, to its
		// children, so a right click anywhere in the view opens it.
		MenuUtils.recursivelySetMenu(menuService, viewer, "de.calmetro.skylog.ui.main.StudentLogPart.popupmenu");
	}

	private void addLabel(Composite parent, String key) {	
		Label aLabel = new Label(parent, SWT.NONE);
		aLabel.setText(Nls.instance.getString(key));
		aLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
	}

	/**
	 * Check boxes are disabled because they only mirror log data; the user cannot toggle them.
	 */
	private Button addCheckButton(Composite parent) {
		Button b = new Button(parent, SWT.CHECK);
		b.setEnabled(false);
		b.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		return b;
	}

	@Override
	public void setStudentLogs(Person student) {
		// Returns while the combo does not exist yet, which covers calls that arrive before
		// initGui has finished.
		if (comboViewer == null) {
			return;
		}

		// The current choice is saved before the input is replaced and then reapplied, so
		// reloading the same student keeps the chosen log.
		ISelection selection = comboViewer.getSelection();
		if (student == null) {
			comboViewer.setInput(null);
		}
		else {
			Set<StudentLog> logs = slogmanager.queryByStudent(student);
			comboViewer.setInput(StudentLog.sort(logs));
		}
		if (selection != null) {
			comboViewer.setSelection(selection);
		}
	}

	@Override
	public void selectFirstStudentLog(StudentLog element) {
		// Setting the selection fires the combo's SelectionListener as a JFace viewer does, so the
		// contents are updated and the log is published as if the user had picked it.
		ISelection sel = new StructuredSelection(element);
		comboViewer.setSelection(sel);
	}

	private void initGui(Composite parent) {
		ScrolledComposite s = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		s.setExpandVertical(true);
		s.setExpandHorizontal(true);
		s.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		viewer = new Composite(s, SWT.NONE);
		s.setContent(viewer);

		GridLayout layout = new GridLayout();
		// Six columns hold one row: the combo spanning 2, then the licence label and text, then
		// the ratings label and text, which is 2 + 4 = 6.
		layout.numColumns = 6;
		viewer.setLayout(layout);

		Combo studentLogCombo = new Combo(viewer, SWT.BORDER | SWT.READ_ONLY);
		setStudentLogs(null);
		GridData gd = new GridData(GridData.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = 2;
		studentLogCombo.setLayoutData(gd);
		comboViewer = new ComboViewer(studentLogCombo);
		StudentLogListContentsProvider sllContentsProvider = new StudentLogListContentsProvider();
		comboViewer.setContentProvider(sllContentsProvider);
		comboViewer.setLabelProvider(new StudentLogLabelProvider());
		selectionChangedListener = new SelectionListener();
		comboViewer.addSelectionChangedListener(selectionChangedListener);

		addLabel(viewer, "Properties.StudentLog.Licence");
		licenceText = new Text(viewer, SWT.BORDER | SWT.READ_ONLY);
		// The licence field accepts at most 15 characters.
		licenceText.setTextLimit(15);
		licenceText.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		addLabel(viewer, "Properties.StudentLog.AspiredRatingsShort");
		ratingsText = new Text(viewer, SWT.BORDER | SWT.READ_ONLY);
		ratingsText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));

		Group g = new Group(viewer, SWT.NONE);
		g.setText(Nls.instance.getString("Properties.StudentLog.Training"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The training group spans all 6 columns of the outer grid. Its own 4 columns take its
		// four children, the times group, the landings group, the introduction composite and the
		// status group, side by side.
		gd.horizontalSpan = 6;
		g.setLayoutData(gd);
		layout = new GridLayout();
		layout.numColumns = 4;
		g.setLayout(layout);
		createTimesTable(g);
		createLandingsTable(g);
		createIntroductionComposite(g);
		createStatusComposite(g);

		// The scrolled composite shows scroll bars whenever the part is smaller than this
		// preferred size of the whole form.
		s.setMinSize(viewer.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Wraps the table in a titled one-column group and returns the table; callers must add columns
	 * before adding rows, because addTableItem writes to column 0.
	 */
	private Table createDefaultTable(Composite parent, String headerKey) {	
		Group g = new Group(parent, SWT.NONE);
		g.setText(Nls.instance.getString(headerKey));
		g.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		g.setLayout(layout);

		Table t = new Table(g, SWT.H_SCROLL | SWT.V_SCROLL | SWT.HIDE_SELECTION);
		TableLayout tLayout = new TableLayout();
		t.setLinesVisible(true);
		t.setHeaderVisible(true);
		t.setLayout(tLayout);
		return t;
	}

	private void addTableItem(Table t, String key) {
		TableItem item = new TableItem(t, SWT.NONE);
		// Only the label column is filled here; column 1 stays empty until a setter writes a value
		// through setTableValue.
		item.setText(0, Nls.instance.getString(key));
	}

	private void createTimesTable(Group g) {
		timesTable = createDefaultTable(g, "Properties.StudentLog.times");
		TableColumnSpec[] columnSpecs = new TableColumnSpec[] {
				new TableColumnSpec(timesTable, Nls.instance.getString("Properties.StudentLog.sortOfTime"), SWT.LEFT, true, 130, 10),
				new TableColumnSpec(timesTable, Nls.instance.getString("Properties.StudentLog.time"), SWT.LEFT, true, 100, 8),
		};
		for (int i = 0; i < columnSpecs.length; i++) {
			columnSpecs[i].createColumn();
		}
		timesTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// This order is only the display order; the setters find rows by label, so moving a line
		// here does not affect them.
		addTableItem(timesTable, TIMES_AIRBORNE);
		addTableItem(timesTable, TIMES_FLIGHT);
		addTableItem(timesTable, TIMES_SOLO);
		addTableItem(timesTable, TIMES_CROSS_COUNTRY);
		addTableItem(timesTable, TIMES_CROSS_COUNTRY_SOLO);
		addTableItem(timesTable, TIMES_NVFR);
		addTableItem(timesTable, TIMES_CROSS_COUNTRY_NVFR);
		addTableItem(timesTable, TIMES_CVFR);
		addTableItem(timesTable, TIMES_SIMULATOR);
	}

	private void createIntroductionComposite(Group g) {	
		Composite c = new Composite(g, SWT.NONE);
		c.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false));
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		c.setLayout(layout);
		addLabel(c, "Properties.StudentLog.intro.unusualAttitudes");
		introUnusualAttitude = addCheckButton(c);
		addLabel(c, "Properties.StudentLog.intro.emergencies");
		introEmergency = addCheckButton(c);
		// An empty label spanning both columns leaves a blank row between the introduction checks
		// and the radio and theory checks.
		Label aLabel = new Label(c, SWT.NONE);
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.horizontalSpan = 2;
		aLabel.setLayoutData(gd);
		addLabel(c, "Properties.StudentLog.RadioPrivilege");
		radioPrivilege = addCheckButton(c);
		addLabel(c, "Properties.StudentLog.TheoryExamDate");
		theoryExam = addCheckButton(c);
	}

	private void createStatusComposite(Group g) {
		Group s = new Group(g, SWT.NONE);
		s.setText(Nls.instance.getString("Properties.StudentLog.TrainingStatus"));
		s.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		s.setLayout(layout);
		// The status text is read-only but scrollable, so long status messages can be read in
		// full.
		statusText = new Text(s, SWT.BORDER | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		statusText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	private void createLandingsTable(Group g) {
		landingsTable = createDefaultTable(g, "Properties.StudentLog.landings");
		TableColumnSpec[] columnSpecs = new TableColumnSpec[] {
				new TableColumnSpec(landingsTable, Nls.instance.getString("Properties.StudentLog.sortOfLanding"), SWT.LEFT, true, 100, 10),
				new TableColumnSpec(landingsTable, Nls.instance.getString("Properties.StudentLog.noOfLanding"), SWT.LEFT, true, 50, 7),
		};
		for (int i = 0; i < columnSpecs.length; i++) {
			columnSpecs[i].createColumn();
		}
		landingsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		addTableItem(landingsTable, LANDINGS_ALL);
		addTableItem(landingsTable, LANDINGS_SOLO);
		addTableItem(landingsTable, LANDINGS_NOT_HOME);
		addTableItem(landingsTable, LANDINGS_NOT_HOME_SOLO);
		addTableItem(landingsTable, LANDINGS_NVFR);
		addTableItem(landingsTable, LANDINGS_NVFR_SOLO);
	}

	@PreDestroy
	public void dispose() {
		// The image is disposed explicitly because SWT images hold system resources that are not
		// freed with the widget.
		if (statusImage != null) {
			statusImage.dispose();
			statusImage = null;
		}
		if (logContents != null) {
			// Detaches this view and the log manager from the provider before the reference is
			// dropped.
			logContents.setInput(this, null);
			logContents = null;
		}
		// The listener is removed only if the combo was created, since a part disposed before
		// initGui ran has no viewer.
		if (comboViewer != null) {
			comboViewer.removeSelectionChangedListener(selectionChangedListener);
			selectionChangedListener = null;
		}
	}

	@Focus
	public void setFocus() {
		comboViewer.getControl().setFocus();
	}

	/**
	 * Ignored until createPartControl has created the provider, because selection injections can
	 * arrive before then. The order reloads the combo first, then the provider, and only then
	 * records the student.
	 */
	private void setInput(Person p) {
		if (logContents == null) {
			return;
		}
		setStudentLogs(p);
		logContents.setInput(p);
		student = p;
	}

	public Person getStudent() {
		return student;
	}


	/**
	 * Delegates to the provider, which holds the log currently shown.
	 */
	public StudentLog getStudentLog() {
		return logContents.getStudentLog();
	}

	/**
	 * Fed by the e4 context with the active part and the current workbench selection, each
	 * injected only if it has the matching type. A log chosen in the student-logs part selects
	 * that log's student and then the log itself, unless the combo already holds that log: every
	 * log this view publishes is the combo's choice, and may come back here as if chosen in that
	 * part. A Person from any part is shown directly. An empty selection from the person part
	 * clears the view. Any other change is ignored, so selections this view publishes do not
	 * reset it.
	 */
	@SuppressWarnings("restriction")
	@Inject
	public void selectionChanged(@Optional @Named("e4ActivePart")MPart part,
			@Optional @Named("org.eclipse.ui.selection")
			Person p,
			@Optional @Named("org.eclipse.ui.selection")
			StudentLog sl) {

		// Element id of the part that lists student logs; only logs selected there are taken as
		// input.
		boolean fromStudentLogsView = part != null && "de.calmetro.skylog.ui.main.part.studentlogs".equals(part.getElementId());

		// Without the combo check, a log published by this view's own combo could come back here
		// and reload the same student, resetting the combo.
		if (sl != null && fromStudentLogsView && (comboViewer == null || !sl.equals(comboViewer.getStructuredSelection().getFirstElement()))) {
			setInput(sl.getStudent());
			// comboViewer can be null here when the injection arrives before initGui; setInput
			// then returns early as well.
			if (comboViewer != null) {
				comboViewer.setSelection(new StructuredSelection(sl));
			}
			return;
		}

		if (p != null) {
			setInput(p);
			return;
		}

		boolean fromPersonView = part != null && "de.calmetro.skylog.ui.main.part.person".equals(part.getElementId());
		if (fromPersonView) {
			setInput(null);
			return;
		}
	}

	public void setLicenceName(String name) {
		// Replaces the text as given; setTextLimit(15) caps typed input, not text set by program,
		// as SWT's Text does.
		licenceText.setText(name);
	}

	/**
	 * Joins the ratings with ", ", so ["A", "B", "C"] becomes "A, B, C", one rating gives no
	 * separator, and an empty list clears the field.
	 */
	public void setAspiredRatings(List<String> ratings) {
		StringBuilder b = new StringBuilder();
		for (Iterator<String> i = ratings.iterator(); i.hasNext();) {
			String s = i.next();
			b.append(s);
			if (i.hasNext()) {
				b.append(", ");
			}
		}
		ratingsText.setText(b.toString());
	}

	/**
	 * Finds the row whose first cell equals the translated label of the key and writes the value
	 * into its second cell. The first matching row wins, and an unknown key changes nothing.
	 */
	private void setTableValue(Table t, String key, String value) {
		String l = Nls.instance.getString(key);
		for (TableItem item : t.getItems()) {
			if (item.getText(0).equals(l)) {
				item.setText(1, value);
				return;
			}
		}
	}

	public void setTotalTimeAirborne(String s) {
		setTableValue(timesTable, TIMES_AIRBORNE, s);
	}

	public void setTotalFlightTime(String s) {
		setTableValue(timesTable, TIMES_FLIGHT, s);
	}

	public void setTotalTimeSolo(String s) {
		setTableValue(timesTable, TIMES_SOLO, s);
	}

	public void setTotalTimeCrossCountry(String s) {
		setTableValue(timesTable, TIMES_CROSS_COUNTRY, s);
	}

	public void setTotalTimeCrossCountrySolo(String s) {
		setTableValue(timesTable, TIMES_CROSS_COUNTRY_SOLO, s);
	}

	public void setTotalTimeSimulator(String s) {
		setTableValue(timesTable, TIMES_SIMULATOR, s);	
	}

	public void setTotalTimeNvfr(String s) {
		setTableValue(timesTable, TIMES_NVFR, s);	
	}

	public void setTotalTimeCvfr(String s) {
		setTableValue(timesTable, TIMES_CVFR, s);	
	}

	public void setTotalTimeCrossCountryNvfr(String s) {
		setTableValue(timesTable, TIMES_CROSS_COUNTRY_NVFR, s);	
	}

	public void setTotalNoOfLandings(String s) {
		setTableValue(landingsTable, LANDINGS_ALL, s);
	}

	public void setNoOfLandingsNotHome(String s) {
		setTableValue(landingsTable, LANDINGS_NOT_HOME, s);
	}

	public void setNoOfLandingsSolo(String s) {
		setTableValue(landingsTable, LANDINGS_SOLO, s);
	}

	public void setNoOfLandingsNotHomeSolo(String s) {
		setTableValue(landingsTable, LANDINGS_NOT_HOME_SOLO, s);
	}

	public void setNoOfLandingsNfvr(String s) {
		setTableValue(landingsTable, LANDINGS_NVFR, s);
	}

	public void setNoOfLandingsNfvrSolo(String s) {
		setTableValue(landingsTable, LANDINGS_NVFR_SOLO, s);
	}

	public void setHasUnusualAttitudesTraining(boolean b) {
		introUnusualAttitude.setSelection(b);
	}

	public void setHasEmergencyTraining(boolean b) {
		introEmergency.setSelection(b);
	}

	public void setHasRadioPrivilege(boolean b) {
		radioPrivilege.setSelection(b);
	}

	public void setHasTheoryExam(boolean b) {
		theoryExam.setSelection(b);
	}

	/**
	 * Marks an error with a warning image behind the text; a non-error message removes that image.
	 */
	public void setStatusInfo(String s, boolean error) {
		if (error) {
			if (statusImage == null) {
				ImageDescriptor id = getImageDescriptor("WarningGray.bmp");
				statusImage = id.createImage();
			}
			statusText.setBackgroundImage(statusImage);
		}
		else {
			statusText.setBackgroundImage(null);
		}
		statusText.setText(s);
	}

	private ImageDescriptor getImageDescriptor(String path) {
		// Looks the icon up under "icons/" in the bundle that contains this class, not in the
		// bundle of the code that calls it.
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		URL url = FileLocator.find(bundle, new Path("icons/"+path), null);
		return ImageDescriptor.createFromURL(url);
	}
}
