package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.skylog.Nls;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter für die Auswahl verschiedener Exportmethoden (Export Methods)
 * für die Schülerlogs.
 */
public final class StudentLogsExportMethodAdapter extends
		ComboAdapter<String> {

	/**
	 * Fabrik-Methode, erzeugt ein Objekt der Klasse.
	 * @return Ein Objekt der Klasse.
	 */
	public static StudentLogsExportMethodAdapter create() {
		// The list order is the order of the combo entries; each id doubles as its message key.
		List<String> idList = new ArrayList<String>(1);
		idList.add("ExportMethods.studentLogs.openofficeCalc");
		idList.add("ExportMethods.studentLogs.xml");
		idList.add("ExportMethods.studentLogs.csv");
		
		List<String> nameList = new ArrayList<String>(idList.size());
		for (String id: idList) {
			// Names are looked up in the same order as the ids, so the two lists stay aligned by
			// index.
			nameList.add(Nls.instance.getString(id));
		}

		return new StudentLogsExportMethodAdapter(idList,nameList);
	}

	private StudentLogsExportMethodAdapter(List<String> elements, List<String> names) {
		super(elements, names);
	}

}
