package de.CalmeTro.skylog.dao;

/**
 * The codes N, C, D and X must stay distinct from each other and from SEPARATOR, or events cannot
 * be told apart.
 */
public interface IPropertyChangeConstants
{
  /**
   * See {@link IEntityManager#firePropertyChange(String, Object, Object)}.
   */
  String SEPARATOR = ";";
  
  /**
   * See {@link IEntityManager#firePropertyChange(String, Object, Object)}.
   */
  String NEW_INSTANCE = "N";
  
  /**
   * See {@link IEntityManager#firePropertyChange(String, Object, Object)}.
   */
  String UPDATE = "C";
  
  /**
   * See {@link IEntityManager#firePropertyChange(String, Object, Object)}.
   */
  String DELETE = "D";
  
  /**
   * See {@link IEntityManager#firePropertyChange(String, Object, Object)}.
   */
  String DB_CHANGE = "X";
}
