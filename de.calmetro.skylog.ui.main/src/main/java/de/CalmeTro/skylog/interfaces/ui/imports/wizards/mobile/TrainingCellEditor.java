/*
 * Edits a lesson training record as text inside a table cell, with a button that opens
 * TrainingCellEditorDialog for structured editing. Typed text is checked by LessonUpdateValidator,
 * which accepts any string that LessonUpdate.simplifiedFromString parses without throwing. Valid
 * typed text becomes the editor value through setValueToModel. On the dialog path, the dialog
 * returns a complete record string, which the base class stores. The student log is only handed on
 * to the dialog, which uses it to list exercises.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.imports.updates.LessonUpdate;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * The editor for lesson training data.
 */
public class TrainingCellEditor extends DialogCellEditor
{
    private Text textField;
    /**
     * Handed to each dialog opened from this editor; the dialog copes with null by offering no
     * exercises.
     */
    private final StudentLog log;

    /**
     * Creates a new instance for the given student log.
     * @param parent the parent composite.
     * @param studentLog the affected student log to derive the available exercises.
     */
    public TrainingCellEditor(final Composite parent, final StudentLog studentLog)
    {
        super(parent);
        this.log = studentLog;
    }

    @Override
    protected Control createContents(final Composite cell)
    {
        // A plain text field replaces the base class's default label, so the record can be typed
        // directly as well as edited in the dialog.
        this.textField = new Text(cell, SWT.NONE);
        this.textField.setFont(cell.getFont());
        this.textField.setBackground(cell.getBackground());
        this.textField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(final FocusEvent event)
            {
                // Leaving the field commits valid text and shows an error dialog for invalid text;
                // it neither applies nor deactivates the editor.
                TrainingCellEditor.this.setValueToModel(true);
            }
        });
        this.textField.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(final KeyEvent event)
            {
                // Presses are routed to keyReleaseOccured, so Tab and Return are handled as soon
                // as the key goes down.
                TrainingCellEditor.this.keyReleaseOccured(event);
            }
        });

        this.textField.addListener(SWT.Traverse, event ->
        {
            // Return and Escape traversals are vetoed so the surrounding shell does not also act
            // on them; the current text is committed if valid, then applied, and the editor
            // closes.
            if (event.detail == SWT.TRAVERSE_ESCAPE || event.detail == SWT.TRAVERSE_RETURN)
            {
                event.doit = false;
                TrainingCellEditor.this.setValueToModel(false);
                this.fireApplyEditorValue();
                this.deactivate();
            } else if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS)
            {
                this.setValueToModel(false);
                this.fireApplyEditorValue();
                this.deactivate();
            }
        });

        // Installed here so that isCorrect in setValueToModel runs the parse check and records its
        // message as the editor's error message.
        this.setValidator(new LessonUpdateValidator());
        return this.textField;
    }

    @Override
    protected void keyReleaseOccured(final KeyEvent keyEvent)
    {
        // A Tab character ends editing directly and skips the base class's key handling.
        if (keyEvent.character == '\t')
        { // tab pressed
            this.setValueToModel(false);
            this.fireApplyEditorValue();
            this.deactivate();
        } else
        {
            if (keyEvent.keyCode == SWT.CR || keyEvent.keyCode == SWT.KEYPAD_CR)
            {
                // Return first copies valid text into the value, so the base class then works with
                // the typed record rather than the previous one.
                this.setValueToModel(false);
            }
            super.keyReleaseOccured(keyEvent);
        }
    }

    /**
     * Updates the model if the field content is a valid lesson training record.
     * @param showError show an error dialog?
     */
    protected void setValueToModel(final boolean showError)
    {
        final String newValue = this.textField.getText();
        // isCorrect runs LessonUpdateValidator; on failure, getErrorMessage holds the parse
        // exception's message, which is embedded in the text below.
        final boolean newValidState = this.isCorrect(newValue);
        // Invalid text with showError false leaves the previous value in place without any notice.
        if (newValidState)
        {
            this.markDirty();
            // doSetValue goes through updateContents, which writes the same text back into the
            // field.
            this.doSetValue(newValue);
        } else if (showError)
        {
            final String msg = Nls.instance.getFormattedTemplate("Error.FlightTimeLogger.LessonUpdate.Parse", newValue,
                    getErrorMessage());
            setErrorMessage(msg);
            MessageDialog.openError(this.getControl().getShell(), Nls.instance.getString("Title.Error"), msg);
        }
    }

    @Override
    protected void updateContents(final Object value)
    {
        // The base class can call this before createContents has built the field; in that case
        // there is nothing to update yet.
        if (this.textField == null)
        {
            return;
        }

        String text = "";//$NON-NLS-1$
        if (value != null)
        {
            text = value.toString();
        }
        this.textField.setText(text);
    }

    @Override
    protected void doSetFocus()
    {
        this.textField.setFocus();
        // Selecting everything lets the first keystroke replace the whole record.
        this.textField.selectAll();
    }

    @Override
    protected String openDialogBox(final Control cellEditorWindow)
    {
        // The current value becomes the dialog's starting record, so it must be a string the
        // dialog can parse.
        final TrainingCellEditorDialog dialog = new TrainingCellEditorDialog(cellEditorWindow.getShell(), this.log,
                this.getValue());

        // Cancel yields null, which the base class treats as no change; OK yields the dialog's
        // re-serialised record.
        return dialog.open() == Dialog.OK ? dialog.getValue() : null;
    }

    /**
     * Little cell editor validation.
     */
    class LessonUpdateValidator implements ICellEditorValidator
    {

        @Override
        public String isValid(final Object value)
        {
            try
            {
                // The parsed result is discarded; only whether parsing throws matters, and a null
                // return means the value is valid.
                LessonUpdate.simplifiedFromString((String) value);
                return null;
            } catch (final Exception e)
            {
                return e.getMessage();
            }
        }

    }

}
