/*
 * Writes a set of syllabuses, taken from getSyllabusesToExport, as nested XML: one syllabuses
 * element holding a syllabus element per syllabus, each with an optional aspiredRatings block and
 * one self-closing exerciseTemplate element per exercise. run drives the fixed order of preparing
 * the file, header, body, footer and then encryptAndUpload, reports file errors and closes the
 * file in finally. Nesting depth lives in the shared indent counter, which each writer raises
 * before its output and lowers after it. writeExercise needs the duration transformator that init
 * creates.
 */
package de.CalmeTro.skylog.interfaces.exports;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.util.Time;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Writes the data of a list of syllabuses to an XML file.
 */
public class SyllabusesXmlExporter extends AbstractSyllabusesExporter {
	
	public static final String TAG_SYLLABUS = "syllabus"; //$NON-NLS-1$
	public static final String TAG_SYLLABUSES = "syllabuses"; //$NON-NLS-1$
	public static final String ATTR_ASPIRED_LICENCE = "aspiredLicence"; //$NON-NLS-1$
	public static final String ATTR_NAME = "name"; //$NON-NLS-1$
	public static final String ATTR_REFERENCE = "reference"; //$NON-NLS-1$

	public static final String TAG_ASPIRED_RATINGS = "aspiredRatings"; //$NON-NLS-1$
	public static final String TAG_RATING = "rating"; //$NON-NLS-1$
	public static final String TAG_CLASS_RATING = "classRating"; //$NON-NLS-1$
	public static final String ATTR_RATING = TAG_RATING;

	public static final String TAG_EXERCISE_TEMPLATE = "exerciseTemplate"; //$NON-NLS-1$
	public static final String ATTR_EXERCISE_ID = "exerciseId"; //$NON-NLS-1$
	public static final String ATTR_OBJECTIVE = "objective"; //$NON-NLS-1$
	public static final String ATTR_DUAL_HOURS= "dualHours"; //$NON-NLS-1$
	public static final String ATTR_SOLO_HOURS= "soloHours"; //$NON-NLS-1$
	
	private TimeXsDurationTransformator durationTransformator;
	

	public SyllabusesXmlExporter(IDataManager dm) {
		super(dm);
	}

	/** constructor for use with {@link StudentLogsXmlExporter} only! */
	SyllabusesXmlExporter(IDataManager dm, IProgressMonitor monitor, OutputStreamWriter out) {
		this(dm);
		// This constructor keeps the progress monitor parameter but never stores it.
		this.out = out;
	}

	@Override
	protected void init() {
		super.init();
		durationTransformator = new TimeXsDurationTransformator();
	}

	/**
	 * Sums the per-syllabus exercise counts, so an empty set gives 0; two syllabuses with 3 and 5
	 * exercises give 8, and run then sets 10 steps.
	 */
	protected int getNoOfExercises(Set<Syllabus> syllabuses) {
		int n = 0;
		for (Syllabus s : syllabuses) n += s.getNoOfExercises();
		return n;
	}

	@Override
	public void run(IProgressMonitor monitor) {
		// Kept in a field so writeSyllabuses can report progress; with a null monitor every
		// progress call is skipped.
		this.monitor = monitor;
		Set<Syllabus> syllabuses = getSyllabusesToExport();
		// Progress total is header plus footer plus the number of exercises; writeSyllabuses
		// counts one unit per syllabus, so the bar may not reach the end before done().
		int steps = 2 + getNoOfExercises(syllabuses);
		// The message is filled with the number of syllabuses and the export file name.
		if (this.monitor != null) monitor.beginTask(Nls.instance.getFormattedTemplate("Wizard.ExportSyllabuses.progress", new Object[] { syllabuses.size(), exportFile.getName() }), steps); //$NON-NLS-1$
		try {
			prepareFile();
			writeXmlHeader();
			if (this.monitor != null) monitor.worked(1);
			writeSyllabuses(syllabuses);
			writeXmlFooter();
			// Runs only once the footer is written; an IOException earlier skips it, and the file
			// is still closed in finally.
			reportMessages(encryptAndUpload(monitor, exportFile));
			if (this.monitor != null) monitor.done();
		} catch (FileNotFoundException e) {
			reportFileError(e);			
		} catch (IOException e) {
			reportFileError(e);			
		} finally {
			try {
				closeFile();
			} catch (IOException e) {
				reportFileError(e);
			}
		}
	}
	
	protected void writeSyllabuses(Set<Syllabus> syllabuses) throws IOException {
		// An empty set writes no syllabuses element.
		if (syllabuses.isEmpty()) return;
		// The indent is raised before the opening tag and lowered after the closing tag, so on
		// normal return it is back at its entry value.
		indent++;
		writeIndentedXmlOpenTag(TAG_SYLLABUSES);
		for (Syllabus s : syllabuses) {
			writeSyllabus(s);
			if (monitor != null) monitor.worked(1);
		}
		writeIndentedXmlClosingTag(TAG_SYLLABUSES);
		indent--;		
	}
	
	private void writeSyllabus(Syllabus s) throws IOException {
		indent++;
		StringBuilder b = new StringBuilder();
		addOpeningTag(b, TAG_SYLLABUS);
		// The aspired licence and the reference are written only when present, while the name is
		// always written.
		if (s.getAspiredLicence() != null) addAttribute(b, ATTR_ASPIRED_LICENCE, s.getAspiredLicence().getTitle());
		addAttribute(b, ATTR_NAME,  s.getName());
		String ref = s.getReference();
		if (ref != null) addAttribute(b, ATTR_REFERENCE, ref);
		// The start tag is closed here without a slash because ratings and exercises follow as
		// child elements.
		b.append(">"); //$NON-NLS-1$
		writeIndentedLine(b.toString());
		writeAspiredRatings(s);
		writeExercises(s);
		writeIndentedXmlClosingTag(TAG_SYLLABUS);
		indent--;
	}

	private void writeAspiredRatings(Syllabus s) throws IOException {
		Set<AircraftClass> classRatings = s.getAspiredAcRatings();
		Set<RatingType> ratings = s.getAspiredNonAcRatings();
		// The whole block is left out only when both sets are empty; if either has entries, both
		// loops run.
		if (classRatings.isEmpty() && ratings.isEmpty()) return;
		indent++;
		writeIndentedXmlOpenTag(TAG_ASPIRED_RATINGS);

		// This second increment indents the rating elements one level deeper than aspiredRatings.
		indent++;
		// Class ratings are written before other ratings; both use the same rating attribute and
		// differ only in element name.
		for (AircraftClass acc : classRatings) {
			StringBuilder b = new StringBuilder();
			addOpeningTag(b, TAG_CLASS_RATING);
			addAttribute(b, ATTR_RATING, acc.getName());
			b.append("/>"); //$NON-NLS-1$
			writeIndentedLine(b.toString());
		}
		for (RatingType r : ratings) {
			StringBuilder b = new StringBuilder();
			addOpeningTag(b, TAG_RATING);
			addAttribute(b, ATTR_RATING, r.getName());
			b.append("/>"); //$NON-NLS-1$
			writeIndentedLine(b.toString());
		}
		indent--;

		writeIndentedXmlClosingTag(TAG_ASPIRED_RATINGS);
		indent--;
	}
	
	private void writeExercises(Syllabus s) throws IOException {
		// Exercises are written in the iteration order of getExercises.
		for (ExerciseTemplate t : s.getExercises()) writeExercise(t);
	}
	
	private void writeExercise(ExerciseTemplate t) throws IOException {
		indent++;
		StringBuilder b = new StringBuilder();
		addOpeningTag(b, TAG_EXERCISE_TEMPLATE);
		// The exercise id is always written; reference, objective and the two hour values only
		// when non-null.
		addAttribute(b, ATTR_EXERCISE_ID, t.getExerciseId());
		String s = t.getReference();
		if (s != null) addAttribute(b, ATTR_REFERENCE, s);
		s = t.getObjective();
		if (s != null) addAttribute(b, ATTR_OBJECTIVE, s);
		Time time = t.getDualHours();
		// The Time value is turned into duration text by the transformator from init.
		if (time != null) addAttribute(b, ATTR_DUAL_HOURS, durationTransformator.xsDuration(time));
		time = t.getSoloHours();
		if (time != null) addAttribute(b, ATTR_SOLO_HOURS, durationTransformator.xsDuration(time));
		// Self-closing because an exercise template carries all its data in attributes.
		b.append("/>"); //$NON-NLS-1$
		writeIndentedLine(b.toString());
		indent--;
	}
}
