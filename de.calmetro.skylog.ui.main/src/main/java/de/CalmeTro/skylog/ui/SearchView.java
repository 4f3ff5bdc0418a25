package de.CalmeTro.skylog.ui;

import de.CalmeTro.rcp.jface.StringArrayContentProvider;

import javax.annotation.PostConstruct;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * The search view, like in an IDE, but in SkyLog it shows all occurrences a
 * search term was found in the view you are searching in currently.
 * 
 *
 */
public final class SearchView {

    public static final String ID =
        "de.calmetro.skylog.ui.main.part.search"; //$NON-NLS-1$

    private ListViewer viewer;
    private SearchResults results;

    @PostConstruct
    public void createPartControl(Composite parent) {
        viewer =
            new ListViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
                | SWT.BORDER);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        viewer.getControl().setLayoutData(gridData);
        viewer.setContentProvider(new StringArrayContentProvider());
        viewer.setLabelProvider(new LabelProvider());
        // Any selection change, including one caused by setInput, triggers selection in the source
        // view.
        viewer.addSelectionChangedListener((e) -> selectSearchResultInView());
    }

    public void setInput(SearchResults searchResults) {
        results = searchResults;
        // Results must be stored before setting input, because setting input can fire the
        // selection listener that reads them.
        viewer.setInput(searchResults.getStrings());
    }

    private void selectSearchResultInView() {
        int selIdx = viewer.getList().getSelectionIndex();
        // nothing selected
        if (selIdx < 0)
            return;
        // Requires setInput to have been called, otherwise results is null.
        results.selectInSourceView(selIdx);
    }
}
