/*
 * Lets the user tick persons in a checkbox list inherited from AbstractLimitSelectionPrefsPage,
 * whose state is stored as a string under limit.selection.persons. setService must run before
 * setProvider, because the label provider is built from the data manager. setInput fills the list
 * only while the database is connected, then initialises the store and reads the saved preference.
 * Saved strings become persons through the person manager, and ticked persons become a string
 * through Person.personsToString.
 */
package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.dao.provider.PersonContentsProvider;
import de.CalmeTro.skylog.dao.provider.PersonLabelProvider;

import java.util.List;
import java.util.Set;

public class LimitPersonSelectionPrefsPage extends AbstractLimitSelectionPrefsPage<Person>
	implements INeedDataManagerService
{
	protected IDataManagerService		dms;
	/**
	 * This stays null until setInput sees a connected database, and setCheckedElements returns
	 * early while it is null.
	 */
	protected IPersonManager			manager;
	
	public LimitPersonSelectionPrefsPage()
	{
		super(Nls.instance.getString("Preferences.page.limitSelection.persons")); //$NON-NLS-1$
	}//end Constructor
	
	@Override
	public void setService(IDataManagerService dms)
	{
		this.dms = dms;		
	}
	
	@Override
	protected String getMessageKey()
	{
		return "Preferences.page.limitSelection.persons.message"; //$NON-NLS-1$
	}

	@Override
	protected void setProvider()
	{
		// Here the label provider, not the content provider, takes the data manager. This is the
		// reverse of the aircraft page, and it still needs dms set beforehand.
		this.listViewer.setLabelProvider(new PersonLabelProvider(this.dms.getDataManager()));
		this.listViewer.setContentProvider(new PersonContentsProvider());
		
	}

	@Override
	protected void setInput()
	{
		// The data manager is fetched once and reused for both the connection check and the person
		// manager.
		IDataManager dm = this.dms.getDataManager();
		if (dm.isDbConnected())
		{
			this.manager = dm.getPersonManager();
			this.listViewer.setInput(manager);
		}
		this.initPrefsStore ();
		this.getPreference();
	}
	
	@Override
	protected String checkedEntitiesToString(List<Person> checkedEntities)
	{
		return Person.personsToString(checkedEntities);
	}

	@Override
	protected void setCheckedElements(String excludeList)
	{
		// Without a manager no persons can be resolved from the saved string, so the list is left
		// with nothing ticked.
		if (this.manager == null)
			return;
		Set<Person> personsSelectedForExclusion = this.manager.stringToPersons( excludeList);
		this.listViewer.setCheckedElements(personsSelectedForExclusion.toArray());
	}

	@Override
	protected String getPrefsKey()
	{
	
		return "limit.selection.persons"; //$NON-NLS-1$
	}


}//end class
