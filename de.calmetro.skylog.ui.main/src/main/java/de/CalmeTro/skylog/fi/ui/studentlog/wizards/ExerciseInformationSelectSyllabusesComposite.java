/*
 * Wizard form in which the user picks a target syllabus of the given student log, plus a source
 * student log and a source syllabus, both drawn from that student's logs. The constructor builds
 * all widgets at once and preselects values. The target log is fixed, while the source log is
 * guessed by guessSourceLog. Changing the source log rebuilds the source syllabus list. Both
 * syllabus combos and the source log combo notify pageCompleteListener, so the owning page can
 * revalidate after every change.
 */
package de.CalmeTro.skylog.fi.ui.studentlog.wizards;

import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.util.StudentLogAdapter;
import de.CalmeTro.skylog.dao.util.SyllabusAdapter;
import de.CalmeTro.skylog.util.SelectionAndFocusAdapter;
import de.CalmeTro.skylog.util.jface.StatefulDataComposite;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

class ExerciseInformationSelectSyllabusesComposite
	extends StatefulDataComposite
{
	/**
	 * Fixed for the composite's lifetime; its student decides which logs both log combos offer.
	 */
	private final StudentLog targetLog;
	/**
	 * Required; the constructor rejects null with IllegalArgumentException. It is added as a
	 * selection listener to three combos.
	 */
	private final SelectionAndFocusAdapter pageCompleteListener;
	private Group targetStudentLogData;
	private Group sourceStudentLogData;
	private Combo sourceSyllabusCombo;
	private SyllabusAdapter sourceSyllabusAdapter;
	private StudentLogAdapter sourceStudentLogAdapter;
	private SyllabusAdapter targetSyllabusAdapter;
	
	ExerciseInformationSelectSyllabusesComposite(
		SelectionAndFocusAdapter pcl,
		Composite parent,
		int style,
		IDataManager dm,
		StudentLog log
	)
	{
		super(parent, style);
		if(pcl == null) {
			throw new IllegalArgumentException();
		}
		pageCompleteListener = pcl;
		targetLog = log;
		initGui();
		asnycGetState();
	}
	
	/**
	 * The outer grid has 4 columns and each group spans all of them. Inside each group the 5
	 * columns hold the log combo, the label, and the syllabus combo spanning 3.
	 */
	protected void initGui() {		
		GridLayout layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 4;
		setLayout(layout);
		
		initFields();
		
		targetStudentLogData.setLayoutData(
			new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1)
		);
		layout = new GridLayout();
		layout.numColumns = 5;
		targetStudentLogData.setLayout(layout);
		
		sourceStudentLogData.setLayoutData(
			new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1)
		);
		layout = new GridLayout();
		layout.numColumns = 5;
		sourceStudentLogData.setLayout(layout);
		
		layout();
	}

	private void initFields() {
		targetStudentLogData = new Group(this, SWT.NONE);
		targetStudentLogData.setText(Nls.instance.getString("Wizard.page.ExerciseInformation1.targetLog"));
		
		// Read-only and disabled, so it only shows the target log.
		Combo studentLogCombo = new Combo(targetStudentLogData, SWT.BORDER | SWT.READ_ONLY);
		studentLogCombo.setEnabled(false);
		// The same set of logs backs both the target and the source log combos.
		Set<StudentLog> logs = dataManager.getStudentLogManager().
				queryByStudent(targetLog.getStudent());
		StudentLogAdapter studentLogAdapter = StudentLogAdapter.create(logs);
		studentLogAdapter.setCombo(studentLogCombo);
		studentLogAdapter.select(targetLog);
		GridData gd = new GridData(
			SWT.FILL, GridData.CENTER, true, false
		);
		studentLogCombo.setLayoutData(gd);
		
		Label label = new Label(targetStudentLogData, SWT.NONE);
		label.setText(Nls.instance.getString("Wizard.page.ExerciseInformation1.targetSyllabus"));
		gd = new GridData(
			GridData.END, GridData.CENTER, true, false
		);
		label.setLayoutData(gd);
		Combo syllabusCombo = new Combo(targetStudentLogData, SWT.BORDER);
		gd = new GridData(
			SWT.FILL, GridData.CENTER, true, false
		);
		gd.horizontalSpan = 3;
		syllabusCombo.setLayoutData(gd);
		Set<Syllabus> syllabuses = targetLog.getSyllabuses();
		targetSyllabusAdapter = SyllabusAdapter.create(syllabuses);
		targetSyllabusAdapter.setCombo(syllabusCombo);
		// Preselects the first syllabus in the set's iteration order. targetLog must have at least
		// one syllabus, or next() throws NoSuchElementException.
		targetSyllabusAdapter.select(syllabuses.iterator().next());
		syllabusCombo.addSelectionListener(pageCompleteListener);
		
		sourceStudentLogData = new Group(this, SWT.NONE);
		sourceStudentLogData.setText(Nls.instance.getString("Wizard.page.ExerciseInformation1.sourceLog"));
		
		studentLogCombo = new Combo(sourceStudentLogData, SWT.BORDER | SWT.READ_ONLY);
		sourceStudentLogAdapter = StudentLogAdapter.create(logs);
		sourceStudentLogAdapter.setCombo(studentLogCombo);
		StudentLog sourceLog = guessSourceLog(logs);
		sourceStudentLogAdapter.select(sourceLog);
		gd = new GridData(
			SWT.FILL, GridData.CENTER, true, false
		);
		studentLogCombo.setLayoutData(gd);
		// Registered before pageCompleteListener so that, with SWT calling listeners in
		// registration order, the source syllabus list is rebuilt before the page revalidates.
		studentLogCombo.addSelectionListener(
			new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					updateSourceSyllabusAdapter();
				}			
			}
		);
		studentLogCombo.addSelectionListener(pageCompleteListener);
		
		label = new Label(sourceStudentLogData, SWT.NONE);
		label.setText(Nls.instance.getString("Wizard.page.ExerciseInformation1.sourceSyllabus"));
		gd = new GridData(
			GridData.END, GridData.CENTER, true, false
		);
		label.setLayoutData(gd);
		sourceSyllabusCombo =
			new Combo(sourceStudentLogData, SWT.BORDER);
		gd = new GridData(
			SWT.FILL, GridData.CENTER, true, false
		);
		gd.horizontalSpan = 3;
		sourceSyllabusCombo.setLayoutData(gd);
		// From here the variable refers to the source log's syllabuses, not the target's.
		syllabuses = sourceLog.getSyllabuses();
		sourceSyllabusAdapter = SyllabusAdapter.create(syllabuses);
		sourceSyllabusAdapter.setCombo(sourceSyllabusCombo);
		sourceSyllabusAdapter.select(syllabuses.iterator().next());
		sourceSyllabusCombo.addSelectionListener(pageCompleteListener);
	}
	
	/**
	 * A target log with several syllabuses is proposed as its own source. Otherwise the first log
	 * in iteration order that differs from the target is chosen. Example: the target has one
	 * syllabus and the logs are {target, other}, so other is returned. If the set holds only the
	 * target, the loop ends and returns it. The set must not be empty.
	 */
	private StudentLog guessSourceLog(Set<StudentLog> logs) {
		if(targetLog.getSyllabuses().size() > 1) {
			return targetLog;
		}

		Iterator<StudentLog> it = logs.iterator();
		StudentLog log;
		do {
			log = it.next();
			if(!log.equals(targetLog)) {
				return log;
			}
		}
		while(it.hasNext());
		return log;
	}
	
	/**
	 * Replaces the adapter with one for the newly selected log and preselects that log's first
	 * syllabus, so getSourceSyllabus reads the new adapter.
	 */
	private void updateSourceSyllabusAdapter() {
		Set<Syllabus> syllabuses =
			((StudentLog)sourceStudentLogAdapter.getSelection()).getSyllabuses();
		sourceSyllabusAdapter = SyllabusAdapter.create(syllabuses);
		sourceSyllabusAdapter.setCombo(sourceSyllabusCombo);
		sourceSyllabusAdapter.select(syllabuses.iterator().next());
	}
	
	@Override
	protected String getDialogSettingsSection()
	{
		// The dialog settings section is named after the class's simple name.
		return ExerciseInformationSelectSyllabusesComposite.class.getSimpleName();
	}
	
	StudentLog getSourceStudentLog()
	{
		return (StudentLog)sourceStudentLogAdapter.getSelection();
	}
	
	Syllabus getSourceSyllabus()
	{
		return (Syllabus)sourceSyllabusAdapter.getSelection();
	}
	
	Syllabus getTargetSyllabus()
	{
		return (Syllabus)targetSyllabusAdapter.getSelection();
	}
}
