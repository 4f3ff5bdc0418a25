package de.CalmeTro.skylog.crypto;

import de.CalmeTro.skylog.dao.Nls;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Displays the WizardPage with the {@link AbstractSelectFilesComposite}, that has to be implemented differently for
 * encryption and decryption. For further details see the classes:
 * <ol>
 * <li>{@link SelectDecryptionFilesPage}</li>
 * <li>{@link SelectEncryptionFilesPage}</li>
 * </ol>
 */
abstract class AbstractSelectFilesPage extends WizardPage {

    /**
     * Created in the {@link #createControl(org.eclipse.swt.widgets.Composite)} method.
     */
    AbstractSelectFilesComposite selectFilesComposite;

    /**
     * Create the wizard page.
     * 
     * @param pageName the page name. Should be implemented as NLS.
     */
    AbstractSelectFilesPage(final String pageName) {
        super(pageName);
    }

    /**
     * Create the {@link AbstractSelectFilesComposite}. The nformations like which Label to use for the GUI object is
     * supplied by the way in which the new {@link AbstractSelectFilesComposite} instance get initialized.
     * 
     * @param parent
     * @param style
     * @param filesListener a listener that does what ever has to be done when ever the user changes the file paths.
     * @return a new Instance of {@link AbstractSelectFilesComposite}
     */
    abstract AbstractSelectFilesComposite createSelectFilesComposite(Composite parent, int style, FocusAdapter filesListener);

    @Override
    public void createControl(final Composite parent) {
        // Page completion is recomputed whenever a path field loses focus, and also when a
        // destination is proposed.
        selectFilesComposite = createSelectFilesComposite(parent, SWT.NONE, new FocusAdapter() {

            @Override
            public void focusLost(final FocusEvent e) {
                setPageComplete(checkPageComplete());
            }
        });

        // The composite must be set before the check, because checkPageComplete reads both paths
        // from it.
        setControl(selectFilesComposite);
        // The first check runs at creation, so Finish stays disabled until both paths are valid.
        setPageComplete(checkPageComplete());
    }

    /**
     * @param f
     * @return <code>true</code> if the File is equal to <code>null</code> or denotes an empty string. Otherwise
     *         <code>false</code>
     */
    private boolean isEmptyFile(final File f) {
        if (f == null) {
            return true;
        }
        // A path entered as an empty string yields a file with an empty name. It counts as no
        // selection.
        if (f.getName().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks weather all source and destination file paths are entered or not.
     * 
     * @return <code>true</code> if a path for the source file and the destination file are set and the destination
     *         file does not exist. Otherwise <code>false</code>.
     */
    boolean checkPageComplete() {
        boolean complete = true;

        final File destFile = selectFilesComposite.getDestination();
        final File srcFile = selectFilesComposite.getSource();

        if (isEmptyFile(destFile)) {
            setErrorMessage(Nls.instance.getString("Error.Crypto.DestinationFileMissing"));
            complete = false;
        } else if (destFile.exists()) {
            setErrorMessage(Nls.instance.getString("Error.Crypto.DestinationFileExisting"));
            complete = false;
        }

        // The source is checked after the destination. When both fail, the source message is the
        // one shown.
        if (isEmptyFile(srcFile)) {
            setErrorMessage(Nls.instance.getString("Error.Crypto.SourceFileMissing"));
            complete = false;
        } else if (!srcFile.exists() || !srcFile.canRead()) {
            setErrorMessage(Nls.instance.getString("Error.Crypto.SourceFileNotExistingOrUnreadable"));
            complete = false;
        }

        // The error line is cleared only when every check passed.
        if (complete) {
            setErrorMessage(null);
        }

        return complete;
    }

    /**
     * @return a class in the same jar than the resource images for the wizard page of string.
     */
    protected Class<?> getBundleClassForImages() {
        // By default the icons come from the same bundle as the wizard's icons.
        return AbstractCryptoWizard.class;
    }

    /**
     * @return the source file as it is at time of the call. This could be an error in the future, but will be valid
     *         during the call of the method.
     */
    File getSource() {
        return selectFilesComposite.getSource();
    }

    /**
     * @return the destination file as it is at time of the call. This could be an error in the future, but will be
     *         valid during the call of the method.
     */
    File getDestination() {
        return selectFilesComposite.getDestination();
    }

    /**
     * @param path the name of the image inside the icons folder of the bundle.
     * @return the ImageDescriptor for the path.
     */
    protected ImageDescriptor getImageDescriptor(final String path) {

        final Bundle bundle = FrameworkUtil.getBundle(getBundleClassForImages());
        final URL url = FileLocator.find(bundle, new Path("icons/" + path), null);
        final ImageDescriptor image = ImageDescriptor.createFromURL(url);

        return image;
    }
}
