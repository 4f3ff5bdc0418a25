package de.CalmeTro.skylog.fi.ui.studentlog;

import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.rcp.jface.ListSelectionDialog;
import de.CalmeTro.skylog.Nls;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Shell;

/**
 * The StudentLogsSelectionDialog opens a dialog that allows the 
 * user to select student logs.
 *
 */
public class StudentLogsSelectionDialog extends ListSelectionDialog  {

	/**
	 * Opens a selection dialog where the user can select student logs.
	 * @param parent the parent shell of the dialog.
	 * @param input the input elements for the selection dialog. 
	 */
	public StudentLogsSelectionDialog(Shell parent,List<StudentLog> input) {
		super(parent, input, new StudentLogListContentsProvider(), new StudentLogLabelProvider(), null);
		setTitle(Nls.instance.getString("Title.Select.StudentLogs"));
		setBlockOnOpen(true);
	}
	
	/**
	 * Answers with the selected student logs.
	 * @return the selected student logs.
	 */
	public Set<StudentLog> getSelection() {
		
		// getResult returns null when nothing was confirmed, such as on cancel; this is then
		// reported as an empty set.
		Object[] sel = getResult();
		if (sel == null) {
			return Collections.emptySet();
		}
		// A TreeSet sorts the logs by their natural ordering and drops duplicates, so StudentLog
		// must be Comparable or the add throws.
		Set<StudentLog> answer = new TreeSet<StudentLog>();
		for (Object element : sel) {
			answer.add((StudentLog)element);
		}
		return answer;
	}
}
