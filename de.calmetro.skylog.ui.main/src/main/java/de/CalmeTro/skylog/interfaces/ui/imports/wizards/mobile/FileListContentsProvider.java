package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import com.google.api.services.drive.model.File;

import de.CalmeTro.rcp.jface.CollectionContentsProvider;

import java.util.Collections;
import java.util.List;

/**
 *
 * Liefert eine Liste, jede Zeile eine Datei.
 *
 *
 */
class FileListContentsProvider extends CollectionContentsProvider {

  /** Die Liste der Dateien. */
  private final List<File> files;

  /**
   * Erzeugt eine neue FileListContentsProvider-Instanz.
   *
   * @param fileList Liste der Dateien.
   */
  FileListContentsProvider(List<File> fileList) {
    // An unmodifiable view; changes to the caller's list still show up on the next getElements.
    files = Collections.unmodifiableList(fileList);
  }

  @Override
  public Object[] getElements(Object inputElement) {
    return files.toArray();
  }   // getElements

} // Klasse
