/*
 * Opens the application's preferences dialog and builds its page tree at run time from every
 * org.eclipse.ui.preferencePages contribution in the extension registry. execute asks
 * configurePreferences for a PreferenceManager in which each page element becomes a node. If the
 * element has a class, that class is instantiated through the contribution factory and injected
 * from the context; if it has none, a blank placeholder page stands in. Each node is hung under
 * the node whose id matches its category, or at the root. The dialog then sorts the tree with
 * PreferencePageViewerComparator, expands it and blocks until the user closes it.
 */
package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.prefs.Preferences;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.contributions.IContributionFactory;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class OpenPrefsHandler {

    /**
     * ID of the preference page extension point.
     */
    public static final String PREFS_PAGE_XP = "org.eclipse.ui.preferencePages";

    /**
     * Constants for accessing the preferences.xp elements and attributes
     */
    protected static final String ELMT_PAGE = "page";
    protected static final String ATTR_ID = "id";
    protected static final String ATTR_CATEGORY = "category";
    protected static final String ATTR_CLASS = "class";
    protected static final String ATTR_NAME = "name";

    /**
     * Handed to any created page that implements INeedDataManagerService, before that page is
     * injected.
     */
    @Inject
    IDataManagerService dms;

    @Inject
    @Named(IServiceConstants.ACTIVE_SHELL)
    protected Shell shell;

    /**
     * Used both to look up the IContributionFactory and as the injection source for created pages.
     */
    @Inject
    protected IEclipseContext context;

    @Inject
    protected Logger logger;

    @Inject
    protected IExtensionRegistry registry;

    @Execute
    public void execute(final @Named(IServiceConstants.ACTIVE_SHELL) Shell shell, final MApplication app) {
        // This store serves the dialog as a whole, while the pages in this package each set their
        // own ScopedPreferenceStore in their constructors.
        final IPreferenceStore pStore = Preferences.getDefault().getPrefs();

        final PreferenceManager pm = configurePreferences();

        final PreferenceDialog dialog = new PreferenceDialog(shell, pm);
        dialog.setPreferenceStore(pStore);
        dialog.setBlockOnOpen(true);
        dialog.create();
        // The tree viewer exists only after create() has built the dialog contents, so sorting and
        // expansion must come after that call.
        dialog.getTreeViewer().setComparator(new PreferencePageViewerComparator());
        dialog.getTreeViewer().expandAll();
        dialog.open();
    }

    private PreferenceManager configurePreferences() {
        final PreferenceManager pm = new PreferenceManager();
        final IContributionFactory factory = (IContributionFactory) context.get(IContributionFactory.class);

        // Returns the elements of all contributing bundles. An empty array yields an empty manager
        // and a dialog without pages.
        final IConfigurationElement[] ces = registry.getConfigurationElementsFor(PREFS_PAGE_XP);

        for (final IConfigurationElement elmt : ces) {
            if (!elmt.getName().equals(ELMT_PAGE)) {
                logger.warn("unexpected element: {0}", elmt.getName());
                continue;
            }

            // isEmpty treats null and blank-only strings alike, so an id of "  " skips the element
            // just as a missing id does.
            if (isEmpty(elmt.getAttribute(ATTR_ID)) || isEmpty(elmt.getAttribute(ATTR_NAME))) {
                logger.warn("missing id and/or name: {}", elmt.getNamespaceIdentifier());
                continue;
            }

            PreferenceNode pn = null;
            if (elmt.getAttribute(ATTR_CLASS) != null) {
                // we have a class, try to instantiate it!
                IPreferencePage page = null;
                try {
                    // A relative class spec is resolved against the contributing bundle. For
                    // example, bundle "a.b" with class "a.b.P" gives "bundleclass://a.b/a.b.P".
                    final String prefPageURI = getClassURI(elmt.getNamespaceIdentifier(), elmt.getAttribute(ATTR_CLASS));
                    // Builds an instance of the class the URI names, using the context.
                    final Object object = factory.create(prefPageURI, context);

                    // Anything that is not an IPreferencePage, including null, is logged and
                    // skipped, because a PreferenceNode needs a page.
                    if (object instanceof IPreferencePage) {
                        page = (IPreferencePage) object;
                        if (page instanceof INeedDataManagerService) {
                            ((INeedDataManagerService) page).setService(dms);
                        }
                    } else {
                        logger.error("Expected instance of IPreferencePage: {0}", elmt.getAttribute(ATTR_CLASS));
                        continue;
                    }
                } catch (ClassNotFoundException e) {
                    logger.error(e);
                    continue;
                }
                ContextInjectionFactory.inject(page, context);
                if ((page.getTitle() == null || page.getTitle().isEmpty()) && (elmt.getAttribute(ATTR_NAME) != null)) {
                    // No title was set, then set the default name
                    page.setTitle(elmt.getAttribute(ATTR_NAME));
                }
                pn = new PreferenceNode(elmt.getAttribute(ATTR_ID), page);
            } else {
                // An element with no class becomes a category placeholder, a blank page titled
                // with the element's name.
                pn = new PreferenceNode(elmt.getAttribute(ATTR_ID), new EmptyPreferencePage(elmt.getAttribute(ATTR_NAME)));
            }
            // pn should not be null at this point!!

            if (isEmpty(elmt.getAttribute(ATTR_CATEGORY))) {
                pm.addToRoot(pn);
            } else {
                // A category is looked up only among nodes already in the manager. A parent
                // contributed later than its child is therefore not found, and the child falls
                // back to the root.
                final IPreferenceNode parent = findNode(pm, elmt.getAttribute(ATTR_CATEGORY));
                if (parent == null) {
                    pm.addToRoot(pn);
                } else {
                    parent.add(pn);
                }
            }
        }

        return pm;
    }

    private IPreferenceNode findNode(final PreferenceManager pm, final String categoryId) {
        // getElements walks every node in the tree, not only the root, so a category can be a
        // nested node. The first node whose id equals categoryId exactly wins.
        for (Object o : pm.getElements(1)) {
            if (o instanceof IPreferenceNode && ((IPreferenceNode) o).getId().equals(categoryId)) {
                return (IPreferenceNode) o;
            }
        }
        return null;
    }

    private String getClassURI(final String definingBundleId, final String spec) throws ClassNotFoundException {
        // A spec starting with platform: is taken as a complete URI. Any other spec is treated as
        // a class name in the contributing bundle.
        if (spec.startsWith("platform:")) {
            return spec;
        } else {
            return "bundleclass://" + definingBundleId + "/" + spec;
        }
    }

    private boolean isEmpty(final String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Shown for category nodes that have no class of their own. It only carries the title and
     * hides the Restore Defaults and Apply buttons.
     */
    static class EmptyPreferencePage extends PreferencePage {

        public EmptyPreferencePage(final String title) {
            setTitle(title);
            noDefaultAndApplyButton();
        }

        @Override
        protected Control createContents(final Composite parent) {
            return new Label(parent, SWT.NONE);
        }
    }

    /**
     * Orders tree nodes by the part of their id after the last dot, ignoring case. For example,
     * de.a.Time and org.b.general compare as Time against general, so general sorts first. Ids
     * with no dot are compared whole, and nodes with the same last segment rank equal.
     */
    static class PreferencePageViewerComparator extends ViewerComparator {
        @Override
        public int compare(final Viewer viewer, final Object e1, final Object e2) {
            final IPreferenceNode n1 = (IPreferenceNode) e1;
            final IPreferenceNode n2 = (IPreferenceNode) e2;

            String s1 = null;
            String s2 = null;

            int i = n1.getId().lastIndexOf('.');
            s1 = i < 0 ? n1.getId() : n1.getId().substring(i + 1);

            i = n2.getId().lastIndexOf('.');
            s2 = i < 0 ? n2.getId() : n2.getId().substring(i + 1);

            return s1.compareToIgnoreCase(s2);
        }
    }
}
