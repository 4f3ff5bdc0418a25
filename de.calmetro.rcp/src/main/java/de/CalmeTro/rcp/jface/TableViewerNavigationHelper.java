package de.CalmeTro.rcp.jface;

import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;

/**
 * Keyboard navigation for editable tables: the arrow keys move the focus cell, Enter or F2 start
 * the cell editor, Tab and Shift+Tab move the editor to the next or previous editable cell, also
 * into the neighbouring rows.
 */
public final class TableViewerNavigationHelper {

	private TableViewerNavigationHelper() {
	}

	/**
	 * Configures the keyboard navigation; call it after the columns and their editing supports
	 * are created.
	 * @param viewer the table viewer
	 */
	public static void configureNavigation(final TableViewer viewer) {
		// The owner-draw highlighter marks the focus cell that the arrow keys move.
		TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(viewer,
				new FocusCellOwnerDrawHighlighter(viewer));
		// Other keys, such as letters, do not open the editor; TRAVERSAL lets Tab open the next
		// cell.
		ColumnViewerEditorActivationStrategy activation = new ColumnViewerEditorActivationStrategy(viewer) {
			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				// a mouse click still starts the editor, as without this helper
				return event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
						|| event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION
						|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC
						|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED
								&& (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR || event.keyCode == SWT.F2));
			}
		};
		// TABBING_MOVE_TO_ROW_NEIGHBOR lets Tab at the last editable cell go on into the next row;
		// KEYBOARD_ACTIVATION passes the key events to the strategy above.
		TableViewerEditor.create(viewer, focusCellManager, activation,
				ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR
						| ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
	}
}
