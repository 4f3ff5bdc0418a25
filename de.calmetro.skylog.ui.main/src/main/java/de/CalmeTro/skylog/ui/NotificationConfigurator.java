/*
 * Builds notification popups whose title, message and action label are looked up from message
 * keys, using the inherited theme and duration with fixed font sizes. The second overload starts
 * from the first and adds an action button with an image.
 */
package de.CalmeTro.skylog.ui;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.ui.notifier.NotificationBuilder;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;

public class NotificationConfigurator extends de.CalmeTro.skylog.ui.notifier.NotificationConfigurator {
	
	public NotificationConfigurator(Type type) {
		super(type);
	}

	public NotificationBuilder configureUsingNls(Shell shell, String titleKey, String messageKey) {
		NotificationBuilder nb = new NotificationBuilder(getTheme());
		nb.setTitle(Nls.instance.getString(titleKey))
		  .setMessage(Nls.instance.getString(messageKey))
		  .setDuration(getDurration())
		  .setTitleFontSize(12)
		  .setMessageFontSize(10)
		  .setParentShell(shell);
		return nb;
	}

	public NotificationBuilder configureUsingNls(Shell shell, String titleKey, String messageKey, URL imgUrl, String actionKey, Runnable action) {
		NotificationBuilder nb = configureUsingNls(shell, titleKey, messageKey);
		// A new Image is created from the URL on every call and handed to the builder.
		nb.setActionButton(ImageDescriptor.createFromURL(imgUrl).createImage(), Nls.instance.getString(actionKey), action);
		return nb;
	}
}
