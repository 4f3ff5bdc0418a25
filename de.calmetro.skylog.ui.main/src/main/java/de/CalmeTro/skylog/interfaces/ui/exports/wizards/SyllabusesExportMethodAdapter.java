package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.skylog.Nls;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter für die Auswahl verschiedener Exportmethoden (Export Methods) für
 * einen Ausbildungsplan.
 */
final class SyllabusesExportMethodAdapter extends ComboAdapter<String> {

    /**
     * Fabrik-Methode.
     *
     * @return Ein Objekt der Klasse SyllabusesExportMethodAdapter
     */
    static SyllabusesExportMethodAdapter create() {
	// Only the XML method is offered for syllabuses.
	final List<String> idList = new ArrayList<>(1);
	idList.add("ExportMethods.syllabuses.xml");

	final List<String> nameList = new ArrayList<>(idList.size());
	for (final String id : idList) {
	    // Each display name is looked up with its id as key, so ids and names line up by index.
	    nameList.add(Nls.instance.getString(id));
	}

	return new SyllabusesExportMethodAdapter(idList, nameList);
    }

    private SyllabusesExportMethodAdapter(final List<String> elements,
	    final List<String> names) {
	super(elements, names);
    }

}
