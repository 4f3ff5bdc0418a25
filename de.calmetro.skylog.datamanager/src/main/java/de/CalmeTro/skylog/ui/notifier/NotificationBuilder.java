/*
 * Builds a popup that closes itself: setters store the theme, texts, font sizes, duration, parent
 * and optional action, and show() turns them into a borderless, always-on-top tool shell. The
 * shell's background is the border colour, and a one-pixel margin around an inner composite in the
 * background colour draws the frame. A click on the shell, the inner area or a label closes it;
 * the action button closes it and then runs the action; a timer closes it after the duration. The
 * fonts and the action image are disposed when the shell goes.
 */
package de.CalmeTro.skylog.ui.notifier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Builds a small notification popup: a borderless shell in the bottom right corner of the parent
 * shell (or of the screen) with a title, a message and an optional action button. It closes itself
 * after its duration, when clicked, or when its button was pressed. {@link #show()} must run on
 * the UI thread.
 */
public class NotificationBuilder {

	/** Colours of a notification. */
	public enum NotifierTheme {
		/**
		 * Each theme gives background, foreground and border colour, in that order.
		 */
		GRAY_THEME(new RGB(240, 240, 240), new RGB(40, 40, 40), new RGB(140, 140, 140)),
		YELLOW_THEME(new RGB(255, 244, 180), new RGB(60, 50, 0), new RGB(200, 170, 40)),
		BLUE_THEME(new RGB(214, 232, 250), new RGB(10, 40, 90), new RGB(60, 110, 180));

		final RGB background;
		final RGB foreground;
		final RGB border;

		NotifierTheme(final RGB background, final RGB foreground, final RGB border) {
			this.background = background;
			this.foreground = foreground;
			this.border = border;
		}
	}

	/**
	 * Width in pixels the popup is laid out to; the labels wrap within it.
	 */
	private static final int WIDTH = 340;
	/**
	 * Used both as the padding inside the frame and as the gap between the popup and the corner of
	 * its area.
	 */
	private static final int MARGIN = 10;

	private final NotifierTheme theme;
	private String title = "";
	private String message = "";
	/**
	 * Default duration of one minute.
	 */
	private int duration = 60 * 1000;
	private int titleFontSize = 12;
	private int messageFontSize = 10;
	private Shell parentShell;
	private Image actionImage;
	private String actionLabel;
	private Runnable action;

	public NotificationBuilder(final NotifierTheme theme) {
		// A null theme falls back to gray, so show never meets a null theme.
		this.theme = theme == null ? NotifierTheme.GRAY_THEME : theme;
	}

	public NotificationBuilder setTitle(final String title) {
		// Null becomes empty because SWT labels reject null text.
		this.title = title == null ? "" : title;
		return this;
	}

	public NotificationBuilder setMessage(final String message) {
		this.message = message == null ? "" : message;
		return this;
	}

	/**
	 * @param millis time in ms until the notification closes itself
	 */
	public NotificationBuilder setDuration(final int millis) {
		this.duration = millis;
		return this;
	}

	public NotificationBuilder setTitleFontSize(final int points) {
		this.titleFontSize = points;
		return this;
	}

	public NotificationBuilder setMessageFontSize(final int points) {
		this.messageFontSize = points;
		return this;
	}

	/**
	 * @param shell shell to place the notification in, <code>null</code> for the screen
	 */
	public NotificationBuilder setParentShell(final Shell shell) {
		// Read only in show; a shell that is disposed by then counts as absent.
		this.parentShell = shell;
		return this;
	}

	/**
	 * Adds a button that runs the action and closes the notification. The notification disposes
	 * the image when it closes.
	 */
	public NotificationBuilder setActionButton(final Image image, final String label, final Runnable action) {
		this.actionImage = image;
		this.actionLabel = label;
		this.action = action;
		return this;
	}

	/**
	 * Opens the notification; it closes itself after the duration.
	 */
	public void show() {
		// A live parent gives its display and owns the popup; otherwise the default display and a
		// top-level shell are used.
		final Display display = parentShell != null && !parentShell.isDisposed() ? parentShell.getDisplay() : Display.getDefault();
		final Shell shell = parentShell != null && !parentShell.isDisposed()
				? new Shell(parentShell, SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL)
				: new Shell(display, SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL);
		final Color bg = new Color(theme.background);
		final Color fg = new Color(theme.foreground);
		// The shell's own background shows only in the one-pixel outer margin, which draws the
		// frame in the border colour.
		shell.setBackground(new Color(theme.border));
		final GridLayout outer = new GridLayout();
		outer.marginWidth = outer.marginHeight = 1;
		shell.setLayout(outer);

		final Composite inner = new Composite(shell, SWT.NONE);
		inner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		inner.setBackground(bg);
		final GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = layout.marginHeight = MARGIN;
		inner.setLayout(layout);

		// Both fonts use the system font's face at the set sizes, the title in bold.
		final Font titleFont = font(display, titleFontSize, SWT.BOLD);
		final Font messageFont = font(display, messageFontSize, SWT.NORMAL);
		label(inner, title, titleFont, bg, fg);
		label(inner, message, messageFont, bg, fg);

		// A label or an action is enough for a button; an image alone adds none.
		if (action != null || actionLabel != null) {
			final Button button = new Button(inner, SWT.PUSH);
			button.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
			if (actionImage != null) {
				button.setImage(actionImage);
			}
			if (actionLabel != null) {
				button.setText(actionLabel);
			}
			// Closes the popup first, then runs the action if one is set.
			button.addListener(SWT.Selection, e -> {
				shell.close();
				if (action != null) {
					action.run();
				}
			});
		}
		// A mouse-up on the frame or the inner area closes the popup; labels get their own
		// listener in label().
		for (final Control c : new Control[] { shell, inner }) {
			c.addListener(SWT.MouseUp, e -> shell.close());
		}
		// The fonts belong to this popup alone and are freed here; the image given to
		// setActionButton is disposed too, so the caller must not use it afterwards.
		shell.addListener(SWT.Dispose, e -> {
			titleFont.dispose();
			messageFont.dispose();
			if (actionImage != null) {
				actionImage.dispose();
			}
		});

		// The height follows from the contents laid out at the fixed width.
		final Point size = shell.computeSize(WIDTH, SWT.DEFAULT);
		// A live parent's bounds are in display coordinates, so the popup lands in the parent's
		// bottom right corner; otherwise the primary monitor's client area is used.
		final Rectangle area = parentShell != null && !parentShell.isDisposed() ? parentShell.getBounds()
				: display.getPrimaryMonitor().getClientArea();
		// E.g. an area at x 0 and 1920 wide with a popup 340 wide: x = 0 + 1920 − 340 − 10 = 1570,
		// leaving MARGIN to the right edge; y is worked out the same way from the height.
		shell.setBounds(area.x + area.width - size.x - MARGIN, area.y + area.height - size.y - MARGIN, size.x, size.y);
		shell.open();
		// A click may already have closed the shell when the timer fires, hence the disposed
		// check.
		display.timerExec(duration, () -> {
			if (!shell.isDisposed()) {
				shell.close();
			}
		});
	}

	private static Font font(final Display display, final int points, final int style) {
		// Only the face name of the system font's first FontData is used.
		final FontData fd = display.getSystemFont().getFontData()[0];
		return new Font(display, fd.getName(), points, style);
	}

	private static void label(final Composite parent, final String text, final Font font, final Color bg, final Color fg) {
		final Label l = new Label(parent, SWT.WRAP);
		final GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		// 340 − 2·10 − 2 = 318: the popup width less the inner margins and the two one-pixel frame
		// lines, so the text wraps inside the popup.
		gd.widthHint = WIDTH - 2 * MARGIN - 2;
		l.setLayoutData(gd);
		l.setText(text);
		l.setFont(font);
		l.setBackground(bg);
		l.setForeground(fg);
		// A click on a label closes the shell that holds it, as clicks elsewhere do.
		l.addListener(SWT.MouseUp, e -> parent.getShell().close());
	}
}
