/*
 * Lets the user pick a flight log from a combo inside a titled group and shows the chosen log
 * owner's full name in a read-only field beside it. The combo entries come from a ComboAdapter
 * supplied by the flight log manager, either the latest-logs adapter or the full one, fixed by
 * onlyLatest at construction. A user selection in the combo and a call to setSelection both go
 * through setOwner, which keeps the owner text in step with the chosen log. Selection listeners
 * added from outside are attached to the combo itself.
 */
package de.CalmeTro.skylog.util.swt.widgets;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IFlightLogManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FlightLogSelectionComposite extends Composite {

	protected Combo logCombo;
	protected ComboAdapter<FlightLog> logAdapter;
	protected Text owner;
	protected boolean onlyLatest;
	protected IDataManager dataManager;
	
	public FlightLogSelectionComposite(IDataManager dm, Composite parent, int style, String groupName, boolean onlyLatest) {
		super(parent, style);
		this.dataManager = dm;
		this.onlyLatest = onlyLatest;
		// initGui runs after dataManager and onlyLatest are set because createLogAdapter reads
		// both; a subclass overriding either method runs it before its own field initialisers.
		initGui(parent,groupName);
	}

	protected void initGui(Composite parent, String groupName) {
		// The composite is filled by a single group, whose four-column grid holds the label,
		// combo, label and owner text in one row.
		setLayout(new FillLayout(SWT.HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 4;
		Group logGroup = new Group(this, SWT.NONE);
		logGroup.setText(groupName);
		logGroup.setLayout(layout);
		Label l = new Label(logGroup, SWT.NONE);
		l.setText(Nls.instance.getString("Properties.Flightlog.Flightlog"));
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		logCombo = new Combo(logGroup, SWT.NONE);
		logAdapter = createLogAdapter();
		// The adapter is bound to the combo before the combo's listener is added and before
		// selectUnique is called.
		logAdapter.setCombo(logCombo);
		logCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				setOwner();
			}
		});
		logCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		l = new Label(logGroup, SWT.NONE);
		l.setText(Nls.instance.getString("Properties.Flightlog.owner"));
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		owner = new Text(logGroup, SWT.READ_ONLY);
		owner.setEditable(false);
		owner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// layout the GUI
		layout();
		// auto select an unique entry
		logAdapter.selectUnique();
	}

	protected void setOwner() {
		FlightLog l = logAdapter.getSelection();
		if(l != null) {
			// An empty selection clears the owner text instead of leaving the previous owner's
			// name.
			owner.setText(l.getOwner().getFullName());
		}
		else {
			owner.setText("");
		}
	}

	protected ComboAdapter<FlightLog> createLogAdapter() {
		IFlightLogManager lm = dataManager.getFlightLogManager();
		return (onlyLatest ? lm.getLatestFlightLogAdapter() : lm.getFlightLogAdapter());
	}

	public FlightLog getSelection() {
		return logAdapter.getSelection();
	}
	
	/**
	 * Set a flightlog and select it and update the owner name.
	 * 
	 * @param log flight log to set
	 */
	public void setSelection(FlightLog log) {
		// setOwner is called here so that the owner field follows a selection made in code as well
		// as one made by the user.
		logAdapter.select(log);
		setOwner();
	}

	
	public void addSelectionListener(SelectionListener l) {
		// Listeners are added to the combo, so the events they receive come from the combo, not
		// from this composite.
		logCombo.addSelectionListener(l);
	}
	
	public void removeSelectionListener(SelectionListener l) {
		logCombo.removeSelectionListener(l);
	}

	/**
	 * @see org.eclipse.swt.widgets.Control#setFocus()
	 */
	public boolean setFocus() {
		return logCombo.setFocus();
	}
	
	/**
	 * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
	 * @param b boolean
	 */
	@Override
	public void setEnabled(boolean b) {
		// Only the combo is toggled; the read-only owner field and this composite's own enabled
		// state are left as they are.
		logCombo.setEnabled(b);
	}
	
	
}
