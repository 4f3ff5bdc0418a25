/*
 * Dialog that splits a flight's time between IFR and VFR with a slider. The flight's start and end
 * times are shown read-only, and moving the scale recomputes both durations and the rule change
 * time through updateRuleChange. On OK the two durations are stored as a pair that getTimes
 * returns afterwards; any other button leaves null. ifrFirst decides which rule is on the left, so
 * the first duration belongs to IFR when it is true.
 */
package de.CalmeTro.skylog.ui.flights.wizards;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.swt.widgets.TimeText;
import de.CalmeTro.util.Pair;
import de.CalmeTro.util.Time;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;

class InputTimeDistributionDialog extends Dialog {
	public static final String TIME_FORMAT = "HH:mm";
	private final String	title;
	private final String	message;
	private final FlightLogEntry flight;
	private final boolean	ifrFirst;
	
	
	private Scale	scale;
	private TimeText duration1;
	private TimeText duration2;
	private TimeText ruleChanceTime;
	
	/**
	 * First and second duration, set only when OK is pressed.
	 */
	private Pair<Time, Time> value = null;
		
	
	
	public InputTimeDistributionDialog(
			Shell parentShell,
			String msg,
			FlightLogEntry flight,
			boolean	ifrFirst)
	{
		super(parentShell);
		this.title = Nls.instance.getString("Title.Flight.InputTimeDistribution");
		this.message = msg;
		this.flight = flight;
		this.ifrFirst = ifrFirst;
	}
	
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.BORDER);
			GridLayout layout = new GridLayout();
			layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
	        layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
	        layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
	        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
	    // Five columns: rule label, first duration, scale, second duration, other rule label. Row
	    // 2 puts start, rule change time and end beneath them.
	    layout.numColumns = 5;
	    composite.setLayout(layout);
	    composite.setLayoutData( new GridData(
	    		GridData.FILL_BOTH) );
	    applyDialogFont(composite);


	    //---Widgets
	    
	    Label label = new Label(composite, SWT.WRAP);
	    	label.setText(message);
	    GridDataFactory.fillDefaults()
	    		.align(SWT.FILL, SWT.CENTER)
	    		.span(5, 1)
	    		.grab(true, true)
	    		.hint(convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH), SWT.DEFAULT)
	    		.applyTo(label);
	    label.setFont(parent.getFont());
	    
	    label = new Label(composite, SWT.NONE);
	    	// The right-hand label further down shows the opposite rule.
	    	label.setText(Nls.instance.getString(ifrFirst ? "FlightRules.IFR" : "FlightRules.VFR"));
	    GridDataFactory.fillDefaults()
	    		.align(SWT.LEFT, SWT.CENTER)
	    		.grab(false, false)
	    		.applyTo(label);
	    
	    duration1 = new TimeText(composite, SWT.BORDER, 4, TIME_FORMAT);
	    	// The durations are output only; the user changes them through the scale.
	    	duration1.setEnabled(false);
	    GridDataFactory.fillDefaults()
    			.align(SWT.FILL, SWT.CENTER)
    			.grab(false, false)
    			.applyTo(duration1);

	    scale = new Scale(composite, SWT.HORIZONTAL);
	    GridDataFactory.fillDefaults()
    			.align(SWT.FILL, SWT.CENTER)
    			.grab(true, false)
    			.applyTo(scale);
	    scale.addSelectionListener( new SelectionAdapter() {
	    	@Override
	    	public void widgetSelected(SelectionEvent e)
	    		{ updateRuleChange(); }
	    });
	    
	    duration2 = new TimeText(composite, SWT.BORDER, 4, TIME_FORMAT);
    		duration2.setEnabled(false);
	    GridDataFactory.fillDefaults()
    			.align(SWT.FILL, SWT.CENTER)
    			.grab(false, false)
    			.applyTo(duration2);
	    
	    label = new Label(composite, SWT.NONE);
	    	label.setText(Nls.instance.getString(ifrFirst ? "FlightRules.VFR" : "FlightRules.IFR"));
	    GridDataFactory.fillDefaults()
			.align(SWT.END, SWT.CENTER)
			.grab(false, false)
			.applyTo(label);
	    //row 2
	    label = new Label(composite, SWT.NONE);
    	// Empty labels fill the first and last cells of row 2 so the times line up under the
    	// durations and the scale.
    	GridDataFactory.fillDefaults()
		.align(SWT.LEFT, SWT.CENTER)
		.grab(false, false)
		.applyTo(label);
	    
	    TimeText blockOff = new TimeText(composite, SWT.BORDER, 4, TIME_FORMAT);
	    	blockOff.setEnabled(false);
	    	blockOff.setTime(flight.getOffBlockOrTakeOffTime());
	    GridDataFactory.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(false, false)
				.applyTo(blockOff);

	    ruleChanceTime = new TimeText(composite, SWT.BORDER, 4, TIME_FORMAT);
	    	ruleChanceTime.setEnabled(false);
	    GridDataFactory.fillDefaults()
				.align(SWT.CENTER, SWT.CENTER)
				.grab(true, false)
				.applyTo(ruleChanceTime);
	    
	    TimeText blockOn = new TimeText(composite, SWT.BORDER, 4, TIME_FORMAT);
    		blockOn.setEnabled(false);
    		blockOn.setTime(flight.getOnBlockOrLandingTime());
	    GridDataFactory.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(false, false)
				.applyTo(blockOn);

	    label = new Label(composite, SWT.NONE);
    	GridDataFactory.fillDefaults()
			.align(SWT.END, SWT.CENTER)
			.grab(false, false)
			.applyTo(label);

	    

	    
	    // Fills the fields for the scale's initial position so they are not empty when the dialog
	    // opens.
	    updateRuleChange();
	    applyDialogFont(composite);
		return composite;
	}
	
	
	/**
	 * Maps the scale position to a fraction of the flight time, truncated to whole minutes.
	 * Example: start 10:00, end 11:30 (5400 s), scale 0..100 at 33, so p = 0.33 and diff = 1782 s,
	 * truncated to 1740 s. The first duration is 00:29, the second 01:01, and the change time is
	 * 10:29.
	 */
	private void updateRuleChange() {
		int sel = scale.getSelection();
		Time begin = flight.getOffBlockOrTakeOffTime();
		int beginSec = begin.asSeconds();
		Time end = flight.getOnBlockOrLandingTime();
		int endSec = end.asSeconds();
		
		// Dividing by the maximum gives the fraction of the range only while the minimum is 0, the
		// scale's default.
		double p = (double)(sel - scale.getMinimum()) / scale.getMaximum();
		int diff = (int)((endSec - beginSec) * p);
		// Truncation means the first duration never exceeds the chosen fraction; the leftover
		// seconds go to the second duration.
		if (diff % 60 != 0)
			diff = (diff/60) * 60; // round to full minutes

		Time t = Time.FromSeconds(beginSec + diff);
		if (t.after(end))
			t = end;
		
		Time dur1 = Time.FromSeconds(diff);
		duration1.setTime(dur1);
		// The second duration is the remainder, so the two always add up to the full flight time.
		duration2.setTime(Time.FromSeconds(endSec - beginSec - diff));
		ruleChanceTime.setTime(t);
	}
	
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}
	
	
	/* (non Javadoc)
	 * Method declared in Dialog.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == Dialog.OK) {
			// The values are read here because the TimeText widgets are disposed once
			// super.buttonPressed closes the dialog.
			value = new Pair<Time, Time>(duration1.getTime(), duration2.getTime());
			getButton(Dialog.OK).setEnabled(true);
		}
		else
			value = null;
		super.buttonPressed(buttonId);
	}
	
	
	/**
	 * Null if the dialog was cancelled, closed without a button, or not yet finished.
	 */
	Pair<Time, Time> getTimes() {
		return value;
	}
}
