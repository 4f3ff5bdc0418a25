/*
 * Combo adapter for Aircraft that keeps its element list and the parallel list of
 * registration-and-type labels sorted by compareTo. Any aircraft that is selected but not yet
 * listed gets inserted.
 */
package de.CalmeTro.skylog.dao.util;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.rcp.completer.ComboAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Kombinierte Auswahl und Eingabe eines {@link Aircraft}-Objekts.
 *
 */
public class AircraftAdapter extends ComboAdapter<Aircraft> {

    /**
     * Erzeugt einen neuen Adapter. Die übergebenen Collections werden kopiert.
     */
    public AircraftAdapter(final List<Aircraft> elements, final List<String> names) {
        super(new ArrayList<>(elements), new ArrayList<>(names));
    }

    @Override
    public void select(final Aircraft element) {
        final int index = elements.indexOf(element);
        // A null selection or an already listed aircraft passes straight through. An unknown
        // aircraft is inserted first, so it is in the list when the superclass selects it.
        if (element != null && index < 0) {
            addAircraft(element);
        }
        super.select(element);
    }

    /** Fügt das Flugzeug sortiert ein, sofern es noch nicht enthalten ist. */
    public void addAircraft(final Aircraft ac) {
        if (elements.contains(ac)) {
            return;
        }

        // Counts the elements that are not greater than ac. E.g. with [A, C, D] and ac = B: A
        // counts, C stops the loop, and B goes to index 1. An empty list, or a list where every
        // element is smaller, ends at size() and appends.
        int insertBefore = 0;
        for (final Aircraft aircraft : elements) {
            if (aircraft.compareTo(ac) >= 1) {
                break;
            }
            insertBefore++;
        }
        if (insertBefore >= elements.size()) {
            elements.add(ac);
            names.add(ac.getRegistrationAndType());
        } else {
            elements.add(insertBefore, ac);
            names.add(insertBefore, ac.getRegistrationAndType());
        }
        add(ac.getRegistrationAndType(), insertBefore);
    }
}
