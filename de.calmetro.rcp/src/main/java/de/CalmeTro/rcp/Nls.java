package de.CalmeTro.rcp;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Basis-Klasse zur Ermittlung von NLS-Zeichenketten
 */
public class Nls {

	/** Instanz der Klasse bei Singleton-Pattern */
	public static final Nls instance = new Nls(getBundleName());
	/**
	 * Read once when the class loads; getStringNoCr only tests whether it starts with "Windows",
	 * so a null property would throw there.
	 */
	public static final String OS = System.getProperty("os.name");

	protected ResourceBundle resourceBundle;

	/**
	 * Konstruktor
	 */
	protected Nls() 
	{
		super();
	}

	/**
	 * Konstruktor
	 * 
	 * @param loadername
	 *            Name der Resource für Lader
	 */
	protected Nls(String loadername) 
	{
		super();
		// Throws MissingResourceException if the bundle is absent, and since instance is built in
		// a static initializer that failure surfaces as an error loading the class.
		resourceBundle = ResourceBundle.getBundle(loadername);
	}

	protected static String getBundleName() 
	{
		return "de.CalmeTro.rcp.Messages"; //$NON-NLS-1$
	}

	/**
	 * liefert zum Schlüssel die passende Nachricht
	 * @param key
	 *            Schlüsselname für die Ressource
	 * @return Übersetzte Zeichenkette oder "!key!"
	 */
	public String getString(String key) 
	{
		try {
			return resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key never throws; it yields the key wrapped in exclamation marks, e.g.
			// "!Title.X!", so gaps show up in the UI.
			return "!" + key + "!";
		}
	}

	/**
	 * liefert ein formatierten String
	 * @param key Schlüsselname für die Ressource
	 * @param arguments die Argumente für den String
	 * @return formatierter String
	 */
	public String getFormattedTemplate(String key, Object... arguments) {

		String template = getString(key);
		// A missing key still gets formatted, so the "!key!" marker comes back unchanged; single
		// quotes in a template are MessageFormat quotes and must be doubled to print.
		MessageFormat formatter = new MessageFormat(template);
		return formatter.format(arguments);
	}

	/**
	 * liefert Text ohne Zeilenvorschub
	 * @param key Schlüsselname für die Ressource
	 * @return Übersetzte Zeichenkette ohne Zeilenvorschübe
	 */
	public String getStringNoCr(String key) {

		String msg = getString(key);
		// Only on Windows are line feeds turned into spaces; elsewhere the text keeps its line
		// breaks.
		return OS.startsWith("Windows") ? msg.replace('\n', ' ') : msg;
	}
}
