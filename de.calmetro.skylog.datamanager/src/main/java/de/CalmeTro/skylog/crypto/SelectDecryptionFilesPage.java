package de.CalmeTro.skylog.crypto;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.widgets.Composite;

/**
 * The wizard page for decryption files.
 */
class SelectDecryptionFilesPage extends AbstractSelectFilesPage {
    
    /**
     * Create the wizard page.
     * 
     * @param pageName
     */
    public SelectDecryptionFilesPage(final String pageName) {
        super(pageName);
    }
    
    /**
     * @return A set up for decryption file selector composite.
     */
    @Override
    AbstractSelectFilesComposite createSelectFilesComposite(final Composite parent, final int style,
            final FocusAdapter filesListener) {
        // This choice of composite is what makes the page propose decryption names.
        return new SelectDecryptionFilesComposite(parent, style, filesListener);
    }
}
