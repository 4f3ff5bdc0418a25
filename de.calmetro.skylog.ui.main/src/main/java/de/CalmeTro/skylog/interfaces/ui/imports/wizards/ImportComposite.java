/*
 * Builds the shared duplicate-handling part of the import composites: a group with a caption and
 * radio buttons for keeping, replacing and, when canMerge is set, merging existing entries.
 * initFields creates the widgets and initGui lays them out. getState restores the stored choice,
 * or a default, into the radios. Each radio click writes the current choice back through saveState
 * under the duplicates key. Subclasses pass the display texts through the constructor and may
 * override areDuplicateOptionsModifieable and getDefaultDuplicateOption.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards;

import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.util.StringUtils;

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
import org.eclipse.swt.widgets.Label;

abstract class ImportComposite extends AbstractImportComposite {

	private Group optionData;
	
	private Label duplicateOptionsLabel;
	private Label keepExistingLabel;
	private Button keepExistingButton;
	private Label replaceLabel;
	private Button replaceButton;
	
	private Label mergeLabel;
	private Button mergeButton;
	
	/**
	 * These hold the texts shown through setText, not lookup keys; the subclasses pass strings
	 * already resolved through Nls.
	 */
	private final String optionDataKey;
	private final String duplicateOptionsLabelKey;
	private final String keepExistingLabelKey;
	private final String replaceLabelKey;
	private final String mergeLabelKey;
	
	
	/**
	 * When false, the merge radio and its label are never created and mergeButton stays null;
	 * initFields, initGui and dispose check this flag before touching them.
	 */
	protected boolean canMerge = true;


	/**
	 * One listener is shared by all radios and kept so dispose can detach it; it is nulled there
	 * so a second dispose skips the removal.
	 */
	private SelectionListener optionsListener;
	
	
	/**
	 * Bare key: it is passed as is to saveState and goes through getPrefixedKey when read.
	 */
	private static final String DUPLICATES_KEY = "duplicates";
	
	
	ImportComposite (Composite parent, int style, FocusAdapter importFileListener, String optionDataKey, String duplicateOptionsLabelKey, String keepExistingLabelKey, String replaceLabelKey, String mergeLabelKey) {
		// Defaults canMerge to true, so subclasses using this constructor get all three radios.
		this(parent, style, true, importFileListener, optionDataKey, duplicateOptionsLabelKey, keepExistingLabelKey, replaceLabelKey, mergeLabelKey);
	}
	
	ImportComposite(Composite parent, int style, boolean canMerge, FocusAdapter importFileListener, String optionDataKey, String duplicateOptionsLabelKey, String keepExistingLabelKey, String replaceLabelKey, String mergeLabelKey) {
		super(parent, style, importFileListener);

		this.canMerge = canMerge;
		
		this.optionDataKey = optionDataKey;
		this.duplicateOptionsLabelKey = duplicateOptionsLabelKey;
		this.keepExistingLabelKey = keepExistingLabelKey;
		this.replaceLabelKey = replaceLabelKey;
		this.mergeLabelKey = mergeLabelKey;
	}
	
	@Override
	@SuppressWarnings("hiding")
	protected void initGui() {
		super.initGui();
		
		// Assumes initFields has already created optionData and the radios; otherwise these calls
		// throw a NullPointerException.
		optionData.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout layout = new GridLayout();
		// Two columns pair each radio with its label, because GridLayout fills cells in the order
		// initFields created the children.
		layout.numColumns = 2;
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		optionData.setLayout(layout);
		
		// Spanning both columns puts the caption on its own row above the radio rows.
		duplicateOptionsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.BEGINNING, false, false, 2, 1));
		keepExistingButton.setLayoutData(new GridData(SWT.LEFT));
		keepExistingLabel.setLayoutData(new GridData(SWT.LEFT));
		replaceButton.setLayoutData(new GridData(SWT.LEFT));
		replaceLabel.setLayoutData(new GridData(SWT.LEFT));
		if (canMerge) {
			mergeButton.setLayoutData(new GridData(SWT.LEFT));
			mergeLabel.setLayoutData(new GridData(SWT.LEFT));
		}
		
		layout();
	}

	@Override
	protected void initFields() {
		super.initFields();

		optionData = new Group(this, SWT.NONE);
		optionData.setText(optionDataKey);
		
		// Read once here; the enabled state of the radios is not updated later.
		boolean modifieable = areDuplicateOptionsModifieable();
		
		duplicateOptionsLabel = new Label(optionData, SWT.NONE);
		duplicateOptionsLabel.setText(duplicateOptionsLabelKey);
		
		keepExistingButton = new Button(optionData, SWT.RADIO);
		keepExistingButton.setEnabled(modifieable);
		keepExistingLabel = new Label(optionData, SWT.NONE);
		keepExistingLabel.setText(keepExistingLabelKey);
		
		replaceButton = new Button(optionData, SWT.RADIO);
		replaceButton.setEnabled(modifieable);
		replaceLabel = new Label(optionData, SWT.NONE);
		replaceLabel.setText(replaceLabelKey);

		// The listener takes the value from getDuplicateOptions, not from the event, so it stores
		// whatever option the radios now show. SWT also fires for the radio being deselected, and
		// both calls store the same value.
		optionsListener = new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				de.CalmeTro.skylog.dao.util.DuplicateOptions option = getDuplicateOptions();
				ImportComposite.this.saveState(ImportComposite.DUPLICATES_KEY, option.toString());
			}
		};
		keepExistingButton.addSelectionListener(optionsListener);
		replaceButton.addSelectionListener(optionsListener);
		
		if(canMerge) {
			mergeButton = new Button(optionData, SWT.RADIO);
			mergeButton.setEnabled(modifieable);
			mergeLabel = new Label(optionData, SWT.NONE);
			mergeLabel.setText(mergeLabelKey);
			mergeButton.addSelectionListener(optionsListener);
		}
	}

	/**
	 * Selects only the radio for opt and leaves the others as they are; a value without a case
	 * changes nothing.
	 */
	protected void setDuplicateOptions(DuplicateOptions opt) {
		switch (opt) {
		case KEEP:
			keepExistingButton.setSelection(true);
			break;
		case REPLACE:
			replaceButton.setSelection(true);
			break;
		case MERGE:
			mergeButton.setSelection(true);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected IPreferenceStore getState() {
		IPreferenceStore pStore = super.getState();
		
		// An empty string means nothing has been stored for this section yet.
		String duplicates = pStore.getString(getPrefixedKey(DUPLICATES_KEY));
		String s = duplicates;
		if(StringUtils.isEmpty(s)) {
			// On first use the default, KEEP unless overridden, is stored at once so later reads
			// find a value.
			duplicates = getDefaultDuplicateOption().toString();
			saveState(DUPLICATES_KEY, duplicates);
		}
		// valueOf needs the exact constant name; stored text that is not one throws
		// IllegalArgumentException.
		setDuplicateOptions(DuplicateOptions.valueOf(duplicates));
		
		return pStore;
	}
	
	@Override
	public void dispose() {
		// Detaches the shared listener before super.dispose; the canMerge check skips the merge
		// radio that was never created.
		if(optionsListener != null) {
			keepExistingButton.removeSelectionListener(optionsListener);
			replaceButton.removeSelectionListener(optionsListener);
			if(this.canMerge) {
				mergeButton.removeSelectionListener(optionsListener);
			}
			optionsListener = null;
		}
		super.dispose();
	}
	
	/**
	 * Checks keep, then replace; with neither selected it returns MERGE, which the assert ties to
	 * canMerge when assertions are enabled.
	 */
	public DuplicateOptions getDuplicateOptions() {
		
		if(keepExistingButton.getSelection()) {
			return DuplicateOptions.KEEP;
		}
		
		if(replaceButton.getSelection()) {
			return DuplicateOptions.REPLACE;
		}
		
		assert this.canMerge;
		
		return DuplicateOptions.MERGE;
	}

	
	/**
	 * Override this for import wizards which do not allow changes to the duplicateOptions. (e.g. ImportExportPreferences)
	 * 
	 * @return fals if the duplicateBehavior data fields have to get disabled.
	 */
	protected boolean areDuplicateOptionsModifieable() {
		return true;
	}
	
	
	/**
	 * Default imlementation is to keep the existing object.
	 * 
	 * @return a valid DuplicateOptionen object that suits as default.
	 */
	protected DuplicateOptions getDefaultDuplicateOption() {
		return DuplicateOptions.KEEP;
	}
}
