package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.rcp.jface.wizard.IWizardAborter;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.cloud.googledrive.GoogleDriveManager;
import de.CalmeTro.skylog.interfaces.DownloadManagerLockException;
import de.CalmeTro.skylog.interfaces.GoogleDownloadResult;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerImporter;
import de.CalmeTro.skylog.interfaces.ui.imports.wizards.AbstractImportComposite;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * A abstract super class for import off flight (time) records from Android devices,
 * where the Android device either publishes the logged data itself to Google Drive
 * or the other device publishes the files itself to the local file system.
 */
abstract class AbstractLocalAndGoogleDriveImportFileSelectionComposite extends AbstractImportComposite{

	/* **********************************************************************************************
	 * Members defined from the derived classes.
	 */

	protected IWizardAborter aborter;

	/**
	 * Prefs key, where the state of the "deleteOldFiles" check box is stored ("1" means checked)
	 */
	protected String deleteOldFilesKey;
	/**
	 * Prefs key, where the state of the "sourceSelectionGroup" option is stored.<br>
	 * Value: Either "sourceSelectionLocalFile" or "sourceSelectionGoogleDrive"
	 */
	protected String sourceSelectionKey;
	/**
	 * Value used at {@link #sourceSelectionKey} to indicate using Google Drive as source.
	 */
	protected String sourceSelectionGoogleDrive;
	/**
	 * Value used at {@link #sourceSelectionKey} to indicate using local storage as source.
	 */
	protected String sourceSelectionLocalFile;
	/**
	 * Prefs key, where the file name of the transfer directory is stored.
	 */
	protected String prefsKeyTransferDir;

	/**
	 * The name of the prefs key where the pattern is stored, the file names must match,<br>
	 * in order to being accepted.
	 */
	protected String prefsKeyFilenameRegex;
	/**
	 * The key to an Nls entry indicating that no files matching at Google Drive<br>
	 * are available.
	 */
	protected String noFilesMatchingKey;
	/*
	 * ***********************************************************************************************
	 */

	protected Button deleteOldFilesButton;
	protected SelectionListener deleteOldFilesListener = null;

	protected final GoogleDownloadResult googleDownloadResult;

	/**
	 * If <code>result</code> is not <code>null</code>, its files are shown
	 * instead of reading the file list from Google Drive.
	 */
	AbstractLocalAndGoogleDriveImportFileSelectionComposite(
			Composite parent,
			int style,
			FocusAdapter importFileListener, GoogleDownloadResult result) {

		// The base constructor runs initFields before the subclass fields below are assigned.
		super(parent, style, importFileListener);

		googleDownloadResult = result;

		// initialize must set the preference keys and source values, because initGui and the state
		// restore read them.
		initialize();
		initGui();

		// The saved state is restored only after all widgets exist.
		asnycGetState();
	}

	void setAborter (IWizardAborter aborter) {
		this.aborter = aborter;
	}
	/**
	 * Called by the constructor to give the derived classes the
	 * possibility to initialize themselves.
	 */
	protected abstract void initialize();

	/**
	 * Must return the prefs key, where the column widths of the table are stored.
	 */
	protected abstract String getTableColumnWidthsKey();

	/**
	 * Returns a specification of the columns for {@link #table}.<br>
	 * This method is called only once.
	 * @return a non-null array of non-null columns specifications.
	 */
	protected TableColumnSpec[] computeTableColumnSpec() {

		// Two columns: file name and change time. setOldLocalFiles and setOldGoogleDriveFiles fill
		// exactly these two.
		return new TableColumnSpec[] {
				new TableColumnSpec(
						table,
						Nls.instance.getString("Wizard.page.ImportFlightTimeLoggerData1.oldFiles"),
						SWT.LEFT,
						true,
						250),
				new TableColumnSpec(
						table,
						Nls.instance.getString("Wizard.page.ImportFlightTimeLoggerData1.lastChange"),
						SWT.LEFT,
						true,
						80) };
	}


	/*
	 * *********************************************************************************************
	 * Rest of class
	 */

	@Override
	protected void initGui() {
		super.initGui();

		// The source group fills the width but takes no extra height. The files group below gets
		// the remaining height.
		sourceGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 7;
		layout.marginWidth = 7;
		sourceGroup.setLayout(layout);

		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(googleDriveButton);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(localFileButton);


		// The check box spans two columns of the outer grid layout.
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).span(2,1).applyTo(deleteOldFilesButton);


		filesGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		FillLayout fl = new FillLayout(SWT.VERTICAL);
		fl.marginHeight = 7;
		fl.marginWidth = 7;
		filesGroup.setLayout(fl);


		sourceData.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		layout = new GridLayout();
		// Three columns: label, text field and browse button. The mark button spans all three.
		layout.numColumns = 3;
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		sourceData.setLayout(layout);

		googleDriveFileLabel.setLayoutData(new GridData(SWT.RIGHT));
		googleDriveFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		browseGoogleDriveButton.setLayoutData(new GridData(SWT.LEFT));
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).span(3, 1).applyTo(markDriveFileReadButton);
	}

	@Override
	protected Composite getFileDataContainer() {
		return sourceGroup;
	}

	private SelectionListener browseGoogleDriveListener = null;
	private SelectionListener markDriveFileReadListener = null;

	/**
	 * Create all local widgets.
	 */
	@Override
	protected void initFields() {

		sourceGroup = new Group(this, SWT.NONE);
		sourceGroup.setText(Nls.instance.getString("Wizard.page.ImportFlightTimeLoggerData1.sourceSelectionGroup"));

		googleDriveButton = new Button(sourceGroup, SWT.RADIO);
		googleDriveButton.setText(Nls.instance.getString("Wizard.page.ImportFlightTimeLoggerData1.sourceSelectionGroup.googleDrive"));

		sourceData = new Group(sourceGroup, SWT.NONE);
		sourceData.setText(Nls.instance.getString("Wizard.page.Import.fileData"));

		googleDriveFileLabel = new Label(sourceData, SWT.NONE);
		googleDriveFileLabel.setText(Nls.instance.getString("Wizard.page.Import.file"));

		googleDriveFile= new Text(sourceData, SWT.BORDER | SWT.SINGLE);
		// The listener is created here, before super.initFields, because the overridden
		// setFilePath calls it during the base setup.
		importFileChangedListener = new ImportFileChangedListener();
		googleDriveFile.addFocusListener(importFileListener);
		googleDriveFile.addFocusListener(importFileChangedListener);
		defaultForeground = googleDriveFile.getForeground();

		browseGoogleDriveButton = new Button (sourceData, SWT.PUSH | SWT.CENTER);
		browseGoogleDriveButton.setText(Nls.instance.getString("Wizard.page.Import.fileBrowse"));
		browseGoogleDriveListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				com.google.api.services.drive.model.File aFile = askForGoogleDriveImportFile();
				if (aFile != null) {
					// The swap must happen before setGoogleDriveFile, because it reads the
					// previous selection from selectedGoogleDriveFile.
					swapSelectedGoogleDriveFile(aFile);
					setGoogleDriveFile(aFile);
					// The dialog choice does not move focus, so FocusOut is sent by hand to update
					// listeners and the table.
					googleDriveFile.notifyListeners(SWT.FocusOut, new Event());
				}
			}
		};
		browseGoogleDriveButton.addSelectionListener(browseGoogleDriveListener);

		markDriveFileReadButton = new Button(sourceData, SWT.PUSH | SWT.CENTER);
		markDriveFileReadButton.setText(Nls.instance.getString("Wizard.page.Import.markFileReadAndAbort"));
		markDriveFileReadListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The field is read at click time. It is null after a message was shown in the
				// text field.
				com.google.api.services.drive.model.File file = selectedGoogleDriveFile;
				markGoogleDriveFileRead(file);
				// The aborter is set from outside through setAborter, and it must be set before
				// this button can be pressed.
				aborter.abort();
			}
		};
		markDriveFileReadButton.addSelectionListener(markDriveFileReadListener);

		setGoogleDriveWidgetsEnabled(false);


		localFileButton = new Button(sourceGroup, SWT.RADIO);
		localFileButton.setText(Nls.instance.getString("Wizard.page.ImportFlightTimeLoggerData1.sourceSelectionGroup.localFile"));

		sourceSelectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				String sourceSelection = getSourceSelection();
				saveState(sourceSelectionKey, sourceSelection);
				if (sourceSelectionGoogleDrive.equals(sourceSelection)) {
					// The Drive widgets stay disabled until the list download completes.
					setGoogleDriveWidgetsEnabled(false);
					readFilesFromGoogleDrive();
				} else {
					// Switching to local source rescans the directory of the current file path.
					// The event carries filePath as its widget.
					Event e2 = new Event();
					e2.widget = filePath;
					importFileChangedListener.focusLost(new FocusEvent(e2));
				}
			}
		};
		googleDriveButton.addSelectionListener(sourceSelectionListener);
		localFileButton.addSelectionListener(sourceSelectionListener);


		// Initializes filePath.
		super.initFields();
		filePath.addFocusListener(importFileChangedListener);
		setEncodingComboEnabled(false);

		deleteOldFilesButton = new Button(this, SWT.CHECK);
		deleteOldFilesButton.setText(Nls.instance.getString("Wizard.page.ImportFlightTimeLoggerData1.deleteOldFiles"));
		deleteOldFilesListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				boolean b = deleteOldFilesButton.getSelection();
				// Stored as "1" or "0"; getState treats only "1" as checked.
				saveState(deleteOldFilesKey, b ? "1" : "0");
			}
		};
		deleteOldFilesButton.addSelectionListener(deleteOldFilesListener);

		filesGroup = new Group(this, SWT.NONE);
		filesGroup.setText(Nls.instance.getString("Wizard.page.ImportFlightTimeLoggerData1.oldFilesGroup"));
		table = new Table(
				filesGroup,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		TableLayout layout = new TableLayout();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayout(layout);

		TableColumnSpec[] tcSpecs = computeTableColumnSpec();
		for (int i = 0; i < tcSpecs.length; i++) {
			TableColumn tc = tcSpecs[i].createColumn();
			// Columns are created without images, whatever the spec holds.
			tc.setImage(null);
		}

		columnResizeListener = new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// Every column resize writes all widths to the preferences under the subclass key.
				saveTableState(getTableColumnWidthsKey(), table);
			}
		};
	}

	protected ControlAdapter columnResizeListener;

	@Override
	public void dispose () {

		if (sourceSelectionListener != null) {
			googleDriveButton.removeSelectionListener(sourceSelectionListener);
			localFileButton.removeSelectionListener(sourceSelectionListener);
			sourceSelectionListener = null;
		}
		if (importFileListener != null) {
			googleDriveFile.removeFocusListener(importFileListener);
		}
		if (importFileChangedListener != null) {
			filePath.removeFocusListener(importFileChangedListener);
			googleDriveFile.removeFocusListener(importFileChangedListener);
			importFileChangedListener = null;
		}
		if (deleteOldFilesListener != null) {
			deleteOldFilesButton.removeSelectionListener(deleteOldFilesListener);
			deleteOldFilesListener = null;
		}
		if (columnResizeListener != null) {
			// This listener was added to the table in getState, so it is removed from the table
			// here.
			removeControlListener(table, columnResizeListener);
			columnResizeListener = null;
		}
		if (browseGoogleDriveListener != null) {
			browseGoogleDriveButton.removeSelectionListener(browseGoogleDriveListener);
			browseGoogleDriveListener = null;
		}
		if (markDriveFileReadListener != null) {
			markDriveFileReadButton.removeSelectionListener(markDriveFileReadListener);
			markDriveFileReadListener = null;
		}
		// The color was created by this class, so it must be disposed here as well.
		if (gray != null) {
			gray.dispose();
			gray = null;
		}
		super.dispose();
	}

	@Override
	protected IPreferenceStore getState() {
		IPreferenceStore pStore = super.getState();

		String s = pStore.getString(getPrefixedKey(deleteOldFilesKey));
		if ("1".equals(s)) {
			deleteOldFilesButton.setSelection(true);
		}
		s = pStore.getString(getPrefixedKey(sourceSelectionKey));

		// With a download result from the constructor, the Google Drive source is forced and its
		// files are shown directly. No list is fetched and the stored selection is ignored.
		if (googleDownloadResult == null) {
			Event e = new Event();
			// No download result given: restore the last source selection.
			if (sourceSelectionGoogleDrive.equals(s)) {
				googleDriveButton.setSelection(true);
				// Firing Selection runs sourceSelectionListener. It saves the choice and either
				// starts the Drive download or refreshes the local old-files table.
				googleDriveButton.notifyListeners(SWT.Selection, e);
			} else {
				localFileButton.setSelection(true);
				localFileButton.notifyListeners(SWT.Selection, e);
			}
		} else {
			googleDriveButton.setSelection(true);
			// Unlike the branch above, no Selection event is sent, so readFilesFromGoogleDrive is
			// not triggered.
			setGoogleDrineDownloadedFiles(googleDownloadResult);
		}

		setEncoding(FlightTimeLoggerImporter.getDefaultEncoding());

		// If a transfer directory is stored, the newest matching log file in it is preselected.
		// Without one, the directory itself is used.
		String path = Preferences.getDefault().getStringPreference(prefsKeyTransferDir);
		if (path != null) {
			File dirPath = new File(path);

			File logfile = scanForLogFiles(dirPath);
			setFilePath(logfile == null ? dirPath : logfile);
		}

		// restore the column widths
		String colWidths = pStore.getString(getPrefixedKey(getTableColumnWidthsKey()));
		// Stored widths are a space-separated list, one integer per column, for example "250 80".
		// They are applied only when the count matches the current column count.
		if (colWidths != null) {
			String[] widths = colWidths.split(" ");
			int n = widths.length;
			if (n == table.getColumnCount()) {
				for (int col = 0; col < n; col++) {
					String no = widths[col];
					int w = Integer.parseInt(no);
					TableColumn tc = table.getColumn(col);
					tc.setWidth(w);
				}
			}
		}

		// The resize listener is attached only after the stored widths are restored, so restoring
		// them does not immediately write them back.
		addControlListener(table, columnResizeListener);
		return pStore;
	}

	private File scanForLogFiles(File dir) {

		if (dir == null) return null;

		File[] files = scanDirectoryForLogFiles(dir);

		if (files == null) return null;

		File answer = null;

		// Start with the smallest, possible Long value
		long lastModified = Long.MIN_VALUE;

		for (File file : files) {
			long lm = file.lastModified();
			// Files reporting lastModified 0 are skipped, so an unreadable or vanished file is
			// never chosen. If every file reports 0, null is returned.
			if (lm != 0  && lm > lastModified) {
				answer = file;
				lastModified = lm;
			}
		}

		return answer;
	}

	/**
	 * Takes the input parameter.  If the file is a directory,<br>
	 * all files are extracted from the file.<br>
	 * If the file is a file, the parent is used to ge all files.
	 *
	 * @param dir the directory to scan
	 * @return the found files, or <code>null</code> if there is no directory to scan.
	 */
	private File[] scanDirectoryForLogFiles(File dir) {

		if (dir == null) return null;

		// A plain file path scans its parent directory. A path without a parent yields null.
		File root = dir.isDirectory() ? dir : dir.getParentFile();
		if (root == null) return null;

		String regExpString = Preferences.getDefault().getStringPreference(prefsKeyFilenameRegex);
		Pattern pattern = null;

		if (regExpString != null) {
			try {
				// Matching ignores case. An invalid stored expression leaves pattern null, and
				// then all entries of the directory are listed.
				pattern = Pattern.compile(regExpString, Pattern.CASE_INSENSITIVE);
			}
			catch (PatternSyntaxException pse) {
				// Ignore. -> pattern is null.
			}
		}

		File[] files;
		if (pattern == null) {
			// listFiles returns null when root is not a readable directory, and callers treat that
			// as "no files".
			files = root.listFiles();
		} else {
			files = root.listFiles(new RegExpFilter(pattern));
		}

		return files;
	}

	private class RegExpFilter implements FilenameFilter {

		private final Pattern pattern;

		public RegExpFilter(Pattern p) {
			super();
			 pattern = p;
		}

		public boolean accept(File dir, String name) {
			Matcher matcher = pattern.matcher(name);
			// matches() needs the whole file name to fit the pattern, not just a part of it.
			return matcher.matches();
		}
	}

	private Group sourceGroup;
	private Group sourceData;
	private Label googleDriveFileLabel;
	private Text googleDriveFile;
	private Button browseGoogleDriveButton;
	private Button markDriveFileReadButton;
	private Button localFileButton;
	private Button googleDriveButton;
	private SelectionListener sourceSelectionListener;

	private Group filesGroup;
	/**
	 * Lists the old files, either local or on Google Drive.
	 */
	protected Table table;

	protected List<File> oldLocalFiles;

	protected String[] columns;


	/**
	 * Used for both local modification times and Drive creation dates.
	 */
	protected SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	protected ImportFileChangedListener importFileChangedListener;

	/*
	 * Google Drive stuff.
	 */

	private List<com.google.api.services.drive.model.File> allGoogleDriveFiles;
	private List<com.google.api.services.drive.model.File> oldGoogleDriveFiles;
	private com.google.api.services.drive.model.File selectedGoogleDriveFile;

	public class ImportFileChangedListener extends FocusAdapter {

		public void focusLost(FocusEvent e) {
			String sourceSelection = getSourceSelection();
			if (!sourceSelectionGoogleDrive.equals(sourceSelection)) {
				File importFile = getImportFile();
				File[] files = scanDirectoryForLogFiles(importFile);
				if (files == null) {
					// With no scannable directory, the table is cleared instead of keeping rows
					// from an earlier source.
					setOldLocalFiles(Collections.emptyList());
					return;
				}

				List<File> oldFiles = new ArrayList<File>();
				for (File f : files) {
					// The chosen import file itself is left out, so only the other files are
					// offered for deletion.
					if (!importFile.equals(f)) {
						oldFiles.add(f);
					}
				}
				setOldLocalFiles(oldFiles);
			} else {
				// For Google Drive the table is rebuilt from the list kept by the last download or
				// swap.
				setOldGoogleDriveFiles(oldGoogleDriveFiles);
			}
		}
	}

	@Override
	protected void setFilePath(File aFile) {
		super.setFilePath(aFile);
		Event e = new Event();
		e.widget = filePath;
		// Every path change goes through the change listener, so the old-files table always
		// follows the current import file.
		importFileChangedListener.focusLost(new FocusEvent(e));
	}

	/**
	 * Getter for property sourceSelection.<br>
	 * The source at which to read  the log file.
	 * @return {@link #sourceSelectionGoogleDrive} if Google Drive is selected,
	 * otherwise {@link #sourceSelectionLocalFile}.
	 */
	String getSourceSelection() {
		boolean isGoogleDriveSelected = googleDriveButton.getSelection();
		return isGoogleDriveSelected ? sourceSelectionGoogleDrive : sourceSelectionLocalFile;
	}

	boolean isLocalFileSelected() {
		return this.sourceSelectionLocalFile.equals(getSourceSelection());
	}

	boolean isGoogleDriveSelected() {
		return this.sourceSelectionGoogleDrive.equals(getSourceSelection());
	}

	private Color gray = null;
	private Color defaultForeground;

	void setGoogleDriveFileMessage(String msg) {
		googleDriveFile.setText(msg);
		if (gray == null) {
			// The color is created once and released in dispose.
			gray = new Color(null, 128, 128, 128);
		}
		googleDriveFile.setForeground(gray);
		// A message in the field means no Drive file is selected.
		selectedGoogleDriveFile = null;
	}

	private void setGoogleDriveWidgetsEnabled(boolean b) {
		// All three Drive widgets are created together, so checking one for disposal covers the
		// others.
		if (browseGoogleDriveButton.isDisposed()) return;

		browseGoogleDriveButton.setEnabled(b);
		googleDriveFile.setEditable(b);
		markDriveFileReadButton.setEnabled(b);
	}

	/**
	 *
	 * @param file google drive file to set to the google drive, sets the text on the field.
	 * If file is  <code>null</code> an empty string is set.
	 */
	void setGoogleDriveFile(com.google.api.services.drive.model.File file) {
		if (googleDriveFile.isDisposed()) return;

		String t;
		if (file != null) {
			t = file.getName();
		} else {
			t="";
		}
		googleDriveFile.setText(t);
		// The foreground is reset because a message may have grayed the field earlier.
		googleDriveFile.setForeground(this.defaultForeground);
		selectedGoogleDriveFile = file;
	}

	/**
	 * Reads the file list from Google Drive.<br>
	 * Called if the user selects the Google Drive radio button.
	 */
	protected abstract CompletableFuture<GoogleDownloadResult> getGoogleDriveFileList();

	/**
	 * Read all files from the Google Drive data transfer directory
	 * and put the most current file into the google drive text field.
	 *
	 * If there was an error - (see {@link #getGoogleDriveFileList()} - the files are filled
	 * with an empty list.
	 */
	protected void readFilesFromGoogleDrive() {

		setGoogleDriveFileMessage(Nls.instance.getString("Wizard.page.ImportFlightTimeLoggerData1.sourceSelectionGroup.googleDrive.downloadingFileList"));

		CompletableFuture<GoogleDownloadResult> future = getGoogleDriveFileList();
		future
			.exceptionally(ex -> {
				String s;
				// A DownloadManagerLockException wrapped as the cause gets its own localized text.
				// Any other failure shows the message of the outer exception.
				Throwable cause = ex.getCause();
				if (cause instanceof DownloadManagerLockException) {
					s = Nls.instance.getString("Error.ImportFile.ReadGoogleDriveFailed.locked");
				} else {
					s = ex.getMessage();
				}
				final String message = s;
				Display display = Display.getDefault();
				// The future may complete on a non-UI thread, so the dialog and the widget and
				// list updates are posted to the SWT display thread.
				display.asyncExec(() -> {
					MessageDialog.openError(
							getShell(),
							Nls.instance.getString("Title.Error"),
							Nls.instance.getFormattedTemplate("Error.ImportFile.ReadGoogleDriveFailed", message));
					setGoogleDriveFile(null);
					allGoogleDriveFiles = Collections.emptyList();
					oldGoogleDriveFiles  = Collections.emptyList();
				});

				return null;
			})
			.thenAccept(result -> {
					Display display = Display.getDefault();
					// Widgets may only be touched on the UI thread, and the page may be closed by
					// the time this runs. setGoogleDrineDownloadedFiles checks for disposal first.
					display.asyncExec(() -> {
							// This is also called when an exception is thrown.
							setGoogleDrineDownloadedFiles(result);
						});
				});
	}

	private void setGoogleDrineDownloadedFiles (GoogleDownloadResult result) {

		// The async list download can finish after the wizard page is gone, so nothing is touched
		// once the text field is disposed.
		if (googleDriveFile.isDisposed()) return;

		if (result != null) {
			com.google.api.services.drive.model.File f = result.getLastRecentlyCreated();

			// The widgets are enabled only after a result arrives. The source listener disables
			// them before it starts the download.
			setAllGoogleDriveFiles(result.getFiles());
			setGoogleDriveWidgetsEnabled(true);
			oldGoogleDriveFiles = result.getFilteredFiles();

			if (f == null) {
				setGoogleDriveFileMessage(Nls.instance.getString(noFilesMatchingKey));
			} else {
				setGoogleDriveFile(f);
			}
			// Firing FocusOut runs the same listeners as a manual edit, so the old-files table is
			// refreshed from the new oldGoogleDriveFiles.
			googleDriveFile.notifyListeners(SWT.FocusOut, new Event());
		}
	}

	protected abstract void markGoogleDriveFileRead (com.google.api.services.drive.model.File file);

	/**
	 * @return the selected file from Google Drive.
	 */
	public com.google.api.services.drive.model.File getGoogleDriveImportFile() {
		return selectedGoogleDriveFile;
	}


	/**
	 * Lets the user select a file from Google Drive.
	 * @return null if the user has cancelled the file selection.
	 */
	private com.google.api.services.drive.model.File askForGoogleDriveImportFile() {
		ListDialog diag = new ListDialog(getShell());

		diag.setInput(allGoogleDriveFiles);
		diag.setContentProvider(new FileListContentsProvider(allGoogleDriveFiles));
		diag.setLabelProvider(new FileListLabelProvider());
		diag.setTitle(Nls.instance.getString("Title.SelectImportFile"));
		diag.setMessage(Nls.instance.getString("Dialog.SelectGoogleDriveFile.msg"));
		// The current selection is preselected. It may be null when no file was chosen yet.
		diag.setInitialElementSelections(Collections.singletonList(selectedGoogleDriveFile));

		diag.open();

		Object[] selection = diag.getResult();
		// Anything other than exactly one chosen element, including cancel, counts as no
		// selection.
		if (selection != null && selection.length == 1) {
			return GoogleDriveManager.castToFile(selection[0]);
		} else {
			// none selected  or CANCEL
			return null;
		}
	}

	/**
	 * Makes <code>newSelection</code> the selected file and swaps it
	 * with the previously selected file in the list of old Google Drive files.
	 *
	 * @param newSelection
	 */
	private void swapSelectedGoogleDriveFile(com.google.api.services.drive.model.File newSelection) {
		com.google.api.services.drive.model.File oldSelection = selectedGoogleDriveFile;
		selectedGoogleDriveFile = newSelection;
		// The stored filename expression is passed along, so the swap can tell which files belong
		// to the old-files list.
		String filter = Preferences.getDefault().getStringPreference(prefsKeyFilenameRegex);
		GoogleDriveManager.swapFromList(oldGoogleDriveFiles, newSelection, oldSelection, filter);
	}

	/**
	 * Set the input for the old local files and shows them in the table.<br>
	 * All files are selected.
	 * @param files The local files.
	 */
	void setOldLocalFiles (List<File> files) {
		oldLocalFiles = files;

		table.removeAll();
		for (File f : oldLocalFiles) {
			TableItem item = new TableItem(table, SWT.NONE /* childIndex = last */);
			item.setText(0, f.getName());
			item.setText(1, this.dateFormatter.format(f.lastModified()));
		}
		table.selectAll();

	}



	/**
	 * Set the input for the old Google Drive files and shows them in the table.
	 * @param files The Google Drive files.
	 * If null is given, the table is cleared.
	 */
	void setOldGoogleDriveFiles(List<com.google.api.services.drive.model.File> files) {

		// A null input becomes an empty list, so later selection lookups and loops never see null.
		oldGoogleDriveFiles = files == null ? Collections.<com.google.api.services.drive.model.File>emptyList() : files;
		GoogleDriveManager.sort(files);

		table.removeAll();

		if (oldGoogleDriveFiles != null) {
			for (com.google.api.services.drive.model.File f : oldGoogleDriveFiles) {
				TableItem item = new TableItem(table, SWT.NONE /* childIndex = last */);
				item.setText(0, f.getName());
				item.setText(1, dateFormatter.format(GoogleDriveManager.getCreatedDate(f)));
			}
		}

		table.selectAll();
	}

	/**
	 * Sorts and sets the list of all Google Drive files.
	 * @param files
	 */
	void setAllGoogleDriveFiles (List<com.google.api.services.drive.model.File> files) {
		GoogleDriveManager.sort(files);
		this.allGoogleDriveFiles = files;
	}

	/**
	 * Returns a list with all selected files.
	 * @return a list, never <code>null</code>.
	 */
	List<File> getSelectedOldLocalFiles() {

		// When the delete check box is off, nothing is returned, whatever rows are selected in the
		// table.
		if (!deleteOldFilesButton.getSelection()) return Collections.emptyList();

		List<File> answer = new ArrayList<  File>(oldLocalFiles.size());
		// Table row i maps to list index i. This holds only while the table is filled from
		// oldLocalFiles in list order, as setOldLocalFiles does.
		for (int i : table.getSelectionIndices()) {
			answer.add(oldLocalFiles.get(i));
	}
		return answer;
	}

	/**
	 * Returns a list with all selected files.
	 * @return a list, never <code>null</code>.
	 */
	List<com.google.api.services.drive.model.File>
		getSelectedOldGoogleDriveFiles() {

		if (!deleteOldFilesButton.getSelection()) return Collections.emptyList();

		List<com.google.api.services.drive.model.File> answer =
			new ArrayList<com.google.api.services.drive.model.File>(oldGoogleDriveFiles.size());
		// Same index mapping as the local case: the table rows must have been built from
		// oldGoogleDriveFiles in its current order.
		for (int i : table.getSelectionIndices()) {
			answer.add(oldGoogleDriveFiles.get(i));
		}
		return answer;
	}
}
