/*
 * Builds combo models over all LicenceTitle values labelled by getTitle, either plain or with a
 * leading blank entry that stands for no title.
 */
package de.CalmeTro.skylog.util.comboadapter;

import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.rcp.completer.ComboAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LicenceTitleAdapter extends ComboAdapter<LicenceTitle> {
    
	/** creates and returns a LicenceTitleAdapter. */
    public static LicenceTitleAdapter create() {
        LicenceTitle[] titles = LicenceTitle.values();
        List<LicenceTitle> titlesList = Arrays.asList(titles);

        List<String> nameList = new ArrayList<String>(titles.length);
        for(LicenceTitle fr: titlesList) {
        	nameList.add(fr.getTitle());
        }
        
        return new LicenceTitleAdapter(titlesList, nameList);
    }

    /**
     * Same as create(), but prepends an empty entry at the index 0.
     */
    public static LicenceTitleAdapter createWithEmpty() {
        LicenceTitle[] titles = LicenceTitle.values();
        List<LicenceTitle> titlesList = new ArrayList<>(1 + titles.length);
        // Null at index 0 pairs with the empty label added below, so choosing the blank row yields
        // a null element and every real title moves up one position.
        titlesList.add(null);
        for(LicenceTitle t: titles) {
    		titlesList.add(t);
    	}

        List<String> nameList = new ArrayList<>(1 + titles.length);
        for(LicenceTitle lt: titlesList) {
            if (lt != null) {
                nameList.add(lt.getTitle());
            } else {
                nameList.add("");
            }
        }
        
        return new LicenceTitleAdapter(titlesList, nameList);
    }

    /** Constructor. */
    private LicenceTitleAdapter(List<LicenceTitle> elements, List<String> names) {
        super(elements, names);
    }
}
