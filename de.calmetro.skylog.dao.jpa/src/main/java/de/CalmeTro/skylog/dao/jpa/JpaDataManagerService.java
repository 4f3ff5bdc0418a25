package de.CalmeTro.skylog.dao.jpa;

import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;

import org.eclipse.e4.core.di.annotations.Creatable;

/**
 * JPA specific implementation of the {@link IDataManagerService}
 */
@Creatable
public class JpaDataManagerService implements IDataManagerService {

	/** Instance of the data manager to be returned */
	private final IDataManager dataManager;

	/**
	 * Default constructor
	 */
	public JpaDataManagerService() {
		super();
		// A single DataManager is created per service instance and shared by every caller of
		// getDataManager.
		dataManager = new DataManager();
	}

	@Override
	public IDataManager getDataManager() {
		return dataManager;
	}

}
