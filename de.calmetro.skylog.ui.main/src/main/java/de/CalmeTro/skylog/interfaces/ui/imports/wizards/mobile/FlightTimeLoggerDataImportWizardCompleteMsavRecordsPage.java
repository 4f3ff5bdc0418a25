package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.interfaces.imports.FlightFinder;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerMsavRecord;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;
import de.CalmeTro.skylog.util.check.Check;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;
import de.CalmeTro.skylog.util.jface.SkylogWizardPage;
import de.CalmeTro.util.Dates;
import de.CalmeTro.util.Time;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Parameter-Eingabe für den FlightTimeLoggerDataImport-Wizard.
 */
class FlightTimeLoggerDataImportWizardCompleteMsavRecordsPage extends SkylogWizardPage implements IWizardPage {

  /** Das Composite mit den MSAV-Records. */
  protected FlightTimeLoggerMsavRecordsCompleterComposite recordsComposite;

  /** Das Flugbuch für das ggf. ein elektronisches Flugbuch eingelesen werden muss. */
  private FlightLog log;

  /** Flag, ob nur elektronische Flugbücher eingelesen werden sollen. */
  private boolean importOnlyMsav = false;

  /** Der Flug-Finder. */
  private final FlightFinder flightFinder;

  /** Der Formatter für Dates bei einem Fehler. */
  private final DateFormat formatter = DateFormat.getDateInstance();

  /**
   * Erzeugt eine neue FlightTimeLoggerDataImportWizardCompleteMsavRecordsPage-Instanz.
   *
   * @param pageName
   *          Name der Seite.
   */
  FlightTimeLoggerDataImportWizardCompleteMsavRecordsPage(IDataManager dm, String pageName) {
    super(pageName);
    dataManager = dm;
    flightFinder = new FlightFinder(dm);
  } // Konstruktor

  /**
   * Liefert die Bundle-Klasse, aus der die Bilder geholt werden sollen.
   *
   * @return die Klasse, aus deren Bundle die Bilder geholt werden sollen.
   */
  @Override
  protected Class<?> getBundleClassForImages() {
    // The class is fixed rather than getClass(), so subclasses still load images from this bundle.
    return FlightTimeLoggerDataImportWizardCompleteMsavRecordsPage.class;
  } // getBundleClassForImages

  @Override
  public void createControl(Composite parent) {
    // The PageCompleteListener lets edits in the composite re-run checkPageComplete on this page.
    recordsComposite = new FlightTimeLoggerMsavRecordsCompleterComposite(new PageCompleteListener(this), parent, SWT.NONE);
    setControl(recordsComposite);
    // Notwendig zum korrekten Aktivieren/Deaktivieren des Next-Buttons
    setPageComplete(checkPageComplete());
  } // createControl

  /**
   * Gibt true zurück, wenn die Felder gesetzt sind und die Parameter somit OK sind.
   *
   * @return Boolean-Flag; true, wenn es weitergehen darf.
   */
  @Override
  public boolean checkPageComplete() {
    // Locations are checked first; the first failure decides the message shown.
    Check c = checkLocations().and(checkConsistentTimes());
    setMessages(c);
    return c.pageCompleteResult();
  } // checkPageComplete

  /**
   * Enthält true, wenn die Flugorte ausgefüllt sind, sonst false.
   * 
   * @return Check.
   */
  private Check checkLocations() {
    // Returns at the first record without a location, so only one error is reported at a time.
    for (FlightTimeLoggerMsavRecord msav : recordsComposite.getRecords()) {
      String location = msav.getLocation();
      if ((location == null) || location.isEmpty()) {
        return Check.revealIncomplete(Nls.instance.getString("Error.FlightTimeLogger.NoLocationSelected"));
      } // Wenn keine Airfield ausgewählt wurde
    } // for Records

    return Check.revealComplete();
  } // checkLocation

  /**
   * Enthält true, wenn die Zeiten der MSAV-Records zu den Flugzeiten passen bzw. der zugehörige Flug gefunden wird.
   * 
   * @return Check.
   */
  private Check checkConsistentTimes() {

    for (FlightTimeLoggerMsavRecord msav : recordsComposite.getRecords()) {
      // In MSAV-only mode each record must match a flight already in the owner's flight log,
      // searched at midnight of the flight date plus the record time. Otherwise the time only has
      // to lie within its own flight.
      if (this.importOnlyMsav) {
        Date dof = Dates.DEFAULT.midnightOf(msav.getFlight().getDateOfFlight());
        Time t = msav.getTime();
        // log must be set through setImportMsavOnly before this branch runs, or getOwner fails.
        FlightFinder.FlightQuery flightRef = new FlightFinder.FlightQuery(-1, null, this.log.getOwner(), dof, t);
        flightFinder.findFlight(flightRef);
        if (!flightRef.isSuccessful()) {
          // A missing flight is an error, not just an incomplete page, because the user cannot fix
          // it on this page.
          String msg = Nls.instance.getFormattedTemplate("Error.FlightTimeLogger.msav.noFlightFound", formatter.format(dof), t.format("HH:mm"));
          return Check.revealError(msg);
        }
      } // Wenn nur MSAV-Flugbücher eingelesen werden
      else if (!msav.hasConsistentTimes()) {
        FlightTimeLoggerRecord f = msav.getFlight();
        String to = f.getTakeOffTimeString();
        String ldg = f.getLandingTimeString();
        return Check.revealIncomplete(Nls.instance.getFormattedTemplate("Error.FlightTimeLogger.msav.inconsistentTimes", msav.getTimeAsString(), to, ldg));
      } // Wenn die Zeiten nicht konsistent sind
    } // for Records

    return Check.revealComplete();
  } // checkConsistentTimes

  /**
   * Setzt die Liste der FlightTimeLoggerMsavRecords.
   * 
   * @param records
   *          die Record-Liste.
   */
  void setRecords(List<FlightTimeLoggerMsavRecord> records) {
    recordsComposite.setRecords(records);
    // Re-checked at once so the Next button matches the new records.
    setPageComplete(checkPageComplete());
  } // setRecords

  /**
   * Legt fest, ob nur die MSAVs zu einem bestehenden Flugbuch eingelesen werden sollen.
   * 
   * @param onlyMsav
   *          true => nur MSAVs einlesen.
   * @param flightLog
   *          das Flugbuch der MSAVs.
   */
  void setImportMsavOnly(boolean onlyMsav, FlightLog flightLog) {
    // Changing the mode changes which time check applies, so the page is checked again.
    this.importOnlyMsav = onlyMsav;
    this.log = flightLog;
    setPageComplete(checkPageComplete());
  } // setImportOnlyMsav

  /**
   * Liefert die Liste der FlightTimeLoggerMsavRecords.
   * 
   * @return Liste oder null, wenn das Composite noch nicht erzeugt wurde.
   */
  List<FlightTimeLoggerMsavRecord> getCompleteRecords() {
    // The wizard can ask before createControl has run; callers must handle null.
    if (this.recordsComposite == null) {
      return null;
    } // Wenn das Composite noch nicht initialisiert ist
    return recordsComposite.getRecords();
  } // getCompleteRecords

} // Klasse
