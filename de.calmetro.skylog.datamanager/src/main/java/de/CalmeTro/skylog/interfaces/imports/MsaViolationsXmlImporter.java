/*
 * Imports minimum-safe-altitude violations from the XML nodes selected by the inherited importer,
 * each holding a location, a time and a nested flight reference with a log owner. Each node is
 * resolved to a stored flight through FlightFinder, and unresolved nodes become error messages and
 * are dropped. The resolved violations go in one batch to the data manager's violation manager,
 * which receives the duplicate options and returns the counters for a results summary. That
 * summary is shown in a message dialog only when a progress monitor is present.
 */
package de.CalmeTro.skylog.interfaces.imports;

import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IMinimumSafeAltitudeViolationManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.Time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MsaViolationsXmlImporter extends AbstractImporter implements IImporter {
	private final FlightFinder flightFinder;
	/**
	 * This default-locale format only prints the flight date in error messages, while XML dates
	 * are parsed with getXmlDateParser.
	 */
	private final DateFormat dateFormatter;
	
	public MsaViolationsXmlImporter(IDataManager dm) {
		super(dm);
		this.flightFinder = new FlightFinder(dm);
		this.dateFormatter = DateFormat.getDateInstance();
	}

	@Override
	protected String getImportObjectTag() {
		return "minimumSafeAltitudeViolation";
	}
	
	@Override
	protected String getImportContainerTag() {
		return "minimumSafeAltitudeViolations";
	}
	
	@Override
	protected void importObjects() {
		int noOfMsaVs = importNodes != null ? importNodes.getLength() : 0;
		// The task gets two progress units per node: the node loop reports one each, and the
		// monitor is then handed to the manager's import.
		int steps = 2*noOfMsaVs;
		if (monitor != null) {
			monitor.beginTask(Nls.instance.getFormattedTemplate("Wizard.ImportMsaViolations.progressMain", noOfMsaVs, importFile.getName()), steps);
		}
		// With no nodes, fresh counters are set and a summary built from them is shown, but only
		// when a monitor exists.
		if (noOfMsaVs == 0) {
			if (monitor != null) {
				counters = new ImportCounters();
				MessageCollector resultMessage = new MessageCollector();
				resultMessage.addRemark(null, 
							Nls.instance.getFormattedTemplate("Error.ImportMsaViolations.results", 
							counters.registered, counters.erronous, counters.replaced, counters.merged));
				MessageDialog.openForMessageCollector(null, resultMessage);
			}
			return;
		}
		MessageCollector resultMessage = internalImportObjects();
		if (monitor != null) {
			MessageDialog.openForMessageCollector(null, resultMessage);
		}
	}

	MessageCollector internalImportObjects() {
		int noOfMsaVs = importNodes.getLength();
		MessageCollector mc = new MessageCollector();
		List<MinimumSafeAltitudeViolation> violations = new ArrayList<MinimumSafeAltitudeViolation>(noOfMsaVs);
		for (int i=0; i<noOfMsaVs; i++) {
			Node msaViolationNode = importNodes.item(i);
			MinimumSafeAltitudeViolation msav = createFromNode(msaViolationNode, mc);
			if (msav != null) violations.add(msav);
			if (monitor != null) {
				monitor.worked(1);
			}
		}
	
		IMinimumSafeAltitudeViolationManager msavManager = datamanager.getMinimumSafeAltitudeViolationManager();
		counters = msavManager.importNewMinimumSafeAltitudeViolation(violations, duplicateOptions, mc, monitor);
		// For subtask imports, finishing the monitor is left to the caller.
		if (!isSubTask && monitor!=null) monitor.done();
		MessageCollector resultMessage = new MessageCollector();
		resultMessage.addRemark(null, Nls.instance.getFormattedTemplate("Error.ImportMsaViolations.results", 
				counters.registered, counters.erronous, counters.replaced, counters.merged));
		// The summary remark comes first, followed by the messages collected in mc while parsing
		// nodes and importing.
		resultMessage.addAll(mc);
		return resultMessage; 
	}

	private MinimumSafeAltitudeViolation createFromNode(Node msaViolationNode, MessageCollector msavImportResults) {
		NamedNodeMap attributes = msaViolationNode.getAttributes();
		String loc = getRequiredStringAttribute(attributes, "location");
		Time t = getRequiredTimeAttribute(attributes, "time");
		FlightFinder.FlightQuery flightRef = queryFlightRefFromElement((Element)msaViolationNode, msavImportResults);
		flightRef.timeDuringFlight = t;
		flightFinder.findFlight(flightRef);
		// On failure the flight date is printed as empty text when the reference has no date. Null
		// is returned so the node is left out of the batch.
		if (!flightRef.isSuccessful()) {
			msavImportResults.addError(null, Nls.instance.getFormattedTemplate("Error.ImportMsaViolations.referencedFlightMissing",
						flightRef.dateOfFlight != null ? dateFormatter.format(flightRef.dateOfFlight) : "",
						flightRef.timeDuringFlight.format("HH:mm"),
						flightRef.logOwner.getFullName(),
						flightRef.flightNo));
			return null;
		} else {
			return new MinimumSafeAltitudeViolation(flightRef.flight, t, loc);
		}
	}

	private FlightFinder.FlightQuery queryFlightRefFromElement(Element element, MessageCollector msavImportResults) {
		SimpleDateFormat aDateFormatter = getXmlDateParser();
		// Only the first flight element in the skylog namespace is read, and within it only the
		// first logOwner element.
		Element fRefElement = (Element)element.getElementsByTagNameNS("http://www.skylog.example/skylog", "flight").item(0);
		NamedNodeMap attributes = fRefElement.getAttributes();
		String logName	= getOptionalStringAttribute(attributes, "logName");
		int flightNo	= getRequiredIntAttribute(attributes,"flightNo");
		Date date		= getOptionalDateAttribute(attributes, "date", aDateFormatter);
		Element pRefElement = (Element)fRefElement.getElementsByTagNameNS("http://www.skylog.example/skylog", "logOwner").item(0);
		Person owner = queryPersonFromRefElement(pRefElement, msavImportResults, null);
		return new FlightFinder.FlightQuery(flightNo, logName, owner, date, null);
	}
	
	/**
	 * Records the missing person as an error in the given collector, built from the surname, first
	 * name and middle name.
	 */
	@Override
	protected void reportMissingPerson(String logName, MessageCollector mc,
			String name, String firstName, String middleName) {
		String msg = Nls.instance.getFormattedTemplate("Error.ImportMsaViolations.referencedPersonMissing", name, firstName, middleName);
		mc.addError(null, msg);
	}

}
