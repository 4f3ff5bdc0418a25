package de.CalmeTro.skylog.crypto;

import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.util.MessageCollector;

import java.io.File;
import java.net.URL;
import java.security.GeneralSecurityException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Base class for encryption/decryption wizards.
 */
abstract class AbstractCryptoWizard extends Wizard {


    /**
     * Pre-configured page for key file selection.
     */
    SelectSecretsPage selectSecretsPage;

    /**
     * Per wizard preconfigured page that has to exist for selecting input and output files.
     * 
     * @see #createSelectFilesPage()
     */
    AbstractSelectFilesPage filesPage;

    /**
     * Create an instance of this wizard and set its window title.
     */
    AbstractCryptoWizard() {
        super();
        // getWizardTitle is abstract and runs here, inside the base constructor, before any
        // subclass constructor body. An implementation must not rely on fields of its own
        // subclass.
        setWindowTitle(getWizardTitle());
    }

    /**
     * @return a class in the same jar than the resource images for the wizard of string.
     */
    protected Class<?> getBundleClassForImages() {
        return AbstractCryptoWizard.class;
    }

    /**
     * @return the window title for the wizard.
     */
    abstract String getWizardTitle();

    /**
     * @return the description of the page of the wizard.
     */
    abstract String getWizardDescription();

    /**
     * @return An instance of a user interaction wizard page where the user can select the file to be encrypted or
     *         decrypted and specifiy a destination filename that will be constructed from the source filename.
     */
    abstract AbstractSelectFilesPage createSelectFilesPage();

    @Override
    public void addPages() {
        selectSecretsPage = new SelectSecretsPage(Nls.instance.getString("Wizard.page.selectSecrets"));
        // Both pages take their title from the window title set in the constructor, so the wizard
        // and its pages always show the same heading.
        selectSecretsPage.setTitle(getWindowTitle());
        selectSecretsPage.setDescription(getWizardDescription());
        selectSecretsPage.setImageDescriptor(getImageDescriptor("securitycheck96x72.gif"));
        addPage(selectSecretsPage);

        // The subclass supplies the page, which decides whether destination names are built for
        // encryption or decryption.
        filesPage = createSelectFilesPage();
        filesPage.setTitle(getWindowTitle());
        filesPage.setDescription(getWizardDescription());
        filesPage.setImageDescriptor(getImageDescriptor("securitycheck96x72.gif"));
        addPage(filesPage);
    }

    /**
     * Template method for doing the correct operation with the files according of the specific of the operation.
     * 
     * @param crypto the crypto class that has to be used for this crypto operation.
     * 
     * @param key the abstract path to the key file to be used. May not be <code>null</code>.
     * @param secret the additional password to be use. May be <code>null</code> or empty value.
     * @param source the abstract path to the existing source file. May not be <code>null</code>.
     * @param destination the abstract path to the new destination file. May not be <code>null</code>.
     * 
     * @return The MessageCollector with the error messages. Won't return <code>null</code>. The operation is
     *         successful if {@link MessageCollector#hasErrors()} returns <code>false</code>.
     */
    abstract MessageCollector doCryptoOperation(IStreamingCryptography crypto, File key, String secret, File source,
            File destination);

    @Override
    public boolean performFinish() {
        // The pages are created in addPages, so this relies on the dialog having added the pages
        // before Finish can be pressed.
        final File key = selectSecretsPage.getKeyFile();
        final String secret = selectSecretsPage.getSecret();
        final File source = filesPage.getSource();
        final File destination = filesPage.getDestination();

        try {
            final IStreamingCryptography crypto = CryptoFactory.cryptographyForStreaming();

            final MessageCollector errors = doCryptoOperation(crypto, key, secret, source, destination);

            // Only failures are reported. A successful run closes the wizard without a message.
            if (errors.hasErrors()) {
                MessageDialog.openForMessageCollector(getShell(), errors);
            }
            // Returning false keeps the wizard open, so the user can correct the inputs and try
            // again.
            return !errors.hasErrors();

        } catch (final GeneralSecurityException e) {
            // The factory failed to set up the cryptography before any file was touched. Returning
            // false keeps the dialog open.
            MessageDialog.openError(getShell(), Nls.instance.getString("Title.Error"),
                    Nls.instance.getFormattedTemplate("Error.Crypto.failedInitialization",
                            new Object[] { e.getLocalizedMessage() }));
            return false;
        }
    }

    /**
     * @param path the name of the image inside the icons folder of the bundle.
     * @return the ImageDescriptor for the path.
     */
    protected ImageDescriptor getImageDescriptor(final String path) {

        // Icons are looked up in the bundle of whatever class the override returns, so a subclass
        // in another bundle can supply its own images.
        final Bundle bundle = FrameworkUtil.getBundle(getBundleClassForImages());
        final URL url = FileLocator.find(bundle, new Path("icons/" + path), null);
        final ImageDescriptor image = ImageDescriptor.createFromURL(url);

        return image;
    }

}
