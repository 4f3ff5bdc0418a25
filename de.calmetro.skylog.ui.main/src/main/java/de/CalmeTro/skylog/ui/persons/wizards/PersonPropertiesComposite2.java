/*
 * Builds the panel that edits a person's default flight settings: duty, flight rules, launch
 * method, aircraft, home base, attendant duty, local flight and match preference. A `Person` is
 * loaded into the widgets through setFields, and the package-level getters read back whatever is
 * currently selected. Each combo is driven by a `ComboAdapter` that maps between domain values and
 * combo entries. The panel also has a button that checks all stored persons for names the trie
 * matches to more than one person, and lists those clashes in a tree dialog.
 */
package de.CalmeTro.skylog.ui.persons.wizards;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.LaunchMethod;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.rcp.completer.CompletingCombo;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IAircraftManager;
import de.CalmeTro.skylog.dao.IAirfieldManager;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.dao.util.AircraftAdapter;
import de.CalmeTro.skylog.dao.util.AirfieldAdapter;
import de.CalmeTro.skylog.util.Trie;
import de.CalmeTro.skylog.util.comboadapter.DutyAdapter;
import de.CalmeTro.skylog.util.comboadapter.FlightRulesAdapter;
import de.CalmeTro.skylog.util.comboadapter.LaunchMethodAdapter;
import de.CalmeTro.skylog.util.comboadapter.MatchPreferenceAdapter;
import de.CalmeTro.skylog.util.jface.DataComposite;

import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

class PersonPropertiesComposite2 extends DataComposite {
  private final ComboAdapter<Duty> dutyAdapter = DutyAdapter.create();
  /**
   * Each duty combo gets its own adapter instance, so the default duty and the attendant duty keep
   * independent selections.
   */
  private final ComboAdapter<Duty> attendantDutyAdapter = DutyAdapter.create();
  private final ComboAdapter<FlightRules> rulesAdapter = FlightRulesAdapter.create();
  private final ComboAdapter<LaunchMethod> launchAdapter = LaunchMethodAdapter.create();
  private final ComboAdapter<Integer> matchPreferenceAdapter = MatchPreferenceAdapter.create();

  /**
   * These two adapters come from the managers inside initGui, so they stay null until initGui has
   * run; getDefaultAircraft, getHomeBase and setFields depend on that order.
   */
  private AircraftAdapter acAdapter;
  private AirfieldAdapter afAdapter;

  private Button local;

  private final IAirfieldManager airfieldManager;
  private final IAircraftManager aircraftManager;

  PersonPropertiesComposite2(final Composite parent, final int style) {
    super(parent, style);
    // The managers must be set before initGui, because initGui asks them for the aircraft and
    // airfield adapters.
    airfieldManager = dataManager.getAirfieldManager();
    aircraftManager = dataManager.getAircraftManager();
    initGui();
  }

  @Override
  protected GridLayout createGridlayout(final int cols) {
    // Uses 5-pixel margins on every side and the requested number of columns.
    final GridLayout layout = new GridLayout();
    layout.marginLeft = 5;
    layout.marginRight = 5;
    layout.marginHeight = 5;
    layout.marginWidth = 5;
    layout.numColumns = cols;
    return layout;
  }

  @Override
  protected void initGui() {
    // The outer layout has one column holding a single group; inside the group, two columns give
    // each row a right-aligned label followed by its control.
    setLayout(createGridlayout(1));
    Group defaults = new Group(this, SWT.NONE);
    defaults.setText(Nls.instance.getString("Properties.Person.defaults"));
    defaults.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
    defaults.setLayout(createGridlayout(2));
    createLabel(defaults, "Properties.Person.defaultDuty");
    // Read-only combos limit input to the entries the adapter supplies.
    Combo c = new Combo(defaults, SWT.READ_ONLY);
    c.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    dutyAdapter.setCombo(c);
    createLabel(defaults, "Properties.Person.defaultFlightRules");
    c = new Combo(defaults, SWT.READ_ONLY);
    c.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    rulesAdapter.setCombo(c);
    createLabel(defaults, "Properties.Person.defaultLaunchMethod");
    c = new Combo(defaults, SWT.READ_ONLY);
    c.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    launchAdapter.setCombo(c);
    createLabel(defaults, "Properties.Person.defaultAircraft");
    c = new Combo(defaults, SWT.READ_ONLY);
    c.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    acAdapter = aircraftManager.getAircraftsAdapter();
    acAdapter.setCombo(c);
    createLabel(defaults, "Properties.Person.homeBase");
    // The home base is the only field that uses a completing combo; all other choices use plain
    // read-only combos.
    final CompletingCombo cc = new CompletingCombo(defaults, SWT.READ_ONLY);
    cc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    afAdapter = airfieldManager.getAirfieldsAdapter();
    afAdapter.setCombo(cc);
    createLabel(defaults, "Properties.Person.defaultAttendantDuty");
    c = new Combo(defaults, SWT.READ_ONLY);
    c.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    attendantDutyAdapter.setCombo(c);
    createLabel(defaults, "Properties.Person.defaultLocalFlight");
    local = new Button(defaults, SWT.CHECK);
    local.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
    createLabel(defaults, "Properties.Person.matchPreference");
    c = new Combo(defaults, SWT.READ_ONLY);
    c.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    matchPreferenceAdapter.setCombo(c);
    // Gives the match preference combo an initial selection, because getMatchPreference unboxes
    // the selection even when setFields has never been called.
    matchPreferenceAdapter.select(0);
    // An empty label fills the label column, so the button lands in the control column of the
    // two-column grid.
    createLabel(defaults, null);
    final Button showMatchingConflictsButton = new Button(defaults, SWT.NONE);
    showMatchingConflictsButton.setText(Nls.instance
        .getString("Properties.Person.matchPreference.showConflicts"));
    showMatchingConflictsButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    showMatchingConflictsButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e) {
        // The check runs on demand over the persons currently stored, not over the values shown in
        // this form.
        final IPersonManager pm = dataManager.getPersonManager();
        final SortedSet<Person> ps = pm.getPersons();
        final Trie<Person> trie = new Trie<Person>(false);
        for (final Person p : ps) {
          trie.addWord(p.getFullName(), p);
        }
        final List<PersonNameMatchingConflict> conflicts = new LinkedList<PersonNameMatchingConflict>();
        for (final Person p : ps) {
          // The trie is queried with each person's name, not the full name used as the key. One
          // hit or none means no clash. For example, if the trie returns [A, B, C] for A, a
          // conflict for A listing B and C is added, and B and C get their own entries later in
          // the loop.
          final List<Person> conflictingPersons = trie.getData(p.getName());
          if (conflictingPersons.size() <= 1) {
            continue;
          }
          final PersonNameMatchingConflict conflict = new PersonNameMatchingConflict(p);
          for (final Person p2 : conflictingPersons) {
            // The person the conflict belongs to is left out of its own list, compared with
            // equals.
            if (!p.equals(p2)) {
              conflict.addConflict(p2);
            }
          }
          conflicts.add(conflict);
        }
        final ElementTreeSelectionDialog dialog =
            new ElementTreeSelectionDialog(getShell(), new PersonNameMatchingConflictTreeLabelProvider(),
                new PersonNameMatchingConflictTreeContentsProvider());
        // The dialog shows the empty-list message when no person produced a conflict.
        dialog.setInput(conflicts);
        dialog.setTitle(Nls.instance.getString("Title.PersonsNameMatchingConflicts"));
        dialog.setMessage(Nls.instance.getString("dialog.person.nameMatchingConflicts.msg"));
        dialog.setEmptyListMessage(Nls.instance.getString("dialog.person.nameMatchingConflicts.none"));
        dialog.open();
      }
    });
    layout();
  }

  /**
   * A null key leaves the label without text, which is how placeholder cells are made.
   */
  private Label createLabel(final Group g, final String key) {
    final Label l = new Label(g, SWT.NONE);
    if (key != null) {
      l.setText(Nls.instance.getString(key));
    }
    l.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
    return l;
  }

  Duty getDefaultDuty() {
    // Each getter returns the widget's current selection, not a value stored on a person.
    return dutyAdapter.getSelection();
  }

  Duty getDefaultAttendantDuty() {
    return attendantDutyAdapter.getSelection();
  }

  FlightRules getDefaultFlightRules() {
    return rulesAdapter.getSelection();
  }

  LaunchMethod getDefaultLaunchMethod() {
    return launchAdapter.getSelection();
  }

  Aircraft getDefaultAircraft() {
    return acAdapter.getSelection();
  }

  Airfield getHomeBase() {
    return afAdapter.getSelection();
  }

  boolean getDefaultLocalFlight() {
    return local.getSelection();
  }

  int getMatchPreference() {
    // Unboxes the selected value, so this needs a selection to exist; the select(0) call in
    // initGui provides one.
    return matchPreferenceAdapter.getSelection().intValue();
  }

  /**
   * Copies the person's stored defaults into the widgets. Call it only after initGui, because the
   * aircraft and airfield adapters are created there.
   */
  public void setFields(final Person p) {
    dutyAdapter.select(p.getDefaultDuty());
    attendantDutyAdapter.select(p.getDefaultAttendantDuty());
    rulesAdapter.select(p.getDefaultFlightRules());
    launchAdapter.select(p.getDefaultLaunchMethod());
    acAdapter.select(p.getDefaultAircraft());
    afAdapter.select(p.getHomeBase());
    local.setSelection(p.isDefaultLocalFlight());
    matchPreferenceAdapter.select(p.getMatchPreference());
  }
}
