package de.CalmeTro.skylog.test.interfaces;

import de.CalmeTro.skylog.interfaces.ImportExportServices;
import de.CalmeTro.skylog.interfaces.exports.shutdown.ExportFiOnShutdown;
import de.CalmeTro.skylog.prefs.Preferences;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.internal.preferences.Activator;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

import junit.framework.TestCase;

/**
 * The export of student logs on shutdown with its Drive upload switched on and no confirmation
 * asked for before uploading. The preferences are read through the Platform's preferences
 * service, so setUp starts an OSGi framework with that service (instance preferences kept in
 * memory only).
 */
public class ExportFiOnShutdownTest extends TestCase {
    private File area;
    private Framework framework;
    private Activator preferencesActivator;

    @Override
    protected void setUp() throws Exception {
        area = Files.createTempDirectory("skylog-prefs").toFile();
        Map<String, String> config = new HashMap<String, String>();
        config.put("osgi.configuration.area", area.toURI().toString());
        // "@none" gives the framework no instance location, so instance-scope preferences stay in
        // memory; the temporary configuration area holds the framework's own files and is deleted
        // in tearDown.
        config.put("osgi.instance.area", "@none");
        // Takes the first FrameworkFactory the ServiceLoader finds; if no OSGi framework
        // implementation is on the classpath, next() throws NoSuchElementException and every test
        // fails in setUp.
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();
        // The preferences activator is started before the platform, and tearDown stops them in the
        // reverse order before stopping the framework.
        preferencesActivator = new Activator();
        preferencesActivator.start(framework.getBundleContext());
        InternalPlatform.getDefault().start(framework.getBundleContext());

        // The values are set only after the services above are running, since the store is read
        // through them.
        ScopedPreferenceStore prefs = Preferences.getDefault().getPrefs();
        prefs.setValue("Export.onShutdown.fiSl", true);
        prefs.setValue("GoogleDrive.Upload.lessons", true);
        prefs.setValue("GoogleDrive.Upload.needsConfirm", false);
    }

    @Override
    protected void tearDown() throws Exception {
        InternalPlatform.getDefault().stop(framework.getBundleContext());
        preferencesActivator.stop(framework.getBundleContext());
        framework.stop();
        // Waits at most ten seconds for the framework to stop before its configuration area is
        // deleted.
        framework.waitForStop(10000);
        FileUtils.deleteDirectory(area);
    }

    /**
     * Cleanup counts this database's exports only, not those of another database in the same
     * directory.
     */
    public void testIsExportFileOfThisDatabaseOnly() {
        ExportFiOnShutdown action = new ExportFiOnShutdown();
        // Only the database name is overridden; the first assertion below shows that "mine.frpdb"
        // matches files prefixed "mine-", so the extension is not part of the prefix.
        action.setDataManager(new DataManagerFactoryForUnitTesting() {
            @Override
            public String getDbName() {
                return "mine.frpdb";
            }
        });
        ImportExportServices services = new ImportExportServices();
        action.setImportExortServices(services);
        // The extension comes from the same services object the action was given, so the test does
        // not depend on the literal extension.
        String ext = services.getExportMethodFileExtensionMapper().getExtension("ExportMethods.studentLogs.xml");
        assertTrue(action.isExportFile(new File("mine-FI_SL-20240102-030405." + ext)));
        assertFalse(action.isExportFile(new File("other-FI_SL-20240102-030405." + ext)));
    }

    /**
     * Nobody is asked at shutdown, so the action counts as confirmed and sets its upload.
     */
    public void testUploadWithoutExtraConfirmation() {
        ExportFiOnShutdown action = new ExportFiOnShutdown();
        // Relies on the preferences written in setUp.
        assertFalse(action.isExtraConfirmationNeeded());
        assertTrue(action.confirm());
    }
}
