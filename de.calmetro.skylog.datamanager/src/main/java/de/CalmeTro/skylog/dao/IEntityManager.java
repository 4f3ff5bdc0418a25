package de.CalmeTro.skylog.dao;

import de.CalmeTro.rcp.jface.IPropertyChangeSupport;
import de.CalmeTro.util.MessageCollector;

/**
 * Interface to be implemented for entity managers. Entity managers take the responsibility for database actions, management to not cluster
 * access managers. Additionally, they have to manage dependencies due to the relational model of the database. Finally, they inform
 * observers about model changes.
 * 
 */
public interface IEntityManager<T> extends IPropertyChangeSupport
{
  /**
   * Inform observers about changes in the database connection.
   */
  void fireDatabaseConnectionChanged();
  
  /**
   * Register new entity instance in database. UI functionality executes <code>dm.isAdmissibleAndNew(entity)</code>, which might have
   * failed, hence no check of constraints is done here, but assert instead.
   * <p>
   * It will introduce dependencies to other data elements and not supported external dependencies. See the flight log example, which has
   * several elements both inner and outer.
   * <ul>
   * <li>Outer dependencies. Additional entries in other tables, not related to the table, which the changed entity belongs to.<br>
   * Aircraft <-> Licence/Lesson: If an aircraft is introduced, it might be not new, but registered under another name some entry before. In
   * this case we have to update the existing Aircraft to avoid copies of persistent entries. I.e. all entries, that refer to the new
   * entered aircraft have to be updated to point to the existing aircraft entry instead.</li>
   * <li>Inner dependencies. Additional entries to elements directly depending on or belonging to the changed entity. <br>
   * FlightLog <--(Entry) Flight: A new FlightEntry refers to an existing flight log. As we have eager initialization, we can introduce the
   * new entry in the flight and can propagate the entry to the log. As we have concurrent hibernate sessions, care has to be taken, that we
   * may not double introduce the flight.<br>
   * Aircraft <--(Lesson) Lessons: If an aircraft is introduced, it might be not new, but registered under another name some entry before.
   * In this case we have to update the existing Aircraft to point to the correct Licence and update all references to the Aircraft to the
   * existing aircraft entry instead.</li>
   * </ul>
   * 
   * @param instance instance to register
   * 
   * @return messages
   */
  MessageCollector registerNewInstance(T instance);
  
  /**
   * Check if a new instance is admissible. An admissible instance is not
   * registered in the manager. Check whether the instance to be registered is new and report.
   * <p>
   * Newly entered instances need not be wellformed, hence no preconditions are regarded. <br>
   * Assert whether input meets preconditions due to the relational model. If it is not wellformed, a check for new instance might return
   * an unpredictable result, hence the required precondition must be called first, so that in turn we documented this precondition for
   * the interface.
   * 
   * @param instance instance to check, newly input instance
   * @return messages, if messages contain no error entry, the instance was found to be admissible. <br>
   *         Messages might contain warning for instance manipulations from person and document manager. Messages must be added to result
   *         of {@link #registerNewInstance(Object)}
   */
  MessageCollector checkAdmissibility(T instance);
  
  /**
   * Update existing instance in data model according to changes in it. The instance was previously output to UI components.
   * <p>
   * Called from <code>registerNewInstance(Object)</code> for instances with changed(!) internal structure.
   * 
   * @param instance to be updated
   * @return messages
   */
  MessageCollector update(T instance);
  
  /**
   * Re-register an instance in the data model according to changes in it. The instance was previously output to UI components.
   * <p>
   * Renaming known instances can cause or be caused by internal changes. These two changes are separated in <code>update()</code> calls.
   * <ol>
   * <li>First we rename the known entry to a new name for not yet registered aircraft.</li>
   * <li>Second change internal structure of the renamed entry</li>
   * </ol>
   * Called from <code>registerNewInstance(Object)</code> for instances with known name, new structure and possible order change.<br>
   * <p>
   * This is a helper method because it is usually not called via UI.<br>
   * If this method is called, the new Object/person is not registered/persistent
   * 
   * @param oldInstance to be updated
   * @param newInstance update source, copied to oldInstance
   * @return messages
   */
  MessageCollector rename(T oldInstance, T newInstance);
  
  /**
   * Check if the entity can be deleted from the data model. Report objects which still depend on the instance and could not be deleted.
   * 
   * @param instance instance to check
   * @return messages
   */
  MessageCollector canDelete(T instance);
  
  /**
   * Delete entity from data model. The instance must have been checked before with {@link #canDelete(Object)}. Delete dependent objects as
   * side effect.
   * <p>
   * This is a helper method because it is usually not called via UI.<br>
   * This is different from the <code>registerNewInstance(Object)</code> method which is usually called via UI. Dependencies will be
   * strictly ignored for this reason.<br>
   * If this method is called, the new Object is not registered/persistent
   * 
   * @param instance instance to remove
   * @return messages
   */
  MessageCollector delete(T instance);
  
  /**
   * Literally inform in event that a property has changed. Calls <code>propertyChangeSupport.firePropertyChange()</code>
   * 
   * @param propertyName name of property, that has changed (see constants in derived implementation class)
   * @param entityInstance instance that has changed
   * @param delta information about change (new object for CHANGE or SPECIAL_SUCCESS)
   */
  void firePropertyChange(final String propertyName, final Object entityInstance, final Object delta);
  
  /**
   * True if the given property name denotes a change event based on an instance compatible to the given class.
   * 
   * @param propertyName property name of the event
   * @param instanceClass property must be sent by an instance compatible to this class
   * @return true if event matches
   */
  boolean isChangeEventFor (String propertyName, Class<?> instanceClass);
}
