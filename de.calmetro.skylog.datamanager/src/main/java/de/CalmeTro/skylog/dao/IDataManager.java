package de.CalmeTro.skylog.dao;

import de.CalmeTro.skylog.interfaces.IDownloadManager;
import de.CalmeTro.util.MessageCollector;

import java.io.File;

import org.eclipse.e4.core.services.log.Logger;

/**
 * Interface for data management. This is to be regarded as primary interface from outside. The separation of
 * <code>IDataManagerFactory</code> serves code separation. It is to be freed from some overhead and to make obvious to manager
 * implementation classes that they cannot transgress their borders.
 * 
 */
public interface IDataManager extends IDataManagerFactory
{ 
  /**
   * Initialize data management by connecting to database, preparing entities (done in init "hibernate"), enabling minimal cache and setting
   * up the validator.
   * 
   * @param changeCB call back, is called if database changes, may not be <code>null</code>
   * @param user database user
   * @param password database passwd
   * @return messages occurred during initialization
   */
  MessageCollector initDataManagement(IConnectionChangeCallBack changeCB, String user, String password);
  
  /**
   * Clean all after use.
   */
  void stopDataManagement();
  
  /**
   * Check whether connected to database.
   * 
   * @return successfully connected
   */
  boolean isDbConnected();
  
  /**
   * If connected to database, return database name.
   * 
   * @return database name or <code>null</code> if not connected
   */
  String getDbName();
  
  /**
   * Create a secondary manager which is a manager that is connected to the same database as this IDataManager but uses an independent
   * Hibernate session. This is useful to query and write data while hibernates 1st level session is used by another IDataManager.
   * Example: Client connected to a server. Multiple threads write using the same hibernate session in the server. Client enters new data
   * using the same session. In parallel import process writes data using a separate session (<code>dm.createSecondaryManager();</code>).
   * This separates the data that is written by the client from the data written by the import process. 
   * 
   * @return secondary manager
   */
  IDataManager createSecondaryManager();
  
  /**
   * Clear the 1st level cache of hibernate. This makes sense only with individual hibernate sessions. Must be called with care in a
   * 1st level data manager. It should be called only in an entity close that was fired by a 2nd+ level data manager.
   */
  void clear1stLevelCache();
  
  /**
   * Get a download manager that can be used to download many {@link DataCarrier} to the server and server side convert them to logs.
   * This manager is valid only if <code>isDbConnected()</code> returns <code>true</code>.
   * 
   * @return interface to convert many DataCarrier remotely
   */
  IDownloadManager getDownloadManager();
  
  /**
   * Check consistency of data for known consistency issues and correct them, if possible without loss.
   * <p>
   * The default implementation does nothing and returns an empty message collector.
   * 
   * @return messages of the check
   * @precondition must not be called within an event handler clean() method. The checks will involve interaction with entity services, which
   *          are not prepared to handle transactions during a clean() operation.
   */
  default MessageCollector ensureConsistency()
  {
    // A new collector on each call, so callers may add their own messages to it; no check is made
    // here, so it holds no messages.
    return new MessageCollector();
  }
  
  /**
   * Get logger follows the same get pattern as {@link #getDownloadManager()}
   * 
   * @return logger
   */
  Logger getLogger();
  
  /**
   * Set logger. In case of data manager set / unset of logger is delegated to all sub ordinate entity managers. Set a logger to a
   * child manager has no effect on data manager.
   * 
   * @param logger logger to be used in log messages
   */
  void setLogger (Logger logger);

  /**
   * Check whether changes wait to be written to the database.
   * 
   * @return <code>true</code> if there are unsaved changes
   */
  boolean isDirty();

  /**
   * Get the file of the database in use.
   * 
   * @return database file or <code>null</code> if none is configured
   */
  File getDatabaseFile();

  /**
   * Get the name of the user logged in to the database.
   * 
   * @return user name or <code>null</code> if nobody is logged in
   */
  String getLoggedInUser();
}
