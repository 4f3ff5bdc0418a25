package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.cloud.googledrive.IGoogleDriveGrantAccessInformer;
import de.CalmeTro.skylog.dao.Nls;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the notice that Google Drive access must be granted, parented to the shell handed in at
 * construction.
 */
public class GoogleDriveGrantAccessInformer implements IGoogleDriveGrantAccessInformer
{
	private final Shell shell;
	
			
	public GoogleDriveGrantAccessInformer(Shell shell)
	{
		
		this.shell = shell;
	}
	
	@Override
	public void inform()
	{
		//~ tell the user that access to Google Drive has to be granted
		Display.getDefault().syncExec(
				() -> {
        					MessageDialog.openInformation( this.shell, Nls.instance.getString(Nls.TITLE_INFORMATION), Nls.instance.getString("Messages.GoogleDrive.Authorization.AccessInfo"));
        				}
				);
		
	}//end inform()

}//end class
