package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.Aircraft;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Find all aircraft types found in the <code>IAircraftManager</code>.
 * 
 */
public final class AcTypeFinder {
    
    private final IAircraftManager am;
    
    /**
     * @param am the <code>IAircraftManager</code> holding all aircraft definitions.
     */
    public AcTypeFinder(IAircraftManager am) {
        this.am = am;
    }
    
    /**
     * @return All aircraft types found in the workspace.
     */
    public SortedSet<String> findAllTypes() {
        return findAllTypes(am.getAircrafts());
    }
    
    /**
     * Sorted and free of duplicates, so each type appears once in natural string order.
     */
    public SortedSet<String> findAllTypes(Collection<Aircraft> aircraft) {
        SortedSet<String> types = new TreeSet<String>();
        for (Aircraft ac: aircraft) {
            types.add(ac.getAcType());
        }
        return types;
    }
}
