package de.CalmeTro.skylog.ui;

import de.CalmeTro.skylog.prefs.Preferences;

/**
 * Search interface for views, support simple searching for table entries.
 *
 * @param <T> the entity type to search
 */
public interface IViewSearcher<T>{

	/**
	 * Search next item in the view.
	 * @param searchTerm the search term, either prefix or suffix
	 */
	public abstract boolean searchNext(String searchTerm);

	/** Get current search results. */
	public abstract SearchResults<T> getSearchResults(String searchTerm);

	/**
	 * Select element in view.
	 * @param element element to select
	 */
	public abstract void setSelection(T element);

	/** Reset search including {@link SearchResults}. */
	default void resetSearch() {
		// nothing
	}

	/**
	 * Help for main prefix or suffix decision.
	 * @return true if search should be for prefix or suffix, otherwise false.
	 */
	default boolean isSearchForPrefixOrSuffix() {
		final String searchPrefs = Preferences.getDefault().getStringPreference("Views.search");
		// Prefix or suffix search is used only when the preference equals this exact key; any
		// other value, null included, means contains search.
		return "Views.search.prefixOrSuffix".equals(searchPrefs); //$NON-NLS-1$
	}

	/**
	 * Match an attribute against the search term.
	 *
	 * @param attr the attribute value, might be null
	 * @param searchTerm the search prefix or term
	 * @param searchPrefixOrSuffix true if prefix or suffix search, otherwise contains search
	 * @return true if match, false otherwise or if attribute is null
	 */
	default boolean searchAttribute(final String attr, final String searchTerm,
			final boolean searchPrefixOrSuffix) {
		if (attr == null) {
			return false;
		}
		// A match at either end counts. An empty term matches every non-null attribute in both
		// modes.
		if (searchPrefixOrSuffix) {
			if (!attr.startsWith(searchTerm)
					&& !attr.endsWith(searchTerm)) {
				return false;
			}
		} else {
			if (!attr.contains(searchTerm)) {
				return false;
			}
		}
		return true;
	}

}
