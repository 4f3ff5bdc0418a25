package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.skylog.interfaces.exports.AirfieldExportFilterType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Klasse zur Darstellung einer Wizard-Seite für den Export von Flugplatzdaten.
 */
class AirfieldsExportWizardPage
                       extends
                         ExportWizardPage<AirfieldExportFilterType>
{
  /**
   * Initialisiert Objekt.
   * 
   * @param shell Das Shell.
   * @param pageName Der Name der Seite.
   */
  AirfieldsExportWizardPage(Shell shell, String pageName)
  {
    super(shell, pageName);
  }

  /**
   * Erzeugt das Control.
   * 
   * @param parent Die übergeordnete Komponente. 
   */
  public void createControl(Composite parent)
  {
    PageCompleteListener pcl = new PageCompleteListener(this);
    // The same listener serves as modify and selection listener, so any change re-checks whether
    // the page is complete.
    exportProperties = new AirfieldsExportPropertiesComposite(shell, pcl, pcl, parent, SWT.NONE);
    setControl(exportProperties);
    // The page state is checked once right away, because the restored settings may already
    // complete the page.
    setPageComplete(checkPageComplete());
  }
  
  /**
   * Liefert den Filter-Typ des Exports.
   * 
   * @return Der Filter-Typ des Exports.
   */
  public AirfieldExportFilterType getExportFilterType() 
  {
    return exportProperties.getExportFilterType();
  }
}
// Ende von AirfieldsExportWizardPage
