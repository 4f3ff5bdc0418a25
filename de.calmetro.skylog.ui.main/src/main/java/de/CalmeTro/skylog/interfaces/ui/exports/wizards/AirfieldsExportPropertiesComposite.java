package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.exports.AirfieldExportFilterType;
import de.CalmeTro.skylog.util.StringUtils;

import java.io.File;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Klasse zur Darstellung der Eigenschaften für den Export von Flugplatzdaten.
 */
class AirfieldsExportPropertiesComposite
                                  extends
                                    ExportPropertiesComposite<AirfieldExportFilterType>
{
  private Group airfieldsGroup;
  private Button allAirfieldsButton;
  private Label matchHelpLabel;
  private Button icaoMatchButton;
  private Text icaoPattern;
  private Button nameMatchButton;
  private Text namePattern;

  private static final String EXPORT_METHOD = "airfieldsExportMethod";
  private static final String EXPORT_FILTER_TYPE = "airfieldsExportFilterType";
  private static final String EXPORT_ICAO_PATTERN = "airfieldsExportIcaoPattern";
  private static final String EXPORT_NAME_PATTERN = "airfieldsExportNamePattern";

  /**
   * Initialisiert die Klasse.
   * 
   * @param shell Das Shell, das die Komposite darstellt. 
   * @param modifyListener Der Listener fuer Aenderungen.
   * @param selectionListener Der Listener fuer Auswahlaenderungen.
   * @param parent Der Parent.
   * @param style Der Style
   */
  AirfieldsExportPropertiesComposite(
              final Shell shell,
              final ModifyListener modifyListener,
              final SelectionListener selectionListener,
              final Composite parent,
              final int style)
  {
    super(shell, modifyListener, selectionListener, parent, style);
  }

  /**
   * Setzt die Vorgabewerte für Auswahl, Export-Methode und Pfad.
   */
  protected void setDefaults()
  {
    allAirfieldsButton.setSelection(true);
    // The id must match one listed in AirfieldExportMethodAdapter.create(), or nothing gets
    // selected.
    exportAdapter.select("ExportMethods.airfields.xml");
    setDefaultPath();
  }

  /**
   * Liefert den Vorbelegungspfad für den Export.
   * 
   * @return Der Vorbelegungspfad.
   */
  protected String defaultPath()
  {
    StringBuilder b = new StringBuilder();
    if (defaultExportFolder != null) {
      b.append(defaultExportFolder.getAbsolutePath());
      b.append(File.separatorChar);
    }
    b.append(Nls.instance.getString("Properties.ExportAirfields.defaultFileNamePart"));
    // The file name reflects the filter, so switching filter or pattern gives a different default
    // file, e.g. "<prefix>-icao-<pattern>.<ext>".
    switch (getExportFilterType()) {
      case ICAO_PATTERN:
        b.append("-icao-");
        b.append(pattern2Text(icaoPattern.getText()));
        break;
      case NAME_PATTERN:
        b.append("-name-");
        b.append(pattern2Text(namePattern.getText()));
        break;
      default :
        break;
    }
    b.append('.');
    b.append(getDefaultExtension());
    return b.toString();
  }
  
  /**
   * Liefert den Dialog-Settings-Abschnitt.
   * 
   * @return Der Abschnitt.
   */
  protected String getDialogSettingsSection()
  {
    return "ExportAirfields";
  }

  /**
   * Lädt den gespeicherten Zustand und überträgt ihn in die Widgets.
   * 
   * @return Der Preference-Store.
   */
  protected IPreferenceStore getState()
  {
    IPreferenceStore pStore = super.getState();
    
    // Each saved value is applied only when it is non-empty, so on first use the defaults stay in
    // place.
    String value = pStore.getString(getPrefixedKey(AirfieldsExportPropertiesComposite.EXPORT_METHOD));
    String method = value;
    if (!StringUtils.isEmpty(method)) {
      exportAdapter.select(value);
    }
    
    value = pStore.getString(getPrefixedKey(AirfieldsExportPropertiesComposite.EXPORT_FILTER_TYPE));
    String filterType = value;
    if (!StringUtils.isEmpty(filterType)) {
      // All three radio buttons are cleared first because setSelection on one radio does not clear
      // the others programmatically.
      allAirfieldsButton.setSelection(false);
      icaoMatchButton.setSelection(false);
      nameMatchButton.setSelection(false);
      // valueOf throws IllegalArgumentException if the stored name no longer matches an enum
      // constant.
      AirfieldExportFilterType t = AirfieldExportFilterType.valueOf(value);
      switch (t) {
        case ALL:
          allAirfieldsButton.setSelection(true);
          break;
        case ICAO_PATTERN:
          icaoMatchButton.setSelection(true);
          break;
        case NAME_PATTERN:
          nameMatchButton.setSelection(true);
          break;
        default :
          break;
      }
    }
    
    value = pStore.getString(getPrefixedKey(AirfieldsExportPropertiesComposite.EXPORT_ICAO_PATTERN));
    String icaoPatternValue = value;
    if (!StringUtils.isEmpty(icaoPatternValue)) {
      icaoPattern.setText(value);
    }
    
    value = pStore.getString(getPrefixedKey(AirfieldsExportPropertiesComposite.EXPORT_NAME_PATTERN));
    String namePatternValue = value;
    if (!StringUtils.isEmpty(namePatternValue)) {
      namePattern.setText(value);
    }
    
    // A saved path wins over the generated one, and its folder becomes the base for later default
    // paths.
    value = pStore.getString(getPrefixedKey(getExportFilePathKey()));
    String pathValue = value;
    if (!StringUtils.isEmpty(pathValue)) {
      setExportPath(value);
      defaultExportFolder = new File(value).getParentFile();
    } else {
      // Runs after the filter and patterns are restored, because defaultPath() reads them.
      setExportPath(defaultPath());
    }

    return pStore;
  }

  /**
   * Baut die Widgets in der Komposite auf.
   */
  protected void initGui()
  {
    GridLayout layout = new GridLayout();
    layout.marginLeft = 5;
    layout.marginRight = 5;
    layout.marginHeight = 5;
    layout.marginWidth = 5;
    layout.numColumns = 1;
    setLayout(layout);
    // The widgets must exist before their layout data is set below.
    initFields();

    // Aufbau der Group für die Anzeige des zu exportierenden Datensatzes.
    airfieldsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    layout = new GridLayout();
    layout.numColumns = 2;
    layout.marginHeight = 3;
    layout.marginWidth = 3;
    airfieldsGroup.setLayout(layout);

    // Layout-Daten der Widgets in der Group.
    allAirfieldsButton.setLayoutData(
      new GridData(SWT.LEFT, SWT.CENTER, false, false));
    matchHelpLabel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true));
    icaoMatchButton.setLayoutData(
      new GridData(SWT.LEFT, SWT.CENTER, false, false));
    icaoPattern.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    nameMatchButton.setLayoutData(
      new GridData(SWT.LEFT, SWT.CENTER, false, false));
    namePattern.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    // Called last so the base class adds its widgets after the airfield group.
    super.initGui();
  }

  /**
   * Baut die Felder auf.
   */
  private void initFields()
  {
    // Created before the widgets so each can register it as it is built.
    changeListener = new ChangeListener();
    airfieldsGroup = new Group(this, SWT.NONE);
    airfieldsGroup.setText(Nls.instance.getString("Properties.ExportAirfields.Airfields"));

    allAirfieldsButton = new Button(airfieldsGroup, SWT.RADIO);
    allAirfieldsButton.setText(Nls.instance.getString("Properties.ExportAirfields.selectAll"));
    allAirfieldsButton.addSelectionListener(changeListener);

    matchHelpLabel = new Label(airfieldsGroup, SWT.WRAP);
    matchHelpLabel.setText(Nls.instance.getString("Properties.ExportAirfields.helpMatch"));

    icaoMatchButton = new Button(airfieldsGroup, SWT.RADIO);
    icaoMatchButton.setText(Nls.instance.getString("Properties.ExportAirfields.selectIcaoMatch"));
    icaoMatchButton.addSelectionListener(changeListener);
    icaoPattern = new Text(airfieldsGroup, SWT.SINGLE | SWT.BORDER);
    // The pattern fields report focus changes rather than each keystroke, so the state is saved
    // and the path updated when the field is left.
    icaoPattern.addFocusListener(changeListener);

    nameMatchButton = new Button(airfieldsGroup, SWT.RADIO);
    nameMatchButton.setText(Nls.instance.getString("Properties.ExportAirfields.selectNameMatch"));
    nameMatchButton.addSelectionListener(changeListener);
    namePattern = new Text(airfieldsGroup, SWT.SINGLE | SWT.BORDER);
    namePattern.addFocusListener(changeListener);

    String exportMethodLabelKey = "Properties.ExportAirfields.ExportMethods";
    String exportMethodNameKey = "Properties.ExportAirfields.ExportMethod";
    String exportFilePathKey = "Properties.ExportAirfields.Path";
    // The adapter passed here supplies the export method ids that getState() and setDefaults()
    // select by.
    createExportPathAndMethodWidgets(exportMethodLabelKey, exportMethodNameKey, 
      AirfieldExportMethodAdapter.create(), exportFilePathKey);
  }
  
  /**
   * Liefert den Übersetzungsschlüssel für den Text des Filechooser-Dialogs zur Auswahl des
   * Export-Files.
   * 	
   * @return Der Übersetzungsschlüssel für den Text des Filechooser-Dialogs zur Auswahl des
   *         Export-Files.
   */
  protected String getExportFileChooserTitle()
  {
    return "Title.AirfieldsExportFile";
  }
  
  /**
   * Entfernt die Listener und gibt die Komponente frei.
   */
  public void dispose()
  {
    removeExportPathAndMethodListener();
    if (changeListener != null) {
      allAirfieldsButton.removeSelectionListener(changeListener);
      icaoMatchButton.removeSelectionListener(changeListener);
      nameMatchButton.removeSelectionListener(changeListener);
      icaoPattern.removeModifyListener(changeListener);
      namePattern.removeModifyListener(changeListener);
      changeListener = null;
    }
    modifyListener = null;
    exportMethodSelectionListener = null;
    super.dispose();
  }
  
  /**
   * Liefert das Preferences-Tag zum Laden/Speichern des Export-Pfades.
   * 
   * @return Das Preferences-Tag zum Laden/Speichern des Export-Pfades.
   */
  protected String getExportFilePathKey()
  {
    return("airfieldsExportPath");
  }
  
  /**
   * Liefert das Textmuster für den Filter.
   * 
   * @return Das Textmuster für den Filter oder <code>null</code>, wenn es nicht erforderlich
   *         ist.
   */
  public String getExportFilterPattern()
  {
    String pattern = null;
    
    switch (getExportFilterType()) {
      case ICAO_PATTERN:
        pattern = icaoPattern.getText();
        break;
      case NAME_PATTERN:
        pattern = namePattern.getText();
        break;
      default:
        break;
    }
    
    return pattern;
  }

  /**
   * Liefert den Typ des Filters.
   * 
   * @return Der Typ des Filters.
   */
  public AirfieldExportFilterType getExportFilterType()
  {
    // Exactly one radio button is expected to be selected; the name filter is the fallback when
    // neither of the other two is.
    if (allAirfieldsButton.getSelection()) {
      return AirfieldExportFilterType.ALL;
    } else if (icaoMatchButton.getSelection()) {
      return AirfieldExportFilterType.ICAO_PATTERN;
    } else {
      assert(nameMatchButton.getSelection());
      return AirfieldExportFilterType.NAME_PATTERN;
    }
  }
  
  /**
   * Teilt mit, ob der Filter-Typ ALL ist.
   * 
   * @return Ist der Filter-Typ ALL, so wird true geliefert, sonst false.
   */
  public boolean isFilterTypeAll()
  {
    if (getExportFilterType() == AirfieldExportFilterType.ALL) {
      return true;
    }
    return false;
  }
  
  /**
   * Unterklasse für Veränderungen am Input.
   */
  protected class ChangeListener 
                     extends 
                       ExportPropertiesComposite<AirfieldExportFilterType>.AbstractChangeListener 
  {
    /**
     * Erzeugt den ChangeListener.
     */
    protected ChangeListener()
    {
      super();
    }

    /**
     * Speichert die aktuellen Einstellungen und setzt den Vorgabepfad, sofern der Pfad
     * nicht von Hand bearbeitet wurde.
     */
    protected void updatePath()
    {
      // Every change saves all four settings at once, so a later getState() restores a consistent
      // combination.
      AirfieldsExportPropertiesComposite composite = AirfieldsExportPropertiesComposite.this;
      String method = composite.getExportMethod();
      composite.saveState(AirfieldsExportPropertiesComposite.EXPORT_METHOD, method);
      composite.saveState(
        AirfieldsExportPropertiesComposite.EXPORT_ICAO_PATTERN, composite.icaoPattern.getText());
      composite.saveState(
        AirfieldsExportPropertiesComposite.EXPORT_NAME_PATTERN, composite.namePattern.getText());
      composite.saveState(
        AirfieldsExportPropertiesComposite.EXPORT_FILTER_TYPE, 
        composite.getExportFilterType().name());

      // Once the user has typed a path, filter changes no longer overwrite it.
      if (composite.pathEdited) return;
      composite.setDefaultPath();
    }
  }
}
// Ende von AirfieldsExportPropertiesComposite
