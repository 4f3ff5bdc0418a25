package de.CalmeTro.skylog.fi.ui.studentlog;

import de.CalmeTro.fly.fi.StudentLog;

/**
 * Provides the currently shown {@link StudentLog}
 */
public interface IStudentLogProvider {
	/**
	 * May return null when no log is shown.
	 */
	StudentLog getStudentLog();
}
