package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.skylog.Nls;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class AircraftExportMethodAdapter.
 */
final class AircraftExportMethodAdapter extends ComboAdapter<String> {

    /**
     * Creates the AircraftExportMethodAdapter.
     *
     * @return the aircraft export method adapter
     */
    static AircraftExportMethodAdapter create() {
        // Aircraft export offers exactly one method, so the list starts with a capacity of one.
        final List<String> idList = new ArrayList<>(1);
        idList.add("ExportMethods.aircraft.xml");
        // The names are built in the same order as the ids, so index i of both lists describes the
        // same method.
        final List<String> nameList = new ArrayList<>(idList.size());
        for (final String id : idList) {
            // Each id doubles as its message key, and the localized text becomes the label shown
            // in the combo.
            nameList.add(Nls.instance.getString(id));
        }
        return new AircraftExportMethodAdapter(idList, nameList);
    }


    /**
     * Create the combo completer to provide possible export methods.
     *
     * @param elements
     *            the elements
     * @param names
     *            the names
     */
    private AircraftExportMethodAdapter(final List<String> elements, final List<String> names) {
        super(elements, names);
    }

}
