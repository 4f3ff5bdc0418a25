package de.CalmeTro.skylog.dao.jpa;

import de.CalmeTro.skylog.dao.IConnectionChangeCallBack;
import de.CalmeTro.skylog.dao.IDataManager;

import java.io.File;

/**
 * A secondary data manager (isPrimary()==false) that shares the database file and the
 * connection callback of a primary data manager.
 *
 */
public class SecondaryDataManager extends DataManager implements IDataManager {
	/** The primary data manager. */
	private DataManager primary;
	
	/**
	 * Create a new secondary data manager.
	 * @param primaryManager the primary data manager; if it is connected, this manager connects with the same credentials.
	 */
	public SecondaryDataManager(final DataManager primaryManager) {
		// The primary is kept so the database file and the connection callback are taken from it.
		primary = primaryManager;
		if (primary.isDbConnected()) {
			// Connects at construction only if the primary is connected at that time, using the
			// primary's last password.
			openDatabase(primary.getLoggedInUser(), primary.lastUsedPassword);
		}
	}

	@Override
	public IDataManager createSecondaryManager() {
		// Only a primary manager creates secondary managers, so nesting is refused.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean isPrimary() {
		return false;
	}
	
	@Override
	public void openDatabase(final String user, final String passwd) {
		// Calls internalOpenDatabase directly instead of any primary-only opening logic.
		internalOpenDatabase(user, passwd);
	}

	@Override
	public File getDatabaseFile() {
		return primary.getDatabaseFile();
	}

	@Override
	protected void setDatabaseFile(final File hsqlDatabaseFile) {
		// The database file belongs to the primary and cannot be set here.
		throw new UnsupportedOperationException();
	}

	@Override
	public void closeDatabase() {
		if (!isDbConnected()) {
			return;
		}
		
		entitymanager.close();
		closeEntityManagerFactory();
		fireDatabaseChangedEvents();
		// The shared callback of the primary is told that this connection is gone.
		getConChangeCallback().databaseConnectionChanged(null);
	}

	@Override
	public void stopDataManagement() {
		closeDatabase();
		// Clearing primary makes later calls that delegate to it throw a NullPointerException.
		primary = null;
	}
	
	@Override
	protected IConnectionChangeCallBack getConChangeCallback() {
		return primary.getConChangeCallback();
	}

	@Override
	protected void setConChangeCallback(final IConnectionChangeCallBack conChangeCallback) {
		throw new UnsupportedOperationException();
	}

}
