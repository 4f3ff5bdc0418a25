package de.CalmeTro.skylog.ui.persons;

import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.provider.PersonContentsProvider;
import de.CalmeTro.skylog.dao.provider.PersonLabelProvider;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Dialog-Box zur Auswahl von Personen.
 * 
 */
public class PersonSelectionDialog extends ListDialog {

    /**
     * der {@link IDataManager} für den Zugriff auf die Datenbank
     */
    private final IDataManager dm;

    /**
     * @param parent
     *            das Eltern-Fenster (ShellObject)
     * @param dm
     *            der {@link IDataManager} für den Zugriff auf die Datenbank
     */
    public PersonSelectionDialog(Shell parent, IDataManager dm) {
	super(parent);
	this.dm = dm;
	// Configuration runs in the constructor so the dialog is fully set up before open() is called.
	init();
    }

    private void init() {
	setTitle(Nls.instance.getString("Title.Select.Person"));
	setLabelProvider(new PersonLabelProvider(dm));
	setContentProvider(new PersonContentsProvider());
	// The person manager is the viewer input that the content provider reads its elements from.
	setInput(dm.getPersonManager());
	// Blocking open means getResult() holds the choice once open() returns.
	setBlockOnOpen(true);
    }

    /**
     * @see org.eclipse.ui.dialogs.ListDialog#getResult()
     * @return der erste der selektierten Personen oder <code>null</code>, wenn
     *         der Dialog abgebrochen wurde
     */
    public Person getFirstSelection() {
	Object[] sel = getResult();
	// No result or an empty result both mean nothing was chosen.
	if (sel == null || sel.length == 0) {
	    return null;
	}
	return (Person) sel[0];
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#create()
     */
    @Override
    public void create() {
	// The table viewer exists only after super.create(), so reveal must come afterwards.
	super.create();
	IStructuredSelection sel = getTableViewer().getStructuredSelection();
	if (sel != null) {
	    Object o = sel.getFirstElement();
	    if (o != null) {
		// Scrolls any preselected person into view.
		getTableViewer().reveal(o);
	    }
	}

    }

}
