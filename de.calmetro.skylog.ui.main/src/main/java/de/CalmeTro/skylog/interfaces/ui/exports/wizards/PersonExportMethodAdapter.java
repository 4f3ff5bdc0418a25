package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.skylog.Nls;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of a {@link ComboAdapter} for the possible export methods.
 */
final class PersonExportMethodAdapter extends ComboAdapter<String> {

    /**
     * Creates {@code PersonExportMethodAdapter}.
     *
     * @return new instance of {@code PersonExportMethodAdapter}
     */
    static PersonExportMethodAdapter create() {
        // Only one export method is offered; the list size matches it.
        List<String> idList = new ArrayList<>(1);
        idList.add("ExportMethods.persons.xml");
        List<String> nameList = new ArrayList<>(idList.size());
        // Display names are looked up from the ids, so both lists have the same order and length.
        for (String id : idList) {
            nameList.add(Nls.instance.getString(id));
        }

        return new PersonExportMethodAdapter(idList, nameList);
    }

    /**
     * Private constructor for <code>PersonExportMethodAdapter</code>.
     *
     * @param elements
     *         the list of items
     * @param names
     *         NLS translated names
     */
    private PersonExportMethodAdapter(final List<String> elements, final List<String> names) {
        // The id list and the name list must correspond index for index.
        super(elements, names);
    }
}
