/*
 * Builds the wizard body where a user marks a student log's exercises as started or completed
 * against one of the log's lessons. setFields fills a read-only text with the log, a lesson table
 * with the log as input, and an exercise tree whose input is one SyllabusPlaceholder per
 * associated syllabus. One shared listener re-enables the four buttons whenever the selection
 * changes in either viewer. Each button changes the selected ExercisePlaceholder, refreshes the
 * tree and then notifies the page listener passed in by the owner. Column widths of the tree and
 * table are stored as space-separated numbers and restored in getState, and dispose detaches
 * listeners and frees the button images.
 */
package de.CalmeTro.skylog.fi.ui.studentlog.wizards;

import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.fi.ui.LessonsContentsProvider;
import de.CalmeTro.skylog.util.SelectionAndFocusAdapter;
import de.CalmeTro.skylog.util.jface.SkylogWizard;
import de.CalmeTro.skylog.util.jface.StatefulDataComposite;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;
import de.CalmeTro.skylog.util.jface.TreeColumnSpec;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

class StudentLogExercisesComposite extends StatefulDataComposite {

   /**
    * Keys, combined through getPrefixedKey, under which the tree and table column widths are saved
    * and read back in getState.
    */
   private static final String SETTINGS_COLUMN_WIDTHS_EXERCISE = "exerciseTree";
   private static final String SETTINGS_COLUMN_WIDTHS_LESSONS = "lessonsTable";

   private Text studentLogText;


   private Group exercisesGroup;
   private Tree exercisesTree;
   private TreeViewer exercisesViewer;

   private Button setStartedButton;
   private Button removeStartedButton;
   private Button setCompletedButton;
   private Button removeCompletedButton;

   private Image playImage;
   private Image endImage;
   private Image removeImage;

   private Group lessonsGroup;
   private Table lessonsTable;
   private TableViewer lessonsViewer;

   /**
    * Notified after each of the four buttons acts, so the owning page can re-check completeness;
    * the constructor requires it to be non-null.
    */
   private final SelectionAndFocusAdapter pageCompleteListener;
   private final ButtonSelectionListener buttonSelectionListener;

   /**
    * Built fresh by setFields and handed out as the same list by getExercises; null until
    * setFields has run.
    */
   private List<SyllabusPlaceholder> exerciseModel;
   
   /**
    * Saves both column width sets on a resize; created in initFields, attached in getState, and
    * detached and nulled in dispose.
    */
   private ControlAdapter columnResizeListener;

   public StudentLogExercisesComposite(SelectionAndFocusAdapter listener, Composite parent, int style) {
      super(parent, style);
      // A null listener is rejected up front because every button and dispose use it without
      // checks.
      if (listener == null ) {
         throw new IllegalArgumentException();
      }
      this.pageCompleteListener = listener;
      this.buttonSelectionListener = new ButtonSelectionListener();
      // initGui creates the tree, table and resize listener that getState reads, so it has to run
      // before the state is fetched.
      initGui();
      asnycGetState();
   }


   /**
    * Lays the children out on a four-column grid in creation order: the log text spans the full
    * row, the exercise group spans four columns and eight rows, the four buttons share the next
    * row with one cell each, and the lesson group spans four columns and six rows below them.
    */
   protected void initGui() {
      GridLayout layout = new GridLayout();
      layout.marginLeft = 5;
      layout.marginRight = 5;
      layout.marginHeight = 5;
      layout.marginWidth = 5;
      layout.numColumns = 4;
      setLayout(layout);
      
      // The widgets must exist before their layout data is set below.
      initFields();
      GridData gd;
      
      gd = new GridData(GridData.FILL, SWT.TOP, true, false, 4, 1);
      studentLogText.setLayoutData(gd);

      gd = new GridData(GridData.FILL, GridData.FILL, true, true, 4, 8);
      // Both groups take extra space but are given a minimum height of 200 pixels.
      gd.minimumHeight = 200;
      exercisesGroup.setLayoutData(gd);
      layout = new GridLayout();
      layout.marginLeft = 5;
      layout.marginRight = 3;
      layout.marginHeight = 5;
      layout.marginWidth = 3;
      layout.numColumns = 1;
      exercisesGroup.setLayout(layout);   

      gd = new GridData(GridData.FILL, GridData.FILL, true, true);
      exercisesTree.setLayoutData(gd);

      gd = new GridData(GridData.FILL, SWT.CENTER, true, false);
      setStartedButton.setLayoutData(gd);
      gd = new GridData(GridData.FILL, SWT.CENTER, true, false);
      removeStartedButton.setLayoutData(gd);
      gd = new GridData(GridData.FILL, SWT.CENTER, true, false);
      setCompletedButton.setLayoutData(gd);
      gd = new GridData(GridData.FILL, SWT.CENTER, true, false);
      removeCompletedButton.setLayoutData(gd);
      
      gd = new GridData(GridData.FILL, SWT.TOP, true, true, 4, 6);
      gd.minimumHeight = 200;
      lessonsGroup.setLayoutData(gd);
      layout = new GridLayout();
      layout.marginLeft = 5;
      layout.marginRight = 3;
      layout.marginHeight = 5;
      layout.marginWidth = 3;
      layout.numColumns = 1;
      lessonsGroup.setLayout(layout);   
      
      gd = new GridData(GridData.FILL, GridData.FILL, true, true);
      lessonsTable.setLayoutData(gd);

      
      layout();
  
   }


   /**
    * Creates the widgets in the order the grid places them, wires the viewers and buttons, and
    * ends with every button disabled because nothing is selected yet.
    */
   protected void initFields() {     
      this.columnResizeListener = new ControlAdapter() {              
         @Override
         public void controlResized(ControlEvent e) {
            saveTreeState(SETTINGS_COLUMN_WIDTHS_EXERCISE, exercisesTree);
            saveTableState(SETTINGS_COLUMN_WIDTHS_LESSONS, lessonsTable);
         }
      };
     
      this.studentLogText = new Text(this, SWT.BORDER | SWT.SINGLE);
      // Disabled, so the text only shows the log and is not edited here.
      this.studentLogText.setEnabled(false);

      this.exercisesGroup = new Group(this, SWT.NULL);
      this.exercisesGroup.setText(Nls.instance.getString("Properties.StudentLog.Exercises"));
      
      int treeOptions = SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER;
      this.exercisesTree = new Tree(exercisesGroup, treeOptions);
      this.exercisesTree.setHeaderVisible(true);
      this.exercisesTree.setLinesVisible(true);
      this.exercisesTree.setLayout(new TableLayout());
      this.exercisesViewer = new TreeViewer(this.exercisesTree);
      this.exercisesViewer.setContentProvider(new ExerciseTreeContentsProvider());
      this.exercisesViewer.setLabelProvider(new ExerciseTreeLabelProvider());

      TreeColumnSpec[] exSpecs = createExercisesTreeColumnSpec(exercisesTree);
      for (int i = 0; i < exSpecs.length; i++) {
         TreeColumn tc = exSpecs[i].createColumn();
         // Column headers show text only.
         tc.setImage(null);
      }
      
      // The lesson viewer below shares this listener, so a selection change in either viewer
      // re-evaluates all four button states.
      this.exercisesViewer.addSelectionChangedListener(buttonSelectionListener);

      this.setStartedButton = new Button(this, SWT.PUSH);
      this.setStartedButton.setText(Nls.instance.getString("Properties.StudentLog.Exercise.setStarted"));
      this.playImage = getImageDescriptor("play16.gif").createImage();
      this.setStartedButton.setImage(playImage);
      this.setStartedButton.addSelectionListener(new SelectionAdapter() {

         @Override
         public void widgetSelected(SelectionEvent e) {
            setStarted();
            exercisesViewer.refresh();
         }
      });
      // Added after the action listener; SWT calls listeners in registration order, so the page
      // sees the already changed model.
      this.setStartedButton.addSelectionListener(pageCompleteListener);

      this.removeStartedButton = new Button(this, SWT.PUSH);
      this.removeStartedButton.setText(Nls.instance.getString("Properties.StudentLog.Exercise.removeStarted"));
      // This image is shared by both remove buttons and is disposed only once, in dispose.
      this.removeImage = getImageDescriptor("delete16.gif").createImage();
      this.removeStartedButton.setImage(removeImage);
      this.removeStartedButton.addSelectionListener(new SelectionAdapter() {

         @Override
         public void widgetSelected(SelectionEvent e) {
            clearStarted();
            exercisesViewer.refresh();
         }

      });
      this.removeStartedButton.addSelectionListener(pageCompleteListener);

      this.setCompletedButton = new Button(this, SWT.PUSH);
      this.setCompletedButton.setText(Nls.instance.getString("Properties.StudentLog.Exercise.setCompleted"));
      this.endImage = getImageDescriptor("end16.gif").createImage();
      this.setCompletedButton.setImage(endImage);
      this.setCompletedButton.addSelectionListener(new SelectionAdapter() {

         @Override
         public void widgetSelected(SelectionEvent e) {
            setCompleted();
            exercisesViewer.refresh();
         }

      });
      this.setCompletedButton.addSelectionListener(pageCompleteListener);

      this.removeCompletedButton = new Button(this, SWT.PUSH);
      this.removeCompletedButton.setText(Nls.instance.getString("Properties.StudentLog.Exercise.removeCompleted"));
      this.removeCompletedButton.setImage(removeImage);
      this.removeCompletedButton.addSelectionListener(new SelectionAdapter() {

         @Override
         public void widgetSelected(SelectionEvent e) {
            clearCompleted();
            exercisesViewer.refresh();
         }

      });
      this.removeCompletedButton.addSelectionListener(pageCompleteListener);

      this.lessonsGroup = new Group(this, SWT.NULL);
      this.lessonsGroup.setText(Nls.instance.getString("Properties.StudentLog.Lessons"));
      
      // Reuses the tree's style bits: scroll bars in both directions plus a border.
      this.lessonsTable = new Table(lessonsGroup, treeOptions);
      lessonsTable.setHeaderVisible(true);
      lessonsTable.setLinesVisible(true);
      lessonsTable.setLayout(new TableLayout());

      this.lessonsViewer = new TableViewer(this.lessonsTable);
      TableColumnSpec[] lSpecs = createLessonsTableColumnSpec(lessonsTable);
      for (int i = 0; i < lSpecs.length; i++) {
         TableColumn tc = lSpecs[i].createColumn();
         tc.setImage(null);
      }
      // The content provider is built with the inherited data manager.
      this.lessonsViewer.setContentProvider(new LessonsContentsProvider(super.dataManager));
      this.lessonsViewer.setLabelProvider(new LessonsLabelProvider());
      this.lessonsViewer.addSelectionChangedListener(buttonSelectionListener);

      // With no selection in either viewer, this disables all four buttons.
      this.enableButtons();
   }


   
   /**
    * Setting a start or a completion needs both an exercise and a lesson, because the chosen
    * lesson is stored; clearing needs only the exercise, since null is stored.
    */
   private void enableButtons() {
      boolean exerciseSelected = isExerciseSelected();
      boolean lessonSelected = isLessonSelected();
      this.setStartedButton.setEnabled(lessonSelected && exerciseSelected);
      this.removeStartedButton.setEnabled(exerciseSelected);
      this.setCompletedButton.setEnabled(lessonSelected && exerciseSelected);
      this.removeCompletedButton.setEnabled(exerciseSelected);
   }


   private boolean isExerciseSelected() {
      if (getExerciseSelection() != null) {
         return true;
      }
      return false;
   }

   private boolean isLessonSelected() {
      if (getLessonSelection() != null) {
         return true;
      }
      return false;
   }

   /**
    * Looks only at the first selected element; if that is not an ExercisePlaceholder, the result
    * is null and the buttons act as if nothing were selected.
    */
   private ExercisePlaceholder getExerciseSelection() {
      ISelection sel = exercisesViewer.getSelection();
      if (sel.isEmpty()) {
         return null;
      }

      if (sel instanceof IStructuredSelection) {
         IStructuredSelection ssel = (IStructuredSelection)sel;
         Object firstSel = ssel.getFirstElement();
         if (firstSel instanceof ExercisePlaceholder) {
            return (ExercisePlaceholder)firstSel;
         }
      }
      return null;
   }
   
   private Lesson getLessonSelection() {
      ISelection sel = lessonsViewer.getSelection();
      if (sel.isEmpty()) {
         return null;
      }

      if (sel instanceof IStructuredSelection) {
         IStructuredSelection ssel = (IStructuredSelection)sel;
         Object firstSel = ssel.getFirstElement();
         if (firstSel instanceof Lesson) {
            return (Lesson)firstSel;
         }
      }
      return null;
   }
   

   /**
    * Six columns; getState restores saved widths only when the saved list has exactly this many
    * entries.
    */
   protected TreeColumnSpec[] createExercisesTreeColumnSpec(Tree t) {
      return new TreeColumnSpec[] {
            new TreeColumnSpec(t, Nls.instance.getStringNoCr("Properties.ExerciseTemplate.exId"),
                  SWT.LEFT, true, 12),
            new TreeColumnSpec(t, Nls.instance.getStringNoCr("Properties.ExerciseTemplate.dualHours"),
                  SWT.RIGHT, true, 12),
            new TreeColumnSpec(t, Nls.instance.getStringNoCr("Properties.ExerciseTemplate.soloHours"),
                  SWT.RIGHT, true, 12),
            new TreeColumnSpec(t, Nls.instance.getStringNoCr("Properties.ExerciseTemplate.objective"),
                        SWT.LEFT, true, 30),
            new TreeColumnSpec(t, Nls.instance.getStringNoCr("Properties.Exercise.Started"),
                        SWT.LEFT, true, 12),
            new TreeColumnSpec(t, Nls.instance.getStringNoCr("Properties.Exercise.Completed"),
                        SWT.LEFT, true, 12)
      };

   }

   /**
    * Four columns, matched the same way against the saved widths in getState.
    */
   protected TableColumnSpec[] createLessonsTableColumnSpec(Table t) {
      return new TableColumnSpec[] {
            new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Lesson.Count"),
                  SWT.LEFT, true, 2),
            new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Lesson.dateOfLesson"),
                        SWT.LEFT, true, 12),
            new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Lesson.fi"),
                  SWT.LEFT, true, 12),
            new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.Lesson.Remark"),
                        SWT.LEFT, true, 30),
      };

   }

   /**
    * Sets the student log to be edited
    * 
    * @param l The student log to be edited
    */
   void setFields(StudentLog l) {
      // A null log fails here with a NullPointerException before any viewer is touched.
      this.studentLogText.setText(l.toString());
      this.lessonsViewer.setInput(l);
      
      // The model is rebuilt on each call, and getExercises returns this same list, which the
      // wizard walks on finish.
      this.exerciseModel = new ArrayList<SyllabusPlaceholder>();
      for (final Syllabus s : l.getAssociatedSyllabuses()) {
         SyllabusPlaceholder sp = new SyllabusPlaceholder(s, l);
         exerciseModel.add(sp);
      }
      this.exercisesViewer.setInput(exerciseModel);
      // Opens every tree level so all rows are visible at once.
      this.exercisesViewer.expandAll();
   }

   /**
    * Returns the live model, not a copy; null before setFields.
    */
   List<SyllabusPlaceholder> getExercises() {
      return this.exerciseModel;
   }

   /**
    * Resolves the name under icons/ inside the bundle that holds SkylogWizard; for example,
    * play16.gif becomes icons/play16.gif.
    */
   private ImageDescriptor getImageDescriptor(String path) {
      Bundle bundle = FrameworkUtil.getBundle(SkylogWizard.class);
      URL url = FileLocator.find(bundle, new Path("icons/" + path), null);
      return ImageDescriptor.createFromURL(url);
   }
   
   /**
    * Detaches listeners, then frees the three images, which SWT does not release with their
    * buttons, before the widgets themselves are disposed.
    */
   @Override
   public void dispose() {
      if (columnResizeListener != null) {
         removeControlListener(exercisesTree, columnResizeListener);
         removeControlListener(lessonsTable, columnResizeListener);
         // Nulling the field keeps a second dispose from removing the listener again.
         this.columnResizeListener = null;
      }
      
      this.setStartedButton.removeSelectionListener(pageCompleteListener);
      this.removeStartedButton.removeSelectionListener(pageCompleteListener);
      this.setCompletedButton.removeSelectionListener(pageCompleteListener);
      this.removeCompletedButton.removeSelectionListener(pageCompleteListener);

      if (playImage != null) {
         playImage.dispose();
         playImage = null;
      }
      if (endImage != null) {
         endImage.dispose();
         endImage = null;
      }
      if (removeImage != null) {
         removeImage.dispose();
         removeImage = null;
      }
      super.dispose();
   }

   /**
    * Runs only from its button, which is enabled only when both an exercise and a lesson are
    * selected, so l is non-null there; the assert checks ex only when assertions are enabled.
    */
   private void setStarted() {
      ExercisePlaceholder ex = getExerciseSelection();
      Lesson l = getLessonSelection();
      assert ex != null;
      
      ex.setStarted(l);
   }

   private void setCompleted() {
      ExercisePlaceholder ex = getExerciseSelection();
      Lesson l = getLessonSelection();
      assert ex != null;
      
      ex.setCompleted(l);
   }

   /**
    * Storing null clears the start; on finish, a stored exercise whose start and completion are
    * both null is deleted if its placeholder reports an update.
    */
   private void clearStarted() {
      ExercisePlaceholder ex = getExerciseSelection();
      assert ex != null;
      
      ex.setStarted(null);
   }

   private void clearCompleted() {
      ExercisePlaceholder ex = getExerciseSelection();
      assert ex != null;
      
      ex.setCompleted(null);
   }


   /**
    * Keeps the button states in step with the selections of both viewers.
    */
   private class ButtonSelectionListener implements ISelectionChangedListener {

      @Override
      public void selectionChanged(SelectionChangedEvent event) {      
         enableButtons();
      }

   }

   @Override
   protected String getDialogSettingsSection() {
      // The settings section is named after the simple class name, StudentLogExercisesComposite.
      return StudentLogExercisesComposite.class.getSimpleName();
   }

   /**
    * Restores column widths after the inherited state is loaded. Each stored value is a
    * space-separated width list; for example, "60 40 40 200 60 60" yields six widths for the six
    * tree columns. A list of any other length is skipped whole, and a non-numeric entry makes
    * Integer.parseInt throw NumberFormatException.
    */
   @Override
   protected IPreferenceStore getState() {
      IPreferenceStore pStore = super.getState();
      
      String colWidths = pStore.getString(getPrefixedKey(SETTINGS_COLUMN_WIDTHS_EXERCISE));
      if (colWidths != null) {
         String[] widths = colWidths.split(" ");
         int n = widths.length;
         if (n == exercisesTree.getColumnCount()) {
            for (int col = 0; col < n; col++) {
               String no = widths[col];
               int w = Integer.parseInt(no);
               exercisesTree.getColumn(col).setWidth(w);
            }
         }
      }
      // The resize listener is attached only after the restored widths have been applied.
      addControlListener(exercisesTree, columnResizeListener);

      colWidths = pStore.getString(getPrefixedKey(SETTINGS_COLUMN_WIDTHS_LESSONS));
      if (colWidths != null) {
         String[] widths = colWidths.split(" ");
         int n = widths.length;
         if (n == lessonsTable.getColumnCount()) {
            for (int col = 0; col < n; col++) {
               String no = widths[col];
               int w = Integer.parseInt(no);
               lessonsTable.getColumn(col).setWidth(w);
            }
         }
      }
      addControlListener(lessonsTable, columnResizeListener);
       
      return pStore;
   }
}
