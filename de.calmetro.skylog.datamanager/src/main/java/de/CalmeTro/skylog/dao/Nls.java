/*
 * Gives one shared Nls instance whose resource bundle is loaded from this package's Messages
 * bundle, and adds the two title message keys.
 */
package de.CalmeTro.skylog.dao;

import java.util.ResourceBundle;

/**
 * Singleton to access NLS messages from bundle "Messages".
 * 
 */
public class Nls extends de.CalmeTro.rcp.Nls
{
  /**
   * TITLE_ERROR = "Title.Error"
   */
  public static final String TITLE_ERROR = "Title.Error";
  /**
   * TITLE_INFORMATION = "Title.Information"
   */
  public static final String TITLE_INFORMATION = "Title.Information";
  
  /**
   * Built during class initialization; if the bundle is absent, ResourceBundle.getBundle throws
   * MissingResourceException and the class fails to load.
   */
  public static final Nls instance = new Nls(getBundleName());
  
  protected Nls(String bundleName)
  {
    resourceBundle = ResourceBundle.getBundle(bundleName);
  }
  
  protected static String getBundleName()
  {
    return "de.CalmeTro.skylog.dao.Messages";
  }
}
