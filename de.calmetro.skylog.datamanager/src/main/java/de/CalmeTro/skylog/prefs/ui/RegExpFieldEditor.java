package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.skylog.dao.Nls;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Field editor for a string type preference.
 * <p>
 * This class may be used as is, or subclassed as required.
 * </p>
 */
public class RegExpFieldEditor extends StringFieldEditor {
    /**
     * Creates a new string field editor
     */
    protected RegExpFieldEditor() {
        // Creates no controls; it only sets the validation error message.
        initialize(Nls.instance.getString("Error.mustBeRegExp")); //$NON-NLS-1$
    }

    /**
     * Creates a string field editor. Use the method <code>setTextLimit</code> to
     * limit the text.
     *
     * @param name        the name of the preference this field editor works on
     * @param labelText   the label text of the field editor
     * @param errorText   the message to be displayed upon entering an invalid
     *                    RegExp pattern
     * @param width       the width of the text input field in characters, or
     *                    <code>UNLIMITED</code> for no limit
     * @param parent      the parent of the field editor's control
     *
     */
    public RegExpFieldEditor(String name, String labelText, String errorText, int width, Composite parent) {
        // The pattern is checked when the field loses focus, not on every keystroke.
        super(name, labelText, width, VALIDATE_ON_FOCUS_LOST, parent);
        initialize(errorText);
    }

    /**
     * Creates a string field editor of unlimited width. Use the method
     * <code>setTextLimit</code> to limit the text.
     *
     * @param name        the name of the preference this field editor works on
     * @param labelText   the label text of the field editor
     * @param parent      the parent of the field editor's control
     *
     */
    public RegExpFieldEditor(String name, String labelText, Composite parent) {
        this(name, labelText, Nls.instance.getString("Error.mustBeRegExp"), StringFieldEditor.UNLIMITED, parent);
    }

    protected void initialize(String errorText) {
        // Empty input is allowed and still passes doCheckState, since an empty pattern compiles.
        setEmptyStringAllowed(true);
        setErrorMessage(errorText);
    }

    /**
     * Valid exactly when the untrimmed text compiles as a java.util.regex pattern. Only a
     * PatternSyntaxException marks it invalid.
     */
    protected boolean doCheckState() {
        String value = getStringValue();
        try {
            Pattern.compile(value);
            return true;
        } catch (PatternSyntaxException e) {
            return false;
        }
    }
}
