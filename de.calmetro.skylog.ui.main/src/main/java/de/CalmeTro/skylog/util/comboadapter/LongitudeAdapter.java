/*
 * Builds a combo model of all Longitude values, shown by their getAbv text rather than a full
 * name.
 */
package de.CalmeTro.skylog.util.comboadapter;

import de.CalmeTro.fly.Longitude;
import de.CalmeTro.rcp.completer.ComboAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LongitudeAdapter extends ComboAdapter<Longitude> {

	/** creates and returns a longitude combo box model. */
    public static LongitudeAdapter create() {
        Longitude[] longitudes = Longitude.values();
        List<Longitude> longitudesList = Arrays.asList(longitudes);

        List<String> nameList = new ArrayList<String>(longitudes.length);
        // Labels follow the values order, so element i is shown by abbreviation i.
        for(Longitude l: longitudesList) {
        	nameList.add(l.getAbv());
        }
        
        return new LongitudeAdapter(longitudesList, nameList);
    }

    /**
     * ctor.
     *
     */
    private LongitudeAdapter(List<Longitude> elements, List<String> names) {
        super(elements, names);
    }
}
