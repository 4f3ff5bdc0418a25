/*
 * Builds a combo model of all Latitude values, shown by their getAbv text rather than a full name.
 */
package de.CalmeTro.skylog.util.comboadapter;

import de.CalmeTro.fly.Latitude;
import de.CalmeTro.rcp.completer.ComboAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LatitudeAdapter extends ComboAdapter<Latitude> {

	/** creates and returns a latitude combo box model. */
    public static LatitudeAdapter create() {
        Latitude[] latitudes = Latitude.values();
        List<Latitude> latitudesList = Arrays.asList(latitudes);

        List<String> nameList = new ArrayList<String>(latitudes.length);
        // Labels follow the values order, so element i is shown by abbreviation i.
        for(Latitude l: latitudesList) {
        	nameList.add(l.getAbv());
        }
        
        return new LatitudeAdapter(latitudesList, nameList);
    }

    /**
     * ctor.
     *
     */
    private LatitudeAdapter(List<Latitude> elements, List<String> names) {
        super(elements, names);
    }
}
