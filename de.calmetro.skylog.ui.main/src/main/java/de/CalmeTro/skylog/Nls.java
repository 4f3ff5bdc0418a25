/*
 * Looks up localized UI texts in the resource bundle named by getBundleName through a shared
 * static instance. A missing key is returned as "!key!" instead of throwing. Helpers format
 * templates with MessageFormat, replace line breaks with spaces on Windows, and build keys for
 * rating and statistics types from their names.
 */
package de.CalmeTro.skylog;

import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.statistics.GeneralStatisticsType;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Nls {

	public static final String TITLE_ERROR				= "Title.Error";
	public static final String TITLE_WARNING			= "Title.Warning";
	public static final String TITLE_QUESTION			= "Title.Question";
	public static final String TITLE_INFORMATION		= "Title.Information";
	public static final String TITLE_CONFIRM_DELETION	= "Title.ConfirmDeletion";
	
	/**
	 * Read once at class load; getStringNoCr uses it to detect Windows.
	 */
	public static final String OS = System.getProperty("os.name");
	
	protected ResourceBundle resourceBundle;
	/**
	 * Created during static initialization, so a missing bundle makes the class itself fail to
	 * load.
	 */
	public static final Nls instance = new Nls(getBundleName());

	/**
	 * Leaves resourceBundle null; a subclass using this constructor must set it before getString
	 * is called.
	 */
	protected Nls() {
	}

	protected Nls(String bundleName) {
		this.resourceBundle = ResourceBundle.getBundle(bundleName);
	}

	protected static String getBundleName() {
		return "de.CalmeTro.skylog.Messages";
	}

	public String getString(String key) {
		try {
			return this.resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// Makes missing translations visible in the UI, e.g. "!Title.Error!".
			return '!' + key + '!';
		}
	}
	
	public String getFormattedTemplate(String key, Object... args) {
		String template = getString(key);
		// The template follows MessageFormat syntax, so placeholders such as {0} are filled and
		// single quotes act as escape characters.
		MessageFormat formatter = new MessageFormat(template);
		return formatter.format(args);
	}
	
	/**
	 * Replaces all \n in the string with spaces under Windows.
	 */
	public String getStringNoCr(String key) {
		String msg = getString(key);
		return OS.startsWith("Windows") ? msg.replace('\n', ' ') : msg;
	}
	
	/**
	 * Builds the key from the type's name with spaces turned into underscores, e.g. "Single
	 * Engine" looks up "RatingType.Single_Engine".
	 */
	public String getRatingTypeString(RatingType rt) {
		StringBuilder b = new StringBuilder();
		b.append("RatingType.");
		b.append(rt.getName().replace(' ', '_'));
		return getString(b.toString());
	}
	
	public String getGeneralStatisticsTypeString(GeneralStatisticsType type) {
		StringBuilder b = new StringBuilder();
		b.append("GeneralStatisticsType.");
		b.append(type.getName().replace(' ', '_'));
		return getString(b.toString());
	}
}
