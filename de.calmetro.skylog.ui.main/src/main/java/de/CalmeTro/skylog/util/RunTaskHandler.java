/*
 * Base class for handlers that run a long task under a progress dialog and report failures to the
 * injected error handler service. The service must be injected before runWithProgress is called.
 */
package de.CalmeTro.skylog.util;

import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;

import java.lang.reflect.InvocationTargetException;

import javax.inject.Inject;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs tasks with a progress dialog.
 */
public abstract class RunTaskHandler {

  @Inject
  protected IErrorHandlerService ehs;

  protected void runWithProgress(final IRunnableWithProgress runable, final Shell shell) {
    final ProgressMonitorDialog portalProgressDialog = new ProgressMonitorDialog(shell);
    try {
      // Passing true forks the runnable off the UI thread, and passing false hides the cancel
      // button.
      portalProgressDialog.run(true, false, runable);
    } catch (final InvocationTargetException e) {
      ehs.handleProgramError(IStatus.ERROR, e, getClass());
    } catch (final InterruptedException e) {
      ehs.handleProgramError(IStatus.ERROR, e, getClass());
      // Restores the thread's interrupt flag after reporting, so callers further up can still see
      // it.
      Thread.currentThread().interrupt();
    }
  }

}
