package de.CalmeTro.skylog.dao;

import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.prefs.Preferences;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Dialog to enter database login data user and password. Check saving user and password.
 * <p>
 * Title image "securitycheck96x72.gif" is loaded from the bundle's icons folder.
 * 
 */
public class LoginDialog extends TitleAreaDialog
{
  protected final IErrorHandlerService errorHandlerService;
  
  protected boolean saveUserPasswd;
  protected final String database;
  
  protected String user;
  protected String passwd;
  protected boolean okSelected;
  
  protected Text username;
  protected Text password;
  protected Button saveOption;
  
  protected Image titleImage = null;
  
  /**
   * LoginDialog is immediately ready to be opened. No further work from outside is required.
   * <p>
   * Checks stored for user and password, if user and password will be stored, if user accepts this. The preferences concerning the latest
   * setting of this option ("database.save.user.passwd")
   * 
   * @param parentShell for the dialog
   * @param ehs error handler service
   * @param database database name, used as info to user
   * @param user provided username as starting point of view
   * @param passwd provided passwd as starting point of view
   */
  public LoginDialog(final Shell parentShell, final IErrorHandlerService ehs, final String database, final String user, final String passwd)
  {
    super(parentShell);
    errorHandlerService = ehs;
    
    this.database = database;
    
    this.user = user;
    this.passwd = passwd;
    // This preference decides both the initial checkbox state and whether the user and password
    // passed in are shown in the fields.
    saveUserPasswd = Preferences.getDefault().getBooleanPreference("database.save.user.passwd");
    
    okSelected = false;
  }
  
  @Override
  protected Control createContents(Composite parent)
  {
    Control contents = super.createContents(parent);
    // The title area exists only after super.createContents, so title, image and message must be
    // set afterwards.
    setTitle(getTitle());
    // The field keeps the image so that close() can dispose it.
    titleImage = getImageDescriptor("securitycheck96x72.gif").createImage();
    setTitleImage(titleImage);
    setSubTitle();
    return contents;
  }
  
  protected void setSubTitle()
  {
    setMessage(Nls.instance.getFormattedTemplate("Dialog.login.subtitle", new Object[] { database }));
  }
  
  protected String getTitle()
  {
    return Nls.instance.getString("Dialog.login.title");
  }
  
  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    // Cancel is the default button, so pressing Enter cancels rather than finishes.
    createButton(parent, IDialogConstants.FINISH_ID, IDialogConstants.FINISH_LABEL, false);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
  }
  
  @Override
  protected Control createDialogArea(Composite parent)
  {
    Composite upperComposite = (Composite)super.createDialogArea(parent);
    
    Composite composite = new Composite(upperComposite, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
    layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
    layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
    layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
    layout.numColumns = 2;
    composite.setLayout(layout);
    composite.setLayoutData(new GridData(GridData.FILL_BOTH));
    applyDialogFont(composite);
    
    // User name label and input field
    Label l = new Label(composite, SWT.NONE);
    l.setText(Nls.instance.getString("Dialog.login.user"));
    GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    l.setLayoutData(data);
    l.setFont(parent.getFont());
    
    username = new Text(composite, SWT.BORDER);
    data = new GridData(SWT.FILL, SWT.CENTER, true, false);
    username.setLayoutData(data);
    username.setFont(parent.getFont());
    // SWT Text rejects a null text, so user must not be null when saving is enabled.
    if (saveUserPasswd)
      username.setText(user);
    
    l = new Label(composite, SWT.NONE);
    l.setText(Nls.instance.getString(getPasswordLabel()));
    data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    l.setLayoutData(data);
    l.setFont(parent.getFont());
    
    // Don't show password
    password = new Text(composite, SWT.BORDER | SWT.PASSWORD);
    data = new GridData(SWT.FILL, SWT.CENTER, true, false);
    password.setLayoutData(data);
    password.setFont(parent.getFont());
    if (saveUserPasswd)
      password.setText(passwd);
    
    // Add second password field.
    createSecondPasswordField(parent, composite);
    
    saveOption = new Button(composite, SWT.CHECK);
    saveOption.setText(Nls.instance.getString("Dialog.login.options"));
    saveOption.setSelection(saveUserPasswd);
    data = new GridData(SWT.FILL, SWT.CENTER, true, false);
    // Spanning both columns puts the checkbox on a row of its own.
    data.horizontalSpan = 2;
    saveOption.setLayoutData(data);
    saveOption.setFont(parent.getFont());
    
    return composite;
  }
  
  protected String getPasswordLabel()
  {
    return "Dialog.login.passwd";
  }
  
  protected void createSecondPasswordField(Composite parent, Composite composite)
  {}
  
  private void saveInputs()
  {
    // Fill result strings.
    user = username.getText();
    passwd = password.getText();
    saveUserPasswd = saveOption.getSelection();
    
    // Save value of saving password as preference.
    try
    {
      IPreferenceStore pStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, "de.calmetro.skylog.datamanager");
      pStore.setValue("database.save.user.passwd", saveUserPasswd);
      
      // Save values if demanded. Keep old values in case of not saving.
      if (saveUserPasswd)
      {
        pStore.setValue("database.user", user);
        pStore.setValue("database.passwd", passwd);
      }
      Preferences.getDefault().flush();
    }
    catch (BackingStoreException e)
    {
      // A failed flush is only reported; user, password and okSelected keep the values entered.
      errorHandlerService.handleProgramError(IStatus.ERROR, e, getClass());
      // Error ignored, results of the dialog are not changed.
    }
  }
  
  /**
   * Overwrite in derived implementation if more credential information is provided.
   * 
   * @return if credentials are ok
   */
  protected boolean checkCredentials()
  {
    // Fill result strings. Check values.
    user = username.getText();
    passwd = password.getText();
    saveUserPasswd = saveOption.getSelection();
    // Only the user name is checked; an empty password is accepted.
    if (user.length() > 0)
      return true;
    // else : no user
    return false;
  }
  
  @Override
  protected void buttonPressed(int buttonId)
  {
    // checkCredentials runs for every button, including Cancel. Only Finish with a non-empty user
    // sets okSelected.
    okSelected = checkCredentials() && buttonId == IDialogConstants.FINISH_ID;
    if (okSelected)
    {
      // Save input fields in case of success and validity of input.
      saveInputs();
      okPressed();
    }
    // The base Dialog acts only on OK and Cancel ids. For Finish with an empty user, this does
    // nothing and the dialog stays open.
    super.buttonPressed(buttonId);
  }
  
  /**
   * The result of the dialog: <code>true</code> if finish was pressed and the user name is not empty.
   * 
   * @return input value
   */
  public boolean getValue()
  {
    return okSelected;
  }
  
  /**
   * The input user, <code>null</code> if {@link #getValue()} returned <code>false</code>.
   * 
   * @return input name or <code>null</code>
   */
  public String getUser()
  {
    // Returns null after a cancel or a rejected entry, even though user holds the typed text.
    return okSelected ? user : null;
  }
  
  /**
   * The input passwd, <code>null</code> if {@link #getValue()} returned <code>false</code>.
   * 
   * @return input password or <code>null</code>
   */
  public String getPasswd()
  {
    return okSelected ? passwd : null;
  }
  
  @Override
  public boolean close()
  {
    // Nulling the field keeps a second close() from disposing the image twice.
    if (titleImage != null)
    {
      titleImage.dispose();
      titleImage = null;
    }
    return super.close();
  }
  
  protected ImageDescriptor getImageDescriptor(String path)
  {
    Bundle bundle = FrameworkUtil.getBundle(getClass());
    URL url = FileLocator.find(bundle, new Path("icons/" + path), null);
    return ImageDescriptor.createFromURL(url);
  }
}
