package de.CalmeTro.skylog.dao;

/**
 * Fetch anew on each use, because a reconnect may replace the manager.
 */
public interface IDataManagerService
{
  /**
   * Get a valid data manager. It might have changed after a database reconnect.
   * 
   * @return dm, never <code>null</code>
   */
  IDataManager getDataManager();
}
