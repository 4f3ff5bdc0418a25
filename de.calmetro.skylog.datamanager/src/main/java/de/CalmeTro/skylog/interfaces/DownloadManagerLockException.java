/*
 * Unchecked UNO runtime exception that DownloadManager uses as the cause of a failed future when a
 * FailOnLock read finds its lock held.
 */
package de.CalmeTro.skylog.interfaces;

public class DownloadManagerLockException extends com.sun.star.uno.RuntimeException {

    public DownloadManagerLockException() {
    }

    public DownloadManagerLockException(final String message, final Object context) {
        super(message, context);
    }

    public DownloadManagerLockException(final String message) {
        super(message);
    }

}
