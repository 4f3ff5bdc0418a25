/*
 * Builds a combo model of every LaunchMethod value, labelled with the localized string from Nls
 * rather than a text on the enum itself.
 */
package de.CalmeTro.skylog.util.comboadapter;

import de.CalmeTro.fly.LaunchMethod;
import de.CalmeTro.fly.Nls;
import de.CalmeTro.rcp.completer.ComboAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LaunchMethodAdapter extends ComboAdapter<LaunchMethod> {
    
	/** creates and returns a launch method combo box model. */
    public static LaunchMethodAdapter create() {
        LaunchMethod[] methods = LaunchMethod.values();
        List<LaunchMethod> methodsList = Arrays.asList(methods);

        List<String> nameList = new ArrayList<String>(methods.length -1);
        // Adds one label per value in the same order, so a selection index maps straight to the
        // element list.
        for(LaunchMethod aLaunchMethod: methodsList) {
        	nameList.add(Nls.getLaunchMethodString(aLaunchMethod));
        }
        
        return new LaunchMethodAdapter(methodsList, nameList);
    }

    /** Constructor. */
    private LaunchMethodAdapter(List<LaunchMethod> elements, List<String> names) {
        super(elements, names);
    }
}
