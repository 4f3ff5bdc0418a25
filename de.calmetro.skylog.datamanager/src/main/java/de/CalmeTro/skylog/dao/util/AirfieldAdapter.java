/*
 * Combo adapter for Airfield that inserts airfields in compareTo order, keeping the element list
 * and the ICAO-and-name label list aligned index for index.
 */
package de.CalmeTro.skylog.dao.util;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.rcp.completer.ComboAdapter;

import java.util.ArrayList;
import java.util.List;

public class AirfieldAdapter extends ComboAdapter<Airfield> {

    public AirfieldAdapter(final List<Airfield> elements, final List<String> names) {
        super(new ArrayList<>(elements), new ArrayList<>(names));
    }

    @Override
    public void select(final Airfield element) {
        final int index = elements.indexOf(element);
        // An unlisted non-null airfield is added before the superclass selection runs, and null is
        // forwarded unchanged.
        if (element != null && index < 0) {
            addAirfield(element);
        }
        super.select(element);
    }

    /** Fügt den Flugplatz sortiert ein, sofern er noch nicht enthalten ist. */
    public void addAirfield(final Airfield af) {
        if (elements.contains(af)) {
            return;
        }

        int insertBefore = 0;
        for (final Airfield airfield : elements) {
            // Equal airfields do not stop the scan, so a new airfield lands after any that compare
            // equal to it.
            if (airfield.compareTo(af) >= 1) {
                break;
            }
            insertBefore++;
        }
        if (insertBefore >= elements.size()) {
            elements.add(af);
            names.add(af.getIcaoAndName());
        } else {
            elements.add(insertBefore, af);
            names.add(insertBefore, af.getIcaoAndName());
        }
        add(af.getIcaoAndName(), insertBefore);
    }
}
