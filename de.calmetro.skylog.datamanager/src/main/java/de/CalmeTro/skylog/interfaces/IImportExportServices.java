package de.CalmeTro.skylog.interfaces;

import de.CalmeTro.skylog.interfaces.exports.IExportMethodFileExtensionMapper;

/**
 * This services provide objects to handle export and import of data.
 */
public interface IImportExportServices {
    
    /**
     * This is an abstract factory to create exporters and importers for a very specific
     * format.
     * @return
     *        The factory to create exporters and importers, never <code>null</code>.
     */
    public IExporterImporterFactory getExporterImporterFactory();
    
    /**
     * @return
     *        The service to put the proper file extension onto export method names, never
     *        <code>null</code>.
     */
    public IExportMethodFileExtensionMapper getExportMethodFileExtensionMapper();
    
    /**
     * @return
     *        The factory to create document content creators for OpenOffice documents,
     *        never <code>null</code>.
     */
    public IOoDocumentContentsCreatorFactory getOoDocumentContentsCreatorFactory();
}
