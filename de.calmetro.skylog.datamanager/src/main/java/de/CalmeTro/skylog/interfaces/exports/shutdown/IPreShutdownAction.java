package de.CalmeTro.skylog.interfaces.exports.shutdown;

import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.interfaces.IImportExportServices;
import de.CalmeTro.util.MessageCollector;

import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.swt.widgets.Shell;

/**
 * A step run before shutdown. All setters must be called before run(). When
 * isExtraConfirmationNeeded() is true, confirm(boolean) carries the user's answer into run().
 */
public interface IPreShutdownAction {
    void setDataManager(IDataManager aDataManager);

    void setErrorHandlerService(IErrorHandlerService aErrorHandlerService);

    void setImportExortServices(IImportExportServices aImportExportServices);

    void setShell(Shell aShell);

    void setLogger(Logger aLogger);

    /**
     * Run the action and collect the messages of it.
     *
     * @return if the action was successful
     */
    boolean run();

    /**
     * @return the description for the progress monitor
     */
    String getSubTaskDescription();

    /**
     * @return if this action wants an extra confirmation
     */
    boolean isExtraConfirmationNeeded();

    /**
     * @return the message to present to the user
     */
    String getConfirmationMessage();

    /**
     * Set if the extra confirmation was given
     * @param confirmedThisAction the user has confirmed the action when he was asked
     */
    void confirm(boolean confirmedThisAction);

    /**
     * @return the MessageCollector containing error and remark messages
     *         about the executions of this action
     */
    MessageCollector getMessages();
}
