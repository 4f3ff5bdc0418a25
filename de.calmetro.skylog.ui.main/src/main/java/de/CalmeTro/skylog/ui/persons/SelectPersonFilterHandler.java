/*
 * Menu handler for the person part that changes which persons it shows, chosen by the command
 * parameter. PERSONS_TO_SHOW lets the user pick persons in a dialog. PERSONS_FILTER_RECENT takes
 * the persons from recent flights. Any other value sets the pilots-only flag from the menu item's
 * checked state. Every path that does not return early ends by reapplying view.filter(), and the
 * handler is enabled only while a database is connected.
 */
package de.CalmeTro.skylog.ui.persons;

import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.ListSelectionDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.dao.PersonsFromRecentFlightsCollector;
import de.CalmeTro.skylog.dao.provider.PersonContentsProvider;
import de.CalmeTro.skylog.dao.provider.PersonLabelProvider;
import de.CalmeTro.skylog.prefs.Preferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * This handler allows choosing filters like pilots only, selected persons or persons of recent flights
 */
public final class SelectPersonFilterHandler
{
  @Execute
  public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, IDataManagerService dms, MPart part, @Optional MMenuItem menu,
      @Named("de.calmetro.skylog.ui.main.commandparameter.selectPersonFilter") String param)
  {
    // The handler expects the part's object to be a PersonView.
    PersonView view = (PersonView) part.getObject();
    
    IDataManager dm = dms.getDataManager();
    Preferences prefs = Preferences.getDefault();

    if (PersonView.SETTINGS_PERSONS_TO_SHOW.equals(param))
    {
      Collection<Person> personsToShow = new ArrayList<>(view.getPersonsToShow());
      // Preselection from preferences is used only when no persons are set yet. It starts from all
      // persons and removes those listed in "limit.selection.persons", so everyone except the
      // listed persons starts out checked.
      if (personsToShow.isEmpty())
      {
        boolean usePrefsForPreselection = prefs.getBooleanPreference("limit.preselect.from.prefs");
        if (usePrefsForPreselection)
        {
          String personsFromPrefs = prefs.getStringPreference("limit.selection.persons");
          IPersonManager pm = dm.getPersonManager();
          personsToShow = pm.getPersons();
          personsToShow.removeAll(pm.stringToPersons(personsFromPrefs));
        }
      }
      ListSelectionDialog diag = new ListSelectionDialog(shell, dm.getPersonManager(), new PersonContentsProvider(), new PersonLabelProvider(dm),
          Nls.instance.getString("Dialog.SelectPersons.filter.msg")); //$NON-NLS-1$
      diag.setInitialSelections(personsToShow.toArray());
      diag.setTitle(Nls.instance.getString("Title.Select.PersonFilter"));
      diag.open();
      Object[] selection = diag.getResult();
      // A null result means the dialog was cancelled. In that case the set is left as it was and
      // filter() is not rerun.
      if (selection == null)
      {
        return;
      }
      // The dialog returns plain objects, so each one is cast back to Person in a new list.
      personsToShow = new ArrayList<>(selection.length);
      for (Object o : selection)
      {
        personsToShow.add((Person) o);
      }
      view.setPersonsToShow(personsToShow);
    }
    else if (PersonView.SETTINGS_PERSONS_FILTER_RECENT.equals(param))
    {
      // The "filter.recent.time" preference is passed to the collector. An empty result keeps the
      // previous person set, and filter() still runs.
      int recent = prefs.getIntPreference("filter.recent.time");
      PersonsFromRecentFlightsCollector collector = new PersonsFromRecentFlightsCollector(dm, recent);
      List<Person> personsToShow = new ArrayList<>(collector.collect());
      if (!personsToShow.isEmpty())
      {
        view.setPersonsToShow(personsToShow);
      }
    }
    else
    {
      // The menu item's checked state becomes the pilots-only flag.
      view.setPilotsFilter(menu.isSelected());
    }
    view.filter();
  }

  
  // some tests to check if the menu must be enabled or disabled
  @CanExecute
  public boolean isDatabaseConnected(IDataManagerService dms)
  {
    // Disables the menu entries while no database connection exists.
    return dms.getDataManager().isDbConnected();
  }
}
