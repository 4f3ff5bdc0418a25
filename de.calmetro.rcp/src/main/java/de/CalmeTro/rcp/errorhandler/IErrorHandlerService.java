package de.CalmeTro.rcp.errorhandler;

import org.eclipse.e4.core.services.log.Logger;

/**
 * Callers pass a status severity as statusCode, which decides whether an error dialog opens.
 */
public interface IErrorHandlerService {

	/**
	 * Methode zur Ausgabe von Fehler-Nachrichten und Exceptions
	 * 
	 * @param statusCode
	 * @param exc
	 * @param clazz
	 */
	void handleProgramError(int statusCode, Throwable exc, Class<?> clazz);

	/**
	 * Methode zur Ausgabe von Fehler-Nachrichten aus den Coreexceptions
	 * 
	 * @param statusCode
	 * @param msg
	 * @param clazz
	 */
	void handleProgramError(int statusCode, String msg, Class<?> clazz);

	@SuppressWarnings("restriction")
	Logger getLogger();

	/**
	 * The logger is optional; while it is unset, errors only go to the dialog.
	 */
	@SuppressWarnings("restriction")
	void setLogger(Logger logger);
}
