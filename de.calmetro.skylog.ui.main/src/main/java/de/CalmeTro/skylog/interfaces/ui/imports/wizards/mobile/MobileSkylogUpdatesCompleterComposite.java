/*
 * Shows incoming mobile updates in a table: each top-level update is followed by its children, and
 * each row has a red, yellow or green status icon. The user can assign matching student logs or
 * lessons by hand through selection dialogs, or rerun automatic matching for all updates.
 * setUpdates flattens the updates into updateChildren, and that list backs the viewer. updateState
 * then recomputes the two aggregate flags, refreshes the table, adjusts the buttons and passes a
 * synthetic selection event to the listener given at construction. initFields creates the group,
 * table and buttons that initGui then lays out, and setUpdates must run before updateState or
 * either select handler reads updateChildren.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.fi.ui.studentlog.StudentLogSelectionDialog;
import de.CalmeTro.skylog.interfaces.imports.updates.IUpdate;
import de.CalmeTro.skylog.interfaces.imports.updates.IUpdateChild;
import de.CalmeTro.skylog.interfaces.imports.updates.LessonUpdate;
import de.CalmeTro.skylog.interfaces.imports.updates.StudentLogUpdate;
import de.CalmeTro.skylog.interfaces.imports.updates.Updates;
import de.CalmeTro.skylog.ui.SunTimesView;
import de.CalmeTro.skylog.util.jface.StatefulCompositeWIthTable;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;

import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The control used to compose the {@link MobileSkylogDataUpdateWizard}.
 */
class MobileSkylogUpdatesCompleterComposite extends StatefulCompositeWIthTable {

	/**
	 * Settings key for the table's column widths. It lives under the dialog settings section named
	 * after the wizard class.
	 */
	private static final String SETTINGS_COLUMN_WIDTHS_RECORDS = "completerPage.updateTable";

	/**
	 * Message keys, in column order. They are translated for the headers and also set as the
	 * viewer's column properties, and indexes 0 to 3 match the column indexes handled by
	 * UpdatesLabelProvider.
	 */
	private final String[] columns = {
			"Properties.MobileSkylogUpdate.status",
			"Properties.MobileSkylogUpdate.type",
			"Properties.MobileSkylogUpdate.description",
			"Properties.MobileSkylogUpdate.changes"
	};
	private Group updatesGroup;
	private TableViewer updatesViewer;
	/**
	 * Status icons. Red means no match, green a unique match and yellow a match that is not
	 * unique. They are created in initGui and disposed in dispose.
	 */
	private Image red, yellow, green;
	/**
	 * Type icons for the two select buttons and the defaults button, disposed in dispose.
	 */
	private Image studentLogIm, lessonIm, easaIm;
	private Button selectUpdateableButton;
	private Button fillStandardsButton;
	private Button selectUpdateableButtonFromMatches;
	private Updates updates;
	/**
	 * Flat list in table row order, so a table selection index can be used directly as an index
	 * into it. It stays null until setUpdates runs.
	 */
	private List<IUpdateChild> updateChildren;
	/**
	 * Both flags are recomputed from scratch on every updateState call.
	 */
	private boolean canImportAllRecords = false;
	private boolean nonUniqueMatches = false;

	/**
	 * The table exists only after initGui has run, so the focus call has to follow it.
	 */
	MobileSkylogUpdatesCompleterComposite(SelectionListener sl, Composite parent, int style) {
		super(sl, parent, style);
		this.initGui();
		table.setFocus();
		asnycGetState();
	}

	@Override
	protected String getTableColumnWidthsKey() {
		return SETTINGS_COLUMN_WIDTHS_RECORDS;
	}
	
	@Override
	protected String getDialogSettingsSection() {
		return MobileSkylogDataUpdateWizard.class.getSimpleName();
	}
	
	/**
	 * Flattens parent before children, e.g. updates A (children a1, a2) and B (child b1) become
	 * [A, a1, a2, B, b1]. findStudentLogUpdate depends on this order to find a lesson's owner.
	 */
	void setUpdates(Updates updates){
		this.updates = updates;
		List<IUpdateChild> allUpdates = new ArrayList<IUpdateChild>();
		for(IUpdate u : updates.getUpdates()) {
			allUpdates.add(u);
			allUpdates.addAll(u.getChildren());
		}
		this.updateChildren = allUpdates;
		this.updatesViewer.setInput(allUpdates);
		updateState();
	}
	
	
	/**
	 * Simulates a selection change of the table;
	 */
	private void fireEvent() {
		// The event names the table as its widget so the listener sees it as coming from the
		// table. KeyUp is only a marker type here.
		Event e = new Event();
		e.widget = table;
		e.display = table.getDisplay();
		e.type = SWT.KeyUp;
		selectionListener.widgetSelected(new SelectionEvent(e));
	}

	/**
	 * canImportAllRecords holds only if every row has a match, and nonUniqueMatches is set if any
	 * matched row is not unique. An empty list yields true and false.
	 */
	protected void updateState() {
		this.canImportAllRecords = true;
		this.nonUniqueMatches = false;
		for(IUpdateChild r : updateChildren) {
			if(r.hasMatch() == false) canImportAllRecords = false;
			if(r.hasMatch() && r.isMatchIsUnique() == false) nonUniqueMatches = true;
		}
		this.updatesViewer.refresh();
		this.setStateForSelectUpdateButtons();
		fireEvent();
	}

	/**
	 * Initialize the GUI components. Installs a simple grid layout. Subclasses
	 * should overwrite {@link #initFields()} and install their GUI components.
	 * <p>
	 */
	protected void initGui() {
		// initFields must run first because it creates the group, table and buttons that receive
		// layout data below.
		GridLayout layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		setLayout(layout);
		this.initFields();
		
		// The group spans the single outer column. Inside it, two columns hold the table (both
		// columns, five rows), then the two select buttons side by side, then the defaults button
		// across both columns.
		updatesGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 2;
		updatesGroup.setLayout(layout);
		table.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 5));
		selectUpdateableButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		selectUpdateableButtonFromMatches.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		fillStandardsButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		
		// The status images are loaded after initFields, but the label provider only reads them
		// when rows are painted.
		red = getImage("red16.gif");
		yellow = getImage("yellow16.gif");
		green = getImage("green16.gif");
		
	}
	
	/**
	 * Initialize the GUI fields: the update table with its viewer and the
	 * buttons to select matches and to fill in the defaults.
	 * <p>
	 */
	@Override
	protected void initFields() {
		super.initFields();
		
		this.updatesGroup = new Group(this, SWT.NONE);
		updatesGroup.setText(Nls.instance.getString("Properties.MobileSkylogUpdate.updates"));

		// getSelectionIndex on this table returns -1 when no row is selected, which the button
		// logic relies on.
		this.table = new Table(updatesGroup, SWT.H_SCROLL | SWT.V_SCROLL);
		TableLayout layout = new TableLayout();
		this.table.setLinesVisible(true);
		this.table.setHeaderVisible(true);
		this.table.setLayout(layout);
		// Initial widths are 60, 110, 200 and 200 for status, type, description and changes.
		TableColumnSpec[] tcSpecs = {
				new TableColumnSpec(table, 
					Nls.instance.getString(columns[0]), SWT.LEFT, true, 60),
				new TableColumnSpec(table, 
					Nls.instance.getString(columns[1]), SWT.LEFT, true, 110),
				new TableColumnSpec(table, 
					Nls.instance.getString(columns[2]), SWT.LEFT, true, 200),
				new TableColumnSpec(table, 
					Nls.instance.getString(columns[3]), SWT.LEFT, true, 200),
		};
		for(int i = 0; i < tcSpecs.length; i++) {
			TableColumn tc = tcSpecs[i].createColumn();
			tc.setImage(null);
		}
		
		this.updatesViewer = new TableViewer(table);
		this.updatesViewer.setContentProvider(new UpdatesContentProvider());
		this.updatesViewer.setLabelProvider(new UpdatesLabelProvider());
		this.updatesViewer.setColumnProperties(columns);
		// Keeps the select buttons' text, icon and enablement in step with the current row.
		this.updatesViewer.addSelectionChangedListener(event -> setStateForSelectUpdateButtons());
		
		selectUpdateableButton = new Button(updatesGroup, SWT.PUSH);
		selectUpdateableButton.setText(
				Nls.instance.getString("Wizard.page.ImportMobileSkylogData3.selectUpdateable"));
		studentLogIm = getImage("LearnToFly16.gif");
		lessonIm = getImage("Winddreieck16.gif");

		selectUpdateableButton.setEnabled(false);
		// These buttons are enabled only while a row is selected, so the index read here is not
		// -1. A student log row can be matched against every known student log, sorted by
		// StudentLog.sort. A lesson row can be matched against every lesson of its owning student
		// log, which must already be matched.
		selectUpdateableButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				MobileSkylogUpdatesCompleterComposite c = MobileSkylogUpdatesCompleterComposite.this;
				int i = table.getSelectionIndex();
				IUpdateChild u = c.updateChildren.get(i);
				Class<?> type = u.getUpdateType();
				if(type == StudentLogUpdate.class) {
					StudentLogUpdate su = (StudentLogUpdate) u;
					List<StudentLog> allLogs = StudentLog.sort(c.dataManager.getStudentLogManager().getStudentLogs());
					selectStudentLogMatch(su, allLogs);
				}
				else if(type == LessonUpdate.class) {
					LessonUpdate lu = (LessonUpdate) u;
					StudentLogUpdate su = findStudentLogUpdate(i);
					StudentLog log = su.getLog();
					if(log == null) {
						MessageDialog.openError(getShell(), 
								Nls.instance.getString("Title.Error"), 
								Nls.instance.getString("Error.MobileSkylogUpdate.noMatchingStudentLog"));
					}
					else {
						selectLessonMatch(lu, log.getLessons());
					}
				}
			}
			
		});
		
		selectUpdateableButtonFromMatches = new Button(updatesGroup, SWT.PUSH);
		selectUpdateableButtonFromMatches.setText(
				Nls.instance.getString("Wizard.page.ImportMobileSkylogData3.selectUpdateableFromMatches"));
		selectUpdateableButtonFromMatches.setEnabled(false);
		// Same as the button above, but it offers only the update's own match candidates.
		// setStateForSelectUpdateButtons enables it only when the selected row has a match that is
		// not unique.
		selectUpdateableButtonFromMatches.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				MobileSkylogUpdatesCompleterComposite c = MobileSkylogUpdatesCompleterComposite.this;
				int i = table.getSelectionIndex();
				IUpdateChild u = c.updateChildren.get(i);
				Class<?> type = u.getUpdateType();
				if(type == StudentLogUpdate.class) {
					StudentLogUpdate su = (StudentLogUpdate) u;
					selectStudentLogMatch(su, su.getMatchCandidates());
				}
				else if(type == LessonUpdate.class) {
					LessonUpdate lu = (LessonUpdate) u;
					StudentLogUpdate su = findStudentLogUpdate(i);
					StudentLog log = su.getLog();
					// A lesson's candidates are offered only once its owning student log update
					// has a log.
					if(log == null) {
						MessageDialog.openError(getShell(), 
								Nls.instance.getString("Title.Error"), 
								Nls.instance.getString("Error.MobileSkylogUpdate.noMatchingStudentLog"));
					}
					else {
						selectLessonMatch(lu, lu.getMatchCandidates());
					}
				}
			}
			
		});
		
		this.fillStandardsButton = new Button(updatesGroup, SWT.PUSH);
		fillStandardsButton.setText(Nls.instance.getString("Wizard.page.ImportFlightTimeLoggerData3.defaults"));
		easaIm = getImage("easa16.gif");
		fillStandardsButton.setImage(easaIm);
		// Reruns automatic matching over the whole Updates object, then recomputes the flags and
		// refreshes the table.
		fillStandardsButton.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Uses the field set by setUpdates, so this needs setUpdates to have run first.
				updates.searchMatchingObjects();
				updateState();
			}
			
		});
		
	}

	/**
	 * Preselects the update's current log, if any, and reads the first selection after open
	 * returns. A null result leaves the update as it is and triggers no refresh; otherwise the new
	 * log is set and updateState recomputes status and notifies the listener.
	 */
	private void selectStudentLogMatch(StudentLogUpdate su,
			List<StudentLog> selectableLogs) {
		StudentLogSelectionDialog d = new StudentLogSelectionDialog(getShell(), selectableLogs);
		d.setTitle(Nls.instance.getString("Title.Select.StudentLog"));
		d.setInitialElementSelections(Collections.singletonList(su.getLog()));
		d.open();
		StudentLog log = d.getFirstSelection();
		if(log != null) {
			su.setStudentLog(log);
			this.updateState();
		}
	}

	/**
	 * Walks upward from the row above the lesson to the nearest student log row. With [A, a1, a2,
	 * B, b1] and index 2, it checks a1, then A, and returns A.
	 */
	private StudentLogUpdate findStudentLogUpdate(int selectionIndex) {
		if(this.updateChildren.get(selectionIndex).getUpdateType() != LessonUpdate.class) {
			throw new IllegalStateException("A LessonUpdate must be selected.");
		}
		
		int i = selectionIndex-1;
		for(; i >= 0; i--) {
			if(this.updateChildren.get(i).getUpdateType() == StudentLogUpdate.class)
				break;
		}
		IUpdateChild u = this.updateChildren.get(i);
		if(u.getUpdateType() == StudentLogUpdate.class) {
			return (StudentLogUpdate) u;
		}
		throw new IllegalStateException("Cannot find log for lesson update.");
	}

	/**
	 * Mirrors selectStudentLogMatch for lessons: it preselects the current lesson and applies a
	 * non-null choice followed by updateState.
	 */
	private void selectLessonMatch(LessonUpdate lu,
			List<Lesson> selectableLessons) {
		LessonSelectionDialog d = new LessonSelectionDialog(getShell(), selectableLessons);
		d.setTitle(Nls.instance.getString("Title.Select.Lesson"));
		d.setInitialElementSelections(Collections.singletonList(lu.getLesson()));
		d.open();
		Lesson l = d.getFirstSelection();
		if(l != null) {
			lu.setLesson(l);
			this.updateState();
		}

	}

	
	/**
	 * Resolves the file under the icons folder of the bundle that contains SunTimesView. Each call
	 * creates a new Image that this class owns and must dispose.
	 */
	private Image getImage(String path) {
		Bundle bundle = FrameworkUtil.getBundle(SunTimesView.class);
		URL url = FileLocator.find(bundle, new Path("icons/" + path), null);
		ImageDescriptor image = ImageDescriptor.createFromURL(url);
		return image.createImage();
	}

	@Override
	public void dispose() {
		// Cleared first so that no further synthetic selection events reach the owner once
		// disposal has started.
		this.selectionListener = null;
		if(studentLogIm != null) {
			studentLogIm.dispose();
			studentLogIm = null;
		}
		if(easaIm != null) {
			easaIm.dispose();
			easaIm = null;
		}
		if(lessonIm != null) {
			lessonIm.dispose();
			lessonIm = null;
		}
		if(red != null) {
			red.dispose();
			red = null;
		}
		if(yellow != null) {
			yellow.dispose();
			yellow = null;
		}
		if(green != null) {
			green.dispose();
			green = null;
		}
		super.dispose();
	}

	/**
	 * Reflects the state as of the last updateState call.
	 */
	public final boolean canImportAllRecords() {
		return canImportAllRecords;
	}
	
	/**
	 * True when at least one matched row had more than one candidate at the last updateState.
	 */
	public final boolean hasNonUniqueMatches() {
		return nonUniqueMatches;
	}
  
	/**
	 * Chooses button text and icon by the selected row's type. With no selection, both buttons get
	 * the generic keys and no image and are disabled. For example, a selected lesson row whose
	 * match is not unique gets the lesson icon and the .Lesson keys, and both buttons are enabled.
	 */
	private void setStateForSelectUpdateButtons() {
		int i = table.getSelectionIndex();
		Image im = null;
		String key = "Wizard.page.ImportMobileSkylogData3.selectUpdateable";
		String keyMatches = "Wizard.page.ImportMobileSkylogData3.selectUpdateableFromMatches";
		boolean unique = false;
		if(i >= 0) {
			IUpdateChild u = updateChildren.get(i);
			// Despite its name, unique is set when the row has a match that is NOT unique; it
			// gates the from-matches button.
			unique = u.hasMatch() && u.isMatchIsUnique() == false;
			Class<?> type = u.getUpdateType();
			if(type == StudentLogUpdate.class) {
				im = studentLogIm;
				key = "Wizard.page.ImportMobileSkylogData3.selectUpdateable.StudentLog";
				keyMatches = "Wizard.page.ImportMobileSkylogData3.selectUpdateableFromMatches.StudentLog";
			}
			else if(type == LessonUpdate.class) {
				im = lessonIm;
				key = "Wizard.page.ImportMobileSkylogData3.selectUpdateable.Lesson";
				keyMatches = "Wizard.page.ImportMobileSkylogData3.selectUpdateableFromMatches.Lesson";
		   }
		}
		selectUpdateableButton.setImage(im);
		selectUpdateableButton.setText(Nls.instance.getString(key));
		selectUpdateableButton.setEnabled(i >= 0);
		
		selectUpdateableButtonFromMatches.setImage(im);
		selectUpdateableButtonFromMatches.setText(Nls.instance.getString(keyMatches));
		selectUpdateableButtonFromMatches.setEnabled(i >= 0 && unique);
	}
	
	
	/**
	 * Content provider for the update table.
	 * <p>
	 */
	protected class UpdatesContentProvider  implements IStructuredContentProvider {


		/**
		 * Ignores the viewer input and returns updateChildren, so rows appear in exactly the
		 * flattened order that the selection-index lookups assume.
		 */
		public Object[] getElements(Object inputElement) {
			if(updateChildren == null) return new Object[0];
			return updateChildren.toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}    

	protected class UpdatesLabelProvider extends LabelProvider implements ITableLabelProvider {

		/**
		 * Pattern passed to format on the airborne, flight and solo time values.
		 */
		private static final String HH_MM = "HH:mm";

		/**
		 * Short date style in the default locale, used for lesson dates.
		 */
		private final DateFormat dateFormater = DateFormat.getDateInstance(DateFormat.SHORT);

		/**
		 * Only the status column has an image. The traffic-light choice matches the rules
		 * updateState uses for its flags.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			if(columnIndex != 0) return null;
			IUpdateChild update  = (IUpdateChild) element;
			Image im = null;
			if(update.hasMatch() == false) im = MobileSkylogUpdatesCompleterComposite.this.red;
			else {
				if(update.isMatchIsUnique()) im = MobileSkylogUpdatesCompleterComposite.this.green;
				else im = MobileSkylogUpdatesCompleterComposite.this.yellow;
			}
			return im;
		}

		/**
		 * Column 0 shows only the icon. Column 1 builds its key from the type's simple name, e.g.
		 * "Properties.MobileSkylogUpdate.type.LessonUpdate". Indexes outside 0 to 3 return null.
		 */
		public String getColumnText(Object element, int columnIndex) {
			IUpdateChild r = (IUpdateChild) element;
			switch(columnIndex) {
			case 0:
				return "";
			case 1: 
				return Nls.instance.getString("Properties.MobileSkylogUpdate.type."+
						r.getUpdateType().getSimpleName());
			case 2:
				return describe(r);
			case 3:
				return describeChanges(r);
				
			}
			return null;
		}


		/**
		 * Matched rows describe the existing student log or lesson. Unmatched rows describe the
		 * incoming data through its identifying attributes, or the lesson date. Any other type
		 * throws.
		 */
		private String describe(IUpdateChild u){
			Class<?> type = u.getUpdateType();
			if(type == StudentLogUpdate.class) {
				StudentLogUpdate su = (StudentLogUpdate) u;
				if(su.hasMatch()) {
					StudentLog sl = su.getLog();
					return Nls.instance.getFormattedTemplate("Properties.MobileSkylogUpdate.description.studentlog",
							sl.getStudent().getFullName(),
							sl.getAspiredLicence().getTitle(),
							sl.getAspiredRatingsString());
				}
				else {
					return Nls.instance.getFormattedTemplate(
							"Properties.MobileSkylogUpdate.description.studentlog.noMatch",
							su.getMajorIdentifyingAttribut(),
							su.getAdditionalDetails(),
							su.getMinorIdentifyingAttribut());
				}
			}
			else if(type == LessonUpdate.class) {
				LessonUpdate lu = (LessonUpdate) u;
				if(lu.hasMatch()) {
					Lesson l = lu.getLesson();
					Person fi = l.getInstructor();
					// A lesson without an instructor shows "-" in place of the name.
					return Nls.instance.getFormattedTemplate("Properties.MobileSkylogUpdate.description.lesson",
							dateFormater.format(l.getDateOfLesson()),
							fi != null ? fi.getFullName() : "-");
				}
				else {
					return Nls.instance.getFormattedTemplate(
							"Properties.MobileSkylogUpdate.description.lesson.noMatch",
							dateFormater.format(lu.getDateOfLesson()));
				}
			}
			else {
				throw new IllegalArgumentException("Unknown update type "+type);
			}
		}

		/**
		 * Unmatched rows show no changes, because there is nothing yet to compare against. A
		 * matched student log shows only whether it has updates, while a matched lesson lists each
		 * change.
		 */
		private String describeChanges(IUpdateChild u){
			Class<?> type = u.getUpdateType();
			if(type == StudentLogUpdate.class) {
				StudentLogUpdate su = (StudentLogUpdate) u;
				if(su.hasMatch()) {
					return Nls.instance.getString(su.hasUpdates() ? 
							"Properties.MobileSkylogUpdate.description.updates" :
							"Properties.MobileSkylogUpdate.description.noUpdates");
				}
				else {
					return "";
				}
			}
			else if(type == LessonUpdate.class) {
				LessonUpdate lu = (LessonUpdate) u;
				if(lu.hasMatch()) {
					return createLessonUpdateDescription(lu);
				}
				else {
					return "";
				}
			}
			else {
				throw new IllegalArgumentException("Unknown update type "+type);
			}
		}

		/**
		 * Appends one line per changed lesson field, then the exercise lines, each ending in a
		 * newline. The last newline is then removed, so two changes give "line1\nline2", and no
		 * changes give an empty string.
		 */
		private String createLessonUpdateDescription(LessonUpdate lu) {
			StringBuilder b = new StringBuilder();
			if(lu.isInstructorUpdated()) {
				b.append(Nls.instance.getFormattedTemplate(
						"Properties.MobileSkylogUpdate.updates.fi", lu.getInstructor().getFullName())).append('\n');
			}
			if(lu.isTimeAirborneUpdated()) {
				b.append(Nls.instance.getFormattedTemplate(
						"Properties.MobileSkylogUpdate.updates.timeAirborne", lu.getTimeAirborne().format(HH_MM))).append('\n');
			}
			if(lu.isFlightTimeUpdated()) {
				b.append(Nls.instance.getFormattedTemplate(
						"Properties.MobileSkylogUpdate.updates.flightTime", lu.getFlightTime().format(HH_MM))).append('\n');
			}
			if(lu.isSoloTimeUpdated()) {
				b.append(Nls.instance.getFormattedTemplate(
						"Properties.MobileSkylogUpdate.updates.soloTime", lu.getSoloTime().format(HH_MM))).append('\n');
			}
			if(lu.isNoOfLandingsUpdated()) {
				b.append(Nls.instance.getFormattedTemplate(
						"Properties.MobileSkylogUpdate.updates.noOfLandings", lu.getNoOfLandings())).append('\n');
			}
			if(lu.isNoOfLandingsNotHomeBaseUpdated()) {
				b.append(Nls.instance.getFormattedTemplate(
						"Properties.MobileSkylogUpdate.updates.noOfLandingsNotAtHomeBase", lu.getNoOfLandingsNotHomeBase())).append('\n');
			}
			if(lu.isCrossCountryUpdated()) {
				b.append(Nls.instance.getString(
						"Properties.MobileSkylogUpdate.updates.crossCountry")).append('\n');
			}
			if(lu.isSimulatorUpdated()) {
				b.append(Nls.instance.getString(
						"Properties.MobileSkylogUpdate.updates.simulator")).append('\n');
			}
			if(lu.isCvfrUpdated()) {
				b.append(Nls.instance.getString(
						"Properties.MobileSkylogUpdate.updates.cvfr")).append('\n');
			}
			if(lu.isUnusualAttitudesUpdated()) {
				b.append(Nls.instance.getString(
						"Properties.MobileSkylogUpdate.updates.unusualAttitudes")).append('\n');
			}
			if(lu.isEmergencyTrainingUpdated()) {
				b.append(Nls.instance.getString(
						"Properties.MobileSkylogUpdate.updates.emergency")).append('\n');
			}
			if(lu.isTriangleUpdated()) {
				b.append(Nls.instance.getString(
						"Properties.MobileSkylogUpdate.updates.triangle")).append('\n');
			}
			if(lu.isRemarkUpdated()) {
				b.append(Nls.instance.getFormattedTemplate(
						"Properties.MobileSkylogUpdate.updates.remark", lu.getRemark())).append('\n');
			}
			addExerciseDescriptions(b, lu);
			int len = b.length();
			// Guarded by the length check so that an empty builder is not shortened.
			if(len > 0) b.delete(len-1, len);
			return b.toString();
		}


		/**
		 * Lists exercises started, then exercises completed, one line each with id, syllabus name
		 * and objective. Despite their names, the two is...Updated calls return lists of
		 * templates, which are iterated here.
		 */
		private void addExerciseDescriptions(StringBuilder b, LessonUpdate lu) {
			List<ExerciseTemplate> tmpls = lu.isExerciseStartedUpdated();
			for(ExerciseTemplate t : tmpls) {
				b.append(Nls.instance.getFormattedTemplate("Properties.MobileSkylogUpdate.updates.exerciseStarted",
						t.getExerciseId(), t.getSyllabus().getName(), t.getObjective())).append('\n');
			}
			tmpls = lu.isExerciseCompletedUpdated();
			for(ExerciseTemplate t : tmpls) {
				b.append(Nls.instance.getFormattedTemplate("Properties.MobileSkylogUpdate.updates.exerciseCompleted",
						t.getExerciseId(), t.getSyllabus().getName(), t.getObjective())).append('\n');
			}
		}

		
	}

}
