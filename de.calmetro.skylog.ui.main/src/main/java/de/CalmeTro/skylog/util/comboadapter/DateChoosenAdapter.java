/*
 * Empty implementation of the date chooser and focus listener interfaces, so a subclass overrides
 * only the callbacks it needs.
 */
package de.CalmeTro.skylog.util.comboadapter;

import de.jaret.util.ui.datechooser.IDateChooserListener;

import java.util.Date;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

/**
 * An IDateChooserListener and FocusListener that does nothing.
 *
 */
public class DateChoosenAdapter
       implements IDateChooserListener,
                  FocusListener {

    /**
     * Every callback here ignores its argument, so an override need not call super.
     */
    @Override
    public void focusGained(FocusEvent e) {
        // nop
    }

    @Override
    public void focusLost(FocusEvent e) {
        // nop
    }

    @Override
    public void choosingCanceled() {
        // nop
    }

    @Override
    public void dateChosen(Date date) {
        // nop
    }

    @Override
    public void dateIntermediateChange(Date date) {
        // nop
    }

    @Override
    public void inputInvalid() {
        // nop
    }

}
