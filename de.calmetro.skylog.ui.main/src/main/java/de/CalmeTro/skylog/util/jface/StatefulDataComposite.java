/*
 * Gives its subclasses persistent UI state and access to the data manager. The constructor runs
 * initServices, which fetches the IDataManagerService from the OSGi service context and keeps its
 * data manager. State is kept as strings in the instance-scope preference node Preferences.NODE,
 * under keys of the form "<section>.<key>", where the section comes from the subclass. getState
 * restores the shell bounds and then installs a listener that writes them back on every move or
 * resize; dispose removes that listener. Column widths and combo text go through the same
 * saveState path.
 */
package de.CalmeTro.skylog.util.jface;

import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.util.SelectionAndFocusAdapter;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Abstract base class for composite widgets.
 * Uses preferences for storing the state of the gui.
 *
 */
public abstract class StatefulDataComposite extends Composite
{

    /**
     * Key suffix for the shell bounds; with a section of "log" the stored key is "log.bounds".
     */
    private static final String BOUNDS = "bounds";

    /**
     * Set during construction by initServices, so it is ready once a subclass constructor's super
     * call returns.
     */
    protected IDataManager dataManager;

    /**
     * Shell listener installed by getState and kept so that dispose can detach it; null before
     * getState runs and after dispose.
     */
    private Listener resizeListener;

    /**
     * Constructor.
     *
     * @param parent composite's parent.
     * @param style composite's style.
     */
    protected StatefulDataComposite(Composite parent, int style)
    {
        super(parent, style);

        // This runs inside the superclass constructor, before subclass field initializers, so an
        // override of initServices cannot use subclass fields.
        initServices();
    }

    /**
     * Resolves services through the bundle that holds IDataManager. It throws
     * IllegalStateException if that bundle has no context (OSGi returns null when the bundle is
     * not active) or if no IDataManagerService is registered. It returns the context so that
     * overrides can fetch further services.
     */
    protected IEclipseContext initServices()
    {
        // initialize kind of service mechanism
        // for this we need the bundle static
        Bundle bundle = FrameworkUtil.getBundle(IDataManager.class);
        BundleContext ctx = bundle.getBundleContext();
        if (ctx == null) {
            // this is really a weird case ...
            throw new IllegalStateException("could not access bundle context");
        }
        // get Eclipse context for service access
        IEclipseContext ectx = EclipseContextFactory.getServiceContext(ctx);
        IDataManagerService dms = ectx.get(IDataManagerService.class);
        if (dms == null) {
            throw new IllegalStateException("could not access IDataManagerService");
        }
        this.dataManager = dms.getDataManager();
        return ectx;
    }

    /** @return this composite's portion of the app's dialog settings. */
    protected abstract String getDialogSettingsSection();

    /**
     * Saves the value of key to the state.
     *
     * @param key A key to index the value, prefixed by this composite's section.
     * @param value The value to save.
     */
    protected void saveState(String key, String value)
    {
        // A new store is built on each call; putValue sets the value without notifying preference
        // change listeners.
        IPreferenceStore pStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, Preferences.NODE);
        pStore.putValue(getPrefixedKey(key), value);
        try {
            // A failed flush is only printed, and the value stays set in the store.
            Preferences.getDefault().flush();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the subclass section and the key with a dot: section "log" and key "bounds" give
     * "log.bounds".
     */
    protected String getPrefixedKey(String key)
    {
        StringBuilder b = new StringBuilder();
        b.append(getDialogSettingsSection())
            .append('.').append(key);
        return b.toString();
    }

    /**
     * Restores the gui from preferences.
     */
    protected IPreferenceStore getState()
    {
        IPreferenceStore pStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, Preferences.NODE);
        // Only a stored value of four integers with positive width and height moves the shell; any
        // other value leaves the bounds as they are.
        String s = pStore.getString(getPrefixedKey(BOUNDS));
        if (s != null) {
            Rectangle rect = stringToRectangle(s);
            if (rect != null && rect.width > 0 && rect.height > 0) {
                Shell shell = getShell();
                shell.setBounds(rect);
            }
        }
        // The listener is attached after setBounds, so restoring the bounds does not save the same
        // value straight back.
        resizeListener = setResizeListener();
        return pStore;
    }

    protected void asnycGetState()
    {
        // Defers the restore to a later turn of the display's event loop, after the current event
        // has finished.
        getDisplay().asyncExec(this::doGetState);
    }

    /**
     * Hook for subclasses that restore more state than the bounds; overrides should call super so
     * the shell bounds and the listener are still handled.
     */
    protected void doGetState()
    {
        getState();
    }

    /**
     * Saves the combo's current text under key both when the combo loses focus and when an entry
     * is selected, so typed and picked values are both stored.
     */
    protected final class SaveStateOnUpdateListener extends SelectionAndFocusAdapter {

        private final String key;
        private final Combo combo;

        public SaveStateOnUpdateListener(String key, Combo combo)
        {
            this.key = key;
            this.combo = combo;
        }

        @Override
        public void focusLost(FocusEvent e)
        {
            processEvent();
        }

        @Override
        public void widgetSelected(SelectionEvent e)
        {
            processEvent();
        }

        private void processEvent()
        {
            String value = combo.getText();
            saveState(key, value);
        }

    }

    /**
     * Produces space-separated x y width height, for example Rectangle(10, 20, 800, 600) gives "10
     * 20 800 600".
     */
    protected String rectangleToString(Rectangle r)
    {
        StringBuilder b = new StringBuilder();
        b.append(r.x).append(' ').append(r.y).append(' ').append(r.width).append(' ').append(r.height);
        return b.toString();
    }

    protected Rectangle stringToRectangle(String s)
    {
        // Splits on single spaces, so a doubled space yields five parts and a null result;
        // Integer.decode also accepts signs and hex such as "0x10".
        String[] ints = s.split(" ");
        if (ints.length != 4) {
            return null;
        }
        int x, y, w, h;
        try {
            x = Integer.decode(ints[0]);
            y = Integer.decode(ints[1]);
            w = Integer.decode(ints[2]);
            h = Integer.decode(ints[3]);
        } catch (NumberFormatException e) {
            return null;
        }
        return new Rectangle(x, y, w, h);
    }

    /**
     * Every move or resize event, including each step of a drag, saves and flushes the bounds.
     */
    protected Listener setResizeListener()
    {
        final Shell shell = getShell();
        Listener l = e -> {
            String bounds = rectangleToString(shell.getBounds());
            saveState(BOUNDS, bounds);
        };
        shell.addListener(SWT.Resize, l);
        shell.addListener(SWT.Move, l);
        return l;
    }

    @Override
    public void dispose()
    {
        // The listener sits on the shell, which can outlive this composite, so it is detached
        // before the widget is disposed; the null check covers a composite whose getState never
        // ran.
        if (resizeListener != null) {
            Shell s = getShell();
            s.removeListener(SWT.Resize, resizeListener);
            s.removeListener(SWT.Move, resizeListener);
            resizeListener = null;
        }
        super.dispose();
    }

    /**
     * Stores the column widths in column order, each followed by a space; widths of 120 and 80
     * give "120 80 ".
     */
    protected void saveTableState(String key, Table t)
    {
        int colNo = t.getColumnCount();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < colNo; i++) {
            TableColumn col = t.getColumn(i);
            b.append(col.getWidth()).append(' ');
        }
        saveState(key, b.toString());
    }

    protected void saveTreeState(String key, Tree t)
    {
        int colNo = t.getColumnCount();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < colNo; i++) {
            TreeColumn col = t.getColumn(i);
            b.append(col.getWidth()).append(' ');
        }
        saveState(key, b.toString());
    }

    /**
     * Registers the listener on each column that exists now; columns added later are not covered.
     */
    protected void addControlListener(Table t, ControlListener listener)
    {
        int colNo = t.getColumnCount();
        for (int i = 0; i < colNo; i++) {
            TableColumn col = t.getColumn(i);
            col.addControlListener(listener);
        }
    }

    protected void addControlListener(Tree t, ControlListener listener)
    {
        int colNo = t.getColumnCount();
        for (int i = 0; i < colNo; i++) {
            TreeColumn col = t.getColumn(i);
            col.addControlListener(listener);
        }
    }

    /**
     * Detaches the listener from the columns that exist now; the same listener instance as in
     * addControlListener must be passed.
     */
    protected void removeControlListener(Table t, ControlListener listener)
    {
        int colNo = t.getColumnCount();
        for (int i = 0; i < colNo; i++) {
            TableColumn col = t.getColumn(i);
            col.removeControlListener(listener);
        }
    }

    protected void removeControlListener(Tree t, ControlListener listener)
    {
        int colNo = t.getColumnCount();
        for (int i = 0; i < colNo; i++) {
            TreeColumn col = t.getColumn(i);
            col.removeControlListener(listener);
        }
    }

}
