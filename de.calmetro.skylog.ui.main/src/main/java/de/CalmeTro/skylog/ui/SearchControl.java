/*
 * Provides a toolbar search field that passes a term to the part being searched, if that part's
 * object implements IViewSearcher, and can show the collected hits in the search results part.
 * Enter, the button, or the context menu start a search. Each search asks the view for its next
 * hit, stores the view's result set in results, and shows a message when hits run out or the part
 * cannot be searched. The context menu also resets the search, opens the results view and switches
 * the stored search mode, with its radio items kept in step by a preference listener. The button
 * icon is created here and disposed on destroy.
 */
package de.CalmeTro.skylog.ui;

import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import java.net.URL;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class SearchControl {
	private Image icon;

	private EPartService partService;

	private Text searchText;

	/**
	 * While null, search uses the currently active part; resetSearch sets it back to null.
	 */
	private MPart selectedPart = null;

	private EModelService modelService;

	private MApplication app;

	private Shell shell;

	/**
	 * Hits of the last successful search, or null; openSearchResults reuses them only while the
	 * field still holds the same term.
	 */
	private SearchResults results = null; // last search

	@PostConstruct
	public void createControls(Composite parent, EPartService partService, 
			                   EModelService modelService,  MApplication app, Shell shell) {
		this.partService = partService;
		this.modelService = modelService;
		this.app = app;
		this.shell = shell;

		Composite c = new Group(parent, SWT.SHADOW_ETCHED_IN | SWT.SHADOW_OUT);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginTop = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		c.setLayout(layout);
		searchText = new Text(c, SWT.SINGLE | SWT.READ_ONLY | SWT.FLAT);
		searchText.setEditable(true);
		searchText.setToolTipText(Nls.instance.getString("Search.text.tooltip"));
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 20).applyTo(searchText);

		Button searchButton = new Button(c, SWT.PUSH);
		searchButton.setBackground(new Color(200, 200, 200));
		// Kept in a field so dispose can release it.
		icon = getImage("radar16.gif");
		searchButton.setImage(icon);
		searchButton.setToolTipText(Nls.instance.getString("Search.tooltip"));
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 24).applyTo(searchButton);
		searchButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				search();
			}
		});

		// Only Return starts a search; other traversal keys keep their normal behaviour.
		searchText.addListener(SWT.Traverse, event -> {
			if (event.detail == SWT.TRAVERSE_RETURN) {
				search();
			}
		});
		Menu popupMenu = createContextMenu();
		searchText.setMenu(popupMenu);
	}

	private Menu createContextMenu() {
		final Menu popupMenu = new Menu(searchText);
		MenuItem menuItem = new MenuItem(popupMenu, SWT.NONE);
		menuItem.setText(Nls.instance.getString("Menu.Search.search"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				search();
			}
		});

		menuItem = new MenuItem(popupMenu, SWT.NONE);
		menuItem.setText(Nls.instance.getString("Menu.Search.reset"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				resetSearch();
			}
		});

		menuItem = new MenuItem(popupMenu, SWT.NONE);
		menuItem.setText(Nls.instance.getString("Menu.Search.openSearchView"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openSearchResults();
			}
		});

		Preferences prefs = Preferences.getDefault();
		// Any stored value other than the prefix-or-suffix option, including none, selects the
		// containing item.
		boolean searchPrefixOrSuffix = "Views.search.prefixOrSuffix"
				.equals(prefs.getStringPreference("Views.search"));
		MenuItem prefixOrSuffixItem = new MenuItem(popupMenu, SWT.RADIO);
		prefixOrSuffixItem.setText(Nls.instance.getString("Menu.Search.prefs.prefixOrSuffix"));
		prefixOrSuffixItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setSearchPreference("Views.search.prefixOrSuffix");
			}
		});
		prefixOrSuffixItem.setSelection(searchPrefixOrSuffix);

		final MenuItem containingItem = new MenuItem(popupMenu, SWT.RADIO);
		containingItem.setText(Nls.instance.getString("Menu.Search.prefs.containing"));
		containingItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setSearchPreference("Views.search.containing");
			}
		});
		containingItem.setSelection(!searchPrefixOrSuffix);

		// Keeps both radio items in step with the preference, whether it was changed here through
		// setSearchPreference or elsewhere.
		prefs.getPrefs().addPropertyChangeListener(event -> {
			if ("Views.search".equals(event.getProperty())) {
				boolean searchPrefixOrSuffix1 = "Views.search.prefixOrSuffix"
						.equals(event.getNewValue());
				prefixOrSuffixItem.setSelection(searchPrefixOrSuffix1);
				containingItem.setSelection(!searchPrefixOrSuffix1);
			}
		});

		return popupMenu;
	}

	private void setSearchPreference(String option) {
		Preferences.getDefault().putStringPreference("Views.search", option);
	}

	private boolean search() {
		String term = searchText.getText();
		// A blank or whitespace-only term does nothing and leaves results unchanged.
		if (term.isBlank()) {
			return false;
		}
		boolean success = false;
		IViewSearcher aView;
		
		MPart searchPart = selectedPart == null ? getActivePart() : selectedPart;
		// The target part is activated before its object is asked for the next hit.
		partService.activate(searchPart);
		Object anObject = searchPart.getObject();
		if (anObject instanceof IViewSearcher) {
			aView = (IViewSearcher) anObject;
			// On false the user is told there are no more hits and the view's search state is
			// reset; results keeps its previous value in that case.
			success = aView.searchNext(term);
			if (!success) {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), Nls.instance.getString("Title.Information"), Nls.instance.getFormattedTemplate("Search.noMoreHits", searchPart.getLocalizedLabel()));
				aView.resetSearch();
			} else {
				results = aView.getSearchResults(term);
			}
		} else {
			// Clears the stored hits so openSearchResults does not show results from a part that
			// can no longer be searched.
			results = null;
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), Nls.instance.getString("Title.Information"), Nls.instance.getFormattedTemplate("Search.viewNotSearchable", searchPart.getLocalizedLabel()));
		}

		return success;
	}

	private MPart getActivePart() {
		return partService.getActivePart();
	}

	private void resetSearch() {
		searchText.setText("");
		selectedPart = null;
		MPart activePart = getActivePart();
		Object aView = activePart.getObject();
		if (aView instanceof IViewSearcher) {
			((IViewSearcher) aView).resetSearch();
		}
	}

	private void openSearchResults() {
		String term = searchText.getText();
		boolean hadExtraSearch = false;
		// Searches again when there is no stored result or the text changed. For example, stored
		// hits for "EDF" with "EDFE" in the field start a new search. A search that finds nothing
		// has already shown its own message, so hadExtraSearch suppresses a second one.
		if (results == null || !results.getSearchTerm().equals(term)) {
			results = null;
			search();
			hadExtraSearch = true;
		}

		boolean haveResults = (results != null);
		if (haveResults) {
			// open may first ask about switching perspective; the part is then looked up again so
			// its SearchView object can receive the results.
			OpenPartHandler.open(shell, app, "de.calmetro.skylog.ui.main.part.search", modelService, partService);
			MPart part = (MPart) modelService.find("de.calmetro.skylog.ui.main.part.search", app);
			((SearchView) part.getObject()).setInput(results);
		} else if (!hadExtraSearch) {
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), Nls.instance.getString("Title.Information"), Nls.instance.getString("Search.noResults"));
		}
	}

	private Image getImage(String path) {
		final Bundle bundle = FrameworkUtil.getBundle(SearchControl.class);
		// Resolves the icon inside this class's bundle, under icons/.
		final URL url = FileLocator.find(bundle, new Path("icons/" + path), null);
		ImageDescriptor image = ImageDescriptor.createFromURL(url);
		return image.createImage();
	}

	@PreDestroy
	public void dispose() {
		// The null check and reset make a repeated dispose call harmless.
		if (icon != null) {
			icon.dispose();
			icon = null;
		}
	}

}
