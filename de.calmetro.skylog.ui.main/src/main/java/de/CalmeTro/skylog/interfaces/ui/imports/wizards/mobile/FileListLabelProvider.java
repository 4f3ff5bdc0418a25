package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.skylog.cloud.googledrive.GoogleDriveManager;
import de.CalmeTro.skylog.dao.provider.AbstractTableLabelProvider;

import java.text.SimpleDateFormat;

import org.eclipse.jface.viewers.ITableLabelProvider;

/**
 * Der Label- und ImageProvider für die Datei.
 *  
 */
class FileListLabelProvider extends AbstractTableLabelProvider implements ITableLabelProvider {
  
  /** Der Formatter für die Ausgabe des Datums. */
  private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

  /**
   * Liefert den Inhalt für die Zelle.
   * 
   * @param element das Element in der Zeile.
   * @param columnIndex der Index der angefragten Spalte.
   * @return der Label-String oder null, wenn das Feld kein Text enthalten soll.
   * @category ITableLabelProvider
   */
  @Override
  public String getColumnText(Object element, int columnIndex) {
    switch (columnIndex) {
      case 0:
        // Column 0 shows the file title and column 1 its creation date; any other column is a
        // programming error.
        return GoogleDriveManager.getTitle(element);
      case 1:
        // The fixed pattern gives for example "05.03.2021 14:30:00", independent of the locale.
        return dateFormatter.format(GoogleDriveManager.getCreatedDate(element));
      default:
        assert false;
        return null;
    }
  } // getColumnText
} // Klasse
