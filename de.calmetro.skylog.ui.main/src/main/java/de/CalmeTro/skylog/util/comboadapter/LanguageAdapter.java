/*
 * Builds a combo model with one entry per distinct display language among the available locales,
 * sorted by that name, and maps a shown name back to a locale.
 */
package de.CalmeTro.skylog.util.comboadapter;

import de.CalmeTro.rcp.completer.ComboAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LanguageAdapter extends ComboAdapter<Locale> {
    public static LanguageAdapter create() {
        Locale[] languages = Locale.getAvailableLocales();
        
        // collect each display language only once
        Set<String> nameSet = new HashSet<String>();
        for(Locale language:languages) {
            nameSet.add(language.getDisplayLanguage());
        }
        // Sorting uses String natural order, which compares character codes rather than applying
        // locale-aware collation.
        List<String> nameList = new ArrayList<String>(nameSet);
        Collections.sort(nameList);
    
        List<Locale> languagesList = new ArrayList<Locale>(nameList.size());
        for(String name:nameList) {
            Locale l = null;
            // The loop does not stop at a match, so the last locale in the array with that display
            // language is stored; if two locales show the same language, the later one is kept.
            for(Locale loc:languages) {
                if (loc.getDisplayLanguage().equals(name)) {
                    l = loc;
                }
            }
            languagesList.add(l);
        }
        
        return new LanguageAdapter(languagesList, nameList);
    }

    /** Constructor. */
    private LanguageAdapter(List<Locale> elements, List<String> names) {
        super(elements, names);
    }
    
    /**
     * Looks up the locale by its display language.
     * @return the first matching locale or null
     */
    public Locale getLocale(String name) {
        for(Locale l:elements) {
            if (l.getDisplayLanguage().equals(name)) {
                return l;
            }
        }
        // Reached when no element has that name; with assertions enabled this throws
        // AssertionError, otherwise null is returned.
        assert(false);
        return null;
    }
    
    public void selectEnglish() {
    	// Looks up the entry whose display language equals English's, and passes the result to
    	// select as it is.
    	Locale en = getLocale(Locale.ENGLISH.getDisplayLanguage());
    	select(en);
    }
}
