package de.CalmeTro.skylog.crypto;

import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.util.MessageCollector;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Encryption works quite similar to decryption. See the configured user interaction in {@link #addPages()}.
 */
public class EncryptWizard extends AbstractCryptoWizard {
    
    /**
     * @return the window title for the wizard.
     */
    @Override
    String getWizardTitle() {
        return Nls.instance.getString("Wizard.Title.EncryptFiles");
    }
    
    /**
     * For Encryption, the description of the page.
     */
    @Override
    String getWizardDescription() {
        return Nls.instance.getString("Wizard.Description.encryptFiles");
    }
    
    /**
     * The proposal of a destination path according of the source path is done by
     * {@link SelectEncryptionFilesComposite}.
     */
    @Override
    AbstractSelectFilesPage createSelectFilesPage() {
        return new SelectEncryptionFilesPage(Nls.instance.getString("Wizard.page.selectFiles.Encrypt"));
    }
    
    /**
     * Specific implementation of template method
     * {@link AbstractCryptoWizard#doCryptoOperation(IStreamingCryptography, File, String, File, File)}
     * that executes the encryption of a source file to a destination file.
     */
    @Override
    MessageCollector doCryptoOperation(final IStreamingCryptography crypto, final File key, final String secret,
            final File source, final File destination) {
        // An empty collector means the encryption succeeded.
        final MessageCollector errors = new MessageCollector();
        try {
            // Only security and IO exceptions are turned into messages. Any other exception leaves
            // performFinish.
            crypto.encrypt(source, destination, key, secret);
        } catch (final GeneralSecurityException e) {
            // Security failures are recorded against the cryptography object, IO failures against
            // the source file.
            errors.addError(crypto,
                    Nls.instance.getFormattedTemplate("Error.Crypto.failedIOperation",
                            new Object[] { e.getLocalizedMessage() }));
        } catch (final IOException e) {
            errors.addError(source,
                    Nls.instance.getFormattedTemplate("Error.Crypto.encrypt.io",
                            new Object[] { e.getLocalizedMessage() }));
        }
        return errors;
    }
}
