package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;
import de.CalmeTro.skylog.interfaces.imports.updates.LessonUpdate;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;
import de.CalmeTro.util.Time;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/** Page of the flight time data import wizard. It presents the list
 * of imported records and gives the user the
 * opportunity to complete the imported values.
 * 
 */
class FlightTimeLoggerDataImportWizardCompleteRecordsPage extends WizardPage implements IWizardPage {
	
	/** This is the UI widget that constitutes the UI contents of this page. */
	protected FlightTimeLoggerRecordsCompleterComposite recordsComposite;
	
	/** Number of available MSAV records. */
	private int noOfAvailableMsavRecords = 0;
	
	/** Constructor: Create a wizard page with the given title.
	 * @param pageName Title of the wizard page.
	 */
	FlightTimeLoggerDataImportWizardCompleteRecordsPage(String pageName) {
		// The page has no error until createControl builds its composite and runs the first check.
		super(pageName);
	}
	
	/** {@inheritDoc} */
	public void createControl(Composite parent) {
		// The composite must exist before checkPageComplete runs, since every check reads from it;
		// the listener lets the composite trigger a recheck on edits.
		recordsComposite = new FlightTimeLoggerRecordsCompleterComposite(new PageCompleteListener(this), parent, SWT.NONE);
		setControl(recordsComposite);	
		setPageComplete(checkPageComplete());
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean checkPageComplete() {
		// All checks run even after one fails, so each later failure overwrites the error message;
		// the last failing check is the one the user sees.
		boolean complete = true;
		boolean canImport = recordsComposite.canImportAllRecords();
		boolean nonUniqueMatches = recordsComposite.hasNonUniqueMatches();
		if (!canImport) {
			setErrorMessage(Nls.instance.getString("Error.FlightTimeLogger.incompleteRecords"));
			complete = false;
		}
		Person p = recordsComposite.isStudentLogMissing();
		if (p != null) {
			setErrorMessage(Nls.instance.getFormattedTemplate("Error.FlightTimeLogger.lessonIndicatorNoLog", p.getFullName()));
			complete = false;
		}
		if (!recordsComposite.isCreateLessonIndicatorSequenceConsistent()) {
			setErrorMessage(Nls.instance.getString("Error.FlightTimeLogger.inconsistentLessonIndicatorSeq"));
			complete = false;
		}
		// check whether times in records are correctly ordered
		if (!checkTimes()) {
			setErrorMessage(Nls.instance.getString("Error.FlightTimeLogger.timesOverlapping"));
			complete = false;
		}
		// check whether times in first record overlap with last entry in log
		if (!checkFlightLog()) {
			setErrorMessage(Nls.instance.getString("Error.FlightTimeLogger.timesOverlappingWithLog"));
			complete = false;
		}
		if (complete) {
			setErrorMessage(null);
			if (noOfAvailableMsavRecords > 0) {
				// When both MSAV records and non-unique matches exist, the non-unique warning
				// below replaces this message.
				setMessage(Nls.instance.getFormattedTemplate("Messages.FlightTimeLogger.msavAvailable", noOfAvailableMsavRecords), WizardPage.INFORMATION);
			}
			if (nonUniqueMatches) {
				setMessage(Nls.instance.getString("Warning.FlightTimeLogger.nonUniqueRecords"), WizardPage.INFORMATION);
			}
		}
		return complete;
	}
	
	/** Check whether the first record to be imported in the log is situated later
	 * than the last entry in the log.
	 */
	private boolean checkFlightLog() {
		FlightLog log = recordsComposite.getLog();
		// Without a log or a last entry there is nothing to overlap, so the page is not blocked.
		if (log == null) {
			return true;
		}
		FlightLogEntry f = log.getLastEntry();
		if (f == null) {
			return true;
		}
		Time end = f.getOnBlockOrLandingTime();
		Date last = f.getDateOfFlight();
		List<FlightTimeLoggerRecord> records = recordsComposite.getCompletedRecords();
		if (records == null || records.isEmpty()) {
			return true;
		}
		FlightTimeLoggerRecord r = records.get(0);
		// A record starts at block-off if known, else at take-off.
		Time start = (r.getBlockOffTime() != null) ?
			r.getBlockOffTime() :
			r.getTakeOffTime();
		Date date = r.getDateOfFlight();
		// Dates decide first; clock times are compared only when both fall on the same date.
		if (date.after(last)) {
			return true;
		}
		if (date.before(last)) {
			return false;
		}
		// Equal start and end counts as ordered, so a flight may begin exactly when the previous
		// one ended.
		return ! start.before(end);
	}
	
	/** Check the computed times of the complete records to verify
	 *  that they are correctly ordered.
	 */
	private boolean checkTimes() {
		boolean ok = true;
		List<FlightTimeLoggerRecord> records = recordsComposite.getCompletedRecords();
		// Unlike checkFlightLog, an empty list simply skips the loop and passes.
		if (records == null) {
			return true;
		}
		Time lastEndOfFlight = null;
		Date dateOfLastFlight = null;
		// check whether records are correctly ordered
		for (FlightTimeLoggerRecord r : records) {
			Date d = r.getDateOfFlight();
			Time off = r.getBlockOffTime();
			Time t = r.getTakeOffTime();
			Time l = r.getLandingTime();
			Time on = r.getBlockOnTime();
			// Each record must be internally ordered as well as ordered relative to its
			// predecessor.
			ok &= FlightLogEntry.checkTimesOrdering(off, t, l, on);
			Time start = (off != null) ?
				off : t;
			if (dateOfLastFlight != null) {
				if (d.before(dateOfLastFlight)) {
					ok = false;
				} else if (d.after(dateOfLastFlight)) {
					// An end time with a day count carries past midnight; only then can a flight
					// on a later date still overlap.
					if (lastEndOfFlight.getDays() > 0) {
						long diff = d.getTime() - dateOfLastFlight.getTime();
						// Whole days between the two dates, truncated; e.g. 36 hours of difference
						// gives 1.
						long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
						// Example: previous flight ends at day 1, 01:30 and the next is dated one
						// day later, so days equals 1 and its start must be at or after 01:30.
						if (lastEndOfFlight.getDays() > days) {
							ok = false;
						} else if (lastEndOfFlight.getDays() == days) {
							Time lastEndOfFlightWithoutDays = new Time(
									lastEndOfFlight.getHours(),
									lastEndOfFlight.getMinutes(),
									lastEndOfFlight.getSeconds());
							ok &= ! start.before(lastEndOfFlightWithoutDays);
						}
					}
				} 
				// same date -> compare times
				else {
					ok &= ! start.before(lastEndOfFlight);
				}
			}
			// The next record is compared to block-on if known, else landing.
			lastEndOfFlight = (on != null) ?
				on : l;
			dateOfLastFlight = d;
		}
		return ok;
	}
		
	/** Set the flight log used to check the selected records.
	 * @param aLog Flight log used to display records and check them.
	 */
	void setFlightLog(FlightLog aLog) {
		recordsComposite.setFlightLog(aLog);
	}
	
	/** Set the records to be displayed and checked in the composite.
	 * @param records List of records to be displayed in the UI.
	 */
	void setRecords(List<FlightTimeLoggerRecord> records) {
		recordsComposite.setRecords(records);
	}

	/** Set the number of available MSAV records.
	 * @param noOfAvailableMsavRecords Number of MSAV records in the source file.
	 */
	void setNoOfAvailableMsavRecords(int noOfAvailableMsavRecords) {
		this.noOfAvailableMsavRecords = noOfAvailableMsavRecords;
	}
	
	/** Get the completed records present on this composite. */
	List<FlightTimeLoggerRecord> getCompletedRecords() {
		return recordsComposite.getCompletedRecords();
	}
	
	/** Get the additional information initialized from the dialog. */
	Map<FlightTimeLoggerRecord, LessonUpdate> getAdditionalTrainingInfos() {
		return recordsComposite.getAdditionalTrainingInfos();
	}

}
