/*
 * Shows the persons from the data manager's person manager in a tree viewer and lets the user
 * filter, order and search them. At creation it reads the filter and sort settings from the part's
 * persisted state and applies them. On persist it writes them back as "1"/"0" flags plus a string
 * of persons. Two pieces of state drive the display: a pilots-only flag and a set of persons to
 * show. filter() turns them into viewer filters, and searchNext applies the same rules to decide
 * which matches may be selected. The setters only change state, so callers must then call filter()
 * or sort() for the viewer to change.
 */
package de.CalmeTro.skylog.ui.persons;

import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.model.SelectionProvidingPart;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.dao.provider.PersonContentsProvider;
import de.CalmeTro.skylog.dao.provider.PersonLabelProvider;
import de.CalmeTro.skylog.ui.IViewSearcher;
import de.CalmeTro.skylog.ui.SearchHelper;
import de.CalmeTro.skylog.ui.SearchResults;
import de.CalmeTro.skylog.ui.persons.wizards.EditPersonWizard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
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

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.PersistState;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Part to display a list of persons.
 */

public class PersonView extends SelectionProvidingPart implements IViewSearcher<Person>
{
  /** Id of part. */
  public static final String ID = "de.calmetro.skylog.ui.main.part.person";

  /** ID for the preferences map for storing the filter state. */
  public static final String SETTINGS_PILOT_FILTER = "PersonView.PilotFilter";
  /** ID for the preferences map for storing the sort state. */
  public static final String SETTINGS_PILOTS_FIRST = "PersonView.PilotsFirst";
  
  /** ID for the preferences map for storing the persons to show and then filter on. */
  public static final String SETTINGS_PERSONS_TO_SHOW = "PersonView.PersonsToShow";

  /** ID of the filter for persons which are used in the given number of most recent flights. */
  public static final String SETTINGS_PERSONS_FILTER_RECENT = "PersonView.PersonsFilterRecent";
  
  private TreeViewer viewer;

  private IDoubleClickListener dcl;

  /**
   * Pilots-only flag. It is read by filter(), searchNext and savePartState.
   */
  private boolean filterActive = false;
  private boolean sortPilotsFirst = false;
  /**
   * An empty set means the view is not limited by person. The set object is never replaced, only
   * cleared and refilled, so the read-only view returned by getPersonsToShow follows later
   * changes.
   */
  private final Set<Person> personsToShow = new HashSet<>();

  @Inject
  IDataManagerService dataManagerService;
  @Inject
  IEclipseContext e4context;
  @Inject
  EModelService modelService;
  @Inject
  MPart part;
  @Inject
  ESelectionService selectionService;
  @Inject
  protected UISynchronize uis;
  /**
   * Created on the first searchNext and dropped by resetSearch. It keeps the result set of the
   * last search term between calls.
   */
  private SearchHelper<Person> searchHelper;

  /**
   * Constructor
   */
  public PersonView()
  {
    super();
  }


  /**
   * The viewer is built before initFilter and initSorter run, because both end up calling filter()
   * or sort(), which act on the viewer.
   */
  @PostConstruct
  public void createPartControl(Composite parent, EMenuService menuService, EPartService partService,
      @Named(IServiceConstants.ACTIVE_SHELL) Shell shell)
  {
    viewer = new TreeViewer(parent);
    GridData gridData = new GridData(GridData.FILL_BOTH);
    viewer.getControl().setLayoutData(gridData);

    viewer.setContentProvider(new PersonContentsProvider());
    IDataManager dm = dataManagerService.getDataManager();
    ILabelProvider lp = new PersonLabelProvider(dm);
    viewer.setLabelProvider(lp);

    IPersonManager pm = dm.getPersonManager();
    // The person manager itself is the viewer input, and PersonContentsProvider derives the shown
    // elements from it.
    viewer.setInput(pm);

    initSelectionProvider(viewer);

    menuService.registerContextMenu(viewer.getControl(), "de.calmetro.skylog.ui.main.personsPart.popupmenu");

    // The filter is restored before the sorter. A missing persisted key keeps the field defaults:
    // no pilot filter, no person limit and plain ordering.
    initFilter(partService);
    initSorter(partService);

    Shell s = shell;
    // On double-click, the selection that the selection service reports for this part's id is cast
    // to Person and opened in an edit wizard on the active shell.
    dcl = ev ->
    {
      Person p = (Person) selectionService.getSelection(ID);
      WizardDialog d = new WizardDialog(s, new EditPersonWizard(p));
      d.open();
    };
    viewer.addDoubleClickListener(dcl);
  }


  @Focus
  public void setFocus()
  {
    viewer.getControl().setFocus();
  }


  /**
   * Initialize filter from persistent state in application model.
   * 
   * @param partService
   */
  private void initFilter(EPartService partService)
  {
    // Only the value "1" turns the pilot filter on; any other stored value turns it off. When both
    // keys are present, filter() can run twice, but each call resets the viewer's filters first,
    // so the second call replaces the first.
    MPart aPart = partService.findPart(ID);

    Map<String, String> state = aPart.getPersistedState();
    String isFilterActive = state.get(SETTINGS_PILOT_FILTER);
    if (isFilterActive != null)
    {
      setPilotsFilter("1".equals(isFilterActive));
      if (filterActive)
      {
        filter();
      }
    }
    String personsFilter = state.get(SETTINGS_PERSONS_TO_SHOW);
    if (personsFilter != null)
    {
      // The person manager turns the stored string back into persons, the reverse of
      // Person.personsToString in savePartState.
      setPersonsToShow(dataManagerService.getDataManager().getPersonManager().stringToPersons(personsFilter));
      if (isPersonFilterActive())
      {
        filter();
      }
    }
  }


  /**
   * Initialize sorter from persistent state in application model.
   * 
   * @param partService
   */
  private void initSorter(EPartService partService)
  {
    MPart aPart = partService.findPart(ID);

    Map<String, String> state = aPart.getPersistedState();
    String sort = state.get(SETTINGS_PILOTS_FIRST);
    if (sort != null)
    {
      setSortPilotsFirst("1".equals(sort));
    }
    // Runs even when nothing was stored, so the viewer always gets a comparator.
    sort();
  }


  @PersistState
  public void savePartState(EModelService modelService, MApplication app)
  {
    // The part is looked up through the model service and the application rather than through the
    // injected part field.
    MPart aPart = (MPart) modelService.find(ID, app);
    Map<String, String> state = aPart.getPersistedState();
    state.put(SETTINGS_PILOT_FILTER, filterActive ? "1" : "0");
    state.put(SETTINGS_PILOTS_FIRST, sortPilotsFirst ? "1" : "0");
    // An empty set removes the key instead of storing an empty string, so on the next start
    // initFilter leaves the person limit off.
    if (!personsToShow.isEmpty())
    {
      state.put(SETTINGS_PERSONS_TO_SHOW, Person.personsToString(personsToShow));
    }
    else
    {
      state.remove(SETTINGS_PERSONS_TO_SHOW);
    }
  }


  @PreDestroy
  public void dispose()
  {
    // Detaches the double-click listener added in createPartControl.
    viewer.removeDoubleClickListener(dcl);
  }


  public final Set<Person> getPersonsToShow()
  {
    // Read-only view of the live set, not a snapshot.
    return Collections.unmodifiableSet(personsToShow);
  }

  
  /**
   * Copies into the existing set. Passing an empty collection switches the person limit off.
   */
  public final void setPersonsToShow(Collection<Person> personsToShow)
  {
    this.personsToShow.clear();
    this.personsToShow.addAll(personsToShow);
  }

  
  public final void setPilotsFilter(boolean pilotsFilter)
  {
    this.filterActive = pilotsFilter;
  }
  
  public final void setSortPilotsFirst(boolean pilotsFirst)
  {
    this.sortPilotsFirst = pilotsFirst;
  }


  private boolean isPersonFilterActive()
  {
    return !personsToShow.isEmpty();
  }


  /**
   * Apply currently set filter to view.
   */
  public void filter()
  {
    // The reset prevents filters from piling up over repeated calls. With the pilots flag on, a
    // non-empty person set is handed to IsPilotFilter instead of adding a separate PersonFilter.
    // With the flag off, a PersonFilter is added only when the set is non-empty. With both off, no
    // filter remains.
    viewer.resetFilters();
    if (filterActive)
    {
      ViewerFilter pilotFilter;
      if (isPersonFilterActive())
      {
        pilotFilter = new IsPilotFilter(getPersonsToShow());
      }
      else
      {
        pilotFilter = new IsPilotFilter();
      }
      viewer.addFilter(pilotFilter);
    }
    else
    {
      if (isPersonFilterActive())
      {
        viewer.addFilter(new PersonFilter(getPersonsToShow()));
      }
    }
  }

  
  /**
   * Apply currently set sort order to view.
   */
  public void sort()
  {
    // SortPersonsPilotsFirst puts pilots in category 0 and everyone else in category 1. Within
    // each group the inherited ViewerComparator ordering applies.
    ViewerComparator s = sortPilotsFirst ? new SortPersonsPilotsFirst() : new ViewerComparator();
    viewer.setComparator(s);
  }


  /**
   * A remembered result for the same term is reused by passing null to the helper, so it continues
   * stepping through the stored set. The loop skips matches hidden by the current filters and
   * returns false once the helper runs out.
   */
  @Override
  public boolean searchNext(String searchTerm)
  {
    if (this.searchHelper == null)
    {
      this.searchHelper = new SearchHelper<>();
    }

    final SortedSet<Person> searchResult;
    if (this.searchHelper.hasRememberedSearchResult(searchTerm))
    {
      // reuse the remembered search result
      searchResult = null;
    }
    else
    {
      searchResult = computeSearchResult(searchTerm);
    }

    // Built the same way as in filter(). It is null only when the pilots flag is off, and in that
    // case it is never read.
    IsPilotFilter pilotFilter;
    if (filterActive)
    {
      if (isPersonFilterActive())
      {
        pilotFilter = new IsPilotFilter(getPersonsToShow());
      }
      else
      {
        pilotFilter = new IsPilotFilter();
      }
    }
    else
    {
      pilotFilter = null;
    }
    Person p;
    for (;;)
    {
      p = this.searchHelper.searchNext(searchTerm, searchResult);
      if (p == null)
      {
        // no more match
        return false;
      }
      final boolean visible;
      if (filterActive)
      {
        visible = pilotFilter.test(p);
      }
      else
      {
        // Same rule as PersonFilter in filter(). For example, with the set {A, B}, a match C is
        // skipped and the next match is tried.
        visible = personsToShow.isEmpty() || personsToShow.contains(p);
      }
      if (visible)
      {
        break;
      }
    }
    // we have a match -> select
    setSelection(p);
    return true;
  }

  
  private SortedSet<Person> computeSearchResult(String searchTerm)
  {
    // The prefix/suffix mode is read once, and each person's full name is checked with
    // searchAttribute.
    boolean searchPrefixOrSuffix = isSearchForPrefixOrSuffix();

    IPersonManager pm = dataManagerService.getDataManager().getPersonManager();
    // The TreeSet removes duplicates and orders the matches by Person's natural ordering, which
    // fixes the order that searchNext steps through.
    SortedSet<Person> searchResult = new TreeSet<>(
      pm.getPersons().stream().filter(p -> searchAttribute(p.getFullName(), searchTerm, searchPrefixOrSuffix)).collect(Collectors.toSet()));
    return searchResult;
  }

  
  @Override
  public void resetSearch()
  {
    this.searchHelper = null;
  }


  @Override
  public SearchResults<Person> getSearchResults(String searchTerm)
  {
    // Returns null when no search has run since the last reset or when the remembered result
    // belongs to another term. The persons list and the full-name list come from the same sorted
    // set, so their positions match.
    if (this.searchHelper != null && this.searchHelper.hasRememberedSearchResult(searchTerm))
    {
      SortedSet<Person> searchResult = this.searchHelper.getSearchResult();
      List<String> strings = searchResult.stream().map(p -> p.getFullName()).collect(Collectors.toList());
      return new SearchResults<>(this, searchTerm, new ArrayList<>(searchResult), strings);
    }
    else
    {
      return null;
    }
  }


  @Override
  public void setSelection(Person p)
  {
    // A null person is ignored, leaving the current selection unchanged.
    if (p==null)
    {
      return;
    }
    final Control ctrl = viewer.getControl();
    if (ctrl != null && !ctrl.isDisposed())
    {
      // The selection is deferred to the UI thread and revealed by scrolling. It is skipped when
      // the control is gone or disposed.
      uis.asyncExec(() -> viewer.setSelection(new StructuredSelection(p), true));
    }
    else
    {
      // do nothing
    }
    return;
  }
}
