/*
 * Builds a combo model whose elements are the integers 0, 1 and 2, each labelled with a localized
 * text from Nls.
 */
package de.CalmeTro.skylog.util.comboadapter;

import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.skylog.Nls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MatchPreferenceAdapter extends ComboAdapter<Integer> {
    

    public static MatchPreferenceAdapter create() {
    	Integer[] matchPrefs = { 0, 1, 2};
        List<Integer> matchPrefsList = Arrays.asList(matchPrefs);
        
        List<String> nameList = new ArrayList<String>(matchPrefs.length-1);
        // Labels are added in the order none, prefer, strongly prefer, so 0 shows the none text, 1
        // prefer and 2 strongly prefer; this order must match the array above.
        nameList.add(Nls.instance.getString("Properties.Person.matchPreference.none"));
        nameList.add(Nls.instance.getString("Properties.Person.matchPreference.prefer"));
        nameList.add(Nls.instance.getString("Properties.Person.matchPreference.stronglyPrefer"));

        return new MatchPreferenceAdapter(matchPrefsList, nameList);
    }

    /** Constructor. */
    private MatchPreferenceAdapter(List<Integer> elements, List<String> names) {
        super(elements, names);
    }
}
