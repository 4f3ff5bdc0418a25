package de.CalmeTro.skylog.interfaces;

import de.CalmeTro.skylog.interfaces.exports.IExporter;
import de.CalmeTro.skylog.interfaces.imports.IImporter;

/**
 * This class can give concrete importers and exporters for a particular data format.
 */
public interface IExporterImporterFactory {

    /**
     * @param exportMethod
     *        The exporter is selected by this export method keyword string.
     * @return
     *        The specified exporter.
     */
    public IExporter getExporter(final String exportMethod);

    /**
     * @param importMethod
     *        The importer is selected by this import method keyword string.
     * @return
     *        The specified importer.
     */
    public IImporter getImporter(final String importMethod);
}
