package de.CalmeTro.skylog.ui.notifier;

import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.ui.notifier.NotificationBuilder.NotifierTheme;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;

/**
 * Konfiguriert eine Notifikation gemäß ihres Typs.
 *
 */
public class NotificationConfigurator {

	/** Diese Enumeration enumeriert die unterschiedlichen möglichen Typen von Notifikationen. */
	public enum Type {
		WARN,
		IMPORT_AVAILABLE,
		ACTION_TIP,
		SHORT_WARN,
		INFO;
	}

	/** Mein Typ. */
	protected final Type type;

	/**
	 * Erzeugt einen {@link NotificationConfigurator} für den Typ <code>type</code>.
	 *
	 * @param type
	 */
	public NotificationConfigurator(final Type type) {
		this.type = type;
	}

	/**
	 * Konfiguriert mich anhand meines Typs. Bestimmt die Notifikation in das <code>shell</code>.
	 * Setzt <code>message</code> als textuelle Nachricht. <code>titleNlsKey</code> gibt den Nls-Key
	 * für den Titel an.
	 *
	 * @param shell
	 * @param titleNlsKey
	 *            - Key zur Bezeichnung der Notifikation
	 * @param message
	 *            - "geparste" Message für die Notifikationsanzeige.
	 * @return Konfigurierter {@link NotificationBuilder}.
	 */
	public NotificationBuilder configure(final Shell shell, final String titleNlsKey,
			final String message) {
		// Theme and duration come only from the type given to the constructor, so one configurator
		// always produces the same look and duration for each call.
		final NotificationBuilder nb = new NotificationBuilder(getTheme());

		// The title is always resolved through Nls, while the message is used as given. Callers
		// must pass a key for the title but finished text for the message.
		nb.setTitle(Nls.instance.getString(titleNlsKey)).setMessage(message)
				.setDuration(getDurration()).setTitleFontSize(12).setMessageFontSize(10)
				.setParentShell(shell);

		return nb;
	}

	/**
	 * Konfiguriert mich anhand meines Typs. Bestimmt die Notifikation in das <code>shell</code>.
	 * Setzt <code>message</code> als textuelle Nachricht. <code>titleNlsKey</code> gibt den Nls-Key
	 * für den Titel und <code>messageNlsKey</code> für die Nachricht an.
	 *
	 * @param shell
	 * @param titleNlsKey
	 *            - Key zur Bezeichnung der Notifikation
	 * @param messageNlsKey
	 *      	  - Zu übertragender Nls-String für die Message.
	 * @return Konfigurierter {@link NotificationBuilder}.
	 */
	public NotificationBuilder configureUsingNls(final Shell shell,
			final String titleNlsKey, final String messageNlsKey) {
		final NotificationBuilder nb = new NotificationBuilder(getTheme());
		// Unlike configure, this method also resolves the message through Nls, so both arguments
		// here must be keys.
		nb.setTitle(Nls.instance.getString(titleNlsKey)).setMessage(Nls.instance.getString(messageNlsKey))
				.setDuration(getDurration()).setTitleFontSize(12).setMessageFontSize(10)
				.setParentShell(shell);

		return nb;
	}

	/**
	 * Konfiguriert mich anhand meines Typs. Bestimmt die Notifikation in das <code>shell</code>.
	 * Setzt <code>message</code> als textuelle Nachricht. <code>titleNlsKey</code> gibt den Nls-Key
	 * für den Titel an. <code>imgUrl</code> gibt das Bild des <i>Action-Buttons</i> an.
	 * <code>actionButtonLabelKey</code> beschriftet den <i>Action-Button</i>.
	 * <code>action</code> setzt die <i>Action</i> unter dem <i>Action-Button</i>.
	 *
	 * Auf das berechnete {@link NotificationBuilder}-Objekt können sodann weitere Layout-Merkmale
	 * gesetzt werden.
	 *
	 * @param shell
	 * @param titleNlsKey
	 *            - Nls-Key für die Beschilderung der Notifikation
	 * @param message
	 *            - "geparste" Message für die Notifikationsanzeige.
	 * @param imgUrl
	 *            - URL des Bildes für den Action-Button.
	 * @param actionButtonLabelKey
	 *            - Beschriftung des Action-Buttons.
	 * @param action
	 *            - Auszuführende Aktion des Action-Buttons.
	 * @return Konfiguerter {@link NotificationBuilder}.
	 */
	public NotificationBuilder configure(final Shell shell, final String titleNlsKey,
			final String message, final URL imgUrl, final String actionButtonLabelKey,
			final Runnable action) {
		// This builds on the plain configure so that the theme, duration and font sizes stay
		// identical to the variant without a button.
		final NotificationBuilder nb = configure(shell, titleNlsKey, message);
		// The image is created from the URL at the moment the button is set, not when it is shown.
		nb.setActionButton(ImageDescriptor.createFromURL(imgUrl).createImage(), actionButtonLabelKey,
				action);
		return nb;
	}


	/**
	 * Wählt das Erscheinungsbild der Notifikation.
	 */
	protected NotifierTheme getTheme() {
		// ACTION_TIP breaks out of the switch and gets the gray theme from the return after it,
		// the same result as INFO and unknown types.
		switch (type) {
			case INFO:
				return NotifierTheme.GRAY_THEME;
			case ACTION_TIP:
				break;
			// SHORT_WARN falls through to WARN, so both warning types share the yellow theme and
			// differ only in display duration.
			case SHORT_WARN:
			case WARN:
				return NotifierTheme.YELLOW_THEME;
			case IMPORT_AVAILABLE:
				return NotifierTheme.BLUE_THEME;
			default:
				return NotifierTheme.GRAY_THEME;
		}
		return NotifierTheme.GRAY_THEME;
	}

	/**
	 * Berechnet die Anzeigedauer der Notifikation in ms.
	 */
	protected int getDurration() {
		// Every type ends up with a positive duration. ACTION_TIP breaks out and uses the 60 s
		// default after the switch.
		switch (type) {
			case INFO:
				return 60 * 1000;
			case ACTION_TIP:
				break;
			case SHORT_WARN:
				// 15 * 1000 = 15000 ms, a quarter of the one-minute default.
				return 15 * 1000;
			case WARN:
				return 60 * 1000;
			case IMPORT_AVAILABLE:
				// 3 * 60 * 1000 = 180000 ms, so an available import stays visible three times as
				// long as INFO or WARN.
				return 3 * 60 * 1000;
			default:
				return 60 * 1000;
		}
		return 60 * 1000;
	}
}
