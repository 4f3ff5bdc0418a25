package de.CalmeTro.skylog.crypto;

import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.util.StringUtils;
import de.CalmeTro.util.MessageCollector;

import java.io.File;

/**
 * This class collects the Key file Path, the key file itself and the additional passphrase as secrets and constructs
 * them from the Preferences. The values are read once on construction; for current values a new instance has to be
 * created.
 */
public final class Secrets {
    
    /**
     * the Path to the user specific key file. This one is configured in the preferences. May be <code>null</code>.
     */
    private String keyPath;
    
    /**
     * The file object on the file denoted by {@link #keyPath} if keyPath is not empty. May be <code>null</code>.
     */
    private File keyFile;
    
    /**
     * An additional secret from the preferences.
     */
    private String secret;
    
    /**
     * Contains all errors of the object creation proccess.
     */
    private final MessageCollector errors = new MessageCollector();
    
    /**
     * Create the instance.
     */
    public Secrets() {
        getFromPreferences();
    }
    
    /**
     * get the vaulues from the preferences.
     */
    private void getFromPreferences() {
        keyPath = Preferences.getDefault().getStringPreference("Crypto.Key.Path");
        secret = Preferences.getDefault().getStringPreference("Crypto.AdditionalSecret");
        
        // A null or empty preference means there is no key file at all.
        keyFile = (StringUtils.isEmpty(keyPath) ? null : new File(keyPath));
        
        if (keyFile == null) {
            // The error is recorded with null as its object, because no file exists to attach it
            // to.
            errors.addError(keyFile, Nls.instance.getString("Error.Crypto.keyFileMissingInPreferences"));
        } else if (!keyFile.exists() || !keyFile.canRead()) {
            errors.addError(keyFile,
                    Nls.instance.getFormattedTemplate("Error.Crypto.keyFileNotExistingOrUnreadable",
                            new Object[] { keyPath }));
        }
    }
    
    /**
     * @return the Path to the user specific key file. May be <code>null</code>.
     */
    public String getKeyPath() {
        return this.keyPath;
    }
    
    /**
     * @return The key file created from the keyPath. May be <code>null</code>.
     */
    public File getKeyFile() {
        return this.keyFile;
    }
    
    /**
     * @return the secret. May be empty or <code>null</code>.
     */
    public String getSecret() {
        return this.secret;
    }
    
    /**
     * @return The MessageCollector with the errors from the creation.
     */
    public MessageCollector getErrors() {
        return this.errors;
    }
    
    /**
     * @return <code>true</code> if the MessageCollector {@link #errors} contains errors from the creation process.
     */
    public boolean hasErrors() {
        return errors.hasErrors();
    }
}
