package de.CalmeTro.skylog.interfaces;

/**
 * These are the method keys for import and export dialogs.
 */
public interface IExportImportMethods {
    /**
     * Export all flights in OpenOffice Calc format.
     */
    String EXPORT_FLIGHTS_OO = "ExportMethods.flights.openofficeCalc"; //$NON-NLS-1$

    /**
     * Export all flights in xml format.
     */
    String EXPORT_FLIGHTS_XML = "ExportMethods.flights.xml"; //$NON-NLS-1$

    /**
     * Export all flights in csv format.
     */
    String EXPORT_FLIGHTS_CSV = "ExportMethods.flights.csv"; //$NON-NLS-1$

    /**
     * Import all flights in xml format.
     */
    String IMPORT_FLIGHTS_XML = "ImportMethods.flights.xml"; //$NON-NLS-1$

    
    /**
     * Export all airfields in xml format.
     */
    String EXPORT_AIRFIELDS_XML = "ExportMethods.airfields.xml"; //$NON-NLS-1$
    
    /**
     * Export all airfields in short-csv format.
     */
    String EXPORT_AIRFIELDS_SHORT_CSV = "ExportMethods.airfields.short_csv"; //$NON-NLS-1$
    
    /**
     * Import all airfields in xml format.
     */
    String IMPORT_AIRFIELDS_XML = "ImportMethods.airfields.xml"; //$NON-NLS-1$

    
    /**
     * Export all aircraft in xml format.
     */
    String EXPORT_AIRCRAFT_XML = "ExportMethods.aircraft.xml"; //$NON-NLS-1$

    /**
     * Import all aircraft in xml format.
     */
    String IMPORT_AIRCRAFT_XML = "ImportMethods.aircraft.xml"; //$NON-NLS-1$

    /**
     * Export all persons in xml format.
     */
    String EXPORT_PERSONS_XML = "ExportMethods.persons.xml"; //$NON-NLS-1$

    /**
     * Import all persons in xml format.
     */
    String IMPORT_PERSONS_XML = "ImportMethods.persons.xml"; //$NON-NLS-1$

    
    /**
     * Export all studentLogs in xml format.
     */
    String EXPORT_STUDENTLOGS_XML = "ExportMethods.studentLogs.xml"; //$NON-NLS-1$

    /**
     * Export all studentLogs in csv format.
     */
    String EXPORT_STUDENTLOGS_CSV = "ExportMethods.studentLogs.csv"; //$NON-NLS-1$

    /**
     * Import all studentLogs in xml format.
     */
    String IMPORT_STUDENTLOGS_XML = "ImportMethods.studentLogs.xml"; //$NON-NLS-1$
    
    /**
     * Export all studentLogs in OpenOffice Calc format.
     */
    String EXPORT_STUDENTLOGS_OO = "ExportMethods.studentLogs.openofficeCalc"; //$NON-NLS-1$

    
    /**
     * Export all MSA violations in xml format.
     */
    String EXPORT_MSA_VIOLATIONS_XML = "ExportMethods.msaViolations.xml"; //$NON-NLS-1$
    
    /**
     * Import all MSA violations in xml format.
     */
    String IMPORT_MSA_VIOLATIONS_XML = "ImportMethods.msaViolations.xml"; //$NON-NLS-1$

    
    /**
     * Export all MSA violations in OpenOffice Calc format.
     */
    String EXPORT_MSA_VIOLATIONS_OO = "ExportMethods.msaViolations.openofficeCalc"; //$NON-NLS-1$

    
    /**
     * Export sunrise/sunset table in OpenOffice Calc format.
     */
    String EXPORT_SUNSET_TABLE_OO = "ExportMethods.sunsettable.openofficeCalc"; //$NON-NLS-1$
    
    /**
     * Export preferences in XML format.
     */
    String EXPORT_PREFERENCES_XML = "ExportMethods.preferences.xml"; //$NON-NLS-1$
    
    /**
     * Import preferences in XML format.
     */
    String IMPORT_PREFERENCES_XML = "ImportMethods.preferences.xml"; //$NON-NLS-1$

    /**
     * Export syllabuses in XML format.
     */
    String EXPORT_SYLLABUSES_XML = "ExportMethods.syllabuses.xml"; //$NON-NLS-1$
    
    /**
     * Import syllabuses in XML format.
     */
    String IMPORT_SYLLABUSES_XML = "ImportMethods.syllabuses.xml"; //$NON-NLS-1$
}
