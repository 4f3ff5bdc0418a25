package de.CalmeTro.skylog.ui.flights;

import de.CalmeTro.fly.RatingType;
import de.CalmeTro.rcp.jface.GenericArrayContentProvider;
import de.CalmeTro.skylog.Nls;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Selection dialog presents the passed rating types to let user select one of
 * them.
 *
 */
class RatingTypeSelectionDialog extends ListDialog
{


	/**
	 * Create the RatingTypeSelectionDialog and show the list of passed ratings
	 * <code>input</code>.<br>
	 * <p>
	 * This dialogs is modal and bloks until dialog is closed.
	 *
	 * @param parent
	 *          the shell of application main window.
	 * @param input
	 *          list of ratings that could be selected
	 * @param msg
	 *          additional message to display.
	 */
	public RatingTypeSelectionDialog (Shell parent, RatingType[] input, String msg)
	{
		super (parent);
		// All setup happens before open, since the dialog blocks on open and settings made later
		// would not apply.
		this.init (input, msg);
	}


	private void init (RatingType[] input, String msg)
	{
		this.setMessage (msg);
		this.setTitle (Nls.instance.getString ("Title.Select.RatingType"));
		this.setLabelProvider (new RatingTypesLabelProvider ());
		this.setContentProvider (new GenericArrayContentProvider ());
		this.setInput (input);
		this.setBlockOnOpen (true);

	}


	public RatingType getSelection ()
	{
		// The result is null when the dialog was cancelled or closed without a choice.
		final Object[] sel = this.getResult ();
		if (sel == null || sel.length == 0) {
			return null;
		}
		// A single selection is expected; with assertions disabled only the first element is used.
		assert sel.length == 1;
		return (RatingType) sel[0];
	}
}
// EOF
