/*
 * Renames the selected flight log through a one-field string wizard. The checker lambda validates
 * each typed name in a fixed order: first that it is not empty, then the manager's admissibility
 * check on a candidate log, then a warning if the name is unchanged. The finisher lambda performs
 * the rename through the same flight log manager and shows any errors in a dialog. The command is
 * enabled only while a database is connected and a flight log is selected.
 */
package de.CalmeTro.skylog.ui.flightlogs;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.util.StringUtils;
import de.CalmeTro.skylog.util.check.Check;
import de.CalmeTro.skylog.util.jface.StringWizard;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.MessageEntry;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public final class RenameFlightLogHandler {

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell aShell, IDataManagerService aDms, @Named(IServiceConstants.ACTIVE_SELECTION) FlightLog aLog) {
		// A null selection has nothing to rename, so this fails before any wizard is built.
		if(aLog == null) {
			throw new IllegalArgumentException("log must not be null");
		}

		final IFlightLogManager fm = aDms.getDataManager().getFlightLogManager();

		final StringWizard.Configuration conf = new StringWizard.Configuration();
		conf.pageNameKey = "Wizard.page.RenameFlightLog";
		conf.titleKey = "Wizard.Title.RenameFlightLog";
		conf.descriptionKey = "Wizard.Description.RenameFlightLog";
		conf.labelKey = "Properties.Flightlog.name";
		conf.imagePath = "schreiben.gif";

		// The field is prefilled with the current name; submitting that name unchanged makes the
		// finisher return false without calling rename.
		conf.initialString = aLog.getName();

		conf.checker = s -> {
			if(StringUtils.isEmpty(s)) {
				return Check.revealError(Nls.instance.getString("Error.FlightLog.mustHaveName"));
			}

			// The candidate keeps the original owner and carries only the new name; the original
			// log is passed alongside so the manager can compare the two.
			final FlightLog candidate = new FlightLog(aLog.getOwner(), s);
			final MessageCollector checkResult = fm.checkAdmissibilityForRename(candidate, aLog);
			if(checkResult.hasErrors()) {
				// When there are several errors, only the one findAny picks is shown.
				final MessageEntry e = checkResult.getEntries().stream().filter(MessageEntry::isError).findAny().get();
				return Check.revealError(e.getMessage());
			}

			// This check runs after admissibility, so an unchanged name that the manager rejects
			// shows the error, not the warning.
			if(s.equals(aLog.getName())) {
				return Check.revealWarning(Nls.instance.getString("Warning.FlightLog.unchangedName"));
			}

			return Check.revealComplete();
		};

		conf.finisher = s -> {
			// An unchanged name returns false without touching the manager.
			if(s.equals(aLog.getName())) {
				return false;
			}
			final FlightLog renamedCandidate = new FlightLog(aLog.getOwner(), s);
			// Rename errors are shown in a dialog on the active shell, and finishing then returns
			// false.
			final MessageCollector checkResults = fm.rename(renamedCandidate, aLog);
			if(checkResults.hasErrors()) {
				MessageDialog.openForMessageCollector(aShell, checkResults);
			}
			return !checkResults.hasErrors();
		};

		final WizardDialog d = new WizardDialog(aShell, new StringWizard(conf));
		d.open();
	}

	@CanExecute
	public boolean canExecute(IDataManagerService aDms, @Named(IServiceConstants.ACTIVE_SELECTION) FlightLog aLog) {
		if(aDms.getDataManager().isDbConnected() && aLog != null) {
			return true;
		}

		return false;
	}
}
