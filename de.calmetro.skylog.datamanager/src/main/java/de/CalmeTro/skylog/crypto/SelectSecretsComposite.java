/*
 * A three-column SWT panel where the user picks a key file and types an additional secret, both
 * prefilled from the instance-scope preference store. The caller's focus listener goes to the file
 * selector and the secret text, and resetFromPrefs also calls its focusLost directly so the owner
 * can revalidate after the path changes. The first load from preferences is deferred through
 * asyncExec, and the button repeats it on demand. getSecret and getKeyFile read the current widget
 * values.
 */
package de.CalmeTro.skylog.crypto;

import de.CalmeTro.rcp.jface.FileSelectorComposite;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import java.io.File;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

class SelectSecretsComposite extends Composite {
	private final FocusAdapter secretsListener;
	private FileSelectorComposite keyFileSelectorComposite;
	private Label secretLabel;
	private Text secret;
	private Label hint;
	private Button setFromPreferencesButton;

	public SelectSecretsComposite(Composite parent, int style, FocusAdapter secretsListener) {
		super(parent, style);
		this.secretsListener = secretsListener;
		initGui();
		// Deferring the load means the listener fires only after this constructor has returned, so
		// an owner that stores the new composite in a field (as SelectSecretsPage does and then
		// reads in checkPageComplete) already has it assigned.
		getDisplay().asyncExec( ( ) -> resetFromPrefs( ) );
	}


	private void initGui() {
		GridLayout layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		// Three columns: label and secret text spanning two columns share a row, while the hint
		// and the button each span all three.
		layout.numColumns = 3;
		setLayout(layout);
		// The widgets must exist before the layout data below can be applied to them.
		initFields();
		
		// layout
		keyFileSelectorComposite.setDefaultGridLayoutData();
		secretLabel.setLayoutData(new GridData(SWT.RIGHT));
		GridDataFactory.fillDefaults()
			.align(SWT.FILL, SWT.CENTER)
			.span(2, 1)
			.applyTo(secret);
		GridDataFactory.fillDefaults()
			.align(SWT.LEFT, SWT.CENTER)
			.span(3, 1)
			.applyTo(hint);
		GridDataFactory.fillDefaults()
			.align(SWT.RIGHT, SWT.CENTER)
			.span(3, 1)
			.applyTo(setFromPreferencesButton);
	}

	/**
	 * Initialize fields, set up listener.
	 */
	private void initFields() {
		// The same listener is handed to the file selector, so the owner can react to path edits
		// as well as secret edits.
		keyFileSelectorComposite = new FileSelectorComposite(this, SWT.OPEN, secretsListener);
		keyFileSelectorComposite.createControl(Nls.instance.getString("Wizard.page.selectSecrets.keyPath"),
											Nls.instance.getString("Wizard.page.selectSecrets.keyBrowse"));
		secretLabel = new Label(this, SWT.NONE);
		secretLabel.setText(Nls.instance.getString("Wizard.page.selectSecrets.secret"));
		secret = new Text(this, SWT.BORDER | SWT.SINGLE | SWT.FILL);
		secret.addFocusListener(secretsListener);
		hint = new Label(this, SWT.NONE);
		hint.setText(Nls.instance.getString("Preferences.crypto.additionalSecret.advise"));
		setFromPreferencesButton = new Button(this, SWT.NONE);
		setFromPreferencesButton.setText(Nls.instance.getString("Wizard.page.selectSecrets.setFromPrefs"));
		setFromPreferencesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				resetFromPrefs();
			}
		});
	}


	/**
	 * The path is set and validation triggered before the secret text is replaced. The FocusEvent
	 * is built from an untyped Event whose widget is the button, which gives the listener a source
	 * widget.
	 */
	private void resetFromPrefs() {
		IPreferenceStore pStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, Preferences.NODE);
		// getString on an IPreferenceStore yields an empty string for an unset key, so both
		// widgets are then cleared.
		String s = pStore.getString("Crypto.Key.Path");
		keyFileSelectorComposite.setPath(s);
		// also trigger validation
		Event e = new Event();
        e.widget = setFromPreferencesButton;
		secretsListener.focusLost(new FocusEvent(e));
		s = pStore.getString("Crypto.AdditionalSecret");
		secret.setText(s);
	}

	String getSecret() {
		return secret.getText();
	}

	File getKeyFile() {
		return keyFileSelectorComposite.getFile();
	}
}
