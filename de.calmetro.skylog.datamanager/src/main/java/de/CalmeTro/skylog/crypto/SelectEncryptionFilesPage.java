package de.CalmeTro.skylog.crypto;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.widgets.Composite;

/**
 * The Wizardpage for encrypting Files.
 */
class SelectEncryptionFilesPage extends AbstractSelectFilesPage {
    
    /**
     * Create the wizard page.
     * 
     * @param pageName
     */
    public SelectEncryptionFilesPage(final String pageName) {
        super(pageName);
    }
    
    /**
     * @return A set up for encryption file selector composite.
     */
    @Override
    AbstractSelectFilesComposite createSelectFilesComposite(final Composite parent, final int style,
            final FocusAdapter filesListener) {
        // This choice of composite is what makes the page propose encryption names.
        return new SelectEncryptionFilesComposite(parent, style, filesListener);
    }
}
