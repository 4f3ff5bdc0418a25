package de.CalmeTro.skylog.ui;

import java.util.List;

/**
 * Struct to hold search results and search terms.
 * 
 *
 * @param <T>
 *            type of the search result
 */
public class SearchResults<T> {

    private final IViewSearcher<T> sourceView;
    private final String searchTerm;
    private final List<String> resultStrings;
    private final List<T> results;

    public SearchResults(IViewSearcher<T> view, String search,
            List<T> results, List<String> resultStrings) {
        this.sourceView = view;
        this.searchTerm = search;
        this.results = results;
        this.resultStrings = resultStrings;
    }

    /**
     * @return the search results as strings to fill a list view
     */
    public String[] getStrings() {
        // Returns a fresh array on each call; the order matches results, so an index from the list
        // view maps to the same object.
        return resultStrings.toArray(new String[0]);
    }

    /**
     * @return the search term used to create this search results
     */
    public String getSearchTerm() {
        return searchTerm;
    }

    /**
     * Selects the result at the given index in the source view for this search
     * result.
     * 
     * @param i
     */
    public void selectInSourceView(int i) {
        // Index i must be valid for results; resultStrings and results are expected to have equal
        // length and order.
        sourceView.setSelection(results.get(i));
    }
}
