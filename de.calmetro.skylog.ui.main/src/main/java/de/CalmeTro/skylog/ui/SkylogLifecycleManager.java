/*
 * Runs the application's lifecycle steps in the order the workbench lifecycle annotations impose.
 * At context creation it applies auto-configuration, obtains database credentials from preferences
 * or a login dialog, and initialises the data manager. It then registers itself as the
 * connection-change callback. When the model is processed, it subscribes a one-shot handler for
 * startup completion, initialises the statistics view manager and shows any database repairs.
 * Before saving at shutdown it runs the pre-shutdown actions and then stops data management. The
 * injected services and the instance-scope preference node are the state these steps share.
 */
package de.CalmeTro.skylog.ui;

import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.AutoConfigurationFile;
import de.CalmeTro.skylog.DeadlineChecker;
import de.CalmeTro.skylog.GoogleDriveAutoImporter;
import de.CalmeTro.skylog.NeedNewFlightLogChecker;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.OnShutDownManager;
import de.CalmeTro.skylog.dao.IConnectionChangeCallBack;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.LoginDialog;
import de.CalmeTro.skylog.interfaces.IImportExportServices;
import de.CalmeTro.skylog.interfaces.ui.imports.wizards.PreferencesImportWizard;
import de.CalmeTro.skylog.prefs.IPreferenceConstantsGoogleDrive;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.statistics.IStatisticsManagerService;
import de.CalmeTro.skylog.ui.flightlogs.FlightLogsView;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.Pair;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.e4.ui.css.swt.theme.IThemeManager;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.e4.ui.workbench.lifecycle.PreSave;
import org.eclipse.e4.ui.workbench.lifecycle.ProcessAdditions;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.osgi.service.prefs.BackingStoreException;

public final class SkylogLifecycleManager implements
		IConnectionChangeCallBack, IPreferenceConstantsGoogleDrive {

	/**
	 * This is the only injected service not marked optional; every lifecycle step reads the data
	 * manager through it.
	 */
	@Inject
	IDataManagerService dataManagerService;

	@Inject
	@Optional
	EPartService partService;

	@Inject
	@Optional
	EModelService modelService;

	@Inject
	@Optional
	MApplication app;

	@Inject
	@Optional
	IExtensionRegistry registry;

	@Inject
	@Optional
	IErrorHandlerService errorHandlerService;

	@Inject
	@Optional
	IImportExportServices importExportServices;

	@Inject
	@Optional
	IStatisticsManagerService statisticsManagerService;

	@Inject
	@Optional
	IStatisticsViewManagerService statisticsViewManagerService;

	@Inject
	@Optional
	ESelectionService selectionService;

	@Inject
	@Optional
	IThemeManager themeManager;

	@Inject
	@Optional
	Logger logger;

	/**
	 * Startup sequence: the logger is passed to the error handler and the data manager, then
	 * auto-configuration runs. After that the database path and credentials are resolved, and
	 * finally data management is initialised with this object as callback.
	 */
	@PostContextCreate
	public void onStartup() {
		logger.debug("Starting up ..."); //$NON-NLS-1$
		logger.info("Test log level info");
		logger.debug("Test log level debug");
		logger.warn("Test log level warn");
		logger.error("Test log level error");

		final IDataManager dm = dataManagerService.getDataManager();
		errorHandlerService.setLogger(logger);
		dm.setLogger(logger);

		final IPreferenceStore pStore = new ScopedPreferenceStore(
				InstanceScope.INSTANCE, Preferences.NODE);

		// Auto-configuration runs before the reads below, so any values it writes to the store are
		// visible to them.
		handleAutoConfiguration(pStore);

		String path = pStore
				.getString("dataBaseFile"); //$NON-NLS-1$

		boolean useStoredCredentials = pStore
				.getBoolean("database.save.user.passwd"); //$NON-NLS-1$
		String user = null;
		String passwd = null;
		Pair<String, String> credentials = new Pair<String, String>(null, null);
		// Credential cases: an empty path keeps (null, null) and shows no dialog. With stored
		// credentials enabled and a non-empty stored user, the stored pair is used directly.
		// Otherwise the login dialog opens. For example, with the flag set but an empty stored
		// user, the dialog opens prefilled with that empty user and the stored password.
		if (path != null && path.length() > 0) {
			if (useStoredCredentials) {
				user = pStore.getString("database.user"); //$NON-NLS-1$
				passwd = pStore
						.getString("database.passwd"); //$NON-NLS-1$

				if (user == null || user.length() == 0) {
					credentials = askCredentials(path, user, passwd);
				} else
					credentials = new Pair<String, String>(user, passwd);
			} else {
				credentials = askCredentials(path, user, passwd);
			}
		}

		// Runs even when the login was cancelled; the credentials are then null and no database is
		// opened.
		final MessageCollector mc = dm.initDataManagement(this,
				credentials.first(), credentials.second());
		// Errors are shown on a new standalone Shell, since no application window shell is used at
		// this point.
		if (mc.hasErrors()) {
			logger.error("Error in initDataManagement: " + mc.toString()); //$NON-NLS-1$
			MessageDialog.openForMessageCollector(new Shell(SWT.NONE), mc);
		} else {
			logger.debug("Startup completed."); //$NON-NLS-1$
		}
	}

	/**
	 * NoAutoConfig takes precedence and only logs a warning. Otherwise a missing SubsequentStart
	 * flag means first start. For example, with NoAutoConfig false and SubsequentStart false, the
	 * first-start path runs; once SubsequentStart is true, only the configuration file check runs.
	 */
	private void handleAutoConfiguration(final IPreferenceStore pStore) {
		final boolean firstStart = !pStore
				.getBoolean("SubsequentStart"); //$NON-NLS-1$

		final boolean noAutoConfig = pStore
				.getBoolean("NoAutoConfig"); //$NON-NLS-1$

		if (noAutoConfig)
			logger.warn("Auto-configuration is turned off in the preferences"); //$NON-NLS-1$
		else if (firstStart) {
			onFirstStartup(pStore);
		} else {
			ensureAutoConfigurationFileExists(pStore);
		}
	}

	private void onFirstStartup(final IPreferenceStore pStore) {
		logger.debug("First Startup"); //$NON-NLS-1$

		/*
		 * First start: check if we have an autoconfiguration file somewhere
		 * where we can get it.
		 */
		final AutoConfigurationFile file = new AutoConfigurationFile(logger);
		// Returning here leaves SubsequentStart unset, so the next start is again treated as a
		// first start.
		if (!file.readAutoConfigurationFile())
			return; // may be a first start, but user has no means to
					// auto-configure

		// open "import preferences" wizard
		pStore.setValue(PreferencesImportWizard.getPrefsPathKey(),
				file.getPrefsPath());
		final String title = Nls.instance.getFormattedTemplate(
				"Dialog.autoConfigurationFile.useTitle", //$NON-NLS-1$
				Nls.instance.getString("Skylog.version")); //$NON-NLS-1$
		final String msg = Nls.instance
				.getString("Dialog.autoConfigurationFile.useMsg"); //$NON-NLS-1$
		final WizardDialog d = new WizardDialog(new Shell(SWT.NONE),
				new PreferencesImportWizard(title, msg));
		d.open();

		// Only a non-cancelled wizard sets SubsequentStart and flushes the preferences. Cancelling
		// means the wizard is offered again on the next start.
		final boolean canceled = d.getReturnCode() == WizardDialog.CANCEL;

		if (!canceled) {
			// If we do not cancel, we do not want to be asked again on next start.
			pStore.setValue("SubsequentStart", true); //$NON-NLS-1$
			try {
				Preferences.getDefault().flush();
			} catch (BackingStoreException e) {
				// A failed flush is reported as a program error and startup continues.
				errorHandlerService.handleProgramError(IStatus.ERROR, e,
						getClass());
			}
		}
	}

	/**
	 * Opens the login dialog titled with the file name part of the path, so "/data/log.db" shows
	 * "log.db". It returns the entered user and password if the dialog is confirmed, otherwise
	 * (null, null), the same pair as having no database path.
	 */
	private Pair<String, String> askCredentials(String path, String user,
			String passwd) {
		LoginDialog login = new LoginDialog(new Shell(), errorHandlerService,
				new File(path).getName(), user, passwd);
		login.open();
		boolean dialogOk = login.getValue();
		if (dialogOk) {
			return new Pair<String, String>(login.getUser(), login.getPasswd());
		}
		return new Pair<String, String>(null, null);
	}

	/**
	 * The subscribed handler runs on startup completion and unsubscribes itself, so its body runs
	 * at most once. The statistics view setup and the consistency repair below run synchronously
	 * when this method is called, before that event.
	 */
	@ProcessAdditions
	public void onModelCreated(final IEventBroker evtBroker) {

		evtBroker.subscribe(UIEvents.UILifeCycle.APP_STARTUP_COMPLETE, null,
				new EventHandler() {
					public void handleEvent(Event event) {

						final IDataManager dm = dataManagerService
								.getDataManager();
						// The title is refreshed here because the connection callback returns
						// early while no window is selected.
						databaseConnectionChanged(dm.getDbName());

						evtBroker.unsubscribe(this);

						final Preferences prefs = Preferences.getDefault();
						boolean checkDeadlines = false;
						boolean checkNewLogNeeded = false;
						// The first child window of the application provides the shell for the
						// background jobs and the theme.
						final Shell shell = (Shell) app
								.getChildren()
								.get(0)// Skylog SWT MWindow
								.getWidget();
						/*
						 * For the next two code blocks we need the log owner.
						 */
						Person logOwner = null;
						checkDeadlines = prefs
								.getBooleanPreference("deadlines.warn"); //$NON-NLS-1$
						checkNewLogNeeded = prefs
								.getBooleanPreference("flight.checkIfNewLogIsNeeded"); //$NON-NLS-1$
						// The log owner is looked up only when at least one check is enabled. If
						// no owner is found, both checks are skipped.
						if (checkDeadlines || checkNewLogNeeded)
							logOwner = FlightLogsView.findLogOwner(app,
									modelService, dataManagerService
											.getDataManager());

						// check deadlines
						if (checkDeadlines && logOwner != null) {
							Job job = new DeadlineChecker(shell, dm, logOwner);
							job.schedule();
						}

						// check for new flight log
						if (checkNewLogNeeded && logOwner != null) {
							Job job = new NeedNewFlightLogChecker(shell, dm,
									logOwner);
							job.schedule();
						}

						// auto import from Google drive
						final boolean autoImportFtlFromDrive = prefs
								.getBooleanPreference("GoogleDrive.automImportFrom.flighttimelogger"); //$NON-NLS-1$
						final boolean autoImportMsFromDrive = prefs
								.getBooleanPreference("GoogleDrive.automImportFrom.mobileskylog"); //$NON-NLS-1$
						// A single importer job is scheduled if either auto-import preference is
						// set.
						if (autoImportFtlFromDrive || autoImportMsFromDrive) {
							Job job = new GoogleDriveAutoImporter(dm, shell);
							job.schedule();
						}

						shell.addListener(SWT.Close, (evt) -> {
						});
						// The stored theme is applied only after startup is complete.
						setTheme(shell);
					}
				}, false);

		final IStatisticsViewManagerService svms = statisticsViewManagerService;
		svms.initialize(selectionService, app);

		// Repair database inconsistencies
		final IDataManager dm = dataManagerService.getDataManager();
		final MessageCollector messages = dm.ensureConsistency();
		// The dialog appears only when the repair produced messages; an introductory remark comes
		// first, followed by all repair messages.
		if (!messages.isEmpty()) {
			final MessageCollector info = new MessageCollector();
			info.addRemark(
					null,
					Nls.instance
							.getString("Warning.database.inconsistenciesRepaired")); //$NON-NLS-1$
			info.addAll(messages);
			final Shell shell = (Shell) app
					.getChildren()
					.get(0)// Skylog SWT MWindow
					.getWidget();
			MessageDialog.openForMessageCollector(shell, info);
		}
	}

	/**
	 * The stored ui.theme value is matched against theme labels, not ids. The first match is set
	 * and persisted. If no label matches, the current theme remains unchanged.
	 */
	private void setTheme(final Shell s) {
		final IPreferenceStore pStore = new ScopedPreferenceStore(
				InstanceScope.INSTANCE, Preferences.NODE);
		final String theme = pStore
				.getString("ui.theme"); //$NON-NLS-1$

		final IThemeEngine themeEngine = themeManager.getEngineForDisplay(s
				.getDisplay());
		final List<ITheme> themes = themeEngine.getThemes();
		for (final ITheme t : themes) {
			if (t.getLabel().equals(theme)) {
				themeEngine.setTheme(t.getId(), true);
				break;
			}
		}
	}

	/**
	 * Builds a zero-sized shell placed at one third of the display's width and height as the
	 * parent for shutdown dialogs, so a 1920x1080 display puts it at (640, 360). Data management
	 * is stopped only after the pre-shutdown actions, which still receive the data manager
	 * service.
	 */
	@PreSave
	public void onShutdown() {
		logger.debug("Shutting down ..."); //$NON-NLS-1$
		final Shell shell = new Shell(Display.getDefault(), 8388616);
		shell.setSize(0, 0);
		Rectangle displayBounds = shell.getDisplay().getBounds();
		shell.setLocation(new Point(displayBounds.width / 3,
				displayBounds.height / 3));

		OnShutDownManager.DEFAULT.handlePreShutdownActions(false, registry,
				errorHandlerService, dataManagerService, importExportServices,
				shell, logger);

		final IDataManager dm = dataManagerService.getDataManager();
		dm.stopDataManagement();
		logger.debug("Shutdown completed."); //$NON-NLS-1$
	}

	/**
	 * The conName argument is not used; the name is read from the data manager again. Nothing
	 * happens while there is no application or no selected window.
	 */
	@Override
	public void databaseConnectionChanged(String conName) {
		if (app == null)
			return;

		MWindow win = (MWindow) app.getSelectedElement();

		/*
		 * no window selected yet
		 */
		if (win == null)
			return;

		final IDataManager dm = dataManagerService.getDataManager();

		StringBuilder b = computeTitle(dm.getDbName());
		win.setLabel(b.toString());
	}

	/**
	 * Builds "appName [name]". A null or empty connection name is replaced by the localised
	 * no-database text, so database "flights" gives "<appName> [flights]".
	 */
	private StringBuilder computeTitle(String conName) {
		StringBuilder b = new StringBuilder();
		b.append(Nls.instance.getString("appName")); //$NON-NLS-1$
		b.append(" ["); //$NON-NLS-1$
		if (conName == null || conName.isEmpty()) {
			b.append(Nls.instance.getString("Title.noDb")); //$NON-NLS-1$
		} else {
			b.append(conName);
		}
		b.append(']');
		return b;
	}

	/**
	 * On later starts, the auto-configuration file is recreated from the stored preferences import
	 * path if none can be read. Nothing is written when that path preference is empty.
	 */
	private void ensureAutoConfigurationFileExists(
			final IPreferenceStore pStore) {
		// do we have an auto configuration file yet?
		final AutoConfigurationFile file = new AutoConfigurationFile(logger);
		if (!file.readAutoConfigurationFile()) {
			// no auto configuration file: create it if we can do something
			final String path = pStore
					.getString(PreferencesImportWizard.getPrefsPathKey());
			if (path != null && path.length() > 0)
				file.write(path);
		}
	}
}
