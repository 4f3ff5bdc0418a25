/*
 * Shows the lessons of one student log in a table, with a read-only combo above it for choosing
 * among the logs of the current student. Workbench selections of a student log or person arrive in
 * selectionChanged, which refills the combo through setStudentLogAdapter and passes a log to
 * updateSelection; that method stores it in the field log and, on the UI thread, makes it the
 * table input. The sort direction (highest lesson count first, or content provider order) is
 * restored from part state or preferences and saved in savePartState. The same direction orders
 * the matches that computeSearchResult builds for searchNext and getSearchResults. Double-clicking
 * a row opens a LessonWizard on the selected lesson.
 */
package de.CalmeTro.skylog.fi.ui.lessons;

import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.rcp.model.MPartUtils;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.dao.util.StudentLogAdapter;
import de.CalmeTro.skylog.fi.ui.LessonsContentsProvider;
import de.CalmeTro.skylog.fi.ui.lessons.wizards.LessonWizard;
import de.CalmeTro.skylog.fi.ui.studentlog.IStudentLogProvider;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.ui.AbstractViewWithTable;
import de.CalmeTro.skylog.ui.IViewSearcher;
import de.CalmeTro.skylog.ui.SearchHelper;
import de.CalmeTro.skylog.ui.SearchResults;
import de.CalmeTro.skylog.util.SelectionAndFocusAdapter;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.PersistState;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBarElement;
import org.eclipse.e4.ui.model.application.ui.menu.impl.MenuItemImpl;
import org.eclipse.e4.ui.model.application.ui.menu.impl.ToolItemImpl;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class LessonsView extends AbstractViewWithTable implements
      IStudentLogProvider, IViewSearcher<Lesson> {

   /**
    * Used to find this part through partService and modelService, and as the part id when reading
    * the selection at double-click time.
    */
   public final static String ID =
         "de.calmetro.skylog.ui.main.part.LessonsPart";

   public static final String SETTINGS_COLUMN_WIDTHS = "LessonsView.ColumnWidth";
   /**
    * Key in the part's persisted state; the value is "1" for descending and "0" otherwise.
    */
   public static final String SETTINGS_SORT_DESC = "LessonsView.LessonsSortDesc";
   @Inject
   IDataManagerService dataManagerService;
   @Inject
   EPartService partService;
   @Inject
   EModelService modelService;
   @Inject
   MPart part;
   @Inject
   ESelectionService mySelectionService;
   /** Top right corner of view */
   private Combo studentLogCombo;
   /**
    * Replaced each time setStudentLogAdapter runs; studentLogListener is handed the same instance,
    * so both always refer to the current combo contents.
    */
   private StudentLogAdapter studentLogAdapter;
   private StudentLogListener studentLogListener;
   private IDoubleClickListener dcl;
   private IDataManager dataManager;
   private IStudentLogManager studentlogManager;
   /**
    * The log shown in the table, returned by getStudentLog; null until a log is chosen or after
    * the person view clears the selection.
    */
   private StudentLog log = null;
   /**
    * True means lessons are shown highest count first; false keeps the content provider's order.
    */
   private boolean sortDesc;
   @Inject
   UISynchronize uis;
   private SearchHelper<Lesson> searchHelper;

   @Override
   protected String getPartId() {
      return ID;
   }

   @Override
   protected String getSettingsColumnWidthKey() {
      return SETTINGS_COLUMN_WIDTHS;
   }

   @PostConstruct
   public void createPartControl(Composite parent,
         EMenuService menuService, MApplication app,
         @Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {

      // Must come first, because the content provider built below receives dataManager.
      initDataManager();

      Composite composite = new Composite(parent, SWT.NONE);
      GridLayout layout = new GridLayout(2, false);
      composite.setLayout(layout);

      // Top right corner
      Label aLabel = new Label(composite, SWT.NONE);
      aLabel.setText(Nls.instance.getString(
            "Properties.Lesson.StudentLog"));
      aLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
      studentLogCombo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
      studentLogListener = new StudentLogListener();
      // Fills the combo with an empty adapter; it has to follow the creation of
      // studentLogListener, since setStudentLogAdapter passes the new adapter to it.
      setStudentLogAdapter(null);
      studentLogCombo.addSelectionListener(studentLogListener);
      studentLogCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
            false));

      // Builds the table inside the two-column composite; viewer is used on the following lines,
      // so it must exist once this call returns.
      createPartControl(composite, partService, modelService, app,
            new LessonsContentsProvider(dataManager),
            new LessonsLabelProvider());
      GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
      // Spanning both columns puts the table on its own row below the label and combo.
      gd.horizontalSpan = 2;
      viewer.getTable().setLayoutData(gd);

      initSelectionProvider(viewer);
      // Must run after the viewer exists, because sort() only sets the comparator when viewer is
      // non-null.
      initSorter(partService);

      menuService.registerContextMenu(viewer.getControl(),
            "de.calmetro.skylog.ui.main.LessonsPart.popupmenu"); //$NON-NLS-1$

      Shell s = shell;
      // The lesson is read from the selection service at click time, and the cast expects the
      // selected element to be a Lesson; the wizard gets that lesson's own log.
      dcl = event -> {
         Lesson l = (Lesson) mySelectionService.getSelection(ID);
         WizardDialog d = new WizardDialog(s, new LessonWizard(l.getLog(), l));
         d.open();
      };
      viewer.addDoubleClickListener(dcl);
   }

   /** Read the data manager and student log manager */
   protected void initDataManager() {
      dataManager = dataManagerService.getDataManager();
      studentlogManager = dataManager.getStudentLogManager();
   }

   /**
    * Rebuilds the combo for a student's logs, or for none when student is null, and keeps the
    * earlier selection where it can. Returns without effect before the combo exists or after it is
    * disposed.
    */
   public void setStudentLogAdapter(Person student) {
      if (studentLogCombo == null || studentLogCombo.isDisposed()) {
         return;
      }

      // Read from the old adapter before removeAll, because clearing the combo would lose it.
      StudentLog selection = (studentLogAdapter == null) ? null
            : (StudentLog) studentLogAdapter.getSelection();

      studentLogCombo.removeAll();

      if (student == null) {
         studentLogAdapter = StudentLogAdapter.createEmpty();
      } else {
         Set<StudentLog> logs = studentlogManager.queryByStudent(student);

         studentLogAdapter = StudentLogAdapter.create(logs);
      }
      studentLogAdapter.setCombo(studentLogCombo);
      studentLogListener.setAdapter(studentLogAdapter);

      if (selection != null) {
         studentLogAdapter.select(selection);
      }
   }

   /**
    * Relies on setStudentLogAdapter having run at least once; before createPartControl the adapter
    * is null.
    */
   public void selectFirstStudentLog(StudentLog element) {
      studentLogAdapter.select(element);
   }

   @Focus
   @Override
   public void setFocus() {
      super.setFocus();
   } // setFocus

   @Override
   protected TableColumnSpec[] createTableColumnSpec(Table t) {
      // Column order fixes the indices the label provider is asked for; searchLesson reads index
      // 1, the date column here.
      return new TableColumnSpec[]{
            // Lesson:
            new TableColumnSpec(t, Nls.instance
                  .getStringNoCr("Properties.Lesson.Count"), SWT.RIGHT, true,
                  6),
            new TableColumnSpec(t, Nls.instance
                  .getStringNoCr("Properties.Lesson.dateOfLesson"), SWT.RIGHT,
                  true, 12),
            new TableColumnSpec(t, Nls.instance
                  .getStringNoCr("Properties.Lesson.fi"), SWT.LEFT, true, 20),
            new TableColumnSpec(t, Nls.instance
                  .getStringNoCr("Properties.Lesson.timeAirborne"),
                  SWT.RIGHT, true, 12),
            new TableColumnSpec(t, Nls.instance
                  .getStringNoCr("Properties.Lesson.flightTime"), SWT.RIGHT,
                  true, 12),
            new TableColumnSpec(t, Nls.instance
                  .getStringNoCr("Properties.Lesson.timeSolo"), SWT.RIGHT,
                  true, 12),
            new TableColumnSpec(t, Nls.instance
                  .getStringNoCr("Properties.Lesson.landings"), SWT.RIGHT,
                  true, 5),
            new TableColumnSpec(t, Nls.instance
                  .getStringNoCr("Properties.Lesson.landingsNotHome"),
                  SWT.RIGHT, true, 5),
            new TableColumnSpec(t, Nls.instance
                  .getStringNoCr("Properties.Lesson.CrossCountry"),
                  SWT.CENTER, true, 1),
            new TableColumnSpec(t, Nls.instance
                  .getStringNoCr("Properties.Lesson.Triangle"), SWT.CENTER,
                  true, 1),
            new TableColumnSpec(t, Nls.instance
                  .getStringNoCr("Properties.Lesson.CVFR"), SWT.CENTER, true,
                  1),
            new TableColumnSpec(t, Nls.instance
                  .getStringNoCr("Properties.Lesson.Emergency"), SWT.CENTER,
                  true, 1),
            new TableColumnSpec(t, Nls.instance
                  .getStringNoCr("Properties.Lesson.Attitudes"), SWT.CENTER,
                  true, 1),
            new TableColumnSpec(t, Nls.instance
                  .getStringNoCr("Properties.Lesson.Simulator"), SWT.CENTER,
                  true, 1),
            new TableColumnSpec(t, Nls.instance
                  .getStringNoCr("Properties.Lesson.TrainedRatings"),
                  SWT.LEFT, true, 10),
            new TableColumnSpec(t, Nls.instance
                  .getStringNoCr("Properties.Lesson.Remark"), SWT.LEFT,
                  true, 10),};
   }

   @PreDestroy
   @Override
   public void dispose() {
      // The listener is detached before the base class disposes the table.
      if (dcl != null) {
         viewer.removeDoubleClickListener(dcl);
         dcl = null;
      }
      super.dispose();
   }

   /**
    * Re-run by injection whenever the active part or selection changes. Both log and p come from
    * the same active selection, so normally only the one matching the selection's type is
    * non-null.
    */
   @Inject
   public void selectionChanged(
         @Optional@Named(IServiceConstants.ACTIVE_PART) MPart part,
         @Optional@Named(IServiceConstants.ACTIVE_SELECTION) StudentLog log,
         @Optional@Named(IServiceConstants.ACTIVE_SELECTION) Person p) {

      // Method injection can happen before createPartControl, so the managers may not be loaded
      // yet.
      if (studentlogManager == null) {
         initDataManager();
      }

      // A selected log takes priority; its student is used to fill the combo.
      Person student = (log != null) ? log.getStudent() : p;
      if (student != null) {
         setStudentLogAdapter(student);

         // By default the first log in StudentLog.sort order is shown; with no logs the table is
         // cleared.
         Set<StudentLog> logs = studentlogManager.queryByStudent(student);
         if (logs.isEmpty()) {
            updateSelection(null);
         } else {
            List<StudentLog> sortedLogs = StudentLog.sort(logs);
            updateSelection(sortedLogs.get(0));
         }
      }

      boolean fromPersonView = part != null
            && "de.calmetro.skylog.ui.main.part.person".equals(part.getElementId());
      // Clears only when the person view is active but no person is selected; selections from
      // other parts leave the view unchanged.
      if (student == null && fromPersonView) {
         updateSelection(null);
         setStudentLogAdapter(null);
      }

      // An explicitly selected log overrides the first-log default chosen above.
      if (log != null) {
         updateSelection(log);
      }
   }

   /**
    * The field is set at once, so getStudentLog returns the new log even when the viewer is
    * missing or disposed and the table is not updated.
    */
   private void updateSelection(final StudentLog aLog) {
      this.log = aLog;
      if (viewer == null) {
         return;
      }

      Control ctrl = viewer.getControl();
      if (ctrl == null || ctrl.isDisposed()) {
         return;
      }

      // Update the viewer asynchronously in the UI thread
      Display.getDefault().asyncExec(() -> {
         // Runs later on the UI thread; any exception from setting the input or selecting in the
         // combo is discarded without a message.
         try {
            viewer.setInput(aLog);
            studentLogAdapter.select(aLog);
         } catch (Exception e) {
            // Ignored.
         }
      });
   } // updateSelection

   /**
    * @see de.CalmeTro.skylog.fi.ui.studentlog.
    *      IStudentLogProvider#getStudentLog()
    */
   @Override
   public StudentLog getStudentLog() {
      return log;
   }

   /**
    * Called when the workbench persists the model; stores the sort direction next to the table
    * state.
    */
   @PersistState
   public void savePartState(EModelService modelService,
         MApplication app) {
      saveTableState(modelService, app);

      MPart thisPart = (MPart) modelService.find(ID, app);
      if (thisPart == null) {
         return;
      }

      Map<String, String> state = thisPart.getPersistedState();
      // Written as "1" or "0", which initSorter reads back.
      state.put(SETTINGS_SORT_DESC, sortDesc ? "1" : "0");
   } // savePartState

   private void initSorter(EPartService partService) {
      // The part is expected to be found; its persisted state is read without a null check.
      MPart thisPart = partService.findPart(ID);
      Map<String, String> state = thisPart.getPersistedState();
      String sorting = state.get(SETTINGS_SORT_DESC);
      if (sorting != null) {
         sortDirection("1".equals(sorting));
      } else {
         // Nothing saved. Read the default from preferences
         boolean sortPerDefault;
         boolean recentFirstDefault;
         sortPerDefault = Preferences.getDefault()
               .getBooleanPreference("Views.sort.default");
         recentFirstDefault = Preferences.getDefault()
               .getBooleanPreference("Views.sort.defaultRecentFirst");
         // Descending only when both preferences are true; for example sort.default true with
         // defaultRecentFirst false gives provider order.
         sortDirection(sortPerDefault && recentFirstDefault);
      }

   } // initSorter

   /** Sort and toggle menu and the toobar item */
   public void sortDirection(boolean descending) {
      // Keeps the "newest first" menu and toolbar items' checked state in line with the direction;
      // the casts expect both items to be found in this part with those implementation types.
      MMenuElement aMenuItem = MPartUtils.findMenuItem(
            "de.calmetro.skylog.ui.main.LessonsView.menu.sortNewestFirst",
            this.part);
      MToolBarElement aToolbarElement = MPartUtils.findToolbarItem(
            "de.calmetro.skylog.ui.main.lessonsPart.toolbar.sortNewestFirst",
            this.part);

      // Assigned before sort(), which reads sortDesc.
      sortDesc = descending;
      sort();
      ((ToolItemImpl) aToolbarElement).setSelected(descending);
      ((MenuItemImpl) aMenuItem).setSelected(descending);
   } // sortDirection

   private void sort() {
      ViewerComparator c;

      if (sortDesc) {
         c = new SortLessonsDescendingByCnt();
      } else {
         // No comparator: keep the order of the content provider
         c = null;
      }

      // Before the viewer exists only the flag is stored; initSorter applies it once the table is
      // built.
      if (viewer != null) {
         viewer.setComparator(c);
      }
   } // sort

   /**
    * @see de.CalmeTro.skylog.ui.IViewSearcher#searchNext(java
    *      .lang.String)
    */
   @Override
   public boolean searchNext(String searchTerm) {
      // Created lazily; resetSearch drops it, so the next search starts again from the first
      // match.
      if (searchHelper == null) {
         searchHelper = new SearchHelper<Lesson>();
      }

      SortedSet<Lesson> searchResult;
      // Passing null tells the helper to walk its remembered results instead of a new set.
      if (searchHelper.hasRememberedSearchResult(searchTerm)) {
         // We already have it. Reuse it
         searchResult = null;
      } else {
         // New search term. Run search and remember.
         searchResult = computeSearchResult(searchTerm);
      }

      // Null when there are no more matches for this term.
      Lesson l = searchHelper.searchNext(searchTerm, searchResult);
      if (l == null) {
         // no more finds
         return false;
      } else {
         // The selection is posted asynchronously, so true is returned before the table shows it.
         setSelection(l);
         return true;
      }
   } // searchNext

   /**
    * @see de.CalmeTro.skylog.ui.IViewSearcher#resetSearch()
    */
   @Override
   public void resetSearch() {
      searchHelper = null;
   } // resetSearch

   /**
    * Also called from search dialog.
    */
   SortedSet<Lesson> computeSearchResult(String searchTerm) {
      // Matches follow the table order. The TreeSet treats lessons with equal counts as duplicates
      // and keeps only the first added; for example counts 3, 1, 2 with sortDesc give 3, 2, 1.
      Comparator<Lesson> comparator = sortDesc
            // Newest lesson first
            ? (l1, l2) -> Integer.compare(l2.getCount(), l1.getCount())
            : (l1, l2) -> Integer.compare(l1.getCount(), l2.getCount());
      SortedSet<Lesson> searchResult = new TreeSet<>(comparator);

      // Searches only the lessons the content provider holds for the current input.
      Lesson[] lessons = ((LessonsContentsProvider) viewer
            .getContentProvider()).getLessons();
      for (Lesson l : lessons) {
         if (searchLesson(l, searchTerm)) {
            searchResult.add(l);
         }
      }

      return searchResult;
   }

   /** For the lesson l, test all attributes */
   private boolean searchLesson(Lesson l, String searchTerm) {
      // Read again for every lesson tested.
      boolean searchPrefixOrSuffix = isSearchForPrefixOrSuffix();

      // Uses the date as displayed in column 1, so a term matches the shown date format.
      String attr = ((LessonsLabelProvider) getViewer()
            .getLabelProvider()).getColumnText(l, 1);
      if (searchAttribute(attr, searchTerm, searchPrefixOrSuffix)) {
         return true;
      }

      // The lesson count is compared as decimal text, for example 12 as "12".
      if (searchAttribute(Integer.toString(l.getCount()), searchTerm,
            searchPrefixOrSuffix)) {
         return true;
      }

      if (searchAttribute(l.getInstructor().getFullName(), searchTerm,
            searchPrefixOrSuffix)) {
         return true;
      }

      if (searchAttribute(l.getRemark(), searchTerm, searchPrefixOrSuffix)) {
         return true;
      }

      // The student is not searched here.
      for (RatingTypeMapper rtm : l.getTrainedRatings()) {
         // Each trained rating is matched by its toString text; the first hit ends the loop.
         if (searchAttribute(rtm.toString(), searchTerm,
               searchPrefixOrSuffix)) {
            return true;
         }
      }

      return false;
   } // searchLesson

   @Override
   public SearchResults<Lesson> getSearchResults(String searchTerm) {
      // Results exist only for the term the helper remembers; before any searchNext, after
      // resetSearch or for another term this returns null.
      if (searchHelper != null && searchHelper
            .hasRememberedSearchResult(searchTerm)) {
         SortedSet<Lesson> searchResult = searchHelper.getSearchResult();

         // One date formatter in the default locale style serves all result lines.
         DateFormat formatter = DateFormat.getDateInstance();
         List<String> strings = searchResult.stream()
               .map(l -> describeForSearchResult(l, formatter))
               .collect(Collectors.toList());

         // Lessons and their description strings share the sorted set's iteration order, so index
         // i of one list matches index i of the other.
         return new SearchResults<Lesson>(this, searchTerm,
               new ArrayList<Lesson>(searchResult), strings);
      } else {
         return null;
      }
   } // getSearchResults

   /** Describe lesson for search result */
   private String describeForSearchResult(Lesson l, DateFormat formatter) {
      String rmk = l.getRemark();
      // Remarks over 23 characters become 20 characters plus "...", 23 in total; a remark of
      // exactly 23 characters stays whole.
      if (rmk.length() > 23) {
         // Too long. Need to cut.
         rmk = rmk.substring(0, 20) + "...";
      }

      // Fields: #, Date, Pilot, FI, Remark.
      // The format is defined in the resource bundle.
      return Nls.instance.getFormattedTemplate(
            "Search.result.lesson", l.getCount(),
            formatter.format(l.getDateOfLesson()),
            l.getLog().getStudent().getFullName(),
            l.getInstructor().getFullName(), rmk);
   } // describeForSearchResult

   /**
    * @see de.CalmeTro.skylog.ui.IViewSearcher#setSelection(java
    *      .lang.Object)
    */
   @Override
   public void setSelection(Lesson l) {
      // A null lesson is ignored.
      if (l == null) {
         return;
      }

      // The control is checked now, but the selection is applied later on the UI thread; the true
      // argument reveals the row.
      Control ctrl = viewer.getControl();
      if (ctrl == null || ctrl.isDisposed()) {
         return;
      }

      // Switch to UI thread
      uis.asyncExec(
            () -> viewer.setSelection(new StructuredSelection(l),
                  true));
   } // setSelection

   /**
    * Forwards combo selections to updateSelection, using whichever adapter setStudentLogAdapter
    * last provided.
    */
   private class StudentLogListener extends SelectionAndFocusAdapter {

      /** Actual  adapter */
      private StudentLogAdapter adapter;

      void setAdapter(StudentLogAdapter newAdapter) {
         adapter = newAdapter;
      }

      @Override
      public void widgetSelected(SelectionEvent e) {
         StudentLog l = (StudentLog) adapter.getSelection();
         updateSelection(l);
      } // widgetSelected
   }  // end private class
}
