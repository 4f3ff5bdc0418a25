package de.CalmeTro.skylog.util.swt.widgets;

import de.CalmeTro.skylog.util.TimeParser;
import de.CalmeTro.util.Time;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;

/**
 * A Text-composite with special capabilities for time input with separators
 * (e.g.20_05).
 * Time may be any time - it's layout is determined by the format mask.
 * The components can be tab traversed etc.
 * 
 *
 */
public class TimeText extends Composite {
	/**
	 * Composite around a single text field; the entered time is parsed with optional context times
	 * from other widgets or a fixed time.
	 */
	private final Color errorColor;
	private Color bg; 
	private Text text;
	private final String format;
	private FocusListener focusListener;
	private ControlListener ctrlListener;
	private TimeText preferredContextWidget;
	private TimeText additionalContextWidget;
	private Time fixedTimeContext;
	
	/**
	 * Constructor.
	 * @param parent parent
	 * @param style style for composite
	 * @param textStyle style for text widget
	 * @param format format for the entered hours
	 */
	public TimeText(Composite parent, int style, int textStyle, String format) {
		super(parent, style);
		errorColor = (Display.getCurrent()).getSystemColor(SWT.COLOR_RED);
		this.format = format;
		initGUI(textStyle);
		initListener();
	}
	
	/**
	 * Sets a context time to be used for date parsing when the input
	 * corresponds to valid input for two contexts.
	 * @param preferredTimeContext the preferred context widget
	 * @param additionalTimeContext alternative time context widget
	 */
	public void setTimeContext(TimeText preferredTimeContext, TimeText additionalTimeContext) {
		this.preferredContextWidget = preferredTimeContext;
		this.additionalContextWidget = additionalTimeContext;
	}
	
	/**
	 * Set a fixed date time to use.
	 * @param fixedTimeContext time of context
	 */
	public void setTimeContext(Time fixedTimeContext) {
		this.fixedTimeContext = fixedTimeContext;
	}
	
	private void initGUI(int textStyle) {
		text = new Text(this, textStyle | SWT.CENTER);
		//limit text to be 5 characters long
		text.setTextLimit(5);
		text.setOrientation(SWT.LEFT_TO_RIGHT);
		bg = text.getBackground();
		ctrlListener = new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				internalLayout(false);
			}
		};
		addControlListener(ctrlListener);
		internalLayout(true);
	}

	protected void internalLayout(boolean changed) {
		Rectangle rect = getClientArea();
		// The width is never narrower than the sample "00_00" in the current font.
		int textWidth = Math.max(rect.width, getDigitsSize());
		text.setBounds(0, 0, textWidth, rect.height);
	}
	
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int digits = getDigitsSize();
		Point hSize = text.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
		int width = Math.max(hSize.x, digits);
		int borderWidth = getBorderWidth();
		int height = Math.max(hHint, hSize.y + 2*borderWidth);
		width = Math.max(wHint, width + 2*borderWidth);
		return new Point(width, height);
	}

	private int getDigitsSize() {
		GC gc = new GC(text); 
		// The GC must be disposed here, since it is created on every size computation.
		int digits = gc.stringExtent("00_00").x;
		gc.dispose();
		return digits;
	}
	
	/**
	 * @see org.eclipse.swt.widgets.Control#redraw()
	 */
	public void redraw() {
		super.redraw();
		text.redraw();
	}
	
	/**
	 * @see org.eclipse.swt.widgets.Control#redraw(int, int, int, int, boolean)
	 */
	public void redraw(int x, int y, int width, int height, boolean all) {
		// The requested area is ignored and the redraw always covers all children.
		super.redraw(x, y, width, height, true);
	}
	
	/**
	 * @see org.eclipse.swt.widgets.Composite#setLayout(org.eclipse.swt.widgets.Layout)
	 */
	public void setLayout(Layout layout) {
		// Layouts are ignored; the child is placed by internalLayout.
		checkWidget();
	}
	
	/**
	 * @see org.eclipse.swt.widgets.Control#setFont(org.eclipse.swt.graphics.Font)
	 */
	public void setFont(Font font) {
		super.setFont(font);
		text.setFont(font);
		// Forces the text to be laid out again so the digit width matches the new font.
		internalLayout(true);
	}
	

	
	/**
	 * Order of precedence: the preferred widget's time, then the additional widget's time, then
	 * the fixed time. The result may be null.
	 */
	private Time getContextTime() {
		Time t = null;
		if(preferredContextWidget != null) {
			// Uses getTime without context, so chained widgets cannot recurse through each other.
			t = preferredContextWidget.getTime();
		}
		if(t != null) return t;
		if(additionalContextWidget != null) {
			t = additionalContextWidget.getTime();
		}
		if(t != null) return t;
		return fixedTimeContext;
	}
	
	private void initListener() {
		focusListener = new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				Text t = (Text) e.getSource();
				Time time = getTimeUseContext();
				// Invalid input stays in the field and is marked red; valid input is rewritten in
				// the format mask.
				if(time == null) {
					t.setBackground(errorColor);
				}
				else {
					t.setBackground(bg);
					t.setText(time.format(format));
				}
			}
		};
		text.addFocusListener(focusListener);
	}

	private Time getTimeUseContext() {
		String input = text.getText();
		Time ctx = getContextTime();
		TimeParser p = TimeParser.getDefault();
		return p.parse(input, ctx);
	}
	
	/**
	 * Returns the time parsed from the text without any context.
	 * @return the parsed time
	 */
	public Time getTime() {
		// Unlike the focus-lost check, this ignores context, so ambiguous input may parse
		// differently here.
		String input = text.getText();
		TimeParser p = TimeParser.getDefault();
		return p.parse(input, null);
	}
	
	/**
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
		if(focusListener != null) {
			text.removeFocusListener(focusListener);
			focusListener = null;
		}
		if(ctrlListener != null) {
			removeControlListener(ctrlListener);
			ctrlListener = null;
		}
		super.dispose();
	}
	
	public void setTime(Time t) {
		// Null clears the field.
		if (t != null) {
			text.setText(t.format(format));
		}
		else {
			text.setText("");
		}
	}

	/**
	 * @see org.eclipse.swt.widgets.Control#setFocus()
	 */
	public boolean setFocus() {
		checkWidget();
		return text.setFocus();
	}

	/**
	 * @see org.eclipse.swt.widgets.Control#addFocusListener(org.eclipse.swt.events.FocusListener)
	 */
	public void addFocusListener(FocusListener listener) {
		text.addFocusListener(listener);
	}
	
	/**
	 * @see org.eclipse.swt.widgets.Control#removeFocusListener(org.eclipse.swt.events.FocusListener)
	 */
	public void removeFocusListener(FocusListener listener) {
		text.removeFocusListener(listener);
	}
}
