/*
 * Modal dialog that lists a given, already ordered list of student logs and lets the user open the
 * selected one in the student log wizard. The table has four columns: student name, aspired
 * licence, aspired ratings and syllabus names. Rows are created in list order, so a row index
 * doubles as an index into the log list. Images for the title and the edit button are created
 * while the dialog builds and are disposed in close().
 */
package de.CalmeTro.skylog.fi.ui.syllabus;

import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.fi.ui.studentlog.wizards.StudentLogWizard;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;

import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Shows a table of student logs and allows to edit the selected one.
 */
@SuppressWarnings("restriction")
class StudentLogTableDialog extends TitleAreaDialog {

	/**
	 * Row order in the table matches this list, which the edit action relies on.
	 */
	private final List<StudentLog> logs;
	private final String msg;
	private Image titleImage = null;
	private Image buttonImage = null;
	/**
	 * Assigned in createDialogArea; the table's selection listener reads it only after that method
	 * has finished.
	 */
	private Button edit;

	public StudentLogTableDialog(Shell parentShell, String msg, List<StudentLog> logs) {
		super(parentShell);
		this.msg = msg;
		this.logs = logs;
	}

	@Override
	protected Control createContents(Composite parent) {
		// The title area exists only after the superclass builds the contents, so title, message
		// and image are set afterwards.
		Control contents = super.createContents(parent);
		setTitle(Nls.instance.getString("Dialog.studentLog.review.title"));
		setMessage(msg);
		titleImage = getImageDescriptor("easa.gif").createImage();
		setTitleImage(titleImage);
		return contents;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Close is the only button, created as the default button.
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// okPressed sets the OK return code and closes the dialog for whichever button was
		// pressed.
		okPressed();
		super.buttonPressed(buttonId);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite upperComposite = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(upperComposite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		layout.numColumns = 1;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		final Table t = createTable(composite);
		// Table fills the space, spanning one column and four rows.
		t.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 4));
		t.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The edit button follows the selection state: enabled when a row is selected,
				// disabled otherwise.
				edit.setEnabled(t.getSelectionCount() > 0);
			}
		});

		buttonImage = getImageDescriptor("LearnToFly16.gif").createImage();
		edit = new Button(composite, SWT.PUSH);
		edit.setText(Nls.instance.getString("dialog.studentLog.edit"));
		edit.setImage(buttonImage);
		edit.setEnabled(false);
		edit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		edit.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// With SWT.SINGLE there is at most one selected row; the index is -1 when none is
				// selected.
				int i = t.getSelectionIndex();
				if (i < 0) {
					return;
				}
				// Works because rows were added in the same order as the list; for example, row 2
				// shows logs.get(2).
				StudentLog log = logs.get(i);
				WizardDialog d = new WizardDialog(getShell(), new StudentLogWizard(log.getStudent(), log));
				d.open();
			}
		});

		return composite;
	}

	protected Table createTable(Composite parent) {
		Table table = new Table(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		TableLayout layout = new TableLayout();
		table.setLayout(layout);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumnSpec[] tcSpecs = createTableColumnSpec(table);
		for (int i = 0, max = tcSpecs.length; i < max; ++i) {
			tcSpecs[i].createColumn();
		}

		// Each row's text slots 0 to 3 must match the order of the specs in createTableColumnSpec.
		for (StudentLog log : logs) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, log.getStudent().getFullName());
			item.setText(1, log.getAspiredLicence().getTitle());
			item.setText(2, RatingTypeMapper.ratings2string(log.getAspiredRatings()));
			StringBuilder b = new StringBuilder();
			// Joins syllabus names with commas, so names A and B become "A, B" with no trailing
			// separator.
			Iterator<Syllabus> syllabuses = log.getSyllabuses().iterator(); 
			while (syllabuses.hasNext()) {
				b.append(syllabuses.next().getName());
				if (syllabuses.hasNext()) {
					b.append(", ");
				}
			}
			item.setText(3, b.toString());
		}
		return table;
	}

	/**
	 * Column header texts and weights; the ratings column is weighted 20 against 10 for the
	 * others.
	 */
	protected TableColumnSpec[] createTableColumnSpec(Table t) {
		return new TableColumnSpec[] {
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.StudentLog.Student"), SWT.LEFT, true, 10),
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.StudentLog.Licence"), SWT.LEFT, true, 10),
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.StudentLog.AspiredRatings"), SWT.LEFT,
						true, 20),
				new TableColumnSpec(t, Nls.instance.getStringNoCr("Properties.StudentLog.Syllabuses"), SWT.LEFT, true,
						10) };
	}
	
	@Override
	public boolean close() {
		// Null checks and resetting the fields make a second close() call skip disposal, as
		// happens when the handler closes the dialog after the user already did.
		if (titleImage != null) {
			titleImage.dispose();
			titleImage = null;
		}
		if (buttonImage != null) {
			buttonImage.dispose();
			buttonImage = null;
		}
		return super.close();
	}

	protected ImageDescriptor getImageDescriptor(String path) {
		// Looks up the icon under icons/ in the bundle that contains this class.
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		URL url = FileLocator.find(bundle, new Path("icons/" + path), null);
		return ImageDescriptor.createFromURL(url);
	}
}
