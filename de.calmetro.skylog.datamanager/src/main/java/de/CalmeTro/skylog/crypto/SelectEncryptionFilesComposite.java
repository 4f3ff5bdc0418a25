package de.CalmeTro.skylog.crypto;

import de.CalmeTro.skylog.dao.Nls;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.widgets.Composite;

/**
 * Basic functionality that has is the same for encryption and decryption, but is needed in the one Composite for the
 * wizard type. Concretly, this one is for encryption.
 */
class SelectEncryptionFilesComposite extends AbstractSelectFilesComposite {
    
    /**
     * Create the composite. The GUI objects are created by the super constructor.
     * 
     * @param parent The parent composite object (Wizard Dialog).
     * @param style The SWT style for the composite.
     * @param filesListener A listener that does what ever has to be done when ever the user changes the file paths.
     */
    public SelectEncryptionFilesComposite(final Composite parent, final int style,
            final FocusAdapter filesListener) {
        super(parent, style, filesListener);
    }
    
    /**
     * @return The label for the file selector that the user has to use for defining the source file path.
     */
    @Override
    String getSourcePathLabel() {
        return Nls.instance.getString("Wizard.page.selectFiles.encrypt.sourcePath");
    }
    
    /**
     * @return The label for the file selector that the user has to use for defining the destination file path.
     */
    @Override
    String getDestinationPathLabel() {
        return Nls.instance.getString("Wizard.page.selectFiles.encrypt.destinationPath");
    }
    
    /**
     * The proposed destination name is the source name with the encryption extension appended to it.
     */
    @Override
    String computeDestinationName(final String srcName) {
        // The extension is always appended, even to a name that already carries it.
        return IStreamingCryptography.addExtension(srcName);
    }
}
