/*
 * Builds the encryption preference page, stored in the instance-scope node from Preferences. It
 * holds a button that runs GenerateKeyHandler, a file field for the key path, and editors for
 * auto-selecting a newly generated key, an additional secret string and encrypting exports.
 * Pressing the button runs the handler with the page's shell and then reloads the key-path field
 * from the store.
 */
package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.skylog.crypto.GenerateKeyHandler;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public final class CryptoPrefsPage extends FieldEditorPreferencePage {

	/**
	 * Ctor for adding the description to the page and set the attributes.
	 */	
	public CryptoPrefsPage() {
		super(FieldEditorPreferencePage.GRID);
		
		Nls nls = Nls.instance;
		setDescription(nls.getString("Preferences.crypto")); //$NON-NLS-1$
		
		Preferences prefs = Preferences.getDefault();
		String nodeId = prefs.getNodeId();
		IPreferenceStore pStore = new ScopedPreferenceStore(
			InstanceScope.INSTANCE, nodeId
		);
		setPreferenceStore(pStore);
	}
	
	/**
	 * Display all the controls on the page.
	 */
	protected void createFieldEditors() {
				
		
		Nls nls = Nls.instance;
		
		Composite parent = getFieldEditorParent();

		/* 
		 * create a button on the dialog to generate a new key 
		 * occupy two columns in the group layout
		 */
		Label label = new Label(parent, SWT.NONE);
		// The label and the button share one row. The button spans two columns so the pair fills
		// the three columns that the file field editor's label, text and browse button give the
		// grid.
		label.setText(nls.getString("Preferences.crypto.key.generate.label")); 
		GridDataFactory.defaultsFor(label); 
		
		final Button createKeyButton = new Button(parent, SWT.NONE);
		createKeyButton.setText(nls.getString("Preferences.crypto.key.generate"));
		GridDataFactory.generate(createKeyButton, 2, 1);
		
		label = new Label(parent, SWT.NONE);
		label.setText(nls.getString("Preferences.crypto.key.advise")); 
		// Spanning all three columns puts the advice text on its own full row.
		GridDataFactory.generate(label, 3, 1);

		FileFieldEditor path = new FileFieldEditor(
			"Crypto.Key.Path",
			nls.getString("Preferences.crypto.key.path"), 
			parent
		);		
		addField(path);	

		BooleanFieldEditor autoSelect = new BooleanFieldEditor(
			"Crypto.Key.Select.NewlyGenerated", 
			nls.getString("Preferences.crypto.key.generate.autoSelect"), 
			BooleanFieldEditor.DEFAULT,
			parent
		);
		addField(autoSelect);	

		// The 30 is the text field's width in characters, not a limit on the length of the entry.
		StringFieldEditor additionalData = new StringFieldEditor(
			"Crypto.AdditionalSecret",
			nls.getString("Preferences.crypto.additionalSecret"),
			30,
			parent
		);
		addField(additionalData);	
		label = new Label(parent, SWT.NONE);
		// This advice label is created right after the secret field, so it sits directly below
		// that row and spans all three columns.
		label.setText(nls.getString("Preferences.crypto.additionalSecret.advise")); 
		GridDataFactory.generate(label, 3, 1);
		
		BooleanFieldEditor autoEncrypt = new BooleanFieldEditor(
			"Crypto.Encrypt.Exports", 
			nls.getString("Preferences.crypto.encrypt.exports"), 
			BooleanFieldEditor.DEFAULT,
			parent
		);
		addField(autoEncrypt);	

		// The listener is attached only after path exists, because the anonymous class captures
		// that effectively final local.
		createKeyButton.addSelectionListener(
			new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					new GenerateKeyHandler().execute(CryptoPrefsPage.this.getShell());
					// load re-reads Crypto.Key.Path from the page's store and replaces any unsaved
					// text in the field, so a path the handler wrote there is shown at once.
					path.load();
				}
			}
		);
	}	
}
