/*
 * Exports Eclipse preference nodes as an XML file of key/value elements. run collects the nodes
 * and counts their keys to size the progress monitor. It then opens the file through the base
 * class and writes the header, one preferences element with one entry per key, and the footer.
 * Finally it passes the file to encryptAndUpload and reports the returned messages. Every error
 * goes to reportFileError, and the file is closed whether or not writing succeeded.
 */
package de.CalmeTro.skylog.interfaces.exports;

import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.internal.preferences.DefaultPreferences;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class PreferencesXmlExporter extends AbstractExporter<PreferencesExportFilterType> implements
        IExporter<PreferencesExportFilterType> {

    /**
     * Element name of one entry, written as a self-closing element carrying ATTR_KEY and
     * ATTR_VALUE.
     */
    public static final String TAG_PREF = "preference"; //$NON-NLS-1$

    public static final String TAG_PREFS = "preferences"; //$NON-NLS-1$

    public static final String ATTR_KEY = "key"; //$NON-NLS-1$

    public static final String ATTR_VALUE = "value"; //$NON-NLS-1$

    public PreferencesXmlExporter(IDataManager dm) {
        super(dm);
    }

    PreferencesXmlExporter(IDataManager dm, IProgressMonitor monitor, OutputStreamWriter out) {
        super(dm);
        this.out = out;
    }
    
    @Override
    protected void init() {
        // The default scope is every node; getPreferencesToExport turns ALL into a true argument
        // for getPreferenceNodes.
        this.filterType = PreferencesExportFilterType.ALL;
        
    }

    @Override
    public void run(final IProgressMonitor monitor) {
        this.monitor = monitor;

        final List<IEclipsePreferences> prefs = getPreferencesToExport();
        
        // 2 steps for startup and shutdown, 1 per preference key
        int steps = 2;
        // A node whose keys cannot be read is only printed, so its keys are left out of the total.
        // Example: nodes with 3 and 4 keys give steps = 2 + 3 + 4 = 9.
        for(final IEclipsePreferences node : prefs) {
            try {
                steps += node.keys().length;
            }
            catch (BackingStoreException e2) {
                e2.printStackTrace();
            }
        }

        if (this.monitor != null) {
            // The message gets steps - 1 (8 in the example) and the file name, while the monitor
            // total stays the full count.
            this.monitor.beginTask(Nls.instance.getFormattedTemplate("Wizard.ExportPreferences.progress", new Object[]{ (steps-1), exportFile.getName()}), steps); //$NON-NLS-1$
        }

        try {
            prepareFile();
            
            writeXmlHeader();
            if(this.monitor != null) {
                this.monitor.worked(1);
            }
            
            writePreferences(prefs);
            
            // write the footer
            writeXmlFooter();
            
            // Called after the footer, so the written content is complete when it is passed on.
            reportMessages(encryptAndUpload(monitor, exportFile));
            
            if (this.monitor != null) {
                this.monitor.done();
            }
        }
        catch (FileNotFoundException e) {
            reportFileError(e);
        }
        catch (IOException e) {
            reportFileError(e);
        } 
        catch (BackingStoreException e1) {
            reportFileError(e1);
        }
        finally  {
            // Runs on success and failure alike; a close error is reported rather than thrown.
            try {
                closeFile();
            }
            catch(IOException abb) {
                reportFileError(abb);
            }
        }
        
        
    }
    
    
    /**
     * Reorders the store's nodes so DefaultPreferences instances come first, with each group
     * keeping the store's order. Example: [active A, default B, active C] becomes [B, A, C].
     */
    private List<IEclipsePreferences> getPreferencesToExport() {
        final IEclipsePreferences[] prefsWithDefaults = Preferences.getDefault().getPrefs().getPreferenceNodes(filterType == PreferencesExportFilterType.ALL);
        final List<IEclipsePreferences> prefs = new ArrayList<IEclipsePreferences>(prefsWithDefaults.length);
        // always add default prefs first
        for(IEclipsePreferences node : prefsWithDefaults) {
            if(node instanceof DefaultPreferences) {
                prefs.add(node);
            }
        }
        // add "active" prefs after default prefs
        for(IEclipsePreferences node : prefsWithDefaults) {
            if( ! (node instanceof DefaultPreferences)) {
                prefs.add(node);
            }
        }
        return prefs;
    }

    /**
     * Writes the wrapper one indent level deeper and each key of each node inside it, advancing
     * the monitor once per key to match the count made in run. A failing keys() call stops the
     * write with BackingStoreException.
     */
    void writePreferences(final List<IEclipsePreferences> prefs)
            throws IOException, BackingStoreException {
        indent++;
        
        writeIndentedXmlOpenTag(TAG_PREFS);
        for(IEclipsePreferences node : prefs) {
            for(String key : node.keys()) {
                writePreference(node, key);
                if (monitor != null) {
                    this.monitor.worked(1);
                }
            }
            
        }
        writeIndentedXmlClosingTag(TAG_PREFS);
        indent--;
    }

    /**
     * Builds one self-closing element with key and value attributes, one level deeper than the
     * wrapper tags. The indent is restored afterwards so the next entry starts at the same depth.
     */
    void writePreference(IEclipsePreferences node, String key)
            throws IOException {
        indent++;
        
        final StringBuilder b = new StringBuilder();
        addOpeningTag(b, TAG_PREF);
        
        // add key attribute
        addAttribute(b, ATTR_KEY, key);
        
        // Reads from this node only, with null as the fallback.
        final String v = node.get(key, null);
        // write value attribute
        addAttribute(b, ATTR_VALUE, v);
        b.append("/>");
        writeIndentedLine(b.toString());
        
        indent--;
    }
}
