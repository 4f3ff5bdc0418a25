/*
 * Adds a flight-log group to the duplicate-handling composite: two check boxes stored under the
 * renumbering and auto-correct-times keys. They follow the same cycle as the radios. initFields
 * creates them, initGui lays them out and getState fills them from the preference store, with
 * defaults of false and true. Each click writes both values back through saveState.
 * isRenumberingAllowed and isAutoCorrectingTimes give the caller the current check box states.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards;

import de.CalmeTro.skylog.Nls;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

class ImportFlightLogsComposite extends ImportComposite {


	private Group logOptionData;

	private Button renumberingAllowedButton;
	private Button autoCorrectTimesButton;

	/**
	 * Shared by both check boxes; dispose removes it.
	 */
	private SelectionListener logOptionsListener;
	
	
	/**
	 * Bare keys, handled like the superclass's duplicates key: passed directly to saveState and
	 * read through getPrefixedKey.
	 */
	private static final String RENUMBERING_ALLOWED_KEY = "renumberingAllowed";
	private static final String AUTOCORRECT_TIMES_KEY = "autoCorrectTimes";

	ImportFlightLogsComposite(Composite parent, int style, FocusAdapter importFileListener) {
		// Uses the merge-enabled constructor, so all three duplicate radios are shown.
		super(
			parent,
			style,
			importFileListener,
			Nls.instance.getString("Wizard.page.ImportLogs1.optionData"),
			Nls.instance.getString("Wizard.page.ImportLogs1.duplicateOption"),
			Nls.instance.getString("Wizard.page.ImportLogs1.keepExisting"),
			Nls.instance.getString("Wizard.page.ImportLogs1.replace"),
			Nls.instance.getString("Wizard.page.ImportLogs1.merge"));
		
		// initGui runs first because getState sets selections on the check boxes and radios, so
		// they must exist before state is loaded.
		initGui();
		asnycGetState();
		
	}

	@Override
	protected String getDialogSettingsSection() {
		return "ImportFlightLogs";
	}

	
	
	@Override
	protected void initFields() {
		// Created before super.initFields runs, so this group comes ahead of the superclasses'
		// widgets in this composite's child order.
		logOptionData = new Group(this, SWT.NONE);
		logOptionData.setText(Nls.instance.getString("Wizard.page.ImportLogs1.logOptionData"));
		
		// Each click on either box rewrites both stored values from the widgets.
		logOptionsListener = new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				ImportFlightLogsComposite.this.saveState(ImportFlightLogsComposite.RENUMBERING_ALLOWED_KEY, Boolean.toString(renumberingAllowedButton.getSelection()));
				ImportFlightLogsComposite.this.saveState(ImportFlightLogsComposite.AUTOCORRECT_TIMES_KEY, Boolean.toString(autoCorrectTimesButton.getSelection()));
			}
			
		};
		
		renumberingAllowedButton = new Button(logOptionData, SWT.CHECK);
		renumberingAllowedButton.setText(Nls.instance.getString("Wizard.page.ImportLogs1.renumberingAllowedLabel"));
		renumberingAllowedButton.addSelectionListener(logOptionsListener);
		
		
		autoCorrectTimesButton = new Button(logOptionData, SWT.CHECK);
		autoCorrectTimesButton.setText(Nls.instance.getString("Wizard.page.ImportLogs1.autoCorrectTimesLabel"));
		autoCorrectTimesButton.addSelectionListener(logOptionsListener);
		
		super.initFields();
	}
	
	
	@Override
	@SuppressWarnings("hiding")
	protected void initGui() {
		// The superclass layout runs first; this group then gets one column, so each check box
		// sits on its own row.
		super.initGui();
		
		logOptionData.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		logOptionData.setLayout(layout);
		
		renumberingAllowedButton.setLayoutData(new GridData(SWT.LEFT));
		
		autoCorrectTimesButton.setLayoutData(new GridData(SWT.LEFT));
		
		layout();
	}

	@Override
	protected IPreferenceStore getState() {
		IPreferenceStore pStore = super.getState();
		boolean optionValue;
		
		String option = pStore.getString(getPrefixedKey(RENUMBERING_ALLOWED_KEY));
		// the preference store returns an empty string for keys that were never saved
		if(option == null || option.isEmpty()) {
			// An unset renumbering value defaults to off and is stored at once, so the next read
			// finds it.
			optionValue = false;
			saveState(RENUMBERING_ALLOWED_KEY, Boolean.FALSE.toString());
		}
		else {
			// parseBoolean gives true only for "true" in any letter case; any other stored text
			// counts as false.
			optionValue = Boolean.parseBoolean(option);
		}
		renumberingAllowedButton.setSelection(optionValue);
		
		option = pStore.getString(getPrefixedKey(AUTOCORRECT_TIMES_KEY));
		if(option == null || option.isEmpty()) {
			// An unset auto-correct value defaults to on, the opposite of renumbering, and is
			// stored the same way.
			optionValue = true;
			saveState(AUTOCORRECT_TIMES_KEY, Boolean.TRUE.toString());
		}
		else {
			optionValue = Boolean.parseBoolean(option);
		}
		autoCorrectTimesButton.setSelection(optionValue);
		
		return pStore;
	}
	
	@Override
	public void dispose() {
		// Removes this listener first, then lets the superclass detach the radio listener.
		if(logOptionsListener != null) {
			renumberingAllowedButton.removeSelectionListener(logOptionsListener);
			autoCorrectTimesButton.removeSelectionListener(logOptionsListener);
			logOptionsListener = null;
		}
		super.dispose();
	}

	
	/**
	 * Returns the live check box state, not the stored preference.
	 */
	public boolean isRenumberingAllowed() {
		return renumberingAllowedButton.getSelection();
	}

	public boolean isAutoCorrectingTimes() {
		return autoCorrectTimesButton.getSelection();
	}
}
