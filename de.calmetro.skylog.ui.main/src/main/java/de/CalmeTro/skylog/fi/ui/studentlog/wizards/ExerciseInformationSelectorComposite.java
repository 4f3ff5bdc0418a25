package de.CalmeTro.skylog.fi.ui.studentlog.wizards;

import de.CalmeTro.fly.fi.Exercise;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.rcp.jface.NoEditingSupport;
import de.CalmeTro.rcp.jface.StringEditingSupport;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.SelectionAndFocusAdapter;
import de.CalmeTro.skylog.util.jface.CheckmarkColumnLaberProvider;
import de.CalmeTro.skylog.util.jface.StatefulCompositeWIthTable;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;

import java.text.DateFormat;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/** 
 * This composite let's the user verify the automatically selected exercises
 * for copying the {@link Exercise Exercise}
 * information. It also let's the user modify the selections and view start
 * and completion exercises from the source information.
 * */
class ExerciseInformationSelectorComposite
	extends StatefulCompositeWIthTable {
	/**
	 * Key under which the table's column widths are stored in the dialog settings, separate from
	 * the section name returned by getDialogSettingsSection.
	 */
	private final static String SETTINGS_COLUMN_WIDTHS_RECORDS =
		"informationSelectorPage.table"; //$NON-NLS-1$
	/** Formats dates when displaying {@link Lesson Lesson} dates. */
	final static DateFormat dateFormater =
		DateFormat.getDateInstance(DateFormat.SHORT);

	/** The target student's log. */
	private final StudentLog targetLog;
	/** Contains all source information and the target information that is
	 * actually changeable. */
	private ExerciseInformationSelectorModel model;

	/** Surrounds the table. */
	private Group targetGroup;
	/** The viewer for the {@link #model exercises}. */
	private TableViewer exercisesViewer;
	/** The source column, whose editing support is rebuilt for each model. */
	private TableViewerColumn sourceColumn;
	/** Let's the user guess source exercises based on available
	 * {@code ExerciseTemplate#getReference reference}
	 * identifiers. */
	private Button guessExercisesRefButton;
	/** Let's the user guess source exercises based on similar
	 * {@code ExerciseTemplate#getObjective objective}
	 * descriptions. */
	private Button guessExercisesObjButton;
	/** Copy selected starting information into the displayed exercises. */
	private Button copySelectionStartButton;
	/** Copy selected exercise completion information into the displayed
	 * exercise. */
	private Button copySelectionCompletedButton;
	/** Let's the users remove selected starting information from the
	 * displayed exercises. */
	private Button removeStartButton;
	/** Let's the users remove selected completion information from the
	 * displayed exercises. */
	private Button removeCompletedButton;

	/** Describes table columns. */
	private final String[] columns = {
		"Properties.ExerciseTemplate.exId", //$NON-NLS-1$
		"Properties.ExerciseTemplate.reference", //$NON-NLS-1$
		"Properties.ExerciseTemplate.objective", //$NON-NLS-1$
		"Wizard.page.ExerciseInformation2.sourceExerciseSelection", //$NON-NLS-1$
		"Properties.Exercise.Started", //$NON-NLS-1$
		"Properties.Exercise.Completed", //$NON-NLS-1$
		"Wizard.page.ExerciseInformation2.copyStarted", //$NON-NLS-1$
		"Wizard.page.ExerciseInformation2.copyCompleted" //$NON-NLS-1$
	};

	/**
	 * Create a composite that let's the user select 
	 * {@link Exercise Exercise}s as information
	 * sources for copying information. 
	 * @param pcl a callback that is notified when the state of the selections
	 * changes
	 * @param parent the parent composite
	 * @param style the styles for the returned composite
	 * @param log the log that is supposed to receive the exercise information
	 * */
	ExerciseInformationSelectorComposite(
		final SelectionAndFocusAdapter pcl,
		final Composite parent,
		final int style,
		final StudentLog log) {
		// The listener is checked only after the super constructor has already received it; a null
		// listener still fails here before any widget is built.
		super(pcl, parent, style);
		if(pcl==null) throw new IllegalArgumentException();
		targetLog = log;
		initGui();
		// Focus goes to the table once initGui has assigned it, since the table field is only set
		// inside initFields.
		table.setFocus();
		// The state is requested once more after construction; the model is still null at this
		// point, so the page sees no model until setModel is called.
		asnycGetState();
	}

	/**
	 * Initialize this class.
	 * */
	protected void initGui() {
		// Two columns so the six push buttons sit in three rows of two beside one another, below
		// the group that spans both columns.
		GridLayout layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 2;
		setLayout(layout);

		// Creates the group, table and buttons; layout data can only be set on them after this
		// call.
		initFields();
		targetGroup.setLayoutData(
			new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		targetGroup.setLayout(layout);
		// The table spans five rows of the group's single-column layout.
		table.setLayoutData(
			new GridData(SWT.FILL, SWT.FILL, true, true, 1, 5));
		GridDataFactory
			.defaultsFor(guessExercisesRefButton)
			.grab(true, false)
			.applyTo(guessExercisesRefButton);
		GridDataFactory
			.defaultsFor(copySelectionStartButton)
			.grab(true, false)
			.applyTo(copySelectionStartButton);
		GridDataFactory
			.defaultsFor(guessExercisesObjButton)
			.grab(true, false)
			.applyTo(guessExercisesObjButton);
		GridDataFactory
			.defaultsFor(copySelectionCompletedButton)
			.grab(true, false)
			.applyTo(copySelectionCompletedButton);
		GridDataFactory
			.defaultsFor(removeStartButton)
			.grab(true, false)
			.applyTo(removeStartButton);
		GridDataFactory
			.defaultsFor(removeCompletedButton)
			.grab(true, false)
			.applyTo(removeCompletedButton);
		// Forces a layout pass now that every child has its layout data.
		layout();
	}

	@Override
	protected void initFields() {
		super.initFields();
		targetGroup = new Group(this, SWT.NONE);
		targetGroup.setText(
			Nls.instance.getString(
				"Wizard.page.ExerciseInformation2.targetExerciseSelections") //$NON-NLS-1$
			);
		exercisesViewer = new TableViewer(
			targetGroup,
			SWT.BORDER
			| SWT.FULL_SELECTION
			| SWT.V_SCROLL
			| SWT.H_SCROLL
			);
		table = exercisesViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayout(new TableLayout());
		// Column order must match the columns key array and its indices; setModel looks up column
		// 3 by index to replace its editing support. The numeric weights are relative widths, e.g.
		// objective and source selection get 8 parts each against 1 for the id.
		TableColumnSpec[] tcSpecs = {
			new TableColumnSpec(
				exercisesViewer,
				Nls.instance.getString(columns[0]),
				SWT.LEFT,
				true,
				1,
				new IdLabelProvider(),
				new NoEditingSupport(exercisesViewer)),
			new TableColumnSpec(
				exercisesViewer,
				Nls.instance.getString(columns[1]),
				SWT.LEFT,
				true,
				1,
				new RefLabelProvider(),
				new NoEditingSupport(exercisesViewer)),
			new TableColumnSpec(
				exercisesViewer,
				Nls.instance.getString(columns[2]),
				SWT.LEFT,
				true,
				8,
				new ObjectiveLabelProvider(),
				new NoEditingSupport(exercisesViewer)),
			new TableColumnSpec(
				exercisesViewer,
				Nls.instance.getString(columns[3]),
				SWT.LEFT,
				true,
				8,
				new SourceObjectiveLabelProvider(),
				new SourceEditingSupport(this, exercisesViewer)),
			new TableColumnSpec(
				exercisesViewer,
				Nls.instance.getString(columns[4]),
				SWT.LEFT,
				true,
				2,
				new SourceStartedLabelProvider(),
				new NoEditingSupport(exercisesViewer)),
			new TableColumnSpec(
				exercisesViewer,
				Nls.instance.getString(columns[5]),
				SWT.LEFT,
				true,
				2,
				new SourceCompletedLabelProvider(),
				new NoEditingSupport(exercisesViewer)),
			new TableColumnSpec(
				exercisesViewer,
				Nls.instance.getString(columns[6]),
				SWT.LEFT,
				true,
				1,
				new StartedLabelProvider(),
				new StartedEditingSupport(
					this,
					exercisesViewer)
				),
			new TableColumnSpec(
				exercisesViewer,
				Nls.instance.getString(columns[7]),
				SWT.LEFT,
				true,
				1,
				new CompletedLabelProvider(),
				new CompletedEditingSupport(
					this,
					exercisesViewer)
				),
		};
		// Column images are cleared so headers show only the localized text.
		for(int i=0; i<tcSpecs.length ; i++)
		{
			TableViewerColumn tc = tcSpecs[i].createViewerColumn();
			tc.getColumn().setImage(null);
			if(i == 3) sourceColumn = tc;
		}
		exercisesViewer.setContentProvider(new ExercisesContentProvider());
		// Property names reuse the localization keys, one per column in the same order.
		exercisesViewer.setColumnProperties(columns);


		guessExercisesRefButton = new Button(this, SWT.PUSH);
		guessExercisesRefButton.setText(
			Nls.instance.getString(
			"Wizard.page.ExerciseInformation2.guessSourceExercisesRef")); //$NON-NLS-1$
		guessExercisesRefButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					guessSourceExercisesByRef();
				}
		});
		guessExercisesObjButton = new Button(this, SWT.PUSH);
		guessExercisesObjButton.setText(
			Nls.instance.getString(
			"Wizard.page.ExerciseInformation2.guessSourceExercises")); //$NON-NLS-1$
		guessExercisesObjButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					guessSourceExercisesByObj();
				}
		});
		copySelectionStartButton = new Button(this, SWT.PUSH);
		copySelectionStartButton.setText(
			Nls.instance.getString(
			"Wizard.page.ExerciseInformation2.copySourceStart")); //$NON-NLS-1$
		copySelectionStartButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					setSelectedStarts(true);
				}
		});
		copySelectionCompletedButton = new Button(this, SWT.PUSH);
		copySelectionCompletedButton.setText(
			Nls.instance.getString(
			"Wizard.page.ExerciseInformation2.copySourceCompletion")); //$NON-NLS-1$
		copySelectionCompletedButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					setSelectedCompletions(true);
				}
		});
		removeStartButton = new Button(this, SWT.PUSH);
		removeStartButton.setText(
			Nls.instance.getString(
			"Wizard.page.ExerciseInformation2.removeSourceStart")); //$NON-NLS-1$
		removeStartButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					setSelectedStarts(false);
				}
		});
		removeCompletedButton = new Button(this, SWT.PUSH);
		removeCompletedButton.setText(
			Nls.instance.getString(
			"Wizard.page.ExerciseInformation2.removeSourceCompletion")); //$NON-NLS-1$
		removeCompletedButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					setSelectedCompletions(false);
				}
		});
	}

	/**
	 * Select source exercises for the target exercises by matching their
	 * {@code ExerciseTemplate#getReference reference}.
	 * */
	private void guessSourceExercisesByRef() {
		// Matches each target to a source by comparing reference identifiers.
		internalGuessSourceExercises(
			(t,s)-> t.matchByReference(s)
		);
	}

	/**
	 * For every target exercise select the best matching available source
	 * exercise, if any matches.
	 * @param matcher rates how well a source exercise matches a target
	 * */
	private void internalGuessSourceExercises(
		final ExerciseInformationSelection.Matcher matcher) {
		// Targets are visited independently, so one source exercise may become the best match for
		// several targets.
		for(final ExerciseInformationSelection target : getModel().getExercises()) {
			ExerciseInformationSelection.MatchInfo bestMatch =
				ExerciseInformationSelection.MatchInfo.worst();
			// The available list starts with a null entry standing for "no source"; it is skipped
			// here.
			for(final Exercise e : getModel().getAvailableSourceExercises()) {
				if(e==null) continue;
				final ExerciseInformationSelection.MatchInfo match =
					matcher.match(target, e);
				// Keeps the better of the best so far and the new rating, starting from the worst
				// possible rating.
				bestMatch = bestMatch.better(match);
			}
			// A target with no real match keeps its previous source rather than being cleared.
			if(bestMatch.isMatch()) {
				target.setSource(bestMatch.match);
			}
		}
		updateState();
	}

	/**
	 * Select source exercises for the target exercises by matching their
	 * {@code ExerciseTemplate#getObjective objective}.
	 * */
	private void guessSourceExercisesByObj() {
		// Matches each target to a source by comparing objective descriptions.
		internalGuessSourceExercises(
			(t,s)-> t.matchByObjective(s)
		);
	}

	/** Set the checkboxes indicating starting information to the given
	 * value for all exercises that have a 
	 * {@link ExerciseInformationSelection#getSource() source} 
	 * {@link Exercise exercise} set.
	 * @param set the value for all starting checkboxes of these
	 * exercises */
	private void setSelectedStarts(
		final boolean set) {
		for(final ExerciseInformationSelection target : getModel().getExercises()) {
			// Rows without a source are left untouched, so their flags cannot be switched on with
			// nothing to copy from.
			if(target.getSource()!=null) target.setCopyStarted(set);
		}
		updateState();
	}

	/** Set the checkboxes indicating exercise completion information to the given
	 * value for all exercises that have a 
	 * {@link ExerciseInformationSelection#getSource() source} 
	 * {@link Exercise exercise} set.
	 * @param set the value for all completion checkboxes of these
	 * exercises */
	private void setSelectedCompletions(
		final boolean set) {
		for(final ExerciseInformationSelection target : getModel().getExercises()) {
			// As with starts, only rows that have a source are changed.
			if(target.getSource()!=null) target.setCopyCompleted(set);
		}
		updateState();
	}

	@Override
	protected String getDialogSettingsSection() {
		return ExerciseInformationSelectorComposite.class.getSimpleName();
	}

	/** Set the model for displaying information in the viewer.
	 * @param sourceLog the log containing a source for information
	 * @param sourceSyl the syllabus that shall be used as a source
	 * @param targetSyl the syllabus that is used as the target for information
	 * to be copied.
	 * */
	void setModel(
		final StudentLog sourceLog,
		final Syllabus sourceSyl,
		final Syllabus targetSyl) {
		// A new model replaces the old one, discarding all earlier selections and copy flags.
		// Equal source and target syllabi make the model constructor throw.
		model = new ExerciseInformationSelectorModel(
			targetLog, targetSyl, sourceLog, sourceSyl);
		exercisesViewer.setInput(model);
		// The source column's editing support caches the source list when built; it is rebuilt
		// here so the combo box offers this model's exercises instead of the empty lists captured
		// while model was null.
		sourceColumn.setEditingSupport(new SourceEditingSupport(this, exercisesViewer));
		updateState();
	}

	/** Get the model the UI works on. */
	ExerciseInformationSelectorModel getModel() {
		return model;
	}

	/**
	 * After changing the {@link #model model} the ui must be
	 * updated.
	 */
	void updateState() {
		// Every model change must end here so the viewer redraws and the page re-checks
		// completeness.
		exercisesViewer.refresh();
		fireEvent();
	}

	@Override
	protected String getTableColumnWidthsKey() {
		return SETTINGS_COLUMN_WIDTHS_RECORDS;
	}

	/** Send a swt event when the state changes.
	 * */
	private void fireEvent() {
		// A synthetic event on the table is passed to the listener so the owning page re-evaluates
		// its state; the listener given to the constructor is the one expected here.
		final Event e = new Event();
		e.widget = table;
		e.display = table.getDisplay();
		e.type = SWT.KeyUp;
		selectionListener.widgetSelected(
			new SelectionEvent(e));
	}

	/**
	 * Provides content to the information source selector table.
	 */
	private class ExercisesContentProvider
		implements IStructuredContentProvider {

		public Object[] getElements(
			final Object inputElement) {
			// Before setModel is called the table is shown empty.
			if(model == null)
				return new Object[0];
			else
				return model.getExercises().toArray();
		}

		public void dispose() {
		}

		public void inputChanged(
			final Viewer viewer,
			final Object oldInput,
			final Object newInput) {
		}
	}

	/**
	 * Shows the identifier of the target exercise.
	 */
	private class IdLabelProvider
		extends ColumnLabelProvider {

		public String getText(
			final Object element) {
			final ExerciseInformationSelection eis =
				(ExerciseInformationSelection)element;
			return eis.getExerciseId();
		}

	}

	/**
	 * Shows the reference of the target exercise.
	 */
	private class RefLabelProvider
		extends ColumnLabelProvider {

		public String getText(
			final Object element) {
			final ExerciseInformationSelection eis =
				(ExerciseInformationSelection)element;
			return eis.getReference();
		}

	}

	/**
	 * Shows the objective of the target exercise.
	 */
	private class ObjectiveLabelProvider
		extends ColumnLabelProvider {

		public String getText(
			final Object element) {
			final ExerciseInformationSelection eis =
				(ExerciseInformationSelection)element;
			return eis.getObjective();
		}

	}

	/**
	 * Shows the description of the selected source exercise.
	 */
	private class SourceObjectiveLabelProvider
		extends ColumnLabelProvider {

		public String getText(
			final Object element) {
			final ExerciseInformationSelection eis =
				(ExerciseInformationSelection)element;
			return eis.getSourceDescription();
		}

	}

	/**
	 * Shows the date of the lesson the source exercise was started in.
	 */
	private class SourceStartedLabelProvider
		extends ColumnLabelProvider {

		public String getText(
			final Object element) {
			final ExerciseInformationSelection eis =
				(ExerciseInformationSelection)element;
			final Lesson l = eis.getSourceStarted();
			// A source without a start lesson shows an empty cell.
			if(l==null) return ""; //$NON-NLS-1$
			return dateFormater.format(l.getDateOfLesson());
		}

	}

	/**
	 * Shows the date of the lesson the source exercise was completed in.
	 */
	private class SourceCompletedLabelProvider
		extends ColumnLabelProvider {

		public String getText(
			final Object element) {
			final ExerciseInformationSelection eis =
				(ExerciseInformationSelection)element;
			final Lesson l = eis.getSourceCompleted();
			// A source without a completion lesson shows an empty cell.
			if(l==null) return ""; //$NON-NLS-1$
			return dateFormater.format(l.getDateOfLesson());
		}

	}

	/** Shows a check mark depending on whether or not
	 * the starting information is copied.
	 * */
	private class StartedLabelProvider
		extends CheckmarkColumnLaberProvider {

		public Image getImage(
			final Object element) {
			final ExerciseInformationSelection eis =
				(ExerciseInformationSelection)element;
			return super.getImage(eis.getCopyStarted());
		}
	}

	/** Shows a check mark depending on whether or not the completion information is copied. */
	private class CompletedLabelProvider
		extends CheckmarkColumnLaberProvider {

		public Image getImage(
			final Object element) {
			final ExerciseInformationSelection eis =
				(ExerciseInformationSelection)element;
			return super.getImage(eis.getCopyCompleted());
		}
	}

	/** Allow boolean editing. */
	abstract class BooleanEditingSupport
		extends EditingSupport {
		/** The associated composite. */
		protected final ExerciseInformationSelectorComposite composite;
		/** The parent viewer. */
		private final TableViewer tableViewer;
		/**
		 * Create editing support for a column that presents boolean values.
		 * @param c the associated composite
		 * @param viewer the parent viewer
		 */
		BooleanEditingSupport(
			final ExerciseInformationSelectorComposite c,
			final TableViewer viewer) {
			// Base for the two checkbox columns; every edit is written to the model and then
			// refreshes the whole composite.
			super(viewer);
			composite = c;
			tableViewer = viewer;
		}

		protected CellEditor getCellEditor(
			final Object element) {
			return
				new CheckboxCellEditor(
					tableViewer.getTable(),
					SWT.SINGLE
					);
		}

		protected boolean canEdit(
			final Object element) {
			return true;
		}

		abstract boolean getValue(
			final ExerciseInformationSelection eis);

		abstract void setValue(
			final ExerciseInformationSelection eis,
			final boolean b);

		protected Object getValue(
			final Object element) {
			final ExerciseInformationSelection eis =
				(ExerciseInformationSelection)element;
			return getValue(eis);
		}

		protected void setValue(
			final Object element,
			final Object value) {
			final ExerciseInformationSelection eis =
				(ExerciseInformationSelection)element;
			// The checkbox editor delivers a Boolean; unboxing a null value here would throw.
			final boolean b = (Boolean)value;
			setValue(eis,b);
			// Refreshes the table and notifies the page after every single checkbox change.
			composite.updateState();
		}

	}

	/** Modify the information which exercises start should be copied. */
	class StartedEditingSupport
		extends BooleanEditingSupport {

		StartedEditingSupport(
			final ExerciseInformationSelectorComposite c,
			final TableViewer viewer) {
			super(c, viewer);
		}

		@Override
		boolean getValue(
			final ExerciseInformationSelection eis) {
			return eis.getCopyStarted();
		}

		@Override
		void setValue(
			final ExerciseInformationSelection eis,
			final boolean b) {
			eis.setCopyStarted(b);
		}

	}

	/** Modify the information which exercises completion should be copied.*/
	class CompletedEditingSupport
		extends BooleanEditingSupport {

		CompletedEditingSupport(
			final ExerciseInformationSelectorComposite c,
			final TableViewer viewer) {
			super(c, viewer);
		}

		@Override
		boolean getValue(
			final ExerciseInformationSelection eis) {
			return eis.getCopyCompleted();
		}

		@Override
		void setValue(
			final ExerciseInformationSelection eis,
			final boolean b) {
			eis.setCopyCompleted(b);
		}

	}

	/** Modify the selection of the used source exercise. */
	class SourceEditingSupport
		extends StringEditingSupport {

		/** The associated composite. */
		protected final ExerciseInformationSelectorComposite composite;
		/** The list of all available source exercise names. */
		protected final List<String> names;
		/** The list of all available source exercises. */
		protected final List<Exercise> items;

		/**
		 * The source names and exercises are captured once at construction; index i in names
		 * corresponds to index i in items, with index 0 being the empty name and the null
		 * exercise.
		 */
		SourceEditingSupport(
			final ExerciseInformationSelectorComposite c,
			final TableViewer viewer) {
			super(viewer);
			composite = c;
			if(c.model!=null) {
				items = c.model.getAvailableSourceExercises();
				names = c.model.getAvailableSourceExerciseDescriptions();
			}
			else
			{
				items = Collections.emptyList();
				names = Collections.emptyList();
			}
		}

		/**
		 * Read-only combo box listing the cached source names; an empty list yields a combo box
		 * with no entries.
		 */
		protected CellEditor getCellEditor(
			final Object element) {
			return
				new ComboBoxCellEditor(
					viewer.getTable(),
					names.toArray(new String[0]),
					SWT.DROP_DOWN | SWT.READ_ONLY
					) {
				/*
				 * Correct the size of the editor
				 * @see org.eclipse.jface.viewers.ComboBoxCellEditor#getLayoutData()
				 */
				@Override
				public LayoutData getLayoutData() {
					// Sizes the combo to the selected row's height and aligns it to the top of the
					// cell.
					LayoutData result = super.getLayoutData();
					Control ctrl = getControl();
					if (ctrl != null) {
						Table t = viewer.getTable();
						// Relies on a row being selected while the editor is active.
						TableItem item = t.getItem(t.getSelectionIndex());
						result.minimumHeight = item.getBounds().height;
						result.verticalAlignment = SWT.TOP;
					}
					return result;
				}
			}
			;
		}

		protected boolean canEdit(
			final Object element) {
			return true;
		}

		protected Object getValue(
			final Object element) {
			final ExerciseInformationSelection eis =
				(ExerciseInformationSelection)element;
			final Exercise e = eis.getSource();
			// A row without a source selects entry 0, the empty "no source" name.
			if(e==null) return 0;
			// Looks the source up by its description, so two sources with the same description
			// resolve to the first one in the list.
			return names.indexOf(eis.getSourceDescription());
		}

		protected void setValue(
			final Object element,
			final Object value) {
			final ExerciseInformationSelection eis =
				(ExerciseInformationSelection)element;
			final Integer index =(Integer)value;
			// The combo index maps directly into items; choosing entry 0 sets a null exercise,
			// clearing the source.
			final Exercise e = items.get(index);
			eis.setExercise(e);
			composite.updateState();
		}
	}
}
