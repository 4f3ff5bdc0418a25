/*
 * Lets the user tick aircraft in a checkbox list inherited from AbstractLimitSelectionPrefsPage,
 * whose state is stored as a string under limit.selection.aircraft. setService must supply the
 * data manager service before setProvider, because the content provider is built from it. setInput
 * fills the list only while the database is connected, then initialises the store and reads the
 * saved preference. setCheckedElements turns the saved string back into aircraft through the
 * aircraft manager. checkedEntitiesToString turns ticked aircraft back into a string.
 */
package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.skylog.dao.IAircraftManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.dao.provider.AircraftContentsProvider;
import de.CalmeTro.skylog.dao.provider.AircraftLabelProvider;

import java.util.List;
import java.util.Set;

public class LimitAircraftSelectionPrefsPage extends AbstractLimitSelectionPrefsPage<Aircraft>
	implements INeedDataManagerService
{
	protected IDataManagerService		dms;
	/**
	 * This stays null until setInput finds a connected database, and setCheckedElements uses that
	 * null as its signal to do nothing.
	 */
	protected IAircraftManager			manager;
	
	public LimitAircraftSelectionPrefsPage()
	{
		super(Nls.instance.getString("Preferences.page.limitSelection.aircraft")); //$NON-NLS-1$
	}//end Constructor
	
	@Override
	public void setService(IDataManagerService dms)
	{
		this.dms = dms;		
	}
	
	@Override
	protected String getMessageKey()
	{
		return "Preferences.page.limitSelection.aircraft.message"; //$NON-NLS-1$
	}

	@Override
	protected void setProvider()
	{
		this.listViewer.setLabelProvider(new AircraftLabelProvider());
		// This dereferences dms, so calling it before setService throws a NullPointerException.
		this.listViewer.setContentProvider(new AircraftContentsProvider(this.dms.getDataManager()));
		
	}

	@Override
	protected void setInput()
	{
		// When no database is connected, the list gets no input and the manager stays null. The
		// store is still initialised and the preference read, so the page opens with an empty list
		// instead of failing.
		if (this.dms.getDataManager().isDbConnected())
		{
			this.manager = this.dms.getDataManager().getAircraftManager();
			this.listViewer.setInput(manager);
		}
		this.initPrefsStore ();
		this.getPreference();
	}
	
	@Override
	protected String checkedEntitiesToString(List<Aircraft> checkedEntities)
	{
		return Aircraft.aircraftToString(checkedEntities);
	}

	@Override
	protected void setCheckedElements(String excludeList)
	{
		// Without a manager the saved string cannot be mapped to aircraft, so no boxes are ticked.
		if (this.manager == null)
			return;
		Set<Aircraft> aircraftSelectedForExclusion = this.manager.stringToAircraft( excludeList);
		this.listViewer.setCheckedElements(aircraftSelectedForExclusion.toArray());
	}

	@Override
	protected String getPrefsKey()
	{
	
		return "limit.selection.aircraft"; //$NON-NLS-1$
	}


}//end class
