package de.CalmeTro.skylog.crypto;

import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.util.MessageCollector;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Decryption works quite similar to encryption. See the configured user interaction in {@link #addPages()}.
 */
public class DecryptWizard extends AbstractCryptoWizard {
    
    /**
     * @return the window title for the wizard.
     */
    @Override
    String getWizardTitle() {
        return Nls.instance.getString("Wizard.Title.DecryptFiles");
    }
    
    /**
     * @return The description of the page for decryption.
     */
    @Override
    String getWizardDescription() {
        return Nls.instance.getString("Wizard.Description.decryptFiles");
    }
    
    /**
     * In opposite to the {@link EncryptWizard}, the decryption page proposes the destination path as the source path
     * without the extension rather than adding the extension to the existing filename.
     */
    @Override
    AbstractSelectFilesPage createSelectFilesPage() {
        return new SelectDecryptionFilesPage(Nls.instance.getString("Wizard.page.selectFiles.Decrypt"));
    }
    
    /**
     * Specific implementation of template method
     * {@link AbstractCryptoWizard#doCryptoOperation(IStreamingCryptography, File, String, File, File)}
     * that executes the decryption of a source file to a destination file.
     */
    @Override
    MessageCollector doCryptoOperation(final IStreamingCryptography crypto, final File key, final String secret,
            final File source, final File destination) {
        // An empty collector means the decryption succeeded.
        final MessageCollector errors = new MessageCollector();
        try {
            // Only security and IO exceptions are turned into messages. Any other exception leaves
            // performFinish.
            crypto.decrypt(source, destination, key, secret);
        } catch (final GeneralSecurityException e) {
            // Security failures are recorded against the cryptography object, IO failures against
            // the source file.
            errors.addError(crypto,
                    Nls.instance.getFormattedTemplate("Error.Crypto.failedIOperation",
                            new Object[] { e.getLocalizedMessage() }));
            
        } catch (final IOException e) {
            errors.addError(source,
                    Nls.instance.getFormattedTemplate("Error.Crypto.decrypt.io",
                            new Object[] { e.getLocalizedMessage() }));
        }
        return errors;
    }
    
}
