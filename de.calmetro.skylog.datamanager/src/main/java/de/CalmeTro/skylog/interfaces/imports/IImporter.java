/*
 * Describes an importer that is configured with an import file and duplicate-handling options and
 * executed through run, which takes an Eclipse progress monitor.
 */
package de.CalmeTro.skylog.interfaces.imports;

import de.CalmeTro.skylog.dao.util.DuplicateOptions;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IImporter {
	public File		    getImportFile();
	public void			setImportFile(File importFile);
	public DuplicateOptions  getDuplicateOptions();
	public void				setDuplicateOptions(DuplicateOptions duplicateOptions);
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException;
}
