/*
 * Empty focus callbacks let a single object act as both a selection and a focus listener,
 * overriding only what it needs.
 */
package de.CalmeTro.skylog.util;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;

public class SelectionAndFocusAdapter extends SelectionAdapter implements FocusListener {

  @Override
  public void focusGained(final FocusEvent e) {
  }

  @Override
  public void focusLost(final FocusEvent e) {
  }
}
