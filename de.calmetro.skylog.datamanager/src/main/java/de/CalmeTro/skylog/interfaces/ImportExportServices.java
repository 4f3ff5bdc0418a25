/*
 * Creates three export and import helpers on first request and returns the cached instance on
 * later calls. The exporter and importer factory needs the data manager, which it looks up through
 * the OSGi bundle of this class and that bundle's Eclipse service context.
 */
package de.CalmeTro.skylog.interfaces;

import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.interfaces.exports.IExportMethodFileExtensionMapper;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * This services provide objects to handle export and import of data.
 */
public final class ImportExportServices
implements IImportExportServices {
    /**
     * Stays null until the first getExporterImporterFactory call, and keeps the data manager found
     * at that time.
     */
    private IExporterImporterFactory exporterImporterFactory;
    private IExportMethodFileExtensionMapper exportMethodFileExtensionMapper;
    private IOoDocumentContentsCreatorFactory ooDocumentContentsCreatorFactory;
    
    @Override
    public IExporterImporterFactory getExporterImporterFactory() {
        // The lookup runs on every call, even after the factory is cached. FrameworkUtil.getBundle
        // returns null for a class not loaded from a bundle, which makes the next line throw
        // NullPointerException.
        Bundle bundle = FrameworkUtil.getBundle(this.getClass());
        BundleContext ctx = bundle.getBundleContext();
        IEclipseContext ectx = EclipseContextFactory.getServiceContext(ctx);
        IDataManagerService dms = (IDataManagerService)ectx.get(IDataManagerService.class);

        // Only the first call uses dms, so a missing data manager service throws only then.
        if (exporterImporterFactory == null) {
            exporterImporterFactory = new ExporterImporterFactory(dms.getDataManager());
        }
        return exporterImporterFactory;
    }

    @Override
    public IExportMethodFileExtensionMapper getExportMethodFileExtensionMapper() {
        // Created on first use and reused afterwards.
        if (exportMethodFileExtensionMapper == null) {
            exportMethodFileExtensionMapper = new ExportMethodFileExtensionMapper();
        }
        return exportMethodFileExtensionMapper;
    }
    
    @Override
    public IOoDocumentContentsCreatorFactory getOoDocumentContentsCreatorFactory() {
        // Created on first use and reused afterwards.
        if (ooDocumentContentsCreatorFactory == null) {
            ooDocumentContentsCreatorFactory = new OoDocumentContentsCreatorFactory();
        }
        return ooDocumentContentsCreatorFactory;
    }
}
