/*
 * Logger for tests that reports every level as disabled and discards every message and throwable,
 * so code that needs an e4 Logger runs without output.
 */
package de.CalmeTro.skylog.test.util;

import org.eclipse.e4.core.services.log.Logger;

/**
 * simple logger that does nothing
 */
public class MockLogger extends Logger {

	/**
	 * Returning false lets callers that check the level first skip building the message.
	 */
	@Override
	public boolean isErrorEnabled() {
		return false;
	}

	@Override
	public void error(Throwable t, String message) {
		
	}

	@Override
	public boolean isWarnEnabled() {
		return false;
	}

	@Override
	public void warn(Throwable t, String message) {
		
	}

	@Override
	public boolean isInfoEnabled() {
		return false;
	}

	@Override
	public void info(Throwable t, String message) {
		
	}

	@Override
	public boolean isTraceEnabled() {
		return false;
	}

	@Override
	public void trace(Throwable t, String message) {
		
	}

	@Override
	public boolean isDebugEnabled() {
		return false;
	}

	@Override
	public void debug(Throwable t) {
		
	}

	@Override
	public void debug(Throwable t, String message) {
		
	}

}
