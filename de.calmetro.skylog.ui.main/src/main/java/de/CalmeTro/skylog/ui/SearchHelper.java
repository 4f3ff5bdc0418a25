package de.CalmeTro.skylog.ui;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Internal helper for searching.
 * 
 *
 * @param <T>
 */
public class SearchHelper<T> {

    private String rememberedSearchTerm;
    private SortedSet<T> rememberedSearchResult;

    // index of last search selection in the last search result
    private int lastSearchSelection;

    /**
     * Get the current search term. Null if we do not have a remembered search
     * result.
     * 
     */
    public String getSearchTerm() {
        return rememberedSearchTerm;
    }

    /**
     * Get the last search result. Null if we do not have a remembered search
     * result.
     * 
     */
    public SortedSet<T> getSearchResult() {
        return rememberedSearchResult;
    }

    /**
     * @param searchTerm
     * @return true if the item just searched for is the same item as it was last
     *         time. False if we have to search again because either the old
     *         search result has been deleted or we did not search before or we
     *         look for something else.
     */
    public boolean hasRememberedSearchResult(String searchTerm) {
        // Throws NullPointerException if searchTerm is null.
        if ((rememberedSearchResult != null)
                && searchTerm.equals(rememberedSearchTerm))
            return true;
        return false;
    }

    /**
     * Finds the next item in the given search result.
     * 
     * <b>Important:</b> Differentiation between called <b>with the same</b> and with
     * a <b>different</b> search term is supported.
     * <p>
     * 
     * @param searchTerm
     *            The search term we are searching for
     * @param searchResult
     *            <i>optional</i> the result of the search we make. This is only
     *            used if <code>searchTerm</code> differs from the last search
     *            term. Otherwise this parameter may be
     *            <code>null</code>.
     * @return next object in the search result or null if we have reached the end
     *         of the search list
     */
    public T searchNext(String searchTerm, SortedSet<T> searchResult) {
        if ((rememberedSearchResult == null)
                || !searchTerm.equals(rememberedSearchTerm)) {
            // search again
            if (searchResult == null)
                throw new IllegalStateException(
                        "searchResult must not be null if we do not have a remembered search result");
            rememberedSearchTerm = searchTerm;
            // The result is copied into a TreeSet, so later changes to the caller's set do not
            // affect iteration; elements must be comparable or the copied set's comparator is
            // lost.
            rememberedSearchResult = new TreeSet<>(searchResult);

            // Reset so the next lookup returns the first element of the new result.
            lastSearchSelection = -1;
        }

        if (rememberedSearchResult.isEmpty())
            return null;

        Iterator<T> it = rememberedSearchResult.iterator();
        // The first element is taken before the loop, so idx counts how many further steps were
        // made; idx -1 means the first element.
        T element = it.next();
        int idx = -1;
        // Walks forward until idx reaches the stored selection, e.g. lastSearchSelection 2
        // advances three times to the fourth element.
        while ((idx < lastSearchSelection) && it.hasNext()) {
            element = it.next();
            idx++;
        }

        // The set ran out before reaching the wanted position: the end of the result was passed,
        // and the selection is not advanced, so repeated calls keep returning null.
        if (idx < lastSearchSelection)
            return null;

        lastSearchSelection++;
        return element;
    }
}
