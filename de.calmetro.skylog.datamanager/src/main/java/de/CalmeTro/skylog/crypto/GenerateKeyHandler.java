package de.CalmeTro.skylog.crypto;

import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.IPreferenceConstantsCrypto;
import de.CalmeTro.skylog.prefs.Preferences;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.inject.Named;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Generating a new key file.
 */
public final class GenerateKeyHandler implements IPreferenceConstantsCrypto {
    
    /**
     * instantiate this handler can be done lazily.
     */
    public GenerateKeyHandler() {
    }
    
    /**
     * Generate a new key file.
     * 
     * @param shell the active shell that becomes the parent of the dialogs.
     */
    @Execute
    public void execute(@Named(IServiceConstants.ACTIVE_SHELL) final Shell shell) {
        generate(shell);
    }
    
    /**
     * Can't be executed without UI, since a new file has to be created by the user.
     * 
     * @param shell the parent UI object for the dialogs.
     */
    public void generate(final Shell shell) {
        final File newKeyPath = askPath(shell);
        
        // Null means the user chose no file, so no key is generated.
        if (newKeyPath == null) {
            return;
        }
        
        try {
            
            CryptoFactory.cryptographyForStreaming().generateKey(newKeyPath);
            
        } catch (GeneralSecurityException | IOException e) {
            final String msg = Nls.instance.getFormattedTemplate("Error.Crypto.generate",
                    new Object[] { e.getLocalizedMessage() });
            MessageDialog.openError(shell, Nls.instance.getString("Title.Error"), msg);
            // When generation fails, the configured key path is left unchanged.
            return;
        }
        
        final IPreferenceStore pStore = new ScopedPreferenceStore(InstanceScope.INSTANCE,
                Preferences.NODE);
        
        // The new key replaces the configured key path only when this option is enabled.
        if (pStore.getBoolean("Crypto.Key.Select.NewlyGenerated")) {
            pStore.setValue("Crypto.Key.Path", newKeyPath.getAbsolutePath());
        }
        
    }
    
    /**
     * @param shell the parent UI object for the file dialog.
     * @return the filename including the absolute path that is entered by the user or <code>null</code> if the user
     *         canceled this action or if the filename is empty.
     */
    public File askPath(final Shell shell) {
        final Preferences prefs = Preferences.getDefault();
        final String keyPath = prefs.getStringPreference("Crypto.Key.Path");
        
        // A missing or empty preference gives the dialog no starting directory or name.
        File selectedKey = ((keyPath != null) && (keyPath.length() > 0) ? new File(keyPath).getAbsoluteFile() : null);
        File newKeyPath = (selectedKey != null ? new File(selectedKey.getAbsolutePath()) : null);
        
        boolean exists = false;
        // The dialog is shown again until the user picks a file that does not yet exist, or gives
        // up with an empty name.
        do {
            final File dir = (newKeyPath != null ? newKeyPath.getParentFile() : null);
            
            final FileDialog diag = new FileDialog(shell, SWT.SAVE | SWT.APPLICATION_MODAL);
            diag.setText(Nls.instance.getString("Title.selectNewKeyFile"));
            if (dir != null) {
                diag.setFilterPath(dir.getAbsolutePath());
            }
            if (newKeyPath != null) {
                diag.setFileName(newKeyPath.getName());
            }
            if (diag.open() == null) {
                return null;
            }
            
            // The result is built from the filter path and the file name, not from the value
            // returned by open.
            final String path = diag.getFilterPath();
            final String name = diag.getFileName();
            
            // An empty name is treated as a cancel.
            if (name.length() == 0) {
                return null;
            }
            
            newKeyPath = new File(path, name);
            
            // An existing file is refused, so an existing key is never overwritten. The next round
            // proposes the same name again.
            exists = newKeyPath.exists();
            if (exists) {
                MessageDialog.openError(shell, Nls.instance.getString("Title.Error"),
                        Nls.instance.getString("Error.Crypto.keyFileExists"));
            }
        } while (exists);
        
        return newKeyPath;
    }
}
