/*
 * Base for creators that fill an OoDocument spreadsheet. Callers store the shell, the error
 * handler service and the data manager under the keys "shell", "errorHandlerService" and
 * "dataManager" with setProperty, then call createDocumentContents. That method loads the values
 * into fields and runs the subclass's createContents inside a modal progress dialog, sending any
 * failure to the error handler service. The createCell helpers each write one typed value into the
 * cell at a given row and column.
 */
package de.CalmeTro.skylog.interfaces;

import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.oo.IOoDocumentContentsCreator;
import de.CalmeTro.skylog.oo.IParagraphProperties;
import de.CalmeTro.skylog.oo.OoCell;
import de.CalmeTro.skylog.oo.OoDocument;
import de.CalmeTro.skylog.oo.OoSpreadsheet;
import de.CalmeTro.util.Time;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Bequeme Superklasse für das Erstellen spezieller Tabellenblattinhalte.
 *
 */
public abstract class AbstractOoCalcDocumentContentsCreator implements IOoDocumentContentsCreator {

    /**
     * Only these stored properties feed initFromProperties. It overwrites values set through
     * setShell or setErrorHandlerService, so the keys must be set anyway.
     */
    protected Map<String, Object> properties = new HashMap<>();

    protected OoDocument ooDocument = null;

    protected Shell uiShell;

    protected IErrorHandlerService errorHandlerService;

    protected IDataManager dataManager;

    /** Initialisiert den Creator aus den eingestellten Properties. */
    protected void initFromProperties() {
        // The keys are checked in turn, shell first. The first missing one throws
        // IllegalStateException, and the fields after it are left unchanged. A value of the wrong
        // type fails its cast with ClassCastException.
        Object shellObject;
        shellObject = properties.get("shell");
        if (shellObject == null) {
            throw new IllegalStateException("shell not set");
        }
        uiShell = (Shell) shellObject;

        final Object ehsObject = properties.get("errorHandlerService");
        if (ehsObject == null) {
            throw new IllegalStateException("error handler service not set");
        }
        errorHandlerService = (IErrorHandlerService) ehsObject;

        final Object dmObject = properties.get("dataManager");
        if (dmObject == null) {
            throw new IllegalStateException("data manager not set");
        }
        dataManager = (IDataManager) dmObject;
    }

    /**
     * Returns the shell.
     *
     * @return the shell
     */
    public Shell getShell() {
        return uiShell;
    }

    /**
     * Sets the shell.
     *
     * @param shell
     *            The shell to set.
     */
    public void setShell(final Shell shell) {
        uiShell = shell;
    }

    /**
     * Returns the errorHandlerService.
     *
     * @return the errorHandlerService
     */
    public IErrorHandlerService getErrorHandlerService() {
        return errorHandlerService;
    }

    /**
     * Sets the errorHandlerService.
     *
     * @param errorHandlerService
     *            The errorHandlerService to set.
     */
    public void setErrorHandlerService(final IErrorHandlerService errorHandlerService) {
        this.errorHandlerService = errorHandlerService;
    }

    /** {@inheritDoc} */
    @Override
    public OoDocument getOoDocument() {
        return ooDocument;
    }

    /** {@inheritDoc} */
    @Override
    public void setOoDocument(final OoDocument ooDocument) {
        this.ooDocument = ooDocument;
    }

    /** {@inheritDoc} */
    @Override
    public void setProperty(final String key, final Object value) {
        properties.put(key, value);
    }

    /** {@inheritDoc} */
    @Override
    public Object getProperty(final String key) {
        return properties.get(key);
    }

    /**
     * createDocumentContents calls this on a non-UI thread because the dialog runs forked. From
     * there, SWT widgets must be reached through the Display.
     */
    protected abstract void createContents(IProgressMonitor monitor);

    /** {@inheritDoc} */
    @Override
    public void createDocumentContents() {
        initFromProperties();

        try {
            final ProgressMonitorDialog dlg = new ProgressMonitorDialog(uiShell);
            // fork is true and cancelable is false. An exception thrown by createContents reaches
            // the catch below wrapped in InvocationTargetException.
            dlg.run(true, false, this::createContents);
        } catch (final InvocationTargetException ex) {
            // The cause is reported rather than the wrapper, so the handler sees the original
            // exception.
            errorHandlerService.handleProgramError(IStatus.ERROR, ex.getCause(), this.getClass());
            ex.printStackTrace();
        } catch (final InterruptedException ex) {
            errorHandlerService.handleProgramError(IStatus.ERROR, ex, this.getClass());
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A null date leaves the cell's current contents untouched rather than clearing it.
     */
    protected OoCell createCell(final OoSpreadsheet sheet, final int row, final int col, final Date value) {
        final OoCell cell = getCell(sheet, row, col);
        if (value != null) {
            cell.setValue(value);
        }
        return cell;
    }

    protected OoCell getCell(final OoSpreadsheet sheet, final int row, final int col) {
        // getCellByPosition takes the column first. E.g. getCell(sheet, 3, 1) returns column 1 of
        // row 3.
        return sheet.getCellByPosition(col, row);
    }

    protected OoCell createNlsStringCell(final OoSpreadsheet sheet, final int row, final int col, final String key) {
        final OoCell cell = getCell(sheet, row, col);
        // The cell holds the localized text for key, not the key itself.
        cell.setValue(Nls.instance.getString(key));
        return cell;
    }

    protected OoCell createCell(final OoSpreadsheet sheet, final int row, final int col, final String value) {
        final OoCell cell = getCell(sheet, row, col);
        cell.setValue(value);
        // Only String cells are right-aligned. The other overloads leave alignment as it is.
        cell.setParagraphAdjustment(IParagraphProperties.ALIGN_RIGHT);
        return cell;
    }

    protected OoCell createCell(final OoSpreadsheet sheet, final int row, final int col, final int value) {
        final OoCell cell = getCell(sheet, row, col);
        cell.setValue(value);
        return cell;
    }

    protected OoCell createCell(final OoSpreadsheet sheet, final int row, final int col, final boolean value) {
        final OoCell cell = getCell(sheet, row, col);
        // Booleans are written as localized yes or no text from the Nls keys, not as a numeric or
        // boolean cell value.
        final String key = value ? "Boolean.yes" : "Boolean.no";
        cell.setValue(Nls.instance.getString(key));
        return cell;
    }

    protected OoCell createCell(final OoSpreadsheet sheet, final int row, final int col, final Time value) {
        final OoCell cell = getCell(sheet, row, col);
        // As with Date, null leaves the cell as it was.
        if (value != null) {
            cell.setValue(value);
        }
        return cell;
    }
}
