package de.CalmeTro.rcp.jface;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog with a list of check boxes to select some of the input elements; the workbench dialog
 * plus {@link #getFirstSelection()}.
 */
@SuppressWarnings("deprecation")
public class ListSelectionDialog extends org.eclipse.ui.dialogs.ListSelectionDialog {

	/**
	 * Creates the dialog.
	 * @param parentShell the parent shell
	 * @param input the input for the content provider
	 * @param contentProvider supplies the elements of the list
	 * @param labelProvider supplies the texts of the elements
	 * @param message the message shown above the list, may be null
	 */
	public ListSelectionDialog(Shell parentShell, Object input, IStructuredContentProvider contentProvider,
			ILabelProvider labelProvider, String message) {
		// A null message is passed on unchanged and shows no message above the list.
		super(parentShell, input, contentProvider, labelProvider, message);
	}

	/**
	 * The workbench dialog sets the title, then registers a help context through PlatformUI, whose
	 * 3.x workbench an e4 application does not create; that registration is left out here.
	 */
	@Override
	protected void configureShell(Shell shell) {
		// Only IllegalStateException is caught; any other failure of the base configuration still
		// propagates.
		try {
			super.configureShell(shell);
		} catch (IllegalStateException noWorkbench) {
			// title and layout are set already; only the help context is missing
		}
	}

	/**
	 * Gets the first checked element.
	 * @return the first element of the result or null if cancelled or none checked
	 */
	public Object getFirstSelection() {
		// A result that was never set and an empty one both give null, so callers need only one
		// check.
		Object[] result = getResult();
		return result == null || result.length == 0 ? null : result[0];
	}
}
