package de.CalmeTro.fly.fi;

import de.CalmeTro.skylog.annotation.ForJpaUseOnly;
import de.CalmeTro.util.Dates;

import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stores the information about the privilege to operate a radio to communicate with the 
 * ATC.
 *
 */

public class RadioTelephoneAndNavigationPrivilege {
	
	/**
	 * Kept in step with languageNames: every add goes to both sets.
	 */
	private final Set<Locale> languages = new HashSet<>();
	/**
	 * The persisted form of the languages, as plain strings.
	 */
	private Set<String> languageNames = new HashSet<>(); // required by JPA
	private Date dateOfIssue;
	
	/** If this privilege is IFR too. */
	boolean ifrRadioCommunicationprivilege;
	
	@ForJpaUseOnly
	private long id;
	
	/**
	 * Return this objects id. Set this id only with {@link #setId(long)}.
	 */
	public long getId() {
		return id;
	}
	
	/** According to dependency injection style id setting from outside the class. */
	@ForJpaUseOnly
	public void setId(long id) {
		this.id = id;
	}
	
	public RadioTelephoneAndNavigationPrivilege() {
		super();
	}

	public RadioTelephoneAndNavigationPrivilege(String language) {
		this();
		addLanguage(language);
	}

	public RadioTelephoneAndNavigationPrivilege(Date issue) {
		this();
		setDateOfIssue(issue);
	}
	
	public Date getDateOfIssue() {
		return dateOfIssue;
	}
	
	public void setDateOfIssue(Date dateOfIssue) {
		// The issue date is always stored truncated to midnight.
		this.dateOfIssue = Dates.DEFAULT.midnightOf(dateOfIssue);
	}

	public boolean isIfrRadioCommunicationprivilege() {
		return ifrRadioCommunicationprivilege;
	}

	public void setIfrRadioCommunicationprivilege(
			boolean ifrRadioCommunicationprivilege) {
		this.ifrRadioCommunicationprivilege = ifrRadioCommunicationprivilege;
	}

	public Set<Locale> getLanguages() {
		return languages;
	}
	
	public void addLanguage(String language) {
		Locale l = new Locale(language);
		languages.add(l);
		languageNames.add(language);
	}
	
	@ForJpaUseOnly
	public Set<String> getLanguageNames() {
		return languageNames;
	}
	
	@ForJpaUseOnly
	public void setLanguageNames(Set<String> languageNames) {
		// Replaces the names set and rebuilds the locales from it, so the two sets match again
		// after loading.
		this.languageNames = languageNames;
		languages.clear();
		for (String l:languageNames) {
			languages.add(new Locale(l));
		}
	}
	
	
	
}
