/*
 * Parses a "syllabuses" XML document into Syllabus objects and stores them through the data
 * manager's syllabus manager in one bulk call. importObjects sizes the progress monitor and
 * delegates to internalImportObjects. That method turns each node in the inherited importNodes
 * into a Syllabus via createFromNode, whose helpers read the licence, aspired ratings and exercise
 * templates. A syllabus whose parsing added an error is left out and counted as erroneous. The
 * rest go to importNewSyllabuses, whose counters feed a summary remark placed ahead of all
 * collected messages.
 */
package de.CalmeTro.skylog.interfaces.imports;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.ISyllabusManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.skylog.interfaces.exports.TimeXsDurationTransformator;
import de.CalmeTro.util.MessageCollector;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SyllabusesXmlImporter extends AbstractImporter implements IImporter { 
	/**
	 * Set by importObjects to the result of internalImportObjects. Its getter creates it lazily,
	 * so callers never receive null.
	 */
	private MessageCollector importMessageCollector;
	
	public SyllabusesXmlImporter(final IDataManager dm) {
		super(dm);
	}

	public MessageCollector getImportMessageCollector() {
		if (importMessageCollector == null)
			importMessageCollector = new MessageCollector();
		return importMessageCollector;
	}

	@Override
	protected String getImportObjectTag() {
		return "syllabus";
	}

	@Override
	protected String getImportContainerTag() {
		return "syllabuses";
	}

	@Override
	protected void importObjects() {
		int noOfSyllabuses = importNodes != null ? importNodes.getLength() : 0;
		// Two work units per syllabus: the parse loop reports one per syllabus, and the monitor is
		// also passed on to importNewSyllabuses. For 3 syllabuses the task has 6 units, 3 of them
		// used by the parse loop.
		int steps = 2 * noOfSyllabuses;
		if (monitor != null) {
			monitor.beginTask(Nls.instance.getFormattedTemplate("Wizard.ImportSyllabuses.progressMain", 
				new Object[] {noOfSyllabuses, importFile.getName()}), 
				steps);
		}

		if (noOfSyllabuses == 0) {
			if (monitor != null) {
				// A fresh ImportCounters supplies the numbers for the empty summary, and the
				// dialog is shown only when a monitor exists.
				counters = new ImportCounters();
				final MessageCollector resultMessage = new MessageCollector();
				resultMessage.addRemark(null,
					Nls.instance.getFormattedTemplate("Error.ImportSyllabuses.results", 
						new Object[] {counters.registered, counters.erronous, counters.replaced, counters.merged}));
				MessageDialog.openForMessageCollector(null, resultMessage);
			}
			return;
		}

		importMessageCollector = internalImportObjects();
		// The full result, summary plus messages, is shown only when running with a monitor.
		if (monitor != null) {
			MessageDialog.openForMessageCollector(null, importMessageCollector);
		}
	}

	/**
	 * Use datamanager to import file objects.
	 * <p>
	 * importNodes is a collection of DOM nodes which are created from
	 * the XML document at hand.
	 * </p>
	 * 
	 */
	MessageCollector internalImportObjects() {
		// importNodes must be non-null here; importObjects calls this method only after finding at
		// least one node.
		int noOfSyllabuses = importNodes.getLength();
		MessageCollector mc = new MessageCollector();

		List<Syllabus> syllabuses = new ArrayList<Syllabus>(noOfSyllabuses);
		
		int errorLogs = 0;
		for (int i = 0; i < noOfSyllabuses; i++) {
			// loop node list and 
			// create syllabus objects
			Node logNode = importNodes.item(i);
			// Errors are detected by counting type-2 entries before and after parsing. For
			// example, if the collector held 1 such entry and a bad duration added another, 2 > 1,
			// so the syllabus is dropped with a warning naming it.
			int noOfErrors = mc.noOfEntriesOfType(2);
			Syllabus syllabus = createFromNode(logNode, mc);
			assert (syllabus != null);
			// newErrors == true -> syllabus not to store
			boolean newErrors = mc.noOfEntriesOfType(2) > noOfErrors;
			if (newErrors) {
				errorLogs++;
				String msg = Nls.instance.getFormattedTemplate("Warning.ImportSyllabuses.syllabusNotImportedWithName",
						new Object[]{syllabus.getName()});
				mc.addWarning(syllabus, msg);
			}
			else {
				syllabuses.add(syllabus);
			}
			if (monitor != null) {
				monitor.worked(1);
			}
		}
		
		// Now bulk register all syllabuses in one go;
		// duplicates are handled according to duplicateOptions
		ISyllabusManager lManager = datamanager.getSyllabusManager();
		// Duplicate handling is left to the manager according to duplicateOptions, and the
		// returned counters replace the importer's counters field.
		counters = lManager.importNewSyllabuses(syllabuses, duplicateOptions, mc, monitor);
	
		// When running as a sub-task, the caller is left to call done().
		if (!isSubTask) {
			if (monitor != null)
				monitor.done();
		}

		// adjust result message
		counters.erronous += errorLogs;

		// add number message to mc
		final MessageCollector resultMessage = new MessageCollector();
		// The erroneous count here already includes syllabuses dropped during parsing, which never
		// reached the manager; for example, 1 from the manager plus 2 dropped gives 3.
		resultMessage.addRemark(null,
			Nls.instance.getFormattedTemplate("Error.ImportSyllabuses.results", 
				new Object[] {counters.registered, counters.erronous, counters.replaced, counters.merged}));
		resultMessage.addAll(mc);
		
		return resultMessage;
	}
	
	/**
	 * Only the name attribute is required; the aspired licence and reference are set only when
	 * present. Every exerciseTemplate element at any depth becomes a template added in document
	 * order. Duration errors are reported into the passed collector rather than thrown.
	 */
	private Syllabus createFromNode(final Node syllabusNode,  
			final MessageCollector syllabusImportResults)
	{
		Element syllabusElement = (Element) syllabusNode;
        NamedNodeMap attributes = syllabusNode.getAttributes();
        
        // basic data from attributes
        String name = getRequiredStringAttribute(attributes, "name");
        Syllabus syllabus = new Syllabus(name);
        LicenceTitle aspiredLicence = getOptionalLicenceTitleAttribut(attributes);
        if (aspiredLicence != null) {
        	syllabus.setAspiredLicence(aspiredLicence);
        }
        String ref = getOptionalStringAttribute(attributes, "reference");
        if (ref != null) {
        	syllabus.setReference(ref);
        }
        
        // aspired ratings
        addAspiredRatingsFromLogElement(syllabusElement, syllabus);
        
        // ExerciseTemplate
		NodeList exercisesNodes = syllabusElement.getElementsByTagNameNS("http://www.skylog.example/skylog", 
				"exerciseTemplate");
		// create exercise objects
    	int noOfExercises = exercisesNodes.getLength();
    	for (int i = 0; i < noOfExercises; i++)
    	{
    		// loop node list
    		Node exerciseNode = exercisesNodes.item(i);
			ExerciseTemplate t = createExerciseTemplateFromNode(exerciseNode, syllabus, syllabusImportResults);
    		syllabus.addExercise(t);
    	}

		return syllabus;
	}
	
	/**
	 * An absent attribute gives null, so the caller leaves the licence unset; a present name is
	 * resolved by LicenceTitle.fromName.
	 */
	private LicenceTitle getOptionalLicenceTitleAttribut(final NamedNodeMap attributes) {
		String title = getOptionalStringAttribute(attributes, "aspiredLicence");
		return title == null ? null : LicenceTitle.fromName (title);
	}
	
	/**
	 * Only the first aspiredRatings element is read, and it is optional. Class ratings are added
	 * before rating types.
	 */
	private void addAspiredRatingsFromLogElement(final Element syllabusElement, Syllabus syllabus) {
		Element arElement = (Element) syllabusElement.getElementsByTagNameNS("http://www.skylog.example/skylog", 
				"aspiredRatings").item(0);
		
		// optional
		if (arElement == null) {
			return;
		}
		
		for (AircraftClass acc : getOptionalClassRatings(arElement)) {
			syllabus.addAspiredRating(acc);
		}
		for (RatingType rt : getOptionalRatings(arElement)) {
			syllabus.addAspiredRating(rt);
		}
	}
	
	/**
	 * Each classRating element must carry a "rating" attribute, whose value is resolved with
	 * AircraftClass.forName. The list is empty when there are none.
	 */
	private List<AircraftClass> getOptionalClassRatings(final Element ratingsElement) {
		List<AircraftClass> ratings = new ArrayList<AircraftClass>();
		
		NodeList rNodes = ratingsElement.getElementsByTagNameNS("http://www.skylog.example/skylog", 
				"classRating");
		for (int i = 0; i < rNodes.getLength(); i++) {
			Node n = rNodes.item(i);
			NamedNodeMap attributes = n.getAttributes();
			String acClassName = getRequiredStringAttribute(attributes, "rating");
			AircraftClass acc = AircraftClass.forName(acClassName);
			ratings.add(acc);
		}
		
		return ratings;
	}
	
	/**
	 * Matches elements by the exact local name "rating", so classRating elements are not picked up
	 * here; each value is resolved with RatingType.forName.
	 */
	private List<RatingType> getOptionalRatings(final Element ratingsElement) {
		List<RatingType> ratings = new ArrayList<RatingType>();
		
		NodeList rNodes = ratingsElement.getElementsByTagNameNS("http://www.skylog.example/skylog", 
				"rating");
		for (int i = 0; i < rNodes.getLength(); i++) {
			Node n = rNodes.item(i);
			NamedNodeMap attributes = n.getAttributes();
			String ratingTypeName = getRequiredStringAttribute(attributes, "rating");
			RatingType rt = RatingType.forName(ratingTypeName);
			ratings.add(rt);
		}
		
		return ratings;
	}
	
	private ExerciseTemplate createExerciseTemplateFromNode(final Node exerciseNode, 
			final Syllabus syllabus, 
			final MessageCollector syllabusImportResults)
	{
	    // The template is bound to its syllabus on creation. exerciseId is required; reference and
	    // objective are optional.
	    ExerciseTemplate tmpl = new ExerciseTemplate(syllabus);

	    NamedNodeMap attributes = exerciseNode.getAttributes();
	    // get required attributes
	    String s = getRequiredStringAttribute(attributes, "exerciseId");
	    tmpl.setExerciseId(s);
	    
	    // get optional attributes
	    s = getOptionalStringAttribute(attributes, "reference");
	    if (s != null) {
	    	tmpl.setReference(s);
	    }
	    s = getOptionalStringAttribute(attributes, "objective");
	    if (s != null) {
	    	tmpl.setObjective(s);
	    }
		
	    TimeXsDurationTransformator trafo = new TimeXsDurationTransformator();
	    // Holds the value being parsed so the error message can name the one that failed.
	    String xsDuration = "";
	    // A parse failure aborts the rest of the block, so a bad dualHours also skips soloHours.
	    // The error is added against the syllabus, which makes internalImportObjects drop the
	    // whole syllabus, yet the partly filled template is still returned.
	    try {
	        Node n = attributes.getNamedItem("dualHours");
	        if (n != null) {
	        	xsDuration = n.getNodeValue();
	        	tmpl.setDualHours(trafo.time(xsDuration));
	        }
	        n = attributes.getNamedItem("soloHours");
	        if (n != null) {
	        	xsDuration = n.getNodeValue();
	        	tmpl.setSoloHours(trafo.time(xsDuration));
	        }

	    } catch (ParseException pex) {
			String msg = Nls.instance.getFormattedTemplate("Error.ImportSyllabuses.durationFormatUnknown",
					new Object[] {syllabus.getName(), xsDuration});
			syllabusImportResults.addError(syllabus, msg);
	    }

		return tmpl;
	}
}
