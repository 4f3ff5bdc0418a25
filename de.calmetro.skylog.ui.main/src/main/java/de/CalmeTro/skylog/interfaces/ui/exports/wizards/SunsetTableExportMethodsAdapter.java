package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.skylog.Nls;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter für die Auswahl verschiedener Exportmethoden (Export Methods)
 * für die Tabellen der Sonnenauf-/-untergangszeiten.
 */
public final class SunsetTableExportMethodsAdapter extends ComboAdapter<String> {

	/**
	 * Erzeugt ein Objekt
	 * @return Ein Objekt der Klasse SunsetTableExportMethodsAdapter
	 */
	public static SunsetTableExportMethodsAdapter create() {
		// Calc is the only method offered, so setDefaults and the page check both rely on this one
		// id.
		List<String> idList = new ArrayList<String>(1);
		
		idList.add("ExportMethods.sunsettable.openofficeCalc");
		
		List<String> nameList = new ArrayList<String>(idList.size());
		for (String id: idList) {
			// Display names come from the message bundle with the id as key, one per id in the
			// same order.
			nameList.add(Nls.instance.getString(id));
		}
		
		return new SunsetTableExportMethodsAdapter(idList,nameList);
	}

	private SunsetTableExportMethodsAdapter(List<String> elements, List<String> names) {
		super(elements,names);
	}

}
