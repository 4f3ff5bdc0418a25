/*
 * Lets a preference page be handed the data manager service through setService.
 */
package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.skylog.dao.IDataManagerService;

public interface INeedDataManagerService
{
	public void setService(IDataManagerService dms);
}
