/*
 * Command handler that takes the HelpView from the active part and moves its browser forward one
 * page.
 */
package de.CalmeTro.skylog.help;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;

public final class ForwardHandler
{
    @Execute
    public void execute(MPart part)
    {
        HelpView helpView = (HelpView) part.getObject();
        helpView.forward();
    }
}
