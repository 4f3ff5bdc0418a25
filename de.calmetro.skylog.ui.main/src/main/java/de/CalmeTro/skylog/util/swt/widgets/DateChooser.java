package de.CalmeTro.skylog.util.swt.widgets;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Composite consisting of textfield and a button. The button is the switch for a
 * calendar allowing the selection of a day.
 * 
 * <p>
 * Alternatively a day may be entered into the textfield.
 * 
 */
public class DateChooser extends de.jaret.util.ui.datechooser.DateChooser {
	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            parent
	 * @param style
	 *            style (corresponding to a composite)
	 */
	public DateChooser(Composite parent, int style) {
		// Year normalization and midnight truncation happen in getDate.
		super(parent, style);
	}

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            parent
	 * @param style
	 *            style (corresponding to a composite)
	 * @param locale
	 *            a locale (e.g. Locale.GERMAN etc.)
	 */
	public DateChooser(Composite parent, int style, Locale locale) {
		super(parent, style, locale);
	}

	/**
	 * Add a focus listener (observing the text field). This is interesting in
	 * cases where the dates may also be entered into the textfield.
	 * 
	 * @param listener
	 *            focuslistener to add
	 */
	public void addFocusListener(FocusListener listener) {
		_textField.addFocusListener(listener);
	}

	/**
	 * Remove a focus listener.
	 * 
	 * @param listener
	 *            listener to remove
	 */
	public void removeFocusListener(FocusListener listener) {
		_textField.removeFocusListener(listener);
	}
	
	/**
	 * Checks if the date that is shown in the textfield is a valid date and
	 * therefore may have changed.
	 * Can be used in a focus lost listener to check the result ov the value.
	 * @return true ff the value of the date shown is valid
	 */
	public boolean isInputValid() {
		// Valid means the library date format parses the text; parse errors report false.
		String text = _textField.getText();
		Date date;
		try {
			date = _dateformat.parse(text);
		} catch (ParseException e) {
			return false;
		}
		if(date != null) {
			return true;
		}
		return false;
	} 
	
	/**
	 * Returns the chosen date at midnight, or today if no date was chosen.
	 * Years below 99 are moved into the 2000s.
	 * @return the date
	 */
	@Override
	public Date getDate() {
		// A missing date falls back to today rather than returning null, so callers cannot detect
		// an empty field here.
		Calendar c = Calendar.getInstance();
		if(_date == null) {
			c.setTime(new Date());
		}
		else{
			c.setTime(_date);
		}
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.HOUR_OF_DAY, 0);
		// Two-digit years parsed literally land in the first century; e.g. year 24 becomes 2024.
		// The check is below 99, so year 99 is left unchanged.
		int y = c.get(Calendar.YEAR); 
		if(y < 99){
			y+=2000;
			c.set(Calendar.YEAR,y);
		}
		return c.getTime();
	}
}
