/*
 * Shows the syllabuses chosen for a student log in a table and lets the user remove selected rows
 * or add more through a read-only combo of every syllabus the manager knows. The name in column 0
 * is the row's key: adding skips a name already present, and getSyllabuses turns the names back
 * into Syllabus objects through the syllabus manager. Each add or remove sends a synthetic
 * focus-lost event to pageCompleteListener so the wizard page rechecks itself. A GC bound to the
 * table measures text for the column widths and is disposed together with the table.
 */
package de.CalmeTro.skylog.fi.ui.studentlog.wizards;

import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.ISyllabusManager;
import de.CalmeTro.skylog.dao.util.SyllabusAdapter;
import de.CalmeTro.skylog.util.SelectionAndFocusAdapter;
import de.CalmeTro.skylog.util.jface.DataComposite;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

class StudentLogSyllabusPropertiesComposite extends DataComposite {
	
	/**
	 * Verwaltung fuer Ausbildungen, befuellt das Auswahl-<em>Combo</em>.
	 */
	private SyllabusAdapter syllabusAdapter;
	
	/**
	 * Gruppierung fuer Ausbildungs-bezogen Daten.
	 */
	private Group syllabusesData;

	/**
	 * Tabelle der ausgew&auml;hlten Ausbildungen.
	 */
	private Table syllabusesTable;

	/**
	 * Created on the table in initFields and used only to measure text in optimizeColumnWidths;
	 * the table's dispose listener releases it.
	 */
	private GC tableGc;
	
	/**
	 * Entfernen ausgew&auml;hlter Eintr&auml;ge aus der Ausbildungsliste.  
	 */
	private Button removeSyllabusButton;

	/**
	 * Hinzuf&uuml;gen eines neuen Ausbildungseintrags. */
	private Label addSyllabusLabel;
	/**
	 * Read-only, so the user can only pick entries that syllabusAdapter puts in; each pick goes
	 * straight to addSyllabus.
	 */
	private Combo addSyllabusCombo;
	
	/**
	 * Referenz auf ein SelectionAdapter-Element, welches eine
	 * Referenz auf die Wizard-Seite erhält und deren
	 * valider Status gesetzt wird.
	 */
	private final SelectionAndFocusAdapter pageCompleteListener;
	
	/**
	 * Konstruktor.
	 * @param pcl Referenz auf ein SelectionAdapter-Element, welches eine
	 * Referenz auf die Wizard-Seite erhält und deren
	 * valider Status gesetzt wird. 
	 * @param parent Das Element, dessen Kind diese Komponente ist.
	 * @param style SWT-Stilmittel.
	 */
	public StudentLogSyllabusPropertiesComposite(SelectionAndFocusAdapter pcl, Composite parent, int style) {
		super(parent, style);
		// Rejected early because addSyllabus and removeSyllabuses call the listener without
		// checking it.
		if(pcl == null) {
			throw new IllegalArgumentException("pcl must not be null");
		}
		this.pageCompleteListener = pcl;
		initGui();
	}
	
	protected void initGui() {
		GridData gd;
		GridLayout layout;
		
		layout=new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		setLayout(layout);		   		
		
		// Must come before the layout data below, because it creates syllabusesData and every
		// widget that is configured afterwards.
		initFields();

		// Ausbildungen

		gd = new GridData(SWT.FILL, SWT.FILL, true, false); 
		
		syllabusesData.setLayoutData(gd);
		layout=new GridLayout();
		layout.numColumns = 2;		
		syllabusesData.setLayout(layout);
		
		// The table spans one column and six rows, so the button, label and combo fill the second
		// column of the two-column group, one under another, beside the table.
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 6);
		syllabusesTable.setLayoutData(gd);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		removeSyllabusButton.setLayoutData(gd);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		addSyllabusLabel.setLayoutData(gd);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		addSyllabusCombo.setLayoutData(gd);
		
		layout();
		// Runs only here, while the table has no rows yet, so at this point each column is sized
		// from its header text alone.
		optimizeColumnWidths();
	}

	
	/**
	 * Optimiere die Breite der Spalten dahingehend, dass Text nicht
	 * durch zu breite Spaltenbreite abgeschnitten wird. 
	 */
	private void optimizeColumnWidths() {
		int n = syllabusesTable.getColumnCount();
		int[] widths = new int[n];
		Arrays.fill(widths, 0);

		// breite des 'M' ist Berechnungsgrundlage um Raender zu erzeugen 
    	int mWidth = tableGc.textExtent("M").x;
    		
		TableItem[] items = syllabusesTable.getItems();
		for(int rowNo = 0; rowNo < items.length; rowNo++) {
			TableItem item = items[rowNo];
			for(int colNo = 0; colNo < n; colNo++) {
				String content = item.getText(colNo);
				// The width of an 'M' is added as margin: text 60 px wide with an 'M' of 10 px
				// needs 70 px.
				int neededWidth = tableGc.textExtent(content).x + mWidth;
				widths[colNo] = Math.max(widths[colNo], neededWidth);
			}
		}
		
		for(int colNo = 0; colNo < n; colNo++) {
			TableColumn col = syllabusesTable.getColumn(colNo);
			String header = col.getText();
			// The header counts too, so a column never gets narrower than its title plus margin
			// even when the table is empty.
			int w = Math.max(tableGc.textExtent(header).x + mWidth, widths[colNo]);
			col.setWidth(w);
		}
	}

	private void initFields() {
		syllabusesData = new Group(this, SWT.NONE);
		syllabusesData.setText(
				Nls.instance.getString("Properties.StudentLog.Syllabuses"));
		
		syllabusesTable = new Table(syllabusesData, SWT.MULTI 
								    	| SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		tableGc = new GC(syllabusesTable);
		// A GC holds a native resource; tying its release to the table's disposal frees it when
		// the composite goes away.
		syllabusesTable.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if(tableGc != null && !tableGc.isDisposed()) {
					tableGc.dispose();
				}
			}
		});
		
		TableLayout layout = new TableLayout();

		syllabusesTable.setLinesVisible (true);
		syllabusesTable.setHeaderVisible(true);
		syllabusesTable.setLayout(layout);
		
			
		TableColumnSpec[] tcSpecs = new TableColumnSpec[] {
				new TableColumnSpec(syllabusesTable,  
									Nls.instance.getString(
										"Properties.Syllabus.Name"),
									SWT.LEFT, true, 50),
				new TableColumnSpec(syllabusesTable,  
									Nls.instance.getString(
										"Properties.Syllabus.Licence"),
									SWT.LEFT, true, 100),
				new TableColumnSpec(syllabusesTable, 
									Nls.instance.getString(
										"Properties.Syllabus.AspiredRatings"),
									SWT.LEFT, true, 200),
		};
		for(int i = 0; i < tcSpecs.length; i++) {
			tcSpecs[i].createColumn();
		}
		syllabusesTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Keeps the remove button usable only while at least one row is selected.
				removeSyllabusButton.setEnabled(syllabusesTable.getSelectionCount() > 0);
			}
		});

		removeSyllabusButton 
				= new Button(syllabusesData, SWT.PUSH);
		removeSyllabusButton.setText(
				Nls.instance.getString(
						"Properties.StudentLog.Syllabus.remove"));
		// Starts disabled because a new table has no selection.
		removeSyllabusButton.setEnabled(false);
		removeSyllabusButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeSyllabuses(syllabusesTable.getSelectionIndices());
			}
		});
		
		addSyllabusLabel = new Label(syllabusesData, SWT.NONE);
		addSyllabusLabel.setText(Nls.instance.getString(
									"Properties.StudentLog.Syllabus.add"));
		addSyllabusCombo = new Combo(syllabusesData, SWT.READ_ONLY);
		
		// dataManager comes from the superclass; the combo lists whatever the manager holds at
		// construction and is not refreshed later.
		ISyllabusManager manager = dataManager.getSyllabusManager();
		syllabusAdapter = SyllabusAdapter.create(manager.getSyllabuses());
		syllabusAdapter.setCombo(addSyllabusCombo);
		addSyllabusCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The selection is cast to Syllabus, and addSyllabus asserts it is not null.
				Syllabus s = (Syllabus) syllabusAdapter.getSelection();
				addSyllabus(s);				
			}				
		});
	}
	
	private void addSyllabus(Syllabus s) {
		assert s != null;
		String name = s.getName();
		// don't add twice!
		TableItem[] items = syllabusesTable.getItems();
		for (TableItem tableItem : items) {
			// Compares names exactly; a repeated pick returns here, before the listener is
			// notified, so nothing changes on the page.
			if(tableItem.getText(0).equals(name)) {
				return;
			}
		}
		
		TableItem item = new TableItem(syllabusesTable, SWT.NONE);
		item.setText(0, name);
		LicenceTitle aspiredLicence = s.getAspiredLicence();
		// A syllabus without an aspired licence shows an empty cell instead of failing on null.
		item.setText(1, aspiredLicence != null ? aspiredLicence.getTitle() : "");
		item.setText(2, s.getAspiredRatingsString());
		Event e = new Event();
		e.widget = syllabusesTable;
		// The event names the table as its widget, so the listener reacts as if the table had lost
		// focus and the page is re-evaluated after each change.
		pageCompleteListener.focusLost(new FocusEvent(e));
	}

	/**
	 * Entferne die Eintr&auml;ge mit den angegebenen Indices aus der
	 * Ausbildungsliste.
	 * 
	 * @param selection Die Indices der zu entfernenden Eintr&auml;ge.
	 */
	private void removeSyllabuses(int[] selection) {
		// Removes every row whose index is in the array; an empty array leaves the table as it is,
		// but the listener is still notified.
		syllabusesTable.remove(selection);
		Event e = new Event();
		e.widget = syllabusesTable;
		pageCompleteListener.focusLost(new FocusEvent(e));
	}

	
	/**
	 * Goes through addSyllabus, so names already in the table are skipped and the listener is
	 * notified once for each row that is added.
	 */
	void setFields(StudentLog log) {
		for (Syllabus s : log.getSyllabuses()) {
			addSyllabus(s);
		}
	}
	
	/**
	 * Hole Syllabusses aus der Komponente
	 * 
	 * @return Gesetzte Syllabuses.
	 */
	Set<Syllabus> getSyllabuses() {
		TableItem[] items = syllabusesTable.getItems();
		
		// Each row's name is looked up again: a row named "A" yields whatever queryByName("A")
		// returns, and the HashSet collapses equal results into one element.
		ISyllabusManager sm = dataManager.getSyllabusManager();
		Set<Syllabus> answer = new HashSet<>();
		for (TableItem tableItem : items) {
			Syllabus s = sm.queryByName(tableItem.getText(0));
			// Relies on every name in the table belonging to a syllabus the manager can still
			// find.
			assert s != null;
			answer.add(s);
		}
		
		return answer;
	}
}
