/*
 * Imports airfields from a file read by FluppAirfieldParser, reusing the airfield import page but
 * building the import locally instead of through the importer factory. performFinish wraps
 * importAirfields in a runnable for the wizard container. importAirfields reads the file via
 * readImportFile, stores the airfields through the airfield manager with the chosen duplicate
 * handling, and shows the resulting counts and messages. Whether the wizard closes depends on the
 * outcome carried back in a ValueHolder.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IAirfieldManager;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.skylog.interfaces.imports.FluppAirfieldParser;
import de.CalmeTro.skylog.interfaces.ui.ImportExportWizard;
import de.CalmeTro.skylog.util.ValueHolder;
import de.CalmeTro.util.MessageCollector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;

/** Import-Kopiervorgang für Flugplatzdaten.
 * 
 */
public class FluppAirfieldsImportWizard
    extends ImportExportWizard {

    // Die Wizard-Seite mit den Importeinstellungen.
    private AirfieldsImportWizardPage page;

    /** The protocol for program errors. */
    protected IErrorHandlerService errorHandlerService;


    /**
     * Adding the page to the wizard.
     */
    public void addPages() {
        page = new AirfieldsImportWizardPage(Nls.instance.getString("Wizard.page.ImportAirfields1"));
        page.setTitle(Nls.instance.getString("Wizard.Title.ImportAirfields"));
        page.setDescription(Nls.instance.getString("Wizard.Description.ImportAirfields"));
        page.setImageDescriptor(getImageDescriptor("Bitburg-XML96x47.gif"));
        addPage(page);
    }


    /**
     * This method is called when 'Finish' button is pressed in the wizard. We
     * will create an operation and run it using wizard as execution context.
     */
    public boolean performFinish() {

        final File importFile = page.getImportPath();
        // The encoding comes from the page's composite, where the page fixes it to ISO-8859-1.
        String encoding = page.importProperties.getEncoding();
        final DuplicateOptions dupOption = page.getDuplicateOptions();
        // A lambda may capture only effectively final locals, so the result leaves it through this
        // holder, which stays FALSE if the run throws.
        final ValueHolder<Boolean> vh = new ValueHolder<Boolean>(Boolean.FALSE);

        setNeedsProgressMonitor(true);
        final IRunnableWithProgress importer = 
                monitor -> {
                    boolean result = importAirfields(importFile, encoding, dupOption, monitor);
                    vh.setValue(result);
                };

        IWizardContainer wc = getContainer();
        try {
            // With fork false the lambda runs in the UI thread, which lets importAirfields open
            // dialogs directly.
            wc.run(false, false, importer);
        } catch (InvocationTargetException | InterruptedException e) {
            programError(e);
            Thread.currentThread().interrupt();
        }
        // False keeps the wizard open, as happens when the file could not be read, so another file
        // can be chosen.
        return vh.getValue();
    }


    private void programError(Exception e) {
        errorhandlerService.handleProgramError(IStatus.ERROR, e, getClass());
    }


    private boolean importAirfields(final File importFile, String encoding,
                                    final DuplicateOptions dupOption,
                                    IProgressMonitor monitor) {
        // --- Datei einlesen
        MessageCollector mc = new MessageCollector();
        List<Airfield> airfields = readImportFile(importFile, encoding, mc);

        // null means reading failed, and mc then holds the error that readImportFile added.
        if (airfields == null) {
            MessageDialog.openError(getShell(),
                Nls.instance.getString("Title.Error"),
                mc.toString());
            return false;
        }

        // --- Übernahme
        monitor.beginTask(Nls.instance.getFormattedTemplate(
            "Wizard.ImportFluppAirfields.progress", importFile.getName()),
            airfields.size());

        IAirfieldManager afManager = dataManager.getAirfieldManager();
        // The monitor was started with one unit per airfield and is handed on, so the manager can
        // report work against that total.
        ImportCounters c = afManager.importNewAirfields(airfields, dupOption, mc, monitor);
        monitor.done();

        // --- Ergebnisinfo ausgeben!
        MessageCollector resultMessage = new MessageCollector();
        // The counter summary goes in first and the parse and import messages from mc are appended
        // after it, so the totals head the dialog.
        resultMessage.addRemark(null,
            Nls.instance.getFormattedTemplate(
                "Error.FluppAirfieldsImportFile.results",
                c.registered, c.erronous, c.replaced, c.merged));
        resultMessage.addAll(mc);
        MessageDialog.openForMessageCollector(getShell(), resultMessage);
        return true;
    }


    private List<Airfield> readImportFile(final File importFile, String encoding,
            MessageCollector mc) {
        // --- Die Importdatei einlesen.
        FluppAirfieldParser parser = new FluppAirfieldParser(importFile, encoding);
        List<Airfield> airfields = null;
        try {
            // Each catch leaves airfields null and records one error in mc instead of throwing.
            // FileNotFoundException has to come before its superclass IOException, or the catches
            // would not compile.
            airfields = parser.read();
        } catch (FileNotFoundException e) {
            mc.addError(importFile, Nls.instance.getFormattedTemplate(
                "Error.FluppAirfieldParser.FileNotFound", importFile.getAbsolutePath()));
        } catch (IOException e) {
            mc.addError(importFile, Nls.instance.getFormattedTemplate(
                "Error.FluppAirfieldParser.IO", importFile.getAbsolutePath(), e.getLocalizedMessage()));
        } catch (ParseException e) {
            StringBuilder b = new StringBuilder();
            // The error offset is reported as the line number, and the exception message is used
            // as an Nls key. For example, offset 12 gives the "Error.FluppAirfieldParser" template
            // filled with 12, followed by the localized text for that key.
            int line = e.getErrorOffset();
            b.append(Nls.instance.getFormattedTemplate("Error.FluppAirfieldParser", 
                            line));
            b.append(Nls.instance.getString(e.getMessage()));
            mc.addError(importFile, b.toString());
        }
        return airfields;
    }
}
