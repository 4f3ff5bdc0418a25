/*
 * Builds the help part: a table-of-contents tree on the left and an embedded browser on the right,
 * with a draggable sash between them. On creation the tree is filled from a HelpProvider and the
 * first linked topic found becomes the start page. A local web server is also requested with the
 * help folder and its parent as bases. Selecting a tree entry that has a link loads that topic in
 * the browser. dispose detaches the listener and releases the server handle, and back and forward
 * are called by the command handlers.
 */
package de.CalmeTro.skylog.help;

import de.CalmeTro.skylog.webserver.WebServer;

import java.io.File;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;

public final class HelpView implements ISelectionChangedListener
{
    @Inject
    private EMenuService menuService;

    private TreeViewer toc;
    private Sash sash;
    private Browser browser;
    private int webServerHandle;
    private HelpProvider helpProvider;

    @PostConstruct
    public void createPartControl(Composite parent, @Named(IServiceConstants.ACTIVE_SHELL) Shell shell)
    {
        // The widgets must exist before the providers and input are set below.
        createPartControl(parent);

        toc.setContentProvider(new HelpTocContentsProvider());
        toc.setLabelProvider(new HelpTocLabelProvider());

        helpProvider = new HelpProvider();
        // setInput calls the content provider's inputChanged, which parses the toc file. expandAll
        // then opens every level of the tree.
        toc.setInput(helpProvider);
        toc.expandAll();
        toc.addSelectionChangedListener(this);

        // Stays null when no top-level entry yields a linked topic, and the browser is then given
        // a null URL.
        String initialUrl = null;

        // Get the first topic to show
        for (TocEntry e : ((HelpTocContentsProvider) toc.getContentProvider()).getEntries())
        {
            // Top-level entries are tried in order, and the first one that yields a topic with a
            // link sets the start page.
            TocEntry topic = helpProvider.getFirstTopic(e);

            if (topic != null)
            {
                initialUrl = helpProvider.getTopicPath(topic);
                break;
            }
        }

        String helpRootPath = helpProvider.getHelpRoot().toString();
        File helpRoot = new File(helpRootPath);

        // The help root is the language folder, for example help/de, and its parent adds the
        // surrounding help folder as a second base.
        String[] bases = { helpRootPath, helpRoot.getParent() };
        // The handle is kept so that dispose can release it.
        webServerHandle = WebServer.getDefault().requestServer(bases);

        browser.setUrl(initialUrl);

        menuService.registerContextMenu(browser, "de.calmetro.skylog.ui.main.Help.popupmenu"); //$NON-NLS-1$
    }

    /**
     * Add controls to the parent.
     *
     * @param parent
     */
    @SuppressWarnings("synthetic-access")
    private void createPartControl(Composite parent)
    {
        // With FormLayout, the tree and the browser attach to the sash, so moving the sash resizes
        // both.
        parent.setLayout(new FormLayout());

        // Add the Sash
        sash = new Sash(parent, SWT.VERTICAL);
        // The sash spans the full height. Its left edge at 25 percent of the parent width sets the
        // initial split.
        FormData fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.bottom = new FormAttachment(100, 0);
        fd.left = new FormAttachment(25, 0); // Initially to 25%
        sash.setLayoutData(fd);

        // Add the toc on the left side of the sash.
        Composite c = new Composite(parent, SWT.BORDER);
        c.setLayout(new FillLayout());

        // Fill the rest of the Composite
        toc = new TreeViewer(c, SWT.BORDER);

        fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.bottom = new FormAttachment(100, 0);
        fd.left = new FormAttachment(0, 0);
        // The tree's right edge is attached to the sash, so the tree always ends where the sash
        // begins.
        fd.right = new FormAttachment(sash, 0);

        c.setLayoutData(fd);

        // The Browser is on the right side of the sash
        browser = new Browser(parent, SWT.BORDER);
        fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.bottom = new FormAttachment(100, 0);
        // The browser starts at the sash and stretches to the right border.
        fd.left = new FormAttachment(sash, 0);
        fd.right = new FormAttachment(100, 0);

        browser.setLayoutData(fd);

        // Now add a selection listener to the sash
        sash.addSelectionListener(new SelectionAdapter()
        {
            // Replaces the percentage attachment with a pixel offset equal to the drag position.
            // For example, dragging to x=300 pins the sash 300 pixels from the left, and the
            // relayout then moves the tree and the browser with it.
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                ((FormData) sash.getLayoutData()).left = new FormAttachment(0, e.x);
                sash.getParent().layout();
            }
        });
    }

    @Focus
    public void setFocus()
    {
        // Skips focus requests that arrive before creation or after the browser has been disposed.
        if (browser != null && !browser.isDisposed())
        {
            browser.setFocus();
        }
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public void selectionChanged(SelectionChangedEvent event)
    {
        ISelection sel = event.getSelection();

        if (sel instanceof IStructuredSelection)
        {
            IStructuredSelection ssel = (IStructuredSelection) sel;
            Object firstSel = ssel.getFirstElement();

            if (firstSel instanceof TocEntry)
            {
                TocEntry topic = (TocEntry) firstSel;

                // Entries without an href, such as the toc roots, leave the current page
                // unchanged.
                if (topic.url != null)
                {
                    String path = helpProvider.getTopicPath(topic);
                    browser.setUrl(path);
                }
            }
        }
    }

    /**
     * Remove/Release all registered resources.
     */
    @PreDestroy
    public void dispose()
    {
        // Detaches this view so that selection events no longer reach it.
        toc.removeSelectionChangedListener(this);

        // Resetting the handle to zero makes a second dispose call skip the release.
        if (webServerHandle > 0)
        {
            WebServer.getDefault().releaseServer(webServerHandle);
            webServerHandle = 0;
        }
    }

    /**
     * Go back in the history of the Browser.
     */
    void back()
    {
        // Called by BackHandler.
        browser.back();
    }

    /**
     * Go forward in the history of the Browser.
     */
    void forward()
    {
        // Called by ForwardHandler.
        browser.forward();
    }
}
