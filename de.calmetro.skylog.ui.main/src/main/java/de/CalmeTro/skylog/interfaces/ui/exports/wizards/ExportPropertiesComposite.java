package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.crypto.IStreamingCryptography;
import de.CalmeTro.skylog.interfaces.IImportExportServices;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.util.jface.StatefulDataComposite;

import java.io.File;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A GUI composite that contains the widgets to enter the properties of
 * an export operation such defining where/how to export and applying a
 * filter.
 *
 */
abstract class ExportPropertiesComposite<T> extends StatefulDataComposite {

	protected Shell shell;

	protected ModifyListener modifyListener;
	protected SelectionListener exportMethodSelectionListener;
	protected AbstractChangeListener changeListener;
	private SelectionAdapter encryptionListener;
	private FocusListener pathManuallyEditedListener;

	/*
	 * Visualization of the export options
	 */
	protected Group exportGroup;

	protected Label exportLabel;

	protected Combo exportCombo;

	protected ComboAdapter<String> exportAdapter;

	protected Label pathLabel;
	
	/**
	 * the file path of the export file
	 */
	protected Text path;
	
	protected Button browseButton;
	
	/** indicates if the user manually edited the path or not */
	protected boolean pathEdited = false;

	/** the folder that most recently has been used to choose the export file path */
	protected File defaultExportFolder = null;
	
	/** the last path entry made in the GUI */
	private String oldPath = "";
	
	protected Button uploadGoogleButton;

	protected Button encryptButton;

	protected IImportExportServices importExportServices;

	/**
	 * Creates a new instance of this non-modal GUI composite
	 * @param s a valid instance of a shell object
	 * @param ml a valid listener for all text modifications;
	 * 		the listener must be non-<code>null</code>
	 * @param sl a valid listener for selection of the export methods;
	 * 		the listener must be non-<code>null</code>
	 * @param parent a valid instance of a composite
	 */
	ExportPropertiesComposite(Shell s, ModifyListener ml, SelectionListener sl, Composite parent, int style) {
		// The three-argument constructor runs first, so the import/export services and shell are
		// set before any widget is built.
		this(s, parent, style);
		assert(ml != null);
		assert(sl != null);
		this.modifyListener = ml;
		this.exportMethodSelectionListener = sl;
		
		// Order matters: initGui lays out widgets that a subclass must already have created,
		// setDefaults then fills them, and only afterwards is the stored state fetched
		// asynchronously.
		this.initGui();
		this.setDefaults();
		this.asnycGetState();
		this.browseButton.setFocus();
	}

	ExportPropertiesComposite(Shell s, Composite parent, int style) {
		super(parent, style);
		this.initServices();
		this.shell = s;
	}

	@Override
	protected IEclipseContext initServices() {
		IEclipseContext ectx =  super.initServices();
		
		/*
		 * Accessing the import/export services
		 */
		IImportExportServices ies = ectx.get(IImportExportServices.class);
		// Without these services no file extension can be derived, so construction fails
		// immediately rather than later inside a listener.
		if (ies == null) {
			throw new IllegalStateException("could not access import/export services");
		}
		this.importExportServices = ies;
		
		return ectx;
	}

	/**
	 * Sets the layout for this GUI composite; this implementation
	 * lays out all managed widgets.
	 * @see #createExportPathAndMethodWidgets(String, String, ComboAdapter, String)
	 */
	protected void initGui() {
		this.exportGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		this.exportGroup.setLayout(layout);

		this.exportLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		GridData gd = new GridData(SWT.FILL,SWT.CENTER,true,false);
		gd.horizontalSpan = 2;
		this.exportCombo.setLayoutData(gd);

		this.pathLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		this.path.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		this.browseButton.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false));

		gd = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		gd.horizontalSpan = 3;
		this.uploadGoogleButton.setLayoutData(gd);

		gd =  new GridData(SWT.LEFT, SWT.CENTER, true, false);
		gd.horizontalSpan = 3;
		this.encryptButton.setLayoutData(gd);
		// The encryption checkbox starts from the stored preference, before any path is set, so
		// the first path check sees the preferred state.
		String key = "Crypto.Encrypt.Exports";
		Preferences p = Preferences.getDefault();
		boolean defaultEncryption = p.getBooleanPreference(key);
		this.encryptButton.setSelection(defaultEncryption);
	}

	/**
	 * Creates and inserts the widgets to perform the export process.
	 * This implementation consists of all widgets but the file filter.
	 * The localized resource bundle keys must be included in the messages bundle
	 * associated to the export page.
	 * @param groupKey a key into the groups descriptive text in the corresponding bundle
	 * @param exportMethodKey a key into the connected export methods descriptive text in the corresponding bundle
	 * @param adapter the associated instance of a combo adapter for maintaining the correct
	 * 		use cases in the combo view
	 * @param pathLabelKey a key into the bundle containing the localized text for
	 * 		the label of the export file path
	 */
	protected void createExportPathAndMethodWidgets(String groupKey, String exportMethodKey, ComboAdapter<String> adapter, String pathLabelKey) {
		this.exportGroup = new Group(this, SWT.NONE);
		this.exportGroup.setText(Nls.instance.getString(groupKey));
		this.exportLabel = new Label(this.exportGroup, SWT.SINGLE);
		this.exportLabel.setText(Nls.instance.getString(exportMethodKey));
		this.exportCombo = new Combo(this.exportGroup, SWT.READ_ONLY);
		this.exportAdapter = adapter;
		this.exportAdapter.setCombo(this.exportCombo);
		this.exportCombo.addSelectionListener(this.exportMethodSelectionListener);
		// changeListener is read here at creation time; a subclass must assign it before calling
		// this method, or a null listener is registered.
		this.exportCombo.addSelectionListener(this.changeListener);
		
		this.pathLabel = new Label(this.exportGroup, SWT.SINGLE);
		this.pathLabel.setText(Nls.instance.getString(pathLabelKey));
		this.path = new Text(this.exportGroup, SWT.BORDER | SWT.SINGLE);
		this.path.addModifyListener(this.modifyListener);
		// Marks the path as user-edited only when its text differs from the last value this class
		// wrote, so programmatic updates never count as manual edits.
		this.pathManuallyEditedListener = new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				String currentPathInWidget = path.getText();
				boolean modified =  !currentPathInWidget.equals(oldPath);
				if (modified)
					pathEdited = true;

				super.focusLost(e);
			}
		};
		this.path.addFocusListener(this.pathManuallyEditedListener);
		this.browseButton = new Button(this.exportGroup, SWT.PUSH | SWT.CENTER);
		this.browseButton.setText(Nls.instance.getString("Wizard.page.browseFile"));
		this.browseButton.addSelectionListener(new BrowsePathSelectionListener());
		

		this.uploadGoogleButton = new Button(this.exportGroup, SWT.CHECK);
		this.uploadGoogleButton.setText(Nls.instance.getString("Wizard.page.uploadExportFile.googleDrive"));

		this.encryptButton = new Button(this.exportGroup, SWT.CHECK);
		this.encryptButton.setText(Nls.instance.getString("Wizard.page.encryptExportFile"));
		this.encryptionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkPathNameForEncryption();
			}
		};
		this.encryptButton.addSelectionListener(this.encryptionListener);
	}

	/**
	 * Removes exactly the listeners registered in createExportPathAndMethodWidgets; the browse
	 * button listener is not removed.
	 */
	protected void removeExportPathAndMethodListener() {
		this.exportCombo.removeSelectionListener(this.exportMethodSelectionListener);
		this.exportCombo.removeSelectionListener(this.changeListener);
		this.path.removeModifyListener(this.modifyListener);
		this.path.removeFocusListener(this.pathManuallyEditedListener);
		this.encryptButton.removeSelectionListener(this.encryptionListener);
	}

	/**
	 * Sets the default values for all managed widgets
	 */
	protected abstract void setDefaults();
	
	/**
	 * Gets the key representing the selected export method
	 * @return the key used to localize the export method description
	 */
	public String getExportMethod() {
		return this.exportAdapter.getSelection();
	}

	/**
	 * Gets the file path that represents the destination to which the
	 * export operation has to be performed
	 * @return an non-<code>null</code> instance of the file path;
	 * 		the caller should not make any assumptions about
	 * 		any other properties of the file path
	 */
	public File getExportPath() {
		String name = this.path.getText();
		return new File(name);
	}
	
	public boolean isToBeUploadedToGoogleDrive() {
		return this.uploadGoogleButton.getSelection();
	}

	public boolean isToBeEncrypted() {
		return this.encryptButton.getSelection();
	}

	/**
	 * Gets the regular expression pattern that is used for
	 * finding the files to export
	 * @return a non-<code>null</code> {@link String} instance that
	 * 		might contain the empty string; the pattern syntax follows
	 * 		the rules of the {@link java.util.regex.Pattern#compile(String, int)} method
	 * @see java.util.regex.Pattern#compile(String)
	 * @see java.util.regex.Pattern#compile(String, int)
	 */
	public abstract String getExportFilterPattern();

	/**
	 * Gets the class type representing the current filter type that
	 * is used to export the corresponding files.
	 * @return the filter type or <code>null</code> if file filtering
	 * 		should not be performed at all.
	 */
	public abstract T getExportFilterType();

	/**
	 * Gets the default export path.
	 * @return a non-<code>null</code> {@link String} instance holding
	 * 		the default export path
	 */
	protected abstract String defaultPath();
	
	/**
	 * Gets the key under which a manually chosen export path
	 * of the current selected use case is saved.
	 * @return a non-<code>null</code> {@link String} instance referencing
	 * 		the key value
	 */
	protected abstract String getExportFilePathKey();

	/**
	 * Sets the path text; a manually chosen path is also stored under the use case key and its
	 * folder remembered for the next browse.
	 */
	protected void setExportPath(String path) {
		this.path.setText(path);
		if (this.pathEdited) {
			// update preference value if the user manually changed the path
			this.saveState(this.getExportFilePathKey(), path);
			this.defaultExportFolder = new File(path).getParentFile();
		}

		/*
		 * Checking encryption condition
		 */
		this.checkPathNameForEncryption();
		
		// Recorded last, after any encryption extension change, so the focus listener compares
		// against what is actually shown.
		this.oldPath = this.path.getText();
	}

	/**
	 * Converts the pattern text into an adequate name by
	 * removing all non-alphanumeric characters.
	 * @param pattern a valid instance of a pattern
	 * @return a converted pattern that consists exclusively of alphanumeric
	 * 		characters
	 */
	protected String pattern2Text(String pattern) {
		StringBuilder b = new StringBuilder();
		for (int i=0;i<pattern.length();i++) {
			char c = pattern.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * Initializes and sets the default export path in the GUI
	 */
	protected void setDefaultPath() {
		this.setExportPath(defaultPath());
		this.checkPathNameForEncryption();
		this.oldPath = this.path.getText();
	}

	protected String getDefaultExtension() {
		return this.importExportServices
				.getExportMethodFileExtensionMapper()
				.getExtension(this.getExportMethod());
	}

	/**
	 * A method with no known extension gives the filter "*.*", so the dialog still shows all
	 * files.
	 */
	protected String[] getDefaultFileExtensionFilter() {
		String ext = this.getDefaultExtension();
		if (ext == null) {
			ext = "*";
		}
		return new String[] {"*." + ext};
	}

	/**
	 * Adds or removes the encryption extension so the file name matches the checkbox, but only
	 * while the path is still program-chosen.
	 */
	private void checkPathNameForEncryption() {

		if (this.pathEdited) {
			/*
			 * User already made up its mind; we have nothing else
			 * to do here...
			 */
			return;
		}

		/*
		 * Checking for potential encryption-related file name corrections
		 */
		String path = this.path.getText();
		boolean encrypt = this.isToBeEncrypted();
		boolean fileEncrypted = IStreamingCryptography.isEncrypted(path);
		if (encrypt != fileEncrypted) {
			if (encrypt) {
				String newPath = IStreamingCryptography.addExtension(path);
				this.path.setText(newPath);
			}
			else {
				String newPath = IStreamingCryptography.removeExtension(path);
				this.path.setText(newPath);
			}
			this.update();
		}
	}

	/**
	 * Checks if the currently selected filter type actually represents the
	 * <i>All</i> filter
	 * @return <code>true</code> if the current filter consists of the <i>All</i>
	 * 		filter type, and <code>false</code> otherwise
	 */
	public abstract boolean isFilterTypeAll();

	protected abstract String getExportFileChooserTitle();

	/**
	 * Routes all modification, selection and focus-lost events to {@link #updatePath()}.
	 *
	 */
	protected abstract class AbstractChangeListener implements
			ModifyListener, SelectionListener, FocusListener {

			public void widgetDefaultSelected(SelectionEvent e) {
				updatePath();
			}

			public void widgetSelected(SelectionEvent e) {
				updatePath();
			}

			public void modifyText(ModifyEvent e) {
				updatePath();
			}

			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				updatePath();
			}

			protected abstract void updatePath();
		}

	/**
	 * Opens a save dialog preset with the current file name and folder, then applies the chosen
	 * path with the method's extension enforced.
	 */
	protected class BrowsePathSelectionListener extends SelectionAdapter {
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			
			ExportPropertiesComposite<T> c = ExportPropertiesComposite.this;
			FileDialog diag = new FileDialog(shell, SWT.SAVE | SWT.APPLICATION_MODAL);
			diag.setText(Nls.instance.getString(c.getExportFileChooserTitle()));
			diag.setFilterExtensions(c.getDefaultFileExtensionFilter());												
			File filepath = c.getExportPath();
			diag.setFileName(filepath.getName());
			diag.setFilterPath(filepath.getParent());
			// A null result means the dialog was cancelled and the current path is left untouched.
			if (diag.open() == null) {
				/*
				 * Canceled out of the dialog, we have nothing more to do
				 */
				return;
			}
			String name = diag.getFileName();
			if (name.length() == 0) {
				/*
				 * User did not specify a file name
				 */
				return;
			}
			/*
			 * Checking and taking action if the export file does
			 * not hold a valid file extension
			 */
			name = importExportServices
					.getExportMethodFileExtensionMapper()
					.addExtensionIfMissing(name, c.getExportMethod());
			
			String parent = diag.getFilterPath();
			File newPath = new File(parent,name);

			/*
			 * User explicitly selected a new folder, assume
			 * the path has been chosen by the user or -- more precisely --
			 * that the user takes full responsibility for the file name and
			 * export path that he or she chose manually!
			 */
			if (!newPath.equals(filepath)) {
				// Picking the same path as before leaves pathEdited unchanged, so automatic
				// renaming on encryption toggles still applies.
				c.pathEdited = true;
			}
			
			/*
			 * Updating the file path and other GUI elements
			 */
			c.setExportPath(newPath.getPath());
		}
	}
}
