// Stand-in for jaret's IDateChooserListener (not served by any Maven registry): only what this project uses.
package de.jaret.util.ui.datechooser;

import java.util.Date;

/**
 * Listener of a {@link DateChooser}.
 */
public interface IDateChooserListener {

  /** A date was chosen (input committed). */
  void dateChosen(Date date);

  /** The text currently typed forms this date; it is not committed yet. */
  void dateIntermediateChange(Date date);

  /** Choosing was cancelled (escape); the text shows the last chosen date again. */
  void choosingCanceled();

  /** The committed text is no date. */
  void inputInvalid();
}
