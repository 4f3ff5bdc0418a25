/*
 * Lets the user edit a lesson training record through check boxes, a landings spinner and two
 * multi-select exercise lists instead of its text form. The constructor parses the incoming string
 * into one LessonUpdate that serves as the model. createDialogArea builds the widgets, and
 * setInitialSelection later copies the model into them. On OK, updateModel copies the widgets back
 * into the model before the base class closes the dialog. The exercises field mirrors the list
 * items by index, so list selections translate into exercise references, and the editor reads the
 * result through getValue.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.imports.updates.ExerciseTemplateReference;
import de.CalmeTro.skylog.interfaces.imports.updates.LessonUpdate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Interactive dialog for editing training details.
 */
class TrainingCellEditorDialog extends Dialog
{
    /**
     * Parsed once in the constructor and changed only by updateModel; getValue serialises it.
     */
    private final LessonUpdate model;
    /**
     * May be null; then no exercises are offered, and the model's exercise lists are left
     * untouched on OK.
     */
    private final StudentLog log;
    private Button crossCountryButton;
    private Button simulatorButton;
    private Button emergencyButton;
    private Button attitudesButton;
    private Button triangleButton;
    private Button cvfrButton;
    private Spinner landingsNotHomeSpinner;
    private List started;
    private List completed;
    /**
     * One reference per offered exercise, in the same order as the items of both lists, so a list
     * index is also an index into this list; stays null when there is no student log.
     */
    private java.util.List<ExerciseTemplateReference> exercises;

    /**
     * Creates a new lesson training editor dialog.
     * @param parentShell the parent shell.
     * @param log the student log to derive the available exercises.
     * @param initialSelection the selected lesson training record (not null).
     */
    public TrainingCellEditorDialog(final Shell parentShell, final StudentLog log, final Object initialSelection)
    {
        super(parentShell);
        this.log = log;
        // Parsing happens here, so an exception from the parser propagates out of the constructor.
        this.model = LessonUpdate.simplifiedFromString((String) initialSelection);
        // The widgets only exist once open() has called createDialogArea, so filling them is
        // posted to the UI thread and runs while open is processing events.
        parentShell.getDisplay().asyncExec(this::setInitialSelection);
    }

    @Override
    protected Control createDialogArea(final Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        layout.numColumns = 1;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        applyDialogFont(composite);

        Label label = new Label(composite, SWT.WRAP);
        label.setText(Nls.instance.getString("Dialog.importFromFlightTimeLogger.enterTraining.msg"));
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
                | GridData.VERTICAL_ALIGN_CENTER | GridData.GRAB_VERTICAL);
        data.horizontalSpan = 2;
        data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
        label.setLayoutData(data);
        label.setFont(parent.getFont());

        Group group = new Group(composite, SWT.NONE);
        group.setText(Nls.instance.getString("Properties.Lesson.Lesson"));
        GridDataFactory.defaultsFor(group).align(SWT.FILL, SWT.TOP).span(2, 1).applyTo(group);
        // Two columns pair the check boxes row by row and put the landings label beside its
        // spinner.
        group.setLayout(new GridLayout(2, false));

        this.crossCountryButton = new Button(group, SWT.CHECK);
        this.crossCountryButton.setText(Nls.instance.getString("Properties.Lesson.CrossCountry"));
        GridDataFactory.defaultsFor(this.crossCountryButton).align(SWT.FILL, SWT.CENTER)
                .applyTo(this.crossCountryButton);

        this.cvfrButton = new Button(group, SWT.CHECK);
        this.cvfrButton.setText(Nls.instance.getString("Properties.Lesson.CVFR"));
        GridDataFactory.defaultsFor(this.cvfrButton).align(SWT.FILL, SWT.CENTER).applyTo(this.cvfrButton);

        this.emergencyButton = new Button(group, SWT.CHECK);
        this.emergencyButton.setText(Nls.instance.getString("Properties.Lesson.Emergency"));
        GridDataFactory.defaultsFor(this.emergencyButton).align(SWT.FILL, SWT.CENTER)
                .applyTo(this.emergencyButton);

        this.attitudesButton = new Button(group, SWT.CHECK);
        this.attitudesButton.setText(Nls.instance.getString("Properties.Lesson.Attitudes"));
        GridDataFactory.defaultsFor(this.attitudesButton).align(SWT.FILL, SWT.CENTER)
                .applyTo(this.attitudesButton);

        this.triangleButton = new Button(group, SWT.CHECK);
        this.triangleButton.setText(Nls.instance.getString("Properties.Lesson.Triangle"));
        GridDataFactory.defaultsFor(this.triangleButton).align(SWT.FILL, SWT.CENTER)
                .applyTo(this.triangleButton);

        this.simulatorButton = new Button(group, SWT.CHECK);
        this.simulatorButton.setText(Nls.instance.getString("Properties.Lesson.Simulator"));
        GridDataFactory.defaultsFor(this.simulatorButton).align(SWT.FILL, SWT.CENTER)
                .applyTo(this.simulatorButton);

        label = new Label(group, SWT.NONE);
        label.setText(Nls.instance.getString("Properties.Lesson.landings") + " "
                + Nls.instance.getString("Properties.Lesson.landingsNotHome"));
        // End alignment keeps the label text next to the spinner in the second column.
        GridDataFactory.defaultsFor(label).align(SWT.END, SWT.CENTER).applyTo(label);

        this.landingsNotHomeSpinner = new Spinner(group, SWT.NONE);
        GridDataFactory.defaultsFor(this.landingsNotHomeSpinner).align(SWT.FILL, SWT.CENTER)
                .applyTo(this.landingsNotHomeSpinner);

        group = new Group(composite, SWT.NONE);
        group.setText(Nls.instance.getString("Properties.StudentLog.Exercises"));
        GridDataFactory.defaultsFor(group).align(SWT.FILL, SWT.FILL).span(2, 1).applyTo(group);
        // Equal-width columns give the started and completed lists the same size.
        group.setLayout(new GridLayout(2, true));

        final Text syllabus = new Text(group, SWT.BORDER | SWT.RESIZE);
        syllabus.setEditable(false);
        // The read-only field names the syllabuses the exercises come from, or explains why none
        // are listed.
        if (this.log == null)
        {
            syllabus.setText(Nls.instance.getString("Error.FlightTimeLogger.training.studentlogUnknown"));
        } else
        {
            final Set<Syllabus> syllabuses = this.log.getAssociatedSyllabuses();
            if (syllabuses.isEmpty())
            {
                syllabus.setText(Nls.instance.getString("Error.FlightTimeLogger.training.syllabusUnknown"));
            } else
            {
                // For example, two syllabuses named A and B are shown as "A, B".
                syllabus.setText(syllabuses.stream().map(Syllabus::getName).collect(Collectors.joining(", ")));
            }
        }
        GridDataFactory.defaultsFor(syllabus).align(SWT.FILL, SWT.CENTER).span(2, 1).applyTo(syllabus);

        label = new Label(group, SWT.NONE);
        label.setText(Nls.instance.getString("Properties.StudentLog.Exercise.setStarted"));
        GridDataFactory.defaultsFor(label).align(SWT.CENTER, SWT.CENTER).applyTo(label);

        label = new Label(group, SWT.NONE);
        label.setText(Nls.instance.getString("Properties.StudentLog.Exercise.setCompleted"));
        GridDataFactory.defaultsFor(label).align(SWT.CENTER, SWT.CENTER).applyTo(label);

        // Both lists allow several selections and receive the same items; selected positions are
        // mapped back to exercises by index.
        this.started = new List(group, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        GridDataFactory.defaultsFor(this.started).align(SWT.FILL, GridData.FILL).applyTo(this.started);

        this.completed = new List(group, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        GridDataFactory.defaultsFor(this.completed).align(SWT.FILL, GridData.FILL).applyTo(this.completed);

        return composite;
    }

    /**
     * Sets the dialog shell title.
     * @param shell the shell
     */
    @Override
    protected void configureShell(final Shell shell)
    {
        super.configureShell(shell);
        shell.setText(Nls.instance.getString("Dialog.enterTrainings"));
    }

    /**
     * Syncs the dialog UI with the model content.
     */
    private void setInitialSelection()
    {
        // Flags and the landings count are copied one to one from the model.
        this.crossCountryButton.setSelection(this.model.isCrossCountry());
        this.cvfrButton.setSelection(this.model.isCvfr());
        this.emergencyButton.setSelection(this.model.isEmergencyTraining());
        this.attitudesButton.setSelection(this.model.isUnusualAttitudes());
        this.triangleButton.setSelection(this.model.isTriangle());
        this.simulatorButton.setSelection(this.model.isSimulator());
        this.landingsNotHomeSpinner.setSelection(this.model.getNoOfLandingsNotHomeBase());

        // Without a student log, the lists stay empty and exercises stays null, which updateModel
        // relies on to keep the model's exercises unchanged.
        if (this.log != null)
        {
            final java.util.List<ExerciseTemplate> templates = this.log.getAllSyllabusExerciseTemplates();
            this.exercises = new ArrayList<>(templates.size());
            for (final ExerciseTemplate t : templates)
            {
                // Each template is wrapped so it can be compared with the model's references by
                // equality in indexOf and contains.
                this.exercises.add(new ExerciseTemplateReference(t));
            }

            final String[] items = new String[this.exercises.size()];
            int i = 0;
            // Iterating the templates again in the same order keeps item i aligned with exercises
            // entry i.
            for (final ExerciseTemplate e : templates)
            {
                // For example, an exercise with id 3 and objective Stalls reads "3: Stalls".
                items[i++] = e.getExerciseId() + ": " + e.getObjective();//$NON-NLS-1$
            }
            this.started.setItems(items);
            this.completed.setItems(items);

            this.setSelection(this.started, this.model.getExercisesStarted());
            this.setSelection(this.completed, this.model.getExercisesCompleted());
        }
    }

    /**
     * Helper method to select exercises templates in the given UI list.
     * @param widget the exercise list widget.
     * @param refs the exercise references to select.
     */
    private void setSelection(final List widget, final java.util.List<ExerciseTemplateReference> refs)
    {
        // Sized for the case where every reference is found; j counts the slots actually filled.
        final int[] selectionIndices = new int[refs.size()];
        int j = 0;
        for (final ExerciseTemplateReference r : refs)
        {
            // Matching uses ExerciseTemplateReference equality; a referenced exercise missing from
            // the log's syllabuses is not selected here and is kept as is on OK.
            final int idx = this.exercises.indexOf(r);
            if (idx < 0)
            {
                continue;
            }
            selectionIndices[j++] = idx;
        }
        // copyOf trims the unused slots; for example, refs [A, X, C] against exercises [A, B, C]
        // fill {0, 2}, j is 2, and the third slot is dropped.
        widget.setSelection(Arrays.copyOf(selectionIndices, j));
    }

    /**
     * Helper method to collect the references that are not offered in the lists.
     * @param refs the exercise references to check.
     * @return a new list of the references missing from the offered exercises.
     */
    private java.util.List<ExerciseTemplateReference> unmatched(final java.util.List<ExerciseTemplateReference> refs)
    {
        final java.util.List<ExerciseTemplateReference> answer = new ArrayList<>();
        for (final ExerciseTemplateReference r : refs)
        {
            // contains uses the same equality as setSelection, so this returns exactly the
            // references that could not be preselected; it is only called when exercises is set.
            if (!this.exercises.contains(r))
            {
                answer.add(r);
            }
        }
        return answer;
    }

    /**
     * Helper method to create the list of selected exercises.
     * @param selectionIndices the indices of the selected entries.
     * @return a list of the according exercise template references.
     */
    private java.util.List<ExerciseTemplateReference> computeSelectedTemplates(final int[] selectionIndices)
    {
        // With no offered exercises, the lists have no items, so there are no indices to map.
        if (this.exercises == null || this.exercises.isEmpty())
        {
            return Collections.emptyList();
        }
        final java.util.List<ExerciseTemplateReference> answer = new ArrayList<>(selectionIndices.length);
        for (final int index : selectionIndices)
        {
            // The index is valid here because both lists' items were built from exercises in the
            // same order.
            answer.add(this.exercises.get(index));
        }

        return answer;
    }

    @Override
    protected void buttonPressed(final int buttonId)
    {
        if (buttonId == IDialogConstants.OK_ID)
        {
            // The model changes only when validateInput passes.
            if (this.validateInput())
            {
                this.updateModel();
            }
        }
        // Runs after updateModel because, for OK, the base class closes the dialog and disposes
        // the widgets that updateModel reads.
        super.buttonPressed(buttonId);
    }

    /**
     * Gathers the changes done in the dialog and updates the model.
     */
    private void updateModel()
    {
        this.model.setCrossCountry(this.crossCountryButton.getSelection());
        this.model.setCvfr(this.cvfrButton.getSelection());
        this.model.setEmergencyTraining(this.emergencyButton.getSelection());
        this.model.setUnusualAttitudes(this.attitudesButton.getSelection());
        this.model.setTriangle(this.triangleButton.getSelection());
        this.model.setSimulator(this.simulatorButton.getSelection());
        this.model.setNoOfLandingsNotHomeBase(this.landingsNotHomeSpinner.getSelection());

        // Clearing first makes the dialog's selection the complete new set instead of adding to
        // the parsed one; entries the lists could not show are kept.
        if (this.exercises != null)
        {
            // Collected before the clear calls, since they are read from the model's current
            // lists; for example, started [A, X] with offered [A, B, C] and B, C selected ends as
            // [X, B, C], and A is dropped because it is no longer selected.
            final java.util.List<ExerciseTemplateReference> keptStarted = this.unmatched(this.model.getExercisesStarted());
            final java.util.List<ExerciseTemplateReference> keptCompleted = this.unmatched(this.model.getExercisesCompleted());
            this.model.clearExercisesStarted();
            this.model.clearExercisesCompleted();

            for (final ExerciseTemplateReference r : keptStarted)
            {
                this.model.addExerciseStarted(r);
            }
            for (final ExerciseTemplateReference r : keptCompleted)
            {
                this.model.addExerciseCompleted(r);
            }
            // Selected exercises are appended after the kept ones, so entries the lists could not
            // show come first.
            for (final ExerciseTemplateReference r : this.computeSelectedTemplates(this.started.getSelectionIndices()))
            {
                this.model.addExerciseStarted(r);
            }
            for (final ExerciseTemplateReference r : this.computeSelectedTemplates(this.completed.getSelectionIndices()))
            {
                this.model.addExerciseCompleted(r);
            }
        }
    }

    /**
     * Returns the string representation of the edited training record.
     * @return the string representation.
     */
    public String getValue()
    {
        // Reflects the dialog's widgets only after OK has run updateModel; before that, it is the
        // initial record re-serialised.
        return this.model.convertSimplifiedtoString();
    }

    /**
     * Validates the dialog state as far as possible at this point.
     * @return true if valid; false if not.
     */
    private boolean validateInput()
    {
        // Only the landings count is checked, and zero is accepted.
        if (this.landingsNotHomeSpinner.getSelection() >= 0)
        {
            return true;
        }

        return false;
    }

}
