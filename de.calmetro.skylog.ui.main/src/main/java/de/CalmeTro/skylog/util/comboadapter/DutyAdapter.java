/*
 * Builds a combo model of all Duty values in declaration order, labelled with getName.
 */
package de.CalmeTro.skylog.util.comboadapter;

import de.CalmeTro.fly.Duty;
import de.CalmeTro.rcp.completer.ComboAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DutyAdapter extends ComboAdapter<Duty> {
    
	/** creates and returns a duty combo box model. */
    public static DutyAdapter create() {
        Duty[] duties = Duty.values();
        // Elements and names come from the same list, so positions match one to one; the name list
        // is sized to the value count.
        List<Duty> dutiesList = Arrays.asList(duties);

        List<String> nameList = new ArrayList<String>(duties.length);
        for(Duty duty: dutiesList) {
        	nameList.add(duty.getName());
        }
        
        return new DutyAdapter(dutiesList, nameList);
    }

    /** Constructor. */
    private DutyAdapter(List<Duty> elements, List<String> names) {
        super(elements, names);
    }
}
