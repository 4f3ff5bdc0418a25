package de.CalmeTro.rcp.prefs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Shows several field editors in a titled group box. The editors are created on
 * {@link #getFieldEditorParent()} and handed over with {@link #setFieldEditors(List)}; the page
 * adds only the group, which loads, stores and validates its editors.
 */
public class GroupFieldEditor extends FieldEditor {

	private Group group;
	private final List<FieldEditor> fieldEditors = new ArrayList<>();

	/**
	 * Creates the group.
	 * @param labelText the title of the group
	 * @param parent the field editor parent of the page
	 */
	public GroupFieldEditor(String labelText, Composite parent) {
		super("", labelText, parent); //$NON-NLS-1$
	}

	/**
	 * Gets the parent for the field editors of this group.
	 * @return the group box
	 */
	public Composite getFieldEditorParent() {
		// The FieldEditor constructor already calls doFillIntoGrid, so the group exists once
		// construction has returned.
		return group;
	}

	/**
	 * Sets the field editors shown in the group and lines them up in one grid.
	 * @param editors the editors, created on {@link #getFieldEditorParent()}
	 */
	public void setFieldEditors(List<? extends FieldEditor> editors) {
		fieldEditors.clear();
		fieldEditors.addAll(editors);
		// As many columns as the widest editor, at least one; editors with one and two controls
		// give two columns, and the one-control editor spans both.
		int columns = 1;
		for (FieldEditor e : fieldEditors)
			columns = Math.max(columns, e.getNumberOfControls());
		// every editor has put its own borderless layout on the group
		group.setLayout(new GridLayout(columns, false));
		// The editors keep their controls, filling them in again only sets the column spans.
		for (FieldEditor e : fieldEditors)
			e.fillIntoGrid(group, columns);
		// A store set before the editors were handed over is passed on to them now.
		IPreferenceStore store = getPreferenceStore();
		if (store != null)
			setPreferenceStore(store);
		// Lays the group out again so the new column count takes effect.
		group.layout(true);
	}

	@Override
	protected void adjustForNumColumns(int numColumns) {
		((GridData) group.getLayoutData()).horizontalSpan = numColumns;
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		group = new Group(parent, SWT.NONE);
		group.setText(getLabelText());
		group.setLayout(new GridLayout());
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = numColumns;
		group.setLayoutData(gd);
	}

	@Override
	public int getNumberOfControls() {
		return 1;
	}

	@Override
	protected void doLoad() {
		// Only the editors load; the group has no value of its own.
		for (FieldEditor e : fieldEditors)
			e.load();
	}

	@Override
	protected void doLoadDefault() {
		for (FieldEditor e : fieldEditors)
			e.loadDefault();
	}

	@Override
	protected void doStore() {
		for (FieldEditor e : fieldEditors)
			e.store();
	}

	/**
	 * The group has no preference of its own, so only its editors store.
	 */
	@Override
	public void store() {
		doStore();
	}

	@Override
	public void setPreferenceStore(IPreferenceStore store) {
		super.setPreferenceStore(store);
		for (FieldEditor e : fieldEditors)
			e.setPreferenceStore(store);
	}

	@Override
	public void setPage(DialogPage dialogPage) {
		super.setPage(dialogPage);
		for (FieldEditor e : fieldEditors)
			e.setPage(dialogPage);
	}

	@Override
	public void setPropertyChangeListener(IPropertyChangeListener listener) {
		super.setPropertyChangeListener(listener);
		for (FieldEditor e : fieldEditors)
			e.setPropertyChangeListener(listener);
	}

	@Override
	public boolean isValid() {
		// An empty group is valid.
		for (FieldEditor e : fieldEditors)
			if (!e.isValid())
				return false;
		return true;
	}

	@Override
	public void setFocus() {
		// Focus goes to the first editor; an empty group ignores the call.
		if (!fieldEditors.isEmpty())
			fieldEditors.get(0).setFocus();
	}
}
