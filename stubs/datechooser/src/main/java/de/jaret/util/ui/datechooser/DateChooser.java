// Stand-in for jaret's DateChooser (not served by any Maven registry): only the members this project
// uses, as a plain text field without the calendar pop-up.
package de.jaret.util.ui.datechooser;

import de.jaret.util.date.holidayenumerator.HolidayEnumerator;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A text field for a date in the medium date format of its locale. Typed text is committed on
 * return or when the field loses focus: listeners hear of a chosen date or of invalid input; a
 * date that parses while typing is reported as an intermediate change; escape shows the last
 * chosen date again.
 */
public class DateChooser extends Composite {

  /** Invalid text stays in the field (default). */
  public static final int KEEP_INVALID_INPUT = 0;
  /** Invalid text is replaced by the last chosen date. */
  public static final int RESET_INVALID_INPUT = 1;

  protected Text _textField;
  protected Date _date;
  protected DateFormat _dateformat;

  private final List<IDateChooserListener> listeners = new ArrayList<>();
  private int invalidInputBehaviour = KEEP_INVALID_INPUT;
  /** Text of the last chosen or set date; committing it again tells nobody. */
  private String committedText = "";
  private boolean settingText;
  // Kept for the calendar pop-up, which this stand-in does not have.
  private HolidayEnumerator holidayEnumerator;
  private boolean oneClickSelection;

  public DateChooser(final Composite parent, final int style) {
    this(parent, style, Locale.getDefault());
  }

  public DateChooser(final Composite parent, final int style, final Locale locale) {
    super(parent, style);
    setLayout(new FillLayout());
    _dateformat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
    _dateformat.setLenient(false);
    _textField = new Text(this, SWT.BORDER | SWT.SINGLE);
    _textField.addModifyListener(e -> {
      final Date d = settingText ? null : parse(_textField.getText());
      if (d != null) {
        new ArrayList<>(listeners).forEach(l -> l.dateIntermediateChange(d));
      }
    });
    _textField.addListener(SWT.DefaultSelection, e -> commit());
    _textField.addListener(SWT.FocusOut, e -> commit());
    _textField.addListener(SWT.KeyDown, e -> {
      if (e.keyCode == SWT.ESC) {
        showDate();
        new ArrayList<>(listeners).forEach(IDateChooserListener::choosingCanceled);
      }
    });
  }

  private Date parse(final String text) {
    try {
      return _dateformat.parse(text.trim());
    } catch (ParseException e) {
      return null;
    }
  }

  private void showDate() {
    settingText = true;
    try {
      committedText = (_date == null) ? "" : _dateformat.format(_date);
      _textField.setText(committedText);
    } finally {
      settingText = false;
    }
  }

  private void commit() {
    final String text = _textField.getText();
    if (text.equals(committedText)) {
      return;
    }
    final Date d = parse(text);
    if (d == null) {
      if (invalidInputBehaviour == RESET_INVALID_INPUT) {
        showDate();
      } else if (text.trim().isEmpty()) {
        _date = null;
        committedText = text;
      }
      new ArrayList<>(listeners).forEach(IDateChooserListener::inputInvalid);
    } else {
      _date = d;
      committedText = text;
      new ArrayList<>(listeners).forEach(l -> l.dateChosen(d));
    }
  }

  public Date getDate() {
    return _date;
  }

  /** Shows the date (empty for null) without telling the listeners. */
  public void setDate(final Date date) {
    _date = date;
    showDate();
  }

  public void addDateChooserListener(final IDateChooserListener listener) {
    listeners.add(listener);
  }

  public void remDateChooserListener(final IDateChooserListener listener) {
    listeners.remove(listener);
  }

  public void setEditable(final boolean editable) {
    _textField.setEditable(editable);
  }

  @Override
  public void setEnabled(final boolean enabled) {
    super.setEnabled(enabled);
    _textField.setEnabled(enabled);
  }

  @Override
  public boolean setFocus() {
    return _textField.setFocus();
  }

  /** One of {@link #KEEP_INVALID_INPUT}, {@link #RESET_INVALID_INPUT}. */
  public void setInvalidInputBehaviour(final int behaviour) {
    invalidInputBehaviour = behaviour;
  }

  public void setHolidayEnumerator(final HolidayEnumerator enumerator) {
    holidayEnumerator = enumerator;
  }

  public void setOneClickSelection(final boolean oneClick) {
    oneClickSelection = oneClick;
  }
}
