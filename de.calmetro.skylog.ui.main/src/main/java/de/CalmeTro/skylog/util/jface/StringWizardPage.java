/*
 * Shows one label and a single-line text field in a two-column grid, labelled through Nls and
 * prefilled from the configuration. Completeness is checked once when the control is built and
 * again each time the field loses focus, so typing alone does not update the Finish state.
 * StringWizard reads the entered text through getInput when the wizard finishes.
 */
package de.CalmeTro.skylog.util.jface;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.StringUtils;
import de.CalmeTro.skylog.util.check.Check;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The actual page of a {@link StringWizard}.
 *
 */
public class StringWizardPage extends SkylogWizardPage
{

    private final StringWizard.Configuration config;

    private Text text;

    StringWizardPage(String pageName, StringWizard.Configuration config)
    {
        super(pageName);

        this.config = config;
    }

    @Override
    public void createControl(Composite parent)
    {
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(new GridLayout(2, false));

        Label label = new Label(c, SWT.NONE);
        label.setText(Nls.instance.getString(config.labelKey));
        GridDataFactory.defaultsFor(label).applyTo(label);

        text = new Text(c, SWT.BORDER | SWT.SINGLE);
        // Only the text field grabs horizontal space, so it widens with the page while the label
        // keeps its natural size.
        GridDataFactory.defaultsFor(text).grab(true, false).applyTo(text);
        text.addFocusListener(new FieldFocusListener());
        if (StringUtils.isNotEmpty(config.initialString)) {
            text.setText(config.initialString);
        }

        setControl(c);

        // Evaluates the initial string at once, so a prefilled valid value allows Finish without
        // any edit.
        setPageComplete(checkPageComplete());
    }

    /** Checks if page is complete. */
    protected boolean checkPageComplete()
    {
        // Needs createControl to have run, because text is read below. Without a checker the page
        // is always complete and any earlier error is cleared.
        if (config.checker == null) {
            // no checker? ok ...
            setErrorMessage(null);
            return true;
        }
        String s = text.getText();
        Check c = config.checker.checkComplete(s);
        setMessages(c);
        return c.pageCompleteResult();
    }

    protected class FieldFocusListener implements FocusListener {

        @Override
        public void focusGained(FocusEvent e)
        {
            // nothing
        }

        @Override
        public void focusLost(FocusEvent e)
        {
            // The field is re-checked only when it loses focus.
            setPageComplete(checkPageComplete());
        }
    }

    @Override
    protected Class<?> getBundleClassForImages()
    {
        return StringWizard.class;
    }

    /**
     * Valid only after createControl, since text is created there.
     */
    String getInput()
    {
        return text.getText();
    }

}
