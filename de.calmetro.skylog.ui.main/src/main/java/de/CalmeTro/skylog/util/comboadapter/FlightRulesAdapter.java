/*
 * Builds a combo model of every FlightRules value in declaration order, each labelled with its
 * getName text.
 */
package de.CalmeTro.skylog.util.comboadapter;

import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.rcp.completer.ComboAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FlightRulesAdapter extends ComboAdapter<FlightRules> {
    
	/** creates and returns a flight rules combo box model. */
    public static FlightRulesAdapter create() {
        FlightRules[] rules = FlightRules.values();
        List<FlightRules> rulesList = Arrays.asList(rules);

        List<String> nameList = new ArrayList<String>(rules.length);
        // One name is added per rule in iteration order, so a selected index maps straight to the
        // matching element.
        for(FlightRules fr: rulesList) {
        	nameList.add(fr.getName());
        }
        
        return new FlightRulesAdapter(rulesList, nameList);
    }

    /** Constructor. */
    private FlightRulesAdapter(List<FlightRules> elements, List<String> names) {
        super(elements, names);
    }
}
