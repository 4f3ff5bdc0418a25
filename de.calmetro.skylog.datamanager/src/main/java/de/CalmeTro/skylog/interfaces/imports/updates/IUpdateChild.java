/*
 * Contract for one pending change: its type, whether a match was found, whether that match is
 * unique, and how to apply it.
 */
package de.CalmeTro.skylog.interfaces.imports.updates;

import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.util.MessageCollector;

public interface IUpdateChild {
	public abstract Class<?> getUpdateType();
	
	public boolean isMatchIsUnique();
	
	public boolean hasMatch();
	
	public MessageCollector update(IDataManager dataManager);
}
