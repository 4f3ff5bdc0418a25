/*
 * Runs the pre-shutdown actions contributed through an extension point and decides whether the
 * application may exit. A quit-handler call asks the user to confirm actions that need it and runs
 * all actions under a progress dialog. A call not from the quit handler runs them without
 * confirmation or dialog. The calledFromQuitHandler flag makes a later call after a quit, or after
 * skipPreShutdownActions, return true without running anything. Error messages from the actions
 * are collected and shown together at the end.
 */
package de.CalmeTro.skylog;

import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.rcp.jface.ListSelectionDialog;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.interfaces.IImportExportServices;
import de.CalmeTro.skylog.interfaces.exports.shutdown.IPreShutdownAction;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.util.ValueHolder;
import de.CalmeTro.util.MessageCollector;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;

/**
 * This is a singleton that manages all export actions before shutting the
 * application down.
 * 
 */
public enum OnShutDownManager {

	DEFAULT;

	// set when called from the quit handler (or by quit without actions); a further call is then
	// answered without running the actions again
	private boolean	calledFromQuitHandler	= false;

	public void resetCalledFromQuitHandler() {
		calledFromQuitHandler = false;
	}

	/**
	 * Lets the coming shutdown skip the pre-shutdown actions (quit without actions).
	 */
	public void skipPreShutdownActions() {
		calledFromQuitHandler = true;
	}

	/**
	 * Returns true only if every action's run returned true. Failures inside the runnable are
	 * reported, and the value reached so far is returned.
	 */
	public boolean handlePreShutdownActions(
			boolean calledFromQuit,
			IExtensionRegistry registry,
			IErrorHandlerService errorHandlerService,
			IDataManagerService dataManagerService,
			IImportExportServices importExportServices,
			Shell shell,
			Logger logger) {

		// A second quit-handler call is a programming error, while any other repeat call just
		// allows the shutdown.
		if (calledFromQuitHandler) {
			if (calledFromQuit) {
				throw new IllegalStateException("called from Quit handler twice");
			}

			return true;
		}

		// The flag is known to be false here, so this reduces to "not called from quit", which
		// only skips the confirmation.
		boolean quitWithoutExports = !calledFromQuitHandler && !calledFromQuit;
		// Set before the actions run, so a shutdown path re-entering this method during them
		// returns true at once.
		calledFromQuitHandler = calledFromQuit;

		// Pre shutdown actions
		List<IPreShutdownAction> preShutdownActions = //
				preShutdownActionsFromExtensionPoint(
						registry,
						errorHandlerService,
						dataManagerService,
						importExportServices,
						shell,
						logger);

		if (!quitWithoutExports) {
			getConfirmationIfNeeded(shell, preShutdownActions);
		}

		// A holder is needed because the lambda cannot assign a local variable.
		ValueHolder<Boolean> shutdown = new ValueHolder<>(true);
		
		try {
			IRunnableWithProgress runnable = (monitor) -> {
				int steps = preShutdownActions.size();
				monitor.beginTask(
						Nls.instance.getString("Messages.exportingBeforeShutdown"),
						steps);
				 
				for (IPreShutdownAction action : preShutdownActions) {
					boolean exit = (Boolean) shutdown.getValue();
					monitor.subTask(action.getSubTaskDescription());
					// The non-short-circuit &= still calls run on every action after one returns
					// false; the result is their logical AND.
					exit &= action.run();
					shutdown.setValue(exit);
					monitor.worked(1);
				}

				monitor.done();
			};
			
			// Forked and not cancelable, so the UI stays painted while the actions run to
			// completion.
			if (calledFromQuitHandler) {
				// called from quit
				new ProgressMonitorDialog(shell).run(true, false, runnable);
			} else {
				// otherwise run without a progress dialog
				NullProgressMonitor npm = new NullProgressMonitor();
				runnable.run(npm);
			}
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			errorHandlerService.handleProgramError(IStatus.ERROR, e, getClass());
		} catch (InterruptedException e) {
			e.printStackTrace();
			errorHandlerService.handleProgramError(IStatus.ERROR, e, getClass());
			Thread.currentThread().interrupt();
		}
		
		// gather all messages from pre shutdown actions
		MessageCollector mc = new MessageCollector();
		// Messages are collected from every action, including ones that never ran after a failure.
		for (IPreShutdownAction action : preShutdownActions) {
			mc.addAll(action.getMessages());
		}
		if (mc.hasErrors()) {
			MessageDialog.openForMessageCollector(shell, mc);
		}
		
		return shutdown.getValue();
	}

	/**
	 * Shows only actions that need extra confirmation and calls confirm(true) on each one the user
	 * selects. The selection is saved as the next preselection.
	 */
	private void getConfirmationIfNeeded(
			Shell shell,
			List<IPreShutdownAction> preShutdownActions) {

		List<IPreShutdownAction> confirmationNeeded = //
				preShutdownActions.stream()
						.filter(IPreShutdownAction::isExtraConfirmationNeeded)
						.collect(Collectors.toList());

		if (confirmationNeeded.isEmpty()) {
			return;
		}
		
		ListSelectionDialog d = new ListSelectionDialog(
				shell,
				confirmationNeeded,
				new PreShutdownActionContentProvider(),
				new LabelProvider() {
					public String getText(Object element) {
						return ((IPreShutdownAction) element).getConfirmationMessage();
					}
				},
				Nls.instance.getString("Messages.exportingBeforeShutdown"));
		// fill
		List<Object> initialSelection = new ArrayList<>();
		Preferences prefs = Preferences.getDefault();
		String preselectionString = prefs.getStringPreference("preshutdown.actions.preselection");
		// The preference holds simple class names joined by '#', e.g. "ExportA#ExportB".
		String[] preselectedActions = preselectionString == null ? new String[]{} : preselectionString.split("#");
		for (IPreShutdownAction action : preShutdownActions) {
			if (Arrays.stream(preselectedActions).anyMatch(s -> s.equals(action.getClass().getSimpleName()))) {
				initialSelection.add(action);
			}
		}
		d.setInitialElementSelections(initialSelection);
		d.open();
		
		// analyze selection, remember it for next time
		Object[] selection = d.getResult();
		// A cancelled dialog yields null and is treated as an empty selection, so an empty string
		// is saved and nothing is confirmed.
		if (selection == null) {
			selection = new Object[0];
		}
		
		StringBuilder b = new StringBuilder();
		boolean first = true;
		for (Object element : selection) {
			IPreShutdownAction action = (IPreShutdownAction) element;
			// Unselected actions get no confirm call here.
			action.confirm(true);
			if (!first) {
				b.append('#');
			}
			b.append(action.getClass().getSimpleName());
			
			first = false;
		}
	
		prefs.putStringPreference(
				"preshutdown.actions.preselection",
				b.toString());
	}
	
	/**
	 * Creates one action per configuration element from its "class" attribute and injects its
	 * services before it is used. Elements whose creation throws a CoreException are skipped after
	 * printing the stack trace.
	 */
	private List<IPreShutdownAction> preShutdownActionsFromExtensionPoint(
			IExtensionRegistry registry,
			IErrorHandlerService errorHandlerService,
			IDataManagerService dataManagerService,
			IImportExportServices importExportServices,
			Shell shell,
			Logger logger) {

		List<IPreShutdownAction> preShutdownActions = new ArrayList<>(3);
		IExtensionPoint point = registry.getExtensionPoint("de.calmetro.skylog.datamanager.skylogPreShutdownAction");
		for (IExtension ext : point.getExtensions()) {
			for (IConfigurationElement el : ext.getConfigurationElements()) {
				IPreShutdownAction action = null;

				try {
					action = (IPreShutdownAction) el.createExecutableExtension("class");
					action.setDataManager(dataManagerService.getDataManager());
					action.setErrorHandlerService(errorHandlerService);
					action.setImportExortServices(importExportServices);
					action.setLogger(logger);
					action.setShell(shell);

					preShutdownActions.add(action);
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
		
		return preShutdownActions;
	}
	
}
