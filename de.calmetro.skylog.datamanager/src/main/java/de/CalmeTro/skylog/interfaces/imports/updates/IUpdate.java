/*
 * Pending import change keyed by two identifying attributes, which looks up its matching objects
 * in the data manager and groups child updates beneath it.
 */
package de.CalmeTro.skylog.interfaces.imports.updates;

import de.CalmeTro.skylog.dao.IDataManager;

import java.util.List;

public interface IUpdate extends IUpdateChild {
	
	public String getMajorIdentifyingAttribut();
	public String getMinorIdentifyingAttribut();
	
	public String getAdditionalDetails();
	
	public void searchMatchingObjects(IDataManager dman);
	
	public List<IUpdateChild> getChildren();
	
	public boolean hasUpdates();
	
}
