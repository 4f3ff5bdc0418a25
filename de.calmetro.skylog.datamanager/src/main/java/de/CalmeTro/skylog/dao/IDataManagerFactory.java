package de.CalmeTro.skylog.dao;

/**
 * Factory for entity managers connected to a common hibernate session. 
 */
public interface IDataManagerFactory
{
  /**
   * Get person manager bound to the same database session as this IDataManager instance.
   * The returned adapter are bound to the returned manager.
   * 
   * @return IPersonManager
   */
  IPersonManager getPersonManager();
  
  /**
   * Get flight log manager bound to the same database session as this IDataManager instance.
   * 
   * @return IFlightLogManager
   */
  IFlightLogManager getFlightLogManager();

  /**
   * Get aircraft manager bound to the same database session as this IDataManager instance.
   * 
   * @return IAircraftManager
   */
  IAircraftManager getAircraftManager();
  
  /**
   * Get airfield manager bound to the same database session as this IDataManager instance.
   * 
   * @return IAirfieldManager
   */
  IAirfieldManager getAirfieldManager();
  
  /**
   * Get medical manager bound to the same database session as this IDataManager instance.
   * 
   * @return IMedicalManager
   */
  IMedicalManager getMedicalManager();
  
  /**
   * Get licence manager bound to the same database session as this IDataManager instance.
   * 
   * @return ILicenceManager
   */
  ILicenceManager getLicenceManager();
  
  /**
   * Get student log manager bound to the same database session as this IDataManager instance.
   * 
   * @return IStudentLogManager
   */
  IStudentLogManager getStudentLogManager();
  
  /**
   * Get minimum safe altitude violation manager bound to the same database session as this IDataManager instance.
   * 
   * @return IMinimumSafeAltitudeViolationManager
   */
  IMinimumSafeAltitudeViolationManager getMinimumSafeAltitudeViolationManager();
  
  /**
   * Get syllabus manager bound to the same database session as this IDataManager instance.
   * 
   * @return ISyllabusManager 
   */
  ISyllabusManager getSyllabusManager();
}
