/*
 * Extends the JFace message dialog with static helpers for error, question, warning and
 * information boxes, bundle icons for error and question dialogs, and a scrollable message area.
 * Each helper builds a dialog of the matching image type and blocks in open.
 * openForMessageCollector picks the helper from the collector's severity. Images created by the
 * icon getters are cached in fields and disposed in close.
 */
package de.CalmeTro.rcp.jface;

import de.CalmeTro.rcp.Nls;
import de.CalmeTro.util.MessageCollector;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MessageDialog extends org.eclipse.jface.dialogs.MessageDialog {

  /**
   * Created lazily by getErrorImage and disposed in close; null means nothing is cached.
   */
  protected Image errorImage = null;
  protected Image questionImage = null;

  public static void openError(Shell parent, String title, String message) {
    MessageDialog dialog = new MessageDialog(parent, title, null,
        message, MessageDialog.ERROR,
        new String[] { IDialogConstants.OK_LABEL }, 0);
    dialog.open();
  }

  public static boolean openQuestion(Shell parent, String title,
      String message, boolean defaultButton) {
    MessageDialog dialog = new MessageDialog(parent, title, null,
        message, MessageDialog.QUESTION,
        new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL },
        defaultButton ? 0 : 1);
    // Button 0 is Yes, so only Yes gives true; No or any other return code gives false.
    // defaultButton chooses whether index 0 or 1 is the default button.
    if (dialog.open() == 0) {
      return true;
    } else {
      return false;
    }
  }

  public static void openWarning(Shell parent, String title,
      String message) {
    MessageDialog dialog = new MessageDialog(parent, title, null,
        message, MessageDialog.WARNING,
        new String[] { IDialogConstants.OK_LABEL }, 0);
    dialog.open();
  }

  public static void openInformation(Shell parent, String title,
      String message) {
    MessageDialog dialog = new MessageDialog(parent, title, null,
        message, MessageDialog.INFORMATION,
        new String[] { IDialogConstants.OK_LABEL }, 0);
    dialog.open();
  }

  public static void openForMessageCollector(Shell parent,
      MessageCollector mc) {
    // Errors outrank warnings, so a collector holding both opens an error box. In every case the
    // collector's toString text becomes the message.
    if (mc.hasErrors()) {
      openError(parent, Nls.instance.getString("Title.Error"), mc.toString());
    } else if (mc.hasWarnings()) {
      openWarning(parent, Nls.instance.getString("Title.Warning"), mc.toString());
    } else {
      openInformation(parent, Nls.instance.getString("Title.Information"), mc.toString());
    }
  }

  public MessageDialog(Shell parentShell, String dialogTitle,
      Image dialogTitleImage, String dialogMessage, int dialogImageType,
      String[] dialogButtonLabels, int defaultIndex) {
    super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
        dialogImageType, dialogButtonLabels, defaultIndex);
  }

  public Image getErrorImage() {
    if (errorImage != null)
      return errorImage;
    // orElseThrow throws NoSuchElementException when no descriptor is found for the icon path in
    // the bundle.
    ImageDescriptor id = ResourceLocator.imageDescriptorFromBundle(
        "de.calmetro.rcp", "icons/WARNINGEJSEAT2.gif").orElseThrow();
    Image im = id.createImage();
    errorImage = im;
    return im;
  }

  public Image getQuestionImage() {
    if (questionImage != null)
      return questionImage;
    ImageDescriptor id = ResourceLocator.imageDescriptorFromBundle(
        "de.calmetro.rcp", "icons/planesX96x96.gif").orElseThrow();
    Image im = id.createImage();
    questionImage = im;
    return im;
  }

  /*
   * (non-Javadoc) Method defined on Window
   */
  @Override
  public boolean close() {
    // Disposing and nulling both caches lets a reopened dialog load fresh images through the
    // getters.
    if (errorImage != null) {
      errorImage.dispose();
      errorImage = null;
    }
    if (questionImage != null) {
      questionImage.dispose();
      questionImage = null;
    }
    return super.close();
  }

  protected Control createMessageArea(Composite composite) {
    // create image
    Image image = getImage();
    if (image != null) {
      imageLabel = new Label(composite, SWT.NULL);
      // Sets the image background to the label's background so that transparent pixels blend with
      // it.
      image.setBackground(imageLabel.getBackground());
      imageLabel.setImage(image);
      imageLabel.setLayoutData(
          new GridData(GridData.HORIZONTAL_ALIGN_CENTER
              | GridData.VERTICAL_ALIGN_BEGINNING));
    }
    // create message
    if (message != null) {
      // A read-only Text with scroll bars replaces the plain label, so long collector output
      // scrolls instead of enlarging the dialog.
      Text messageText = new Text(composite,
          getMessageLabelStyle() | SWT.H_SCROLL | SWT.V_SCROLL);
      messageText.setEditable(false);
      messageText.setText(message);
      GridData data = new GridData(GridData.GRAB_HORIZONTAL
          | GridData.HORIZONTAL_ALIGN_FILL
          | GridData.VERTICAL_ALIGN_BEGINNING);
      // Size hints of 300 by 70 dialog units fix the preferred size of the message area; longer
      // text scrolls within it.
      data.widthHint = convertHorizontalDLUsToPixels(300);
      data.heightHint = convertVerticalDLUsToPixels(70);
      messageText.setLayoutData(data);
    }
    return composite;
  }

}
