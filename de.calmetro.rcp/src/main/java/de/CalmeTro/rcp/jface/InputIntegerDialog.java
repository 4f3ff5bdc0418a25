package de.CalmeTro.rcp.jface;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * <pre>
 * InputDialog	      InputIntegerDialog	                              Comment
 * 
 * cancelPressed()	  hasCanceled() : boolean	--> true if canceled
 * getResult()	      getValue() : int	        --> value of user input
 * 
 * getDigits() / setDigits() default 0 digit
 * </pre>
 */
public class InputIntegerDialog extends Dialog {
  private final String title;
  private final String message;
  private Spinner integer;
  private int input;
  private final int lower;
  private final int upper;
  private boolean ok;
  private int digits = 0;

  /**
   * @param parentShell
   *          the parent shell
   * @param dialogTitle
   *          the dialog title
   * @param dialogMessage
   *          the dialog message
   * @param value
   *          default value, clamped into the allowed range
   * @param lowerBound
   *          &lt;= upperBound. If lowerBound is larger than upperBound, an
   *          exception is thrown.
   * @param upperBound
   *          upper bound of the allowed range
   */
  public InputIntegerDialog(Shell parentShell, String dialogTitle,
      String dialogMessage, int value, int lowerBound, int upperBound) {
    super(parentShell);
    // Checked before any field is set, so no dialog exists with an empty range.
    if (lowerBound > upperBound) {
      throw new IllegalArgumentException("ensure lower bound <= upperBound");
    }
    this.title = dialogTitle;
    this.message = dialogMessage;
    // Clamps the initial value, for example value 15 with bounds 0..10 becomes 10.
    if (value < lowerBound) {
      this.input = lowerBound;
    } else if (value > upperBound) {
      this.input = upperBound;
    } else {
      this.input = value;
    }
    this.lower = lowerBound;
    this.upper = upperBound;
  }

  /*
   * (non-Javadoc) Method declared on Dialog.
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    // create composite

    Composite composite = new Composite(parent, SWT.NONE);

    // create message
    GridLayout layout = new GridLayout();
    layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
    layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
    layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
    layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
    layout.numColumns = 2;
    composite.setLayout(layout);
    composite.setLayoutData(new GridData(GridData.FILL_BOTH));
    applyDialogFont(composite);

    Label label = new Label(composite, SWT.NONE);
    label.setText(message);
    GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    label.setLayoutData(data);
    label.setFont(parent.getFont());

    integer = new Spinner(composite, SWT.BORDER | SWT.SINGLE);
    // The spinner limits input to lower..upper, so the value read back stays in range.
    integer.setValues(input, lower, upper, digits, integer.getIncrement(), integer.getPageIncrement());
    // With digits d the spinner shows the integer divided by 10^d, for example 1234 with 2 digits
    // shows 12.34; the stored value stays 1234.
    integer.setDigits(digits);
    integer.setSelection(input);
    data = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
    integer.setLayoutData(data);
    integer.setFont(parent.getFont());
    return composite;
  }

  /*
   * (non-Javadoc) Method declared in Window.
   */
  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText(title);
  }

  /*
   * (non-Javadoc) Method declared on Dialog.
   */
  @Override
  protected void buttonPressed(int buttonId) {
    if (buttonId == IDialogConstants.OK_ID) {
      // The value is read only on OK; on cancel getValue keeps the clamped initial value.
      input = integer.getSelection();
      ok = true;
    } else {
      // Any button other than OK counts as cancel; closing the window without a button press also
      // leaves ok false.
      ok = false;
    }
    super.buttonPressed(buttonId);
  }

  /**
   * True also before the dialog has been opened.
   */
  public boolean hasCanceled() {
    return !ok;
  }

  public int getValue() {
    return input;
  }

  /**
   * @return number precision digits
   */
  public int getDigits() {
    // Once the spinner exists its setting wins; setDigits after createDialogArea has no effect on
    // the visible spinner.
    if (integer != null) {
      return integer.getDigits();
    }
    return digits;
  }

  /**
   * @param d
   *          number of precision digits
   */
  public void setDigits(int d) {
    digits = d;
  }
}
