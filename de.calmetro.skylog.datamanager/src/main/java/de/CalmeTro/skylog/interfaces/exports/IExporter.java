/*
 * Contract for an export job with filter type F. Callers set the file, filter type, pattern,
 * person, Google Drive upload, encryption and access informer, then call run with a progress
 * monitor.
 */
package de.CalmeTro.skylog.interfaces.exports;

import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.cloud.googledrive.IGoogleDriveGrantAccessInformer;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IExporter<F> {
	public File getExportFile();
	public void setExportFile(File f);
	public void setFilterType(F filterType);
	public void setFilterPattern(String filterPattern);
	public void setPerson(Person person);
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException;
	public void setUploadToGoogleDrive(boolean b);
	public void setEncrypt(boolean b);
	public void setAccessInformer(IGoogleDriveGrantAccessInformer grantInformer);
}
