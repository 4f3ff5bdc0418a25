/*
 * Modal JFace dialog that lets the user pick a lower and an upper flight number within the flights
 * of a list of logs, and stores the pair when OK is pressed with a valid range. Each bound has a
 * spinner and a date chooser that keep each other in step. Leaving a spinner sets its chooser to
 * that flight's date. Picking a date sets the spinner to the earliest flight of that day for the
 * lower bound, or the latest for the upper bound. Every spinner change reruns validation, which
 * shows an error text and enables or disables OK; callers read the result through getValue after
 * open returns.
 */
package de.CalmeTro.skylog.statistics.ui.general;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.comboadapter.DateChoosenAdapter;
import de.CalmeTro.skylog.util.swt.widgets.DateChooserWithDelete;
import de.CalmeTro.util.Pair;

import java.util.Collections;
import java.util.Date;
import java.util.List;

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
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * SWT dialog for selecting a range of flights. The range is delivered via
 * {@link #getValue()}. The dialog is preset with the first and the last flight
 * of the given logs.
 */
class InputFlightsRangeDialog extends Dialog {

  /**
   * Order matters: the first log supplies the lowest flight number, and the last log supplies the
   * highest flight number and the owner name.
   */
  private final List<FlightLog> logs;

  /**
   * Selected range as (lower, upper); it stays null until OK is pressed with valid input, and is
   * reset to null on cancel or on an invalid OK.
   */
  private Pair<Integer, Integer> value = null;

  // Flight selection
  private Spinner lower;

  /**
   * Kept as a field, unlike the upper chooser, because FlightDateChoosenListener compares its
   * widget against it to tell which bound a date belongs to.
   */
  private DateChooserWithDelete lowerDate;

  private Spinner upper;

  private Text errorMessageText;

  /**
   * Bounds of both spinners and of validation.
   */
  private final int minFlight;

  private final int maxFlight;

  // Preset values
  private final int preMinFlight;

  /**
   * Presets currently equal the full range, so the dialog opens covering every flight.
   */
  private final int preMaxFlight;

  /**
   * @param parentShell
   *
   * @param logs
   *          non null, non empty
   */
  InputFlightsRangeDialog(Shell parentShell, List<FlightLog> logs) {
    super(parentShell);
    this.logs = Collections.unmodifiableList(logs);
    // For example, logs holding flights 1 to 40 and 41 to 95 give minFlight 1 and maxFlight 95.
    minFlight = logs.get(0).getFirstEntryCount();
    maxFlight = getLastLog().getLastEntryCount();
    // SelectFlightRangeFilterHandler checks the same condition first and returns false, so it
    // never reaches this exception.
    if (minFlight > maxFlight)
      throw new IllegalArgumentException("min > max");
    preMinFlight = minFlight;
    preMaxFlight = maxFlight;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
    layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
    layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
    layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
    // Each row holds a label, a spinner, a label and a date chooser; the message and the error
    // text span all four columns.
    layout.numColumns = 4;
    composite.setLayout(layout);
    composite.setLayoutData(new GridData(GridData.FILL_BOTH));
    applyDialogFont(composite);

    Label label = new Label(composite, SWT.WRAP);
    String t = Nls.instance.getFormattedTemplate("Dialog.inputFlightRange.message",
      getLastLog().getOwner().getName());
    label.setText(t);
    GridData data = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL
        | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
    data.horizontalSpan = 4;
    data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
    label.setLayoutData(data);
    label.setFont(parent.getFont());

    // One focus listener serves both spinners; it finds the matching chooser through the spinner's
    // data slot, which is set below.
    FlightNoFocusListener flightNoSelListener = new FlightNoFocusListener();

    // Lower bound
    createLabel(parent, composite, Nls.instance.getString("Dialog.inputFlightRange.lower"));
    lower = new Spinner(composite, SWT.SINGLE | SWT.BORDER);
    // Maximum is set before minimum because SWT ignores a minimum that is not below the current
    // maximum.
    lower.setMaximum(maxFlight);
    lower.setMinimum(minFlight);
    lower.setSelection(preMinFlight);
    data = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
    lower.setLayoutData(data);
    lower.setFont(parent.getFont());
    // Every change revalidates, so OK is enabled only while the bounds are in range and in order.
    lower.addModifyListener(e -> {
      validateInput();
    });
    lower.addFocusListener(flightNoSelListener);

    createLabel(parent, composite, Nls.instance.getString("Properties.Flightlog.entry.date"));
    lowerDate = new DateChooserWithDelete(composite, SWT.NONE);
    lowerDate.setOneClickSelection(true);
    // Each chooser gets its own listener that holds that chooser, so the listener can tell the
    // lower bound from the upper one.
    FlightDateChoosenListener flightDateChoosenListener = new FlightDateChoosenListener(lowerDate);
    lowerDate.addDateChooserListener(flightDateChoosenListener);
    lowerDate.addFocusListener(flightDateChoosenListener);
    data = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
    lowerDate.setLayoutData(data);
    lowerDate.setFont(parent.getFont());
    lower.setData(lowerDate); // Needed by flightNoSelListener

    // Presets the chooser with the date of the preset flight; getDayOfFlight may throw if the
    // number lies outside the logs.
    lowerDate.setDate(getDayOfFlight(preMinFlight));

    // Upper bound
    createLabel(parent, composite, Nls.instance.getString("Dialog.inputFlightRange.upper"));
    upper = new Spinner(composite, SWT.SINGLE | SWT.BORDER);
    upper.setMaximum(maxFlight);
    upper.setMinimum(minFlight);
    upper.setSelection(preMaxFlight);
    data = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
    upper.setLayoutData(data);
    upper.setFont(parent.getFont());
    upper.addModifyListener(e -> {
      validateInput();
    });
    upper.addFocusListener(flightNoSelListener);

    createLabel(parent, composite, Nls.instance.getString("Properties.Flightlog.entry.date"));
    DateChooserWithDelete upperDate = new DateChooserWithDelete(composite, SWT.NONE);
    upperDate.setOneClickSelection(true);
    flightDateChoosenListener = new FlightDateChoosenListener(upperDate);
    upperDate.addDateChooserListener(flightDateChoosenListener);
    upperDate.addFocusListener(flightDateChoosenListener);
    data = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
    upperDate.setLayoutData(data);
    upperDate.setFont(parent.getFont());
    upper.setData(upperDate); // Needed by flightNoSelListener

    upperDate.setDate(getDayOfFlight(preMaxFlight));

    // Error message
    errorMessageText = new Text(composite, SWT.READ_ONLY);
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 4;
    errorMessageText.setLayoutData(data);
    // Read-only text with the widget background, so it looks like a label and stays empty until
    // validation fails.
    errorMessageText.setBackground(errorMessageText.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

    applyDialogFont(composite);

    return composite;
  }

  /**
   * Helper method to create a label.
   *
   * @param parent
   * @param composite
   * @param l
   *          Label text
   */
  private void createLabel(Composite parent, Composite composite, String l) {
    Label label = new Label(composite, SWT.NONE);
    label.setText(l);
    GridData data = new GridData(GridData.END, GridData.CENTER, false, false);
    label.setLayoutData(data);
    label.setFont(parent.getFont());
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText(Nls.instance.getString("Dialog.inputFlightRange.title"));
  }

  @Override
  protected void buttonPressed(int buttonId) {
    // Validates again on OK; on failure the method returns before super.buttonPressed, so the
    // dialog stays open.
    if (buttonId == IDialogConstants.OK_ID) {
      boolean inputOk = validateInput();
      if (!inputOk) {
        value = null;
        return;
      }

      // For example, spinners at 12 and 30 give the pair (12, 30).
      value = new Pair<>(lower.getSelection(), upper.getSelection());
    } else {
      // Cancel or any other button leaves no range, so getValue returns null.
      value = null;
    }
    super.buttonPressed(buttonId);
  }

  /**
   * @return the created range or <code>null</code>
   */
  Pair<Integer, Integer> getValue() {
    return value;
  }

  /**
   * Checks the bounds against the range and against each other, shows the last matching message,
   * clears it when valid and toggles OK. The ordering check runs second, so its message wins when
   * both checks fail. For example, lower 50 and upper 20 is invalid and shows the ordering error.
   */
  private boolean validateInput() {
    int l = lower.getSelection();
    int u = upper.getSelection();
    boolean valid = true;
    if (l < minFlight || u > maxFlight) {
      valid = false;
      errorMessageText.setText(Nls.instance.getFormattedTemplate("Dialog.inputFlightRange.message", getLastLog().getOwner().getName()));
    }

    if (l > u) {
      valid = false;
      errorMessageText.setText(Nls.instance.getString("Dialog.inputFlightRange.errorOrdering"));
    }

    if (valid)
      errorMessageText.setText("");
    getButton(OK).setEnabled(valid);
    return valid;
  }

  /**
   * @return non <code>null</code>
   */
  private FlightLog getLastLog() {
    // Relies on the non-empty list the constructor requires; an empty list would throw
    // IndexOutOfBoundsException.
    return logs.get(logs.size() - 1);
  }

  /**
   * @param flightNo
   *          Flight no within the range of the logs
   * @return May fail with an exception if the number is out of range.
   */
  private Date getDayOfFlight(int flightNo) {
    // Finds the log that contains the flight number, then the entry for that number in it.
    FlightLog log = FlightLog.findLog(logs, flightNo);
    FlightLogEntry entry = log.getEntry(flightNo);
    return entry.getDateOfFlight();
  }

  /**
   * @param d
   * @return Flight count of earliest flight that match given date.
   */
  private int findEarliestFlightNo(Date d) {
    // Used for the lower bound, so the range starts with the first flight of the chosen day.
    FlightLogEntry entry = FlightLog.findEarlist(logs, d);
    return entry.getCount();
  }

  /**
   * @param d
   * @return Flight count of last flight that matches the date.
   */
  private int findLatestFlightNo(Date d) {
    // Used for the upper bound, so the range ends with the last flight of the chosen day.
    FlightLogEntry entry = FlightLog.findLatest(logs, d);
    return entry.getCount();
  }

  /**
   * Flight number changed: Set the date of the attached date chooser.
   */
  private class FlightNoFocusListener extends FocusAdapter {

    /**
     * Runs on focus loss, not on each modify, so the chooser updates only when the user leaves the
     * spinner.
     */
    @Override
    public void focusLost(FocusEvent e) {
      // Flight number changed: Set date accordingly.
      Spinner source = (Spinner) e.getSource();
      int i = source.getSelection();
      // The chooser stored with setData while the dialog area was built; the cast fails if that
      // setData call is absent.
      DateChooserWithDelete dateChooser = (DateChooserWithDelete) source.getData();
      dateChooser.setDate(getDayOfFlight(i));
    }
  }

  /**
   * Date selected: Set the flight number to the first/last day of flight.
   *
   */
  private class FlightDateChoosenListener extends DateChoosenAdapter {

    /**
     * The chooser this listener serves; computeFlightNo compares it with lowerDate to pick the
     * bound.
     */
    private final DateChooserWithDelete widget;

    /**
     * @param widget
     */
    FlightDateChoosenListener(DateChooserWithDelete widget) {
      this.widget = widget;
    }

    @Override
    public void dateChosen(Date date) {
      computeFlightNo(date);
    }

    @Override
    public void focusLost(FocusEvent e) {
      // Skips dates that could not be parsed, which leaves the spinner unchanged.
      if (!widget.isInputValid())
        return;

      Date date = widget.getDate();

      computeFlightNo(date);
    }

    private void computeFlightNo(Date date) {
      // For example, choosing a day with flights 17 to 19 sets lower to 17, or upper to 19.
      boolean isLower = widget == lowerDate;
      // Find the flight
      int flightNo = isLower ? findEarliestFlightNo(date) : findLatestFlightNo(date);
      if (isLower)
        lower.setSelection(flightNo);
      else
        upper.setSelection(flightNo);
    }
  }
}
