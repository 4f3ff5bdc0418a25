/*
 * Holds a language, as a Locale, and a proficiency level from MIN_LEVEL to MAX_LEVEL; new
 * instances start at DEFAULT_LEVEL. A level of MAX_LEVEL counts as non-expiring:
 * daysUntilExpiration then returns -1 instead of the inherited value, and isExpiring is false.
 * Equality and hash code use only the display language, so level and region are ignored.
 */
package de.CalmeTro.fly;

import de.CalmeTro.skylog.annotation.ForJpaUseOnly;

import java.util.Locale;

public class LanguageProficiency extends AbstractExpirable {

	public final static int MIN_LEVEL		= 1;
	public final static int DEFAULT_LEVEL	= 4;
	public final static int MAX_LEVEL		= 6;
	

	private Locale					language;
	private int						level;
	
	
	
	@ForJpaUseOnly
	public LanguageProficiency() { /* For JPA only */ }
	
	
	public LanguageProficiency(final String language) {
		this(new Locale(language));
	}


	public LanguageProficiency(final Locale locale) {
		this.language = locale;
		this.level = DEFAULT_LEVEL;
	}

	public final int getLevel() {
		return this.level;
	}

	public final void setLevel(final int level) {
		this.level = level;
	}

	public final Locale getLanguage() {
		return this.language;
	}

	@ForJpaUseOnly
	public final void setLanguage(final Locale lang) {
		this.language = lang;
	}


	@Override
	public int daysUntilExpiration() {
		if (this.level == MAX_LEVEL) return -1;
		
		return super.daysUntilExpiration();
	}


	@Override
	public LanguageProficiency clone() {
		LanguageProficiency lp = (LanguageProficiency)super.clone();
		lp.language = (Locale)this.language.clone();
		return lp;
	}


	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof LanguageProficiency)) return false;
		Locale l = ((LanguageProficiency)obj).language;
		// The display language follows the default locale, so "de" and "de_CH" compare equal
		// because both give the same language name.
		return this.language.getDisplayLanguage().equals(l.getDisplayLanguage());		
	}


	@Override
	public int hashCode() {
		return this.language.getDisplayLanguage().hashCode();
	}


	public boolean isExpiring() {
		if (this.level < MAX_LEVEL) return true;
		else return false;
	}

}
