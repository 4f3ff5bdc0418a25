package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.GoogleDownloadResult;
import de.CalmeTro.skylog.interfaces.IDownloadManager;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerMsavRecord;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;
import de.CalmeTro.skylog.interfaces.imports.SkylogUpdatesXmlImporter;
import de.CalmeTro.skylog.interfaces.imports.updates.Updates;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.util.ValueHolder;
import de.CalmeTro.util.MessageCollector;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * Wizard for updating flight data with a MobileSkylog update file.
 *
 */
public class MobileSkylogDataUpdateWizard extends MultiPageImportWizard {
	private static final String MOBILE_SKYLOG96X47_GIF = "MobileSkylog96x47.gif";

	private static final String WIZARD_TITLE_IMPORT_MOBILE_SKYLOG_DATA = "Wizard.Title.ImportMobileSkylogData";
	/**
	 * Lock for callers opening this wizard.
	 */
	public static final ReentrantLock wizardLock = new ReentrantLock();
	/*
	 * Instance data
	 */
	protected MobileSkylogDataUpdateWizardSelectRecordsPage page2;
	protected MobileSkylogUpdateImportWizardCompleteUpdatesPage page3;
	protected IPageChangedListener pageListener;
	protected SkylogUpdatesXmlImporter importer;
	/**
	 * Kept for subclasses or later use; nothing in this class reads it.
	 */
	@SuppressWarnings("unused")
	protected FlightLog log;
	@SuppressWarnings("unused")
	protected List<FlightTimeLoggerRecord> selectedRecords;
	protected FlightLog selectedFlightLog;
	protected Person selectedPerson;
	@SuppressWarnings("unused")
	protected List<FlightTimeLoggerMsavRecord> selectedMsavRecords;

	/**
	 * Constructor. Caller must aquire the <code>wizardLock</code> first to ensure only one page of this wizard exists
	 * at a time. This wizard imports the data of a MobileSkylog into a flight log.
	 *
	 * @param selectedFlightLog
	 *                          the flight log to which the data is loaded
	 * @param selectedPerson
	 *                          the person for which the data is loaded (may be null if the flight log belongs to a
	 *                          person)
	 */
	public MobileSkylogDataUpdateWizard(final FlightLog selectedFlightLog, final Person selectedPerson) {
		super();
		this.selectedFlightLog = selectedFlightLog;
		this.selectedPerson = selectedPerson;
	}

	/**
	 * Constructor.
	 * @param gdr result from downloading all importable files from Google Drive.
	 */
	public MobileSkylogDataUpdateWizard(GoogleDownloadResult gdr) {
		super(gdr);
		selectedFlightLog = null;
		selectedPerson = null;
	}
	/**
	 * Add the wizard pages to the wizard.
	 */
	@Override
	public void addPages() {
		page1 = new DataImportWizardSelectPage(dataManager
				,Nls.instance.getString("Wizard.page.ImportMobileSkylogData1")
				,googleDownloadResult
				,false
				,aborter
				);
		page1.setTitle(Nls.instance.getString(WIZARD_TITLE_IMPORT_MOBILE_SKYLOG_DATA));
		page1.setDescription(Nls.instance.getString("Wizard.Description.ImportMobileSkylogData1"));
		page1.setImageDescriptor(getImageDescriptor(MOBILE_SKYLOG96X47_GIF));
		addPage(page1);

		page2 = new MobileSkylogDataUpdateWizardSelectRecordsPage(Nls.instance.getString("Wizard.page.ImportMobileSkylogData2"));
		page2.setTitle(Nls.instance.getString(WIZARD_TITLE_IMPORT_MOBILE_SKYLOG_DATA));
		page2.setDescription(Nls.instance.getString("Wizard.Description.ImportMobileSkylogData2"));
		page2.setImageDescriptor(getImageDescriptor(MOBILE_SKYLOG96X47_GIF));
		addPage(page2);

		page3 = new MobileSkylogUpdateImportWizardCompleteUpdatesPage(Nls.instance.getString("Wizard.page.ImportMobileSkylogData3"));
		page3.setTitle(Nls.instance.getString(WIZARD_TITLE_IMPORT_MOBILE_SKYLOG_DATA));
		page3.setDescription(Nls.instance.getString("Wizard.Description.ImportMobileSkylogData3"));
		page3.setImageDescriptor(getImageDescriptor(MOBILE_SKYLOG96X47_GIF));
		addPage(page3);

		// The listener is registered on the dialog, so addPages must run after the wizard has been
		// given a WizardDialog container; another container type fails the cast.
		pageListener = new FlightTimeLoggerImportWizardPageChangedListener();
		WizardDialog wd;
		wd = (WizardDialog) getContainer();
		wd.addPageChangedListener(pageListener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean performFinish() {
		CompletableFuture<MessageCollector> future;
		boolean sucess;
		setNeedsProgressMonitor(true);
		sucess = executeUpdates();
		if (sucess) {
			// The last imported Drive file id is stored only after a successful run, so a failed
			// import is offered again.
			if (googleDriveImportFile != null) {
				String id;
				Preferences prefs;
				id = googleDriveImportFile.getId();
				prefs = Preferences.getDefault();
				prefs.putStringPreference("GoogleDrive.lastImportFrom.mobileskylog", id);
			}
			getOldFiles();
			// Local files are deleted synchronously; otherwise the Drive files are deleted
			// asynchronously and errors are shown once the future completes.
			if (oldLocalFiles != null) {
				deleteOldFiles();
			} else {
				IDownloadManager dm;
				dm = dataManager.getDownloadManager();
				future = dm.deleteFiles(oldGoogleDriveFiles
						,Nls.instance.getString("Error.ImportFile.DeleteFromGoogleDriveFailed")
						,Nls.instance.getString("Error.couldNotDeleteFile")
						);
				// This callback may run after performFinish has returned and the wizard is
				// closing.
				future.thenAccept( mc -> {
					if (mc.hasErrors()) {
						MessageDialog.openForMessageCollector(getShell(), mc);
					} // else all fine
				});
			}
		}
		return sucess;
	}
	private void deleteOldFiles() {
		MessageCollector errors;
		errors = new MessageCollector();
		for (File f : oldLocalFiles) {
			if (!f.delete()) {
				errors.addError(f, Nls.instance.getFormattedTemplate("Error.couldNotDeleteFile", f.getAbsolutePath()));
			}
		}
		if (errors.hasErrors()) {
			MessageDialog.openForMessageCollector(getShell(), errors);
		}
	}
	/**
	 * Run all updates in the wizard container with a progress monitor. Messages are displayed synchronous.
	 *
	 * @return <code>true</code> if all updates where successfull, <code>false</code> if an exception occurred
	 */
	protected boolean executeUpdates() {
		final ValueHolder<Boolean> vh;
		IWizardContainer wc;
		IRunnableWithProgress updater;
		// Starts as false so an exception inside the runnable makes the method report failure.
		vh = new ValueHolder<>(Boolean.FALSE);
		updater = monitor -> {
				boolean success;
				success = executeUpdates(monitor);
				vh.setValue(success);
		};
		wc = getContainer();
		try {
			// Runs in the UI thread without cancel, which lets the update code open message
			// dialogs directly.
			wc.run(false, false, updater);
		} catch (InvocationTargetException e) {
			programError(e);
		} catch (InterruptedException e) {
			programError(e);
			// Restores the interrupt flag that catching InterruptedException cleared.
			Thread.currentThread().interrupt();
		}
		return vh.getValue();
	}

	/**
	 * Do all updates in this thread: set up a monitor and call {@link Updates#executeNextUpdate(MessageCollector)}
	 * until it return <code>false</code>.
	 * <br>
	 * Messages are displayed synchronous.
	 *
	 * @param monitor
	 *                progress monitor, assumed not null
	 *
	 * @return always <code>true</code>
	 */
	private boolean executeUpdates(final IProgressMonitor monitor) {
		Updates updates;
		MessageCollector checkResults;
		updates = importer.getUpdates();
		checkResults = new MessageCollector();
		// The total work equals the update count, and each executed update advances the monitor by
		// one.
		monitor.beginTask(Nls.instance.getString("Wizard.ImportMobileSkylogData.progress"), updates.getUpdateCount());
		// Updates must be started before the first executeNextUpdate call.
		updates.startUpdates();
		while (updates.executeNextUpdate(checkResults)) {
			monitor.worked(1);
		}
		monitor.done();
		if (!checkResults.isEmpty()) {
			MessageDialog.openForMessageCollector(getShell(), checkResults);
		}
		return true;
	}

	/**
	 * Create a runnable and run this for importing a file. The runnable is created at runtime for reading the input
	 * file when called later. <br>
	 * Calls program error with an <code>InvocationTargetException</code> if an exception occurs during the
	 * read.
	 *
	 * @param inputFile
	 *                  file for import
	 * @param wc
	 *                  none null reference to container
	 *
	 * @return a Collector with import messages
	 */
	@Override
	protected MessageCollector runImporter(final File inputFile, final IWizardContainer wc) {
		// A new importer is created per run so the updates always reflect the file read last.
		importer = new SkylogUpdatesXmlImporter(dataManager, inputFile);
		setNeedsProgressMonitor(true);
		IRunnableWithProgress runnable;
		// run the constructed runnable with a progress monitor
		runnable = new IRunnableWithProgress() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void run(final IProgressMonitor monitor) throws InvocationTargetException {
				try {
					importer.run(monitor);
				} catch (final Exception e) {
					// Wrapping lets any importer failure pass through the container run, which
					// only allows InvocationTargetException.
					throw new InvocationTargetException(e);
				}
			}
		};
		try {
			wc.run(false, false, runnable);
		} catch (InvocationTargetException e) {
			programError(e);
		} catch (InterruptedException e) {
			programError(e);
			Thread.currentThread().interrupt();
		}
		return importer.getImportMessageCollector();
	}

	/**
	 * This inner class is a page listener which does the work for this wizard. It decides which pages of the wizard
	 * will be shown.
	 *
	 */
	class FlightTimeLoggerImportWizardPageChangedListener implements IPageChangedListener {
		/**
		 * Set on each page change; getImportFile relies on pageChanged having assigned it first.
		 */
		private MobileSkylogDataUpdateWizard wiz;

		/**
		 * Get the import file from page 1 of the wizard.
		 *
		 */
		private void getImportFile() {
			// If neither source is selected, both import file fields keep their previous values.
			if (wiz.page1.isLocalFileSelected()) {
				wiz.localImportFile = wiz.page1.getLocalImportFile();
				wiz.googleDriveImportFile = null;
			}
			if (wiz.page1.isGoogleDriveSelected()) {
				wiz.localImportFile = null;
				wiz.googleDriveImportFile = wiz.page1.getGoogleDriveImportFile();
			}
		}
		/**
		 * Create the updates and add records and strings to the pages for selection.
		 *
		 */
		@Override
		public void pageChanged(final PageChangedEvent e) {
			boolean errors;
			wiz = MobileSkylogDataUpdateWizard.this;
			if (e.getSelectedPage() == wiz.page2) {
				getImportFile();
				errors = !wiz.readImportFile();
				if (errors) {
					// A file that cannot be read sends the user back to the first page instead of
					// showing empty records.
					wiz.showFirstPage();
				} else {
					Updates updates;
					updates = wiz.importer.getUpdates();
					wiz.page2.setUpdates(updates);
				}
			}
			if (e.getSelectedPage() == wiz.page3) {
				int[] selectionIndices;
				selectionIndices = wiz.page2.getSelectionIndices();
				Updates updates;
				updates = wiz.importer.getUpdates();
				// Unselected updates are removed here, so going back to page two later shows only
				// the remaining ones.
				updates.keepSelectedUpdatesAndDeleteRemaining(selectionIndices);
				updates.searchMatchingObjects();
				wiz.page3.setUpdates(updates);
			}
		}
	}
}
