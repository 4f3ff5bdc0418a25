package de.CalmeTro.skylog.fi.ui.studentlog;

import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.Nls;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * This dialog allows to select exactly one {@code StudentLog} from a list of
 * logs that is provided to the dialog during its setup. The input can contain
 * multiple student logs and can be sorted in any manner.
 *
 */
public class StudentLogSelectionDialog
  extends ListDialog
{

  /**
   * Creates the dialog.
   * @param parent
   *   the parent shell of the dialog
   * @param input
   *   the log list for selection
   */
  public StudentLogSelectionDialog(final Shell parent,
                                   final List<StudentLog> input)
  {
    super(parent);
    // Sets title, providers and input; the dialog blocks until closed when opened.
    init(input);
  }

  private void init(final List<StudentLog> input)
  {
    setTitle(Nls.instance.getString("Title.Select.StudentLogs"));
    setLabelProvider(new StudentLogLabelProvider());
    setContentProvider(new StudentLogListContentsProvider());
    setInput(input);
    setBlockOnOpen(true);
  }

  /**
   * Returns the first selection made by the user. If the Dialog has not been
   * opened yet or no selection has been made once the dialog has been closed,
   * then {@code null} is returned.
   * @return
   *   the first selected object or {@code null}
   */
  public StudentLog getFirstSelection()
  {
    // Null or empty result means no selection or the dialog was cancelled.
    final Object[] sel = getResult();
    if (sel == null || sel.length == 0)
      return null;
    // The input holds only StudentLog objects, so the cast holds.
    return (StudentLog) sel[0];
  }

  @Override
  public void create()
  {
    super.create();
    // After the widgets exist, the preselected entry is scrolled into view.
    final IStructuredSelection sel = getTableViewer().getStructuredSelection();
    if (sel == null)
      return;
    final Object o = sel.getFirstElement();
    if (o == null)
      return;
    // Only reveals; the selection itself is left unchanged.
    getTableViewer().reveal(o);
  }

}
