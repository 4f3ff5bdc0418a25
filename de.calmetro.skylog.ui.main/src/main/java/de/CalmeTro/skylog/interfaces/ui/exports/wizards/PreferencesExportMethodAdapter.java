package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.skylog.Nls;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of a {@link ComboAdapter} for the possible export methods.
 */
public final class PreferencesExportMethodAdapter extends ComboAdapter<String> {

    /**
     * Creates {@code PreferencesExportMethodAdapter}.
     *
     * @return new instance of {@code PreferencesExportMethodAdapter}
     */
    static PreferencesExportMethodAdapter create() {
        // Only one export method is offered; the list size matches it.
        List<String> idList = new ArrayList<>(1);
        idList.add("ExportMethods.preferences.xml");
        List<String> nameList = new ArrayList<>(idList.size());
        for (String id : idList) {
            // Display names are looked up from the ids, so the names stay aligned index for index.
            nameList.add(Nls.instance.getString(id));
        }

        return new PreferencesExportMethodAdapter(idList, nameList);
    }

    /**
     * Private constructor for <code>PreferencesExportMethodAdapter</code>.
     *
     * @param elements
     *         the list of items
     * @param names
     *         NLS translated names
     */
    private PreferencesExportMethodAdapter(final List<String> elements, final List<String> names) {
        // The id list and the name list must correspond index for index.
        super(elements, names);
    }
}
