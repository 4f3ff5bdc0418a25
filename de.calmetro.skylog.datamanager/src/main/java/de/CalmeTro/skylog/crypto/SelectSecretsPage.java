/*
 * A wizard page that hosts SelectSecretsComposite and keeps the wizard's completion state in step
 * with it. Completeness is recomputed on every focus loss reported by the composite and once right
 * after the control is created. Only the key file is validated; the secret may be empty. The
 * getters delegate to the composite, so they work only after createControl has run.
 */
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
 * Page within a wizard that allows selection of
 * a key file and an additional secret. 
 *
 */
class SelectSecretsPage extends WizardPage {
	private SelectSecretsComposite secretsComposite;

	
	SelectSecretsPage(String pageName) {
		super(pageName);
	}


	@Override
	public void createControl(Composite parent) {
		secretsComposite = new SelectSecretsComposite(parent, SWT.NONE, 
					new FocusAdapter() {
						@Override
						public void focusLost(FocusEvent e) {
							// Re-evaluates on each focus loss, including the synthetic one sent
							// after the preference load.
							setPageComplete(checkPageComplete());
						}
					} );
		setControl(secretsComposite);
		// Runs before the deferred preference load, so it reflects the selector's state at
		// creation; the load then triggers the check again.
		setPageComplete(checkPageComplete());
	}

	
	/**
	 * A null file or empty name gives the "missing" error, an absent or unreadable file the
	 * formatted one; the message is cleared only when neither applies.
	 */
	boolean checkPageComplete() {
		boolean complete = true;
		File keyFile = secretsComposite.getKeyFile();
		if (keyFile == null || (keyFile.getName().length() == 0)) {
			setErrorMessage(Nls.instance.getString("Error.Crypto.keyFileMissing"));
			complete = false;
		} else if (!keyFile.exists() || !keyFile.canRead()) {
			setErrorMessage(Nls.instance.getFormattedTemplate(
					"Error.Crypto.keyFileNotExistingOrUnreadable", keyFile) );
			complete = false;
		}
		if (complete) {
			setErrorMessage(null);
		}
		return complete;
	}


	protected Class<?> getBundleClassForImages() {
		return AbstractCryptoWizard.class;
	}


	String getSecret() {
		return secretsComposite.getSecret();
	}
	

	File getKeyFile() {
		return secretsComposite.getKeyFile();
	}
	

	/**
	 * Resolves "icons/" plus the path inside the bundle holding getBundleClassForImages, which
	 * subclasses can override to use another bundle.
	 */
	protected ImageDescriptor getImageDescriptor(String path) {
		Bundle bundle = FrameworkUtil.getBundle(getBundleClassForImages());
		URL url = FileLocator.find(bundle, new Path("icons/" + path), null);
		return ImageDescriptor.createFromURL(url);
	}
}
