/*
 * Lets JFace property change listeners be added to and removed from an implementing object.
 */
package de.CalmeTro.rcp.jface;

import org.eclipse.jface.util.IPropertyChangeListener;

public interface IPropertyChangeSupport {

  void addPropertyChangeListener(IPropertyChangeListener listener);

  void removePropertyChangeListener(IPropertyChangeListener listener);

}
