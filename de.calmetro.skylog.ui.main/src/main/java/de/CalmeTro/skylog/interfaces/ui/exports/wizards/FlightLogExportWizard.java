/*
 * Runs the flight export wizard. addPages chooses a pilot and builds the single page: the owner of
 * the selected log, or else the selected person if that person owns at least one log.
 * performFinish then dispatches on the export method id chosen on the page. XML and CSV go through
 * a factory exporter, which gets the file, the filter, the pilot, encryption and Google Drive
 * settings and runs in the wizard container. Calc export first works out a flight number range,
 * then hands named properties to a contents creator that OoCalcController turns into a table. The
 * page field is set in addPages and read by every finish path, so addPages must run before
 * performFinish.
 */
package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.interfaces.OoExportTypes;
import de.CalmeTro.skylog.interfaces.exports.AbstractFlightsExporter;
import de.CalmeTro.skylog.interfaces.exports.FlightsExportFilterType;
import de.CalmeTro.skylog.interfaces.exports.IExporter;
import de.CalmeTro.skylog.oo.IOoDocumentContentsCreator;
import de.CalmeTro.skylog.oo.OoCalcController;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;

public class FlightLogExportWizard extends OoExportWizard {
	
	/*
	 * If we have a valid selected flight log, we can initialize everything from that.
	 * If only the selected person is known, we try to initialize with that if defined.
	 * */
	protected FlightLog		selectedFlightLog	= null;
	protected Person		selectedPerson	= null;
	
	/**
	 * Created in addPages; both finish methods read all export settings from it.
	 */
	private FlightLogExportWizardPage	page;
	
	public FlightLogExportWizard(MApplication app, EPartService es,
			EModelService ms) {
		super(app, es, ms);
	}
	
	/**
	 * @param selectedFlightLog	can be {@code null}
	 * @param selectedPerson	can be {@code null}
	 */
	
	public FlightLogExportWizard(MApplication app, EPartService es,
			EModelService ms, FlightLog selectedFlightLog, Person selectedPerson) {
		// Delegates to the three-argument constructor so the base wizard is set up first; either
		// selection may stay null, and with both null addPages hands the page a null pilot.
		this(app, es, ms);
		this.selectedFlightLog = selectedFlightLog;
		this.selectedPerson = selectedPerson;
	}
	
	@Override
	public void addPages() {
		Person pilot = null;
		// The owner of a selected log takes precedence over the selected person.
		if (selectedFlightLog != null) {
			pilot = selectedFlightLog.getOwner();
		}
		if( pilot == null && selectedPerson != null){
			// we don't know the pilot until now. Check for logs for the given person.
			// If at least 1 log was found for this person we use her.
			IFlightLogManager flManager = dataManager.getFlightLogManager();
			if( flManager.queryNoOfFlightLogsOwnedBy(selectedPerson) > 0 ){
				pilot = selectedPerson;
			}
		}
		// The pilot may still be null here; the page then keeps a flight range of 0 to 0 until a
		// pilot is chosen.
		page = new FlightLogExportWizardPage(getShell(), Nls.instance
				.getString("Wizard.page.ExportFlights1"), pilot);
		page.setTitle(Nls.instance.getString("Wizard.Title.ExportFlights"));
		page.setDescription(Nls.instance
				.getString("Wizard.Description.ExportFlights"));
		page.setImageDescriptor(getImageDescriptor("cessnaOOo96x47.gif"));
		addPage(page);
		// Sets the initial Finish state; checkPageComplete reports false while the page's
		// exportProperties is still null.
		page.setPageComplete(page.checkPageComplete());
	}
	
	@SuppressWarnings("synthetic-access")
	@Override
	public boolean performFinish() {
		// Method ids are the message keys offered by FlightsExportMethodsAdapter; any other id
		// ends in IllegalStateException rather than a false return.
		if ("ExportMethods.flights.openofficeCalc".equals(page.getExportMethod())) {
			finishExportOo();
			return true;
		}
		if ("ExportMethods.flights.xml".equals(page.getExportMethod()) || "ExportMethods.flights.csv".equals(page.getExportMethod())) {
			finishExportXmlorCsv();
			return true;
		}
		throw new IllegalStateException();
	}
	
	private void finishExportXmlorCsv() {
		File exportFile = page.getExportPath();
		String method = page.getExportMethod();
		FlightsExportFilterType type = page.getExportFilterType();
		// The factory resolves the exporter from the method id, so XML and CSV share this path.
		IExporter<FlightsExportFilterType> exporter = importExportServices.getExporterImporterFactory().getExporter(method);
		exporter.setExportFile(exportFile);
		exporter.setFilterType(type);
		// LOG filters by the selected log's name. RANGE needs the first and last flight numbers,
		// which are set through AbstractFlightsExporter, hence the cast. Other types need no extra
		// setting.
		switch (type) {
		case LOG:
			exporter.setFilterPattern(page.getLog().getName());
			break;
		case RANGE:
			((AbstractFlightsExporter) exporter).setRange(page.getFirstFlight(), page.getLastFlight());
			break;
		default:
			break;
		}
		exporter.setPerson(page.getPilot());
		boolean encrypt = page.isToBeEncrypted();
		exporter.setEncrypt(encrypt);
		setGoogleDriveSettings(exporter , page.isToBeUploadedToGoogleDrive());
		setNeedsProgressMonitor(true);
		IWizardContainer wizardContainer = this.getContainer();
		try {
			// Runs the exporter in the UI thread (fork false) without a cancel option; exceptions
			// from inside the run arrive wrapped in InvocationTargetException, so its cause is
			// reported.
			wizardContainer.run(false, false, (IRunnableWithProgress)exporter);
		} catch (InvocationTargetException e) {
			errorhandlerService.handleProgramError( IStatus.ERROR , e.getCause() , this.getClass());
		} catch (InterruptedException e) {
			errorhandlerService.handleProgramError( IStatus.ERROR , e , this.getClass());
			// Catching InterruptedException clears the thread's interrupt flag, so it is set again
			// here.
			Thread.currentThread().interrupt();
		}
	}
	
	@SuppressWarnings("synthetic-access")
	private void finishExportOo() {
		IOoDocumentContentsCreator contentsCreator;
		int min = 0;
		int max = 0;
		// min and max become the first and last flight numbers passed to the Calc document; they
		// stay 0 for a filter type not listed below.
		switch (page.getExportFilterType()) {
		case ALL:
			IFlightLogManager flightLogManager = dataManager.getFlightLogManager();
			// Sorting works on a copy. After sorting by date, the first log supplies the lowest
			// flight number and the last log the highest: logs covering 1 to 120 and 121 to 300
			// give min 1 and max 300. This relies on the pilot owning at least one log.
			List<FlightLog> logs = new ArrayList<FlightLog>(flightLogManager.queryByOwner(page.getPilot()));
			flightLogManager.sortLogsByDate(logs);
			min = logs.get(0).getFirstEntryCount();
			max = logs.get(logs.size() - 1).getLastEntryCount();
			break;
		case LOG:
			FlightLog log = page.getLog();
			min = log.getFirstEntryCount();
			max = log.getLastEntryCount();
			break;
		case RANGE:
			min = page.getFirstFlight();
			max = page.getLastFlight();
			break;
		case ALL_LOGS:
			// checkPageComplete on the page also rejects ALL_LOGS combined with the Calc method.
			throw new IllegalStateException("Cannot export ALL_LOGS with OOo Calc");
		default:
			break;
		}
		// Everything the Calc export needs is passed as named properties, including the range
		// resolved above as firstFlight and lastFlight.
		contentsCreator = this.getContentsCreator(OoExportTypes.FLIGHTS);
		contentsCreator.setProperty("shell", getShell());
		contentsCreator.setProperty("errorHandlerService", errorhandlerService);
		contentsCreator.setProperty("dataManager", dataManager);
		contentsCreator.setProperty("pilot", page.getPilot());
		contentsCreator.setProperty("firstFlight", min);
		contentsCreator.setProperty("lastFlight", max);
		contentsCreator.setProperty("documentPath", page.getExportPath());
		boolean upload = page.isToBeUploadedToGoogleDrive();
		setGoogleDriveSettings(contentsCreator, upload);
		// A new controller is created for each export and builds the Calc table from the
		// configured creator.
		OoCalcController calcController = new OoCalcController(errorhandlerService, importExportServices, this.getShell());
		calcController.createTable(contentsCreator);
	}
	
	/**
	 * Reports the cause of the given exception at error level through the wizard's error handler.
	 */
	@Override
	protected void programError(Exception e, String msg) {
		// make package wide accessible
		errorhandlerService.handleProgramError( IStatus.ERROR , e.getCause() , this.getClass());
	}
	
}
