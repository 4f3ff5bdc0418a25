package de.CalmeTro.rcp.errorhandler;

import de.CalmeTro.rcp.Nls;

import java.lang.reflect.InvocationTargetException;
import java.util.Dictionary;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Hilfsklasse Fehler: meldet Programmfehler im Log und in einem Fehlerdialog.
 */
@Creatable
public final class ErrorHandlerService implements IErrorHandlerService {

	@SuppressWarnings("restriction")
	private Logger logger;

	@Override
	@SuppressWarnings("restriction")
	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	@Override
	@SuppressWarnings("restriction")
	public Logger getLogger() {
		return logger;
	}

	/**
	 * Methode zur Ausgabe von Fehler-Nachrichten und Exceptions
	 * 
	 * @param statusCode
	 * @param exc
	 * @param clazz
	 */
	@Override
	public void handleProgramError(int statusCode, Throwable exc, Class<?> clazz) {
		// A new top-level Shell is created on every call and serves as the dialog parent; it must
		// be called on the UI thread.
		Shell shell = new Shell();

		// A runnable's failure (e.g. an import or export run by a wizard) is reported by its cause.
		if (exc instanceof InvocationTargetException && exc.getCause() != null) {
			exc = exc.getCause();
		}
		// The Throwable must not be null; its localized message becomes the message of the top
		// status.
		CoreException ce = new CoreException(createStatus(statusCode, exc.getLocalizedMessage()));
		handleProgramError(ce, clazz, exc, shell);
	}

	/**
	 * Methode zur Ausgabe von Fehler-Nachrichten aus den Coreexceptions
	 * 
	 * @param statusCode
	 * @param msg
	 * @param clazz
	 */
	@Override
	public void handleProgramError(int statusCode, String msg, Class<?> clazz) {
		Shell shell = new Shell();

		CoreException ce = new CoreException(createStatus(statusCode, msg));
		handleProgramError(ce, clazz, shell);
	}

	/**
	 * Methode zur Ausgabe von Fehler-Nachrichten aus den Coreexceptions
	 * 
	 * @param exception
	 * @param clazz
	 * @param shell
	 */
	@SuppressWarnings("restriction")
	private void handleProgramError(CoreException exception, Class<?> clazz, Shell shell) {
		MultiStatus statusInfo = createMultiStatus(exception);
		reportError(exception, clazz, shell, statusInfo);
	}

	/**
	 * Methode zur Ausgabe von Fehler-Nachrichten und Exceptions
	 * 
	 * @param exception
	 * @param clazz
	 * @param exc
	 * @param shell
	 */
	@SuppressWarnings("restriction")
	private void handleProgramError(CoreException exception, Class<?> clazz, Throwable exc, Shell shell) {
		MultiStatus statusInfo = createMultiStatus(exception);

		// add the stack trace
		StringBuilder stackTrace = new StringBuilder();
		stackTrace.append(exc.getLocalizedMessage());
		stackTrace.append("\n\n");

		for (StackTraceElement element : exc.getStackTrace()) {
			stackTrace.append(element.toString());
			stackTrace.append('\n');
		}

		// Fails with NullPointerException when the class was not loaded by an OSGi bundle.
		BundleContext bundleContext =  FrameworkUtil.getBundle(this.getClass()).getBundleContext();
		Bundle bundle = bundleContext.getBundle();
		// The severity also serves as the status code; the stack trace is added as a child so the
		// error dialog shows it in its details area.
		statusInfo.add(new Status(statusInfo.getSeverity(), bundle.getSymbolicName(), statusInfo.getSeverity(), stackTrace.toString(), exception));

		reportError(exception, clazz, shell, statusInfo);
	}

	/**
	 * Hilfsmethode
	 * 
	 * @param exception
	 * @return MultiStatus
	 */
	private MultiStatus createMultiStatus(CoreException exception) {

		BundleContext bundleContext =  FrameworkUtil.getBundle(this.getClass()).getBundleContext();
		Bundle bundle = bundleContext.getBundle();
		String symbolicName = bundle.getSymbolicName();
		Dictionary<?, ?> headers = bundle.getHeaders();
		// Each header must be present in the bundle manifest, otherwise toString throws
		// NullPointerException.
		String bundleName = headers.get("Bundle-Name").toString(); 		//$NON-NLS-1$
		String vendor = headers.get("Bundle-Vendor").toString();		//$NON-NLS-1$
		String version = headers.get("Bundle-Version").toString();		//$NON-NLS-1$

		// The severity is taken from the CoreException, so the statusCode passed in sets both the
		// log level and whether the dialog opens.
		MultiStatus statusInfo = new MultiStatus(symbolicName, exception.getStatus().getSeverity(), exception.getMessage(), exception);
		statusInfo.add(createStatus(exception.getStatus().getSeverity(), "Plug-in Vendor: " + vendor));
		statusInfo.add(createStatus(exception.getStatus().getSeverity(), "Plug-in Name: " + bundleName));
		statusInfo.add(createStatus(exception.getStatus().getSeverity(), "Plug-in ID: " + symbolicName));
		statusInfo.add(createStatus(exception.getStatus().getSeverity(), "Version: " + version));
		return statusInfo;
	}

	/**
	 * Hilfsmethode
	 * 
	 * @param severity
	 * @param msg
	 * @return Status
	 */
	private Status createStatus(int severity, String msg) {
		return createStatus(severity, msg, null);
	}

	/**
	 * Hilfsmethode
	 * 
	 * @param severity
	 * @param msg
	 * @param e
	 * @return Status
	 */
	private Status createStatus(int severity, String msg, Exception e) {
		BundleContext bundleContext =  FrameworkUtil.getBundle(this.getClass()).getBundleContext();
		Bundle bundle = bundleContext.getBundle();
		// Plain statuses always carry code 0 and the plug-in ID of this bundle.
		return new Status(severity, bundle.getSymbolicName(), 0, msg, e);
	}

	/**
	 * Hilfsmethode
	 * 
	 * @param exception
	 * @param clazz
	 * @param shell
	 * @param statusInfo
	 */
	private void reportError(CoreException exception, Class<?> clazz, Shell shell, MultiStatus statusInfo) {
		// report the error
		BundleContext bundleContext =  FrameworkUtil.getBundle(this.getClass()).getBundleContext();
		Bundle bundle = bundleContext.getBundle();
		String className = clazz.getName();
		// The reporting class is added as the last child, after the bundle and stack-trace
		// entries.
		statusInfo.add(new Status(statusInfo.getSeverity(), bundle.getSymbolicName(), statusInfo.getSeverity(), "The error was detected in Class: " + className, exception));

		// Without a logger only the dialog is shown; only the top message is logged, not the
		// children.
		if (logger != null)
			logger.error(statusInfo.getMessage());

		// OK and INFO statuses are neither shown in a dialog nor otherwise signalled beyond the
		// log.
		if (statusInfo.matches(MultiStatus.CANCEL | MultiStatus.ERROR | MultiStatus.WARNING))
			ErrorDialog.openError(shell, Nls.instance.getString("Title.ProgramError"), Nls.instance.getString("Title.ProgramErrorMessage"), statusInfo);
	}
}
