package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.skylog.Nls;

import java.util.ArrayList;
import java.util.List;

// Combo-Adapter, der die möglichen Verfahren zum Export von Flugplatzdaten auflistet.
final class AirfieldExportMethodAdapter
                                extends
                                    ComboAdapter<String>
{
  /**
   * Liefert ein AirfieldExportMethodAdapter-Objekt mit allen verfügbaren Export-Methoden
   * (mit Übersetzung).
   * 
   * @return Ein AirfieldExportMethodAdapter-Objekt mit allen eigentlichen Bezeichnern für die
   *         Export-Methoden und mit den Übersetzungen. 
   */
  static AirfieldExportMethodAdapter create()
  {
    // The ids double as translation keys and as the values the exporter factory and the saved
    // preference use, so adding a method means adding an id here plus a translation.
    List<String> idList = new ArrayList<String>(2);
    idList.add("ExportMethods.airfields.xml");
    idList.add("ExportMethods.airfields.short_csv");
    // The names are built in the same order as the ids, so index i of one list matches index i of
    // the other.
    List<String> nameList = new ArrayList<String>(idList.size());
    for (String id : idList) {
      nameList.add(Nls.instance.getString(id));
    }
    return new AirfieldExportMethodAdapter(idList, nameList);
  }
  
  /**
   * Erzeugt ein AirfieldExportMethodAdapter-Objekt.
   * 
   * @param elements Eine Liste mit den Namen der Export-Methoden.
   * @param names Eine Liste mit den übersetzten Namen der Export-Methoden.
   */
  private AirfieldExportMethodAdapter(List<String> elements, List<String> names)
  {
    super(elements, names);
  }
}
// Ende von AirfieldExportMethodAdapter
