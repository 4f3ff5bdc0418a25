/*
 * Builds a combo model listing every AircraftClass value in declaration order, each shown by its
 * getName text.
 */
package de.CalmeTro.skylog.util.comboadapter;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.rcp.completer.ComboAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AircraftClassAdapter extends ComboAdapter<AircraftClass> {
    
	/** creates and returns a AircraftClassAdapter. */
    public static AircraftClassAdapter create() {
        AircraftClass[] classes = AircraftClass.values();
        // The list is a fixed-size view on the values array, and names are added in the same
        // order, so index i refers to the same class in both lists.
        List<AircraftClass> classesList = Arrays.asList(classes);

        List<String> nameList = new ArrayList<String>(classes.length);
        for(AircraftClass acClass: classesList) {
        	nameList.add(acClass.getName());
        }
        
        return new AircraftClassAdapter(classesList, nameList);
    }

    /** Constructor. */
    private AircraftClassAdapter(List<AircraftClass> elements, List<String> names) {
        super(elements, names);
    }
}
