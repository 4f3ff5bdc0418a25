package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.rcp.jface.wizard.IWizardAborter;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.interfaces.GoogleDownloadResult;

import java.io.File;
import java.net.URL;
import java.util.List;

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
 * Wizard-Seite für die Wahl der Dateien bzw. der CSV-Datei-Parameter.
 */
class DataImportWizardSelectPage extends WizardPage implements IWizardPage {

  /** Sammelt alle Filecontent relevanten Parameter. */
  protected AbstractLocalAndGoogleDriveImportFileSelectionComposite importParamComposite;

  /** Der Data Manager. */
  protected IDataManager dataManager;

  /** Das Ergebnis des Session-Downloads vom Google Drive. */
  protected GoogleDownloadResult googleDownloadResult;

  /** Import-Typ: FlightTimeLogger (true) oder Mobile Skylog (false). */
  private final boolean ftlImport;

  /** Der Interface-Adapter, der das Abbrechen des Dialogs manuell bewirkt. */
  private final IWizardAborter aborter;

  /**
   * Erzeugt eine neue DataImportWizardSelectPage-Instanz.
   *
   * @param pageName Name der Seite.
   * @param gdr Das Ergebnis der Google Session.
   * @param ftlImport true => Flugtimelogger-Import, false => Import für Mobile-SkyLog.
   * @param aborter der Interface-Adapter, der das Abbrechen des Dialogs manuell bewirkt.
   */
  DataImportWizardSelectPage(IDataManager dm,
                             String pageName,
                             GoogleDownloadResult gdr,
                             boolean ftlImport,
                             IWizardAborter aborter) {
    super(pageName);
    this.dataManager = dm;
    this.googleDownloadResult = gdr;
    this.ftlImport = ftlImport;
    this.aborter = aborter;
  } // Konstruktor

  /**
   * Liefert die Bundle-Klasse, aus der die Bilder geholt werden sollen.
   *
   * @return die Klasse, aus deren Bundle die Bilder geholt werden sollen.
   */
  protected Class<?> getBundleClassForImages() {
    return getClass();
  } // getBundleClassForImages

  @Override
  public void createControl(Composite parent) {

    createImportParametersComposite(parent);
    // importParamComposite must be created first; checkPageComplete reads it and would fail while
    // it is still null.
    setControl(importParamComposite);

    // Notwendig zum korrekten Aktivieren/Deaktivieren des Next-Buttons
    setPageComplete(checkPageComplete());
  } // Methode

  /**
   * Liefert die Importdatei zurück.
   * <br>
   * Ist nur für einen weitgehend korrekten Aufruf, wenn {@link #isLocalFileSelected()} true ist.
   * <br>
   * Der Import-Wizard MUSS die Methoden in der Prüfung anpassen!
   *
   * @return Importdatei (bzw. das Importverzeichnis bei Mobile-Skylog), die vom Benutzer überprüft wurde.
   */
  protected File getLocalImportFile() {
    return importParamComposite.getImportFile();
  }

  /**
   * Liefert die Google-Drive-Importdatei zurück.
   * <br>
   * Ist nur dann korrekt, wenn {@link #isGoogleDriveSelected()} true ist!
   *
   * @return Importdatei bzw. das Importverzeichnis des Google-Drives, die vom Benutzer überprüft wurde.
   */
  protected com.google.api.services.drive.model.File getGoogleDriveImportFile() {
    return importParamComposite.getGoogleDriveImportFile();
  }

  /**
   * Prüft, ob die lokale Datei selektiert wurde.
   *
   * @return true => Es wurde lokale Datei selektiert, false => Das Mobile Skylog wurde selektiert.
   */
  boolean isLocalFileSelected() {
    return importParamComposite.isLocalFileSelected();
  } // isLocalFileSelected

  /**
   * Prüft, ob die Google Drive Datei selektiert wurde.
   *
   * @return true => Es wurde Google Drive selektiert, false => Sonenern lokales Importverzeichnis wurde selektiert.
   */
  boolean isGoogleDriveSelected() {
    return importParamComposite.isGoogleDriveSelected();
  } // isGoogleDriveSelected

  /**
   * Liefert den Encoding-String zurück.
   *
   * @return das Encoding, mit dem die Datei gelesen wurde.
   */
  protected String getEncoding() {
    return importParamComposite.getEncoding();
  } // getEncoding

  /**
   * Liefert eine Liste aller selektierten älteren Importfiles, die nur dann verwendet wird, wenn {@link #isLocalFileSelected()} true
   * liefert
   *
   * @return die Liste der älteren Files, die zum "skylog" passen.
   */
  protected List<File> getSelectedOldLocalFiles() {
    return importParamComposite.getSelectedOldLocalFiles();
  } // getSelectedOldLocalFiles

  /**
   * Liefert eine Liste aller selektierten älteren Importfiles, die nur dann verwendet wird, wenn {@link #isGoogleDriveSelected()} true
   * liefert
   *
   * @return die Liste der älteren Files, die zum "skylog" passen.
   */
  protected List<com.google.api.services.drive.model.File> getSelectedOldGoogleDriveFiles() {
    return importParamComposite.getSelectedOldGoogleDriveFiles();
  } // getSelectedOldFiles

  /**
   * Prüft, ob die Werte korrekt sind und die Seite somit "complete" ist (und somit der Next-Button freigegeben wird).
   *
   * @return true => wenn die Seite komplett ist, false wenn die Seite noch nicht komplett ist.
   */
  @Override
  public boolean checkPageComplete() {
    boolean pageComplete = true; // So lange keiner das Gegenteil beweist

    if (importParamComposite.isLocalFileSelected()) {
      pageComplete = checkPageCompleteForLocalFile();
    } // Prüfung bei lokaler Datei

    else {
      // The composite offers only two sources, so anything that is not a local file must be Google
      // Drive.
      assert importParamComposite.isGoogleDriveSelected();
      if (getGoogleDriveImportFile() == null) {
        setErrorMessage(Nls.instance.getString("Error.ImportFile.noFileSelectedOrMatching"));
        pageComplete = false;
      } // Wenn keine Datei auf dem Google Drive gefunden wurde

      else {
        setErrorMessage(null);

        // Wenn die Datei von einer anderen Seite aus in der Session bereits heruntergeladen wurde
        if (googleDownloadResult != null) {
          setMessage(Nls.instance.getString("Wizard.page.ImportFlightTimeLoggerData1.autoImport"));
        } // Wenn die Session bereits mit dem Download der Datei gefüllt wurde
      } // Kein Fehler

    } // Google Drive

    return pageComplete;
  } // checkPageComplete

  /**
   * Prüft, ob die Werte korrekt sind und die Seite somit "complete" ist (und somit der Next-Button freigegeben wird).
   *
   * @return true => wenn die Seite komplett ist, false wenn die Seite noch nicht komplett ist.
   */
  boolean checkPageCompleteForLocalFile() {
    boolean pageComplete = true; // So lange keiner das Gegenteil beweist

    File importFile = getLocalImportFile();
    // Each flag depends on the previous one, so a missing file gives false for readable and
    // directory without touching the file system.
    boolean importFileExists = importFile != null ? importFile.exists() : false;
    boolean importFileReadable = importFileExists ? importFile.canRead() : false;
    boolean importIsDir = importFileExists ? importFile.isDirectory() : false;

    // The checks run from least to most specific and each overwrites the error message: a missing
    // file shows "not exists" instead of "not readable", and a directory shows "is directory".
    if (!importFileReadable) {
      setErrorMessage(Nls.instance.getString("Error.ImportFile.notReadable"));
      pageComplete = false;
    } // nicht lesbar

    if (!importFileExists) {
      setErrorMessage(importFile == null ? Nls.instance.getString("Error.ImportFile.missing")
          : Nls.instance.getFormattedTemplate("Error.ImportFile.notExists", importFile));
      pageComplete = false;
    } // existiert nicht

    if (importIsDir) {
      setErrorMessage(Nls.instance.getFormattedTemplate("Error.ImportFile.isDir", importFile));
      pageComplete = false;
    } // ist ein Verzeichnis

    // The error is cleared only when no check failed, because readable implies existing.
    if (importFileReadable && !importIsDir) {
      setErrorMessage(null);
    } // kein Fehler

    return pageComplete;
  } // checkPageCompleteForLocalFile

  /**
   * Liefert einen ImageDescriptor aus dem Bundle.
   *
   * @param path
   *          der Pfadname relativ zum Verzeichnis, in dem die icons liegen.
   * @return der ImageDescriptor oder <code>null</code>, wenn keine Grafik unter diesem Pfad gefunden wurde.
   */
  @SuppressWarnings("restriction")
  protected ImageDescriptor getImageDescriptor(String path) {
    Bundle bundle = FrameworkUtil.getBundle(getBundleClassForImages());
    // Icons are looked up under "icons/" in the bundle of getBundleClassForImages; subclasses can
    // point this at another bundle.
    URL url = FileLocator.find(bundle, new Path("icons/" + path), null);
    return ImageDescriptor.createFromURL(url);
  } // getImageDescriptor

  /**
   * Dieser Listener soll bei den Feldern registriert werden, bei denen bei einem out-focus das Setzen der Next-Button-Enablility
   * geprüft werden muss.
   */
  public class ImportFileListener extends FocusAdapter {

    @Override
    public void focusLost(FocusEvent e) {
      // Leaving a field re-evaluates the page, so the Next button follows changes made in the file
      // selection.
      setPageComplete(checkPageComplete());
    } // focusLost
  } // Listener

  /**
   * Erzeugt den Bereich, in dem der Benutzer Import-Parameter angeben muss (oder auch uninteressant sind).
   * <br>
   * Aufspaltung von createControl.
   *
   * @param parent das Parent-Composite.
   */
  protected void createImportParametersComposite(Composite parent) {
    // ftlImport chooses the file selection composite: FlightTimeLogger file or Mobile Skylog
    // directory.
    if(ftlImport) {
      importParamComposite = new FlightTimeLoggerFileSelectComposite(parent, SWT.NONE, new ImportFileListener(), googleDownloadResult);
    }
    else {
      importParamComposite = new MobileSkylogFileSelectComposite(parent, SWT.NONE, new ImportFileListener(), googleDownloadResult);
    }
    importParamComposite.setAborter(this.aborter);
  } // createImportParametersComposite

} // DataImportWizardSelectPage
