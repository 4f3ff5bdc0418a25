/*
 * Shows a modal dialog with a message, a date chooser and a line for an error message, and hands
 * the chosen date back through getValue. The chooser starts at the supplied date when one is
 * given. Chooser events and losing focus revalidate the input to show or clear the error text. The
 * result is fixed when a button is pressed: it is the chosen date only for OK with valid input,
 * and null otherwise.
 */
package de.CalmeTro.skylog.util;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.swt.widgets.DateChooserWithDelete;
import de.jaret.util.ui.datechooser.IDateChooserListener;

import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InputDateDialog extends Dialog {
  /**
   * Holds the initial date until a button is pressed, and the dialog's result afterwards.
   */
  private Date value = null;
  /**
   * The window title is always the same localized string; callers only choose the message and the
   * error text.
   */
  private final String title =  Nls.instance.getString("Dialog.date.title");
  private final String message;
  private final String errorMessage;

  private Text errorMessageText;
  private DateChooserWithDelete dateChooser;

  /**
   * Get a Date input from the user.
   */
  public InputDateDialog(final Shell parentShell, final String msg, final Date d, final String err) {
    super(parentShell);
    this.message = msg;
    this.value = d;
    this.errorMessage = err;
  }

  @Override
  protected Control createDialogArea(final Composite parent) {

    // create composite
    final Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    // Margins and spacing are given in dialog units, so they scale with the dialog font.
    layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
    layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
    layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
    layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
    layout.numColumns = 1;
    composite.setLayout(layout);
    GridData data = new GridData(GridData.FILL_BOTH);
    composite.setLayoutData(data);
    applyDialogFont(composite);

    // create message
    final Label label = new Label(composite, SWT.WRAP);
    label.setText(message);
    data = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL
        | GridData.VERTICAL_ALIGN_CENTER);
    data.horizontalSpan = 2;
    // The width hint of 300 dialog units lets long messages wrap instead of widening the dialog.
    data.widthHint = convertHorizontalDLUsToPixels( 300);
    label.setLayoutData(data);
    label.setFont(parent.getFont());

    // create date input
    this.dateChooser = new DateChooserWithDelete(composite, SWT.NONE);
    // With no initial date, the chooser keeps its own starting state.
    if (value != null) {
      dateChooser.setDate(value);
    }
    data = new GridData(GridData.CENTER, GridData.CENTER, true, false);
    dateChooser.setLayoutData(data);
    dateChooser.setFont(parent.getFont());
    // Revalidates when focus leaves the chooser and on every chooser event except inputInvalid,
    // whose handler does nothing.
    dateChooser.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(final FocusEvent e) {
        validateInput();
      }
    });
    dateChooser.addDateChooserListener(new IDateChooserListener() {

      @Override
      public void choosingCanceled() {
        validateInput();
      }

      @Override
      public void dateChosen(final Date d) {
        validateInput();
      }

      @Override
      public void dateIntermediateChange(final Date d) {
        validateInput();
      }

      @Override
      public void inputInvalid() {
      }
    });

    // error message only
    errorMessageText = new Text(composite, SWT.READ_ONLY);
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    errorMessageText.setLayoutData(data);
    // The read-only text uses the widget background and dark red, so it reads as a message rather
    // than an input field.
    errorMessageText.setBackground(errorMessageText.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

    errorMessageText.setForeground(errorMessageText.getDisplay().getSystemColor(SWT.COLOR_DARK_RED));

    applyDialogFont(composite);
    return composite;
  }

  @Override
  protected void configureShell(final Shell shell) {
    super.configureShell(shell);
    shell.setText(title);
  }

  @Override
  protected void buttonPressed(final int buttonId) {
    // OK with valid input stores the chosen date, and OK with invalid input stores null. Any other
    // button also stores null, so after a cancel getValue returns null even if an initial date was
    // given.
    if (buttonId == IDialogConstants.OK_ID) {
      final boolean inputOk = dateChooser.isInputValid();
      if (inputOk) {
        value = dateChooser.getDate();
      } else {
        value = null;
      }
    } else {
      value = null;
    }
    super.buttonPressed(buttonId);
  }

  /**
   * Before any button press this returns the initial date passed to the constructor.
   */
  public Date getValue() {
    return value;
  }

  private boolean validateInput() {
    // Shows the configured error text while the chooser reports invalid input, and clears it
    // otherwise.
    final boolean valid = dateChooser.isInputValid();

    if (valid) {
      errorMessageText.setText("");
    } else {
      errorMessageText.setText(errorMessage);
    }
    getButton(IDialogConstants.OK_ID).setEnabled(true);
    return valid;
  }
}
