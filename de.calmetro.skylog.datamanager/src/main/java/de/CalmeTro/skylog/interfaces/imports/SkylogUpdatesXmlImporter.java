/*
 * Reads a student-log update XML file into an in-memory Updates object; it does not write anything
 * to storage. computeImportNodes finds the first namespaced "updates" container. For each tag in
 * UPDATE_TAGS, it gathers every descendant element with that tag into importNodeList.
 * importObjects then sizes the progress monitor from those lists and calls internalImportObjects.
 * That method turns each studentLogUpdate element into a StudentLogUpdate holding its lesson
 * updates, and each lesson holds references to its started and completed exercises. Result and
 * error messages end up in importMessageCollector, and the parsed data is read through getUpdates.
 */
package de.CalmeTro.skylog.interfaces.imports;

import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.interfaces.imports.updates.ExerciseTemplateReference;
import de.CalmeTro.skylog.interfaces.imports.updates.LessonUpdate;
import de.CalmeTro.skylog.interfaces.imports.updates.StudentLogUpdate;
import de.CalmeTro.skylog.interfaces.imports.updates.Updates;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.Time;

import java.io.File;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SkylogUpdatesXmlImporter extends AbstractImporter implements IImporter {
	private static final String TAG_UPDATES_TAG		= "updates";
	
	private static final String TAG_STUDENTLOG_UPDATE	= "studentLogUpdate";
	
	// attributes of an student log update
	private static final String ATTR_STUDENT_FULL_NAME 			= "studentFullName";
	private static final String ATTR_ASPIRED_RATINGS_LIST		= "aspiredRatingsList";
	private static final String ATTR_ASPIRED_LICENCE_TITLE		= "aspiredLicenceTitle";
	
	// content of student log update
	private static final String TAG_LESSON_UPDATE 		= "lessonUpdate";
	private static final String TAG_EXERCISE_STARTED	= "exerciseStarted";
	private static final String TAG_EXERCISE_COMPLETED 	= "exerciseCompleted";
	
	// attributes of an exercise reference
	private static final String ATTR_SYLLABUS				= "syllabus";
	private static final String ATTR_EXERCISE_ID			= "exerciseId";
	
	/**
	 * Tags whose elements are collected, one NodeList per entry, in this order.
	 * computeImportNodes, getNoOfUpdates and internalImportObjects all walk the resulting array by
	 * index.
	 */
	private static final String [] UPDATE_TAGS	= new String [] { TAG_STUDENTLOG_UPDATE };
	
	private MessageCollector importMessageCollector;
	
	/**
	 * Holds one list per entry of UPDATE_TAGS. It stays null until computeImportNodes finds a
	 * container, and getNoOfUpdates treats null as zero updates.
	 */
	private NodeList[] importNodeList;
	
	/**
	 * Built once from the data manager in the constructor. Every parsed StudentLogUpdate is
	 * appended here, and its update count feeds the result remark.
	 */
	private final Updates updates;
	
	public SkylogUpdatesXmlImporter(final IDataManager dm, final File importfile) {
		super(dm);
		updates = new Updates(dm);
		setImportFile(importfile);
	}
	
	/**
	 * @return the updates
	 */
	public Updates getUpdates() {
		return updates;
	}

	/**
	 * Created lazily so callers never get null; before an import has run it returns an empty
	 * collector. importObjects replaces it with the result of internalImportObjects.
	 */
	public MessageCollector getImportMessageCollector() {
		if (importMessageCollector == null)
			importMessageCollector = new MessageCollector();
		return importMessageCollector;
	}

	@Override
	void computeImportNodes() {
    	// There may be different top containers
    	// TODO we only allow one container for now, not sure if
    	//      we need more
    	NodeList containers = domDocument.getElementsByTagNameNS("http://www.skylog.example/skylog", 
    			getImportContainerTag());
    	// With no container, importNodes is cleared and importNodeList keeps its previous value,
    	// so a fresh importer reports zero updates.
    	if (containers.getLength() == 0) {
    		importNodes	= null;
    		return;
    	}
    	
    	// Only the first container is searched, and getElementsByTagNameNS matches descendants at
    	// any depth, not just direct children. Because UPDATE_TAGS holds one tag, the array gets
    	// exactly one list.
    	Element container = (Element) containers.item(0);
    	importNodeList = new NodeList[UPDATE_TAGS.length];
    	int i = 0;
    	for (String importObjectTag : UPDATE_TAGS) {
    		importNodeList[i++] = container.getElementsByTagNameNS("http://www.skylog.example/skylog", 
    			importObjectTag);
    	}
	}

	/*
	 * This method should never be called for this type of importer
	 */
	@Override
	@SuppressWarnings("unused")
	protected String getImportObjectTag() {
		// not used ...
		throw new IllegalStateException("unused for this kind of importer!");
	}

	@Override
	protected String getImportContainerTag() {
		return TAG_UPDATES_TAG;
	}

	/**
	 * Sums the list lengths; for example, lists of 3 and 2 nodes give 5. This total is the
	 * monitor's work count and matches the one worked(1) call per node in internalImportObjects.
	 */
	private int getNoOfUpdates() {
		int noUpdates = 0;
		if (importNodeList != null) {
			for (int i = 0; i < importNodeList.length; i++) {
				noUpdates += importNodeList[i].getLength();
			}
			return noUpdates;
		}
		return noUpdates;
	}

	@Override
	protected void importObjects() {
		int noUpdates = getNoOfUpdates();
		if (monitor != null) {
			monitor.beginTask(Nls.instance.getFormattedTemplate("Wizard.ImportUpdates.progressMain", 
				new Object[] {noUpdates, importFile.getName()}), 
				noUpdates);
		}

		// With nothing to import, the result remark is shown in a dialog only when a monitor is
		// present. Without a monitor the method returns silently and leaves importMessageCollector
		// as it was.
		if (noUpdates == 0) {
			if (monitor != null) {
				final MessageCollector resultMessage = new MessageCollector();
				resultMessage.addRemark(null,
					Nls.instance.getFormattedTemplate("Error.ImportUpdates.results", 
						new Object[] {noUpdates}));
				MessageDialog.openForMessageCollector(null, resultMessage);
			}
			return;
		}

		importMessageCollector = internalImportObjects();
	}
	
	MessageCollector internalImportObjects() {
		MessageCollector mc = new MessageCollector();

		for (int j = 0; j < importNodeList.length; j++) {
			// The shared importNodes field is pointed at each list in turn, so after the loop it
			// holds the last list.
			importNodes = importNodeList[j];
			int noOfUpdates = importNodes.getLength();
			for (int i = 0; i < noOfUpdates; i++) {
				Node updateNode = importNodes.item(i);
				String updateTag = updateNode.getLocalName();
				// Dispatch goes by the element's local name. A name without a handler gets an
				// error entry keyed by that name, and the loop moves on while still counting the
				// node as worked.
				if (TAG_STUDENTLOG_UPDATE.equals(updateTag)) {
					StudentLogUpdate studentLogUpdate = createStudentLogUpdateFromNode(updateNode);
					updates.addStudentLogUpdate(studentLogUpdate);
				}
				else {
					// unknown update tag
					// we signal an error, but continue with next update
					mc.addError(updateTag,
							Nls.instance.getFormattedTemplate("Error.ImportUpdates.unknownUpdateType",
									new Object[] {updateTag}));
				}
				if (monitor != null) {
					monitor.worked(1);
				}
			}
		}
		
		if (monitor != null) {
			monitor.done();
		}
		
		// The summary remark comes first, followed by every error collected in the loop, so the
		// dialog shows the count before the details.
		final MessageCollector resultMessage = new MessageCollector();
		resultMessage.addRemark(null,
			Nls.instance.getFormattedTemplate("Error.ImportUpdates.results", 
				new Object[] {updates.getUpdateCount()}));
		resultMessage.addAll(mc);
		return resultMessage;
	}

	/**
	 * All three attributes are read with the required-attribute helper before the object is built.
	 * Lessons are gathered from any depth below the log element, in document order.
	 */
	private StudentLogUpdate createStudentLogUpdateFromNode(final Node logNode) {
        NamedNodeMap attributes = logNode.getAttributes();
        String studentFullName = getRequiredStringAttribute(attributes, ATTR_STUDENT_FULL_NAME);
        String aspiredRatingNames = getRequiredStringAttribute(attributes, ATTR_ASPIRED_RATINGS_LIST);
        String aspiredLicenceTitle = getRequiredStringAttribute(attributes, ATTR_ASPIRED_LICENCE_TITLE);
		StudentLogUpdate logUpdate = new StudentLogUpdate(studentFullName, aspiredRatingNames, aspiredLicenceTitle);
		Element logElement = (Element) logNode;
		NodeList lessonNodes = logElement.getElementsByTagNameNS("http://www.skylog.example/skylog", 
				TAG_LESSON_UPDATE);
    	for (int i = 0; i < lessonNodes.getLength(); i++) {
    		// loop node list
    		Node lesson = lessonNodes.item(i);
    		LessonUpdate lessonUpdate = createLessonUpdateFromNode(lesson);
    		if (lessonUpdate != null) {
    			logUpdate.addLessonUpdate(lessonUpdate);
    		}
    	}
		return logUpdate;
	}

	/**
	 * Only the date is required, and it is read with the XML date parser. Every other attribute is
	 * applied only when present, so an absent one leaves the LessonUpdate's own value in place.
	 * One local variable per kind (Integer, Time, Boolean) is reused across attributes of that
	 * kind.
	 */
	private LessonUpdate createLessonUpdateFromNode(final Node lessonNode) {
		NamedNodeMap attributes = lessonNode.getAttributes();
		Date d = getRequiredDateAttribute (attributes, 
				"date",
				getXmlDateParser());
		LessonUpdate lessonUpdate = new LessonUpdate(d);
		
		// optional attributes
		Integer i = getOptionalIntAttribute(attributes, "no");
		if (i != null) {
			lessonUpdate.setCount(i);
		}
		
		Time t = getOptionalTimeAttribute(attributes, "timeAirborne");
		if (t != null) {
			lessonUpdate.setTimeAirborne(t);
		}
		t = getOptionalTimeAttribute(attributes, "flightTtime");
		if (t != null) {
			lessonUpdate.setFlightTime(t);
		}
		t = getOptionalTimeAttribute(attributes, "soloTime");
		if (t != null) {
			lessonUpdate.setSoloTime(t);
		}
		
		i = getOptionalIntAttribute(attributes, "landings");
		if (i != null) {
			lessonUpdate.setNoOfLandings(i);
		}
		i = getOptionalIntAttribute(attributes, "landingsNotHomeBase");
		if (i != null) {
			lessonUpdate.setNoOfLandingsNotHomeBase(i);
		}
		
		Boolean b = getOptionalBoolAttribute(attributes, "emergencyTraining");
		if (b != null) {
			lessonUpdate.setEmergencyTraining(b);
		}
		b = getOptionalBoolAttribute(attributes, "unusualAttitudesTraining");
		if (b != null) {
			lessonUpdate.setUnusualAttitudes(b);
		}
		b = getOptionalBoolAttribute(attributes, "simulator");
		if (b != null) {
			lessonUpdate.setSimulator(b);
		}
		b = getOptionalBoolAttribute(attributes, "crossCountry");
		if (b != null) {
			lessonUpdate.setCrossCountry(b);
		}
		b = getOptionalBoolAttribute(attributes, "cvfr");
		if (b != null) {
			lessonUpdate.setCvfr(b);
		}
		b = getOptionalBoolAttribute(attributes, "triangle");
		if (b != null) {
			lessonUpdate.setTriangle(b);
		}

		String s = getOptionalStringAttribute(attributes, "remarks");
		if (s != null) {
			lessonUpdate.setRemark(s);
		}
		
		// get all exercises
		createExercises(lessonNode, lessonUpdate);

		return lessonUpdate;
	}
	
	/**
	 * Started exercises are added before completed ones, each group in document order. Both
	 * searches reach descendants at any depth of the lesson element.
	 */
	private void createExercises(final Node lessonNode, final LessonUpdate lessonUpdate) {
		{
			Element logElement = (Element) lessonNode;
			NodeList exerciseNodes = logElement.getElementsByTagNameNS("http://www.skylog.example/skylog", 
					TAG_EXERCISE_STARTED);
			for (int j = 0; j < exerciseNodes.getLength(); j++) {
				Node exercise = exerciseNodes.item(j);
				ExerciseTemplateReference ref = createExerciseTemplateReferenceFromNode(exercise);
				lessonUpdate.addExerciseStarted(ref);
			}
		}
		{
			Element logElement = (Element) lessonNode;
			NodeList exerciseNodes = logElement.getElementsByTagNameNS("http://www.skylog.example/skylog", 
					TAG_EXERCISE_COMPLETED);
			for (int j = 0; j < exerciseNodes.getLength(); j++) {
				Node exercise = exerciseNodes.item(j);
				ExerciseTemplateReference ref = createExerciseTemplateReferenceFromNode(exercise);
				lessonUpdate.addExerciseCompleted(ref);
			}
		}
	}

	/**
	 * Both the syllabus and the exercise id are required and are passed straight to
	 * ExerciseTemplateReference; no lookup against stored syllabuses happens here.
	 */
	private ExerciseTemplateReference createExerciseTemplateReferenceFromNode(final Node exerciseNode) {
        NamedNodeMap attributes = exerciseNode.getAttributes();
        String s = getRequiredStringAttribute(attributes, ATTR_SYLLABUS);
        String eid = getRequiredStringAttribute(attributes, ATTR_EXERCISE_ID);
		return new ExerciseTemplateReference(s, eid);
	}

}
