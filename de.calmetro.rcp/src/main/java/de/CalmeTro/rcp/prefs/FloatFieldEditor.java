package de.CalmeTro.rcp.prefs;

import de.CalmeTro.rcp.Nls;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A field editor for a float type preference. A text field is used to edit the value. Optional
 * is a width in characters can be specified.
 * This class may be used as is
 */
public class FloatFieldEditor extends StringFieldEditor {
    /**
     * Creates an uninitialized float field editor
     */
    protected FloatFieldEditor() {
        // Even an uninitialized editor rejects empty input and carries the decimal error message.
        initialize();
    }

    /**
     * Creates an float field editor.
     *
     * @param name       the name of the preference this field editor works on
     * @param labelText  the label text of the field editor
     * @param width      the width of the text input field in characters, or UNLIMITED for no limit
     * @param parent     the parent of the field editor's control
     */
    public FloatFieldEditor(String name, String labelText, int width, Composite parent) {
        // Validation runs on every key stroke, so the error shows while typing rather than on
        // focus loss.
        super(name, labelText, width, StringFieldEditor.VALIDATE_ON_KEY_STROKE, parent);
        initialize();
    }

    /**
     * Creates an float field editor that is unlimited in width
     *
     * @param name      the name of the preference this field editor works on
     * @param labelText the label text of the field editor
     * @param parent    the parent of the field editor's control
     */
    public FloatFieldEditor(String name, String labelText, Composite parent) {
        this(name, labelText, UNLIMITED, parent);
    }

    /**
     * Common code to initialize the field editor.
     */
    protected void initialize() {
        // Disallowing empty text means the blank field is reported invalid instead of being stored
        // as an empty float value.
        setEmptyStringAllowed(false);
        setErrorMessage(Nls.instance.getString("Error.mustBeDecimal"));
    }

    /**
     * Checks whether the text input field contains a valid floating point number.
     */
    protected boolean doCheckState() {
        String f = getStringValue();
        try {
            Float.parseFloat(f);
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }
}
