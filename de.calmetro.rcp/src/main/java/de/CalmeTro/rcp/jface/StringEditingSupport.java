package de.CalmeTro.rcp.jface;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

/**
 * Editing support for a table column edited as text; subclasses convert between the element and
 * the string in getValue and setValue.
 */
public abstract class StringEditingSupport extends EditingSupport {

	/** the viewer of the edited table */
	protected final TableViewer viewer;

	/**
	 * Constructor.
	 * @param viewer the viewer of the edited table
	 */
	public StringEditingSupport(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		// A new text editor is created on the viewer's table for every edit.
		return new TextCellEditor(viewer.getTable());
	}

	@Override
	protected boolean canEdit(Object element) {
		// Every cell of the column is editable; subclasses override this to restrict editing.
		return true;
	}
}
