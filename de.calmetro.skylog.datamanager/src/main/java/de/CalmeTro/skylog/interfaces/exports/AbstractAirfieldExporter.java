package de.CalmeTro.skylog.interfaces.exports;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.skylog.dao.IAirfieldManager;
import de.CalmeTro.skylog.dao.IDataManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Delivers basic methods and properties common to all classes which export some
 * airfields.
 * 
 */
public abstract class AbstractAirfieldExporter
        extends AbstractExporter<AirfieldExportFilterType> implements
        IExporter<AirfieldExportFilterType> {

    protected AbstractAirfieldExporter(IDataManager dm) {
        super (dm);
    }


    /**
     * Implementations should call this helper which gives them the filtered
     * collection of airfields to export.
     * 
     * @return a filtered list of airfields.
     */
    protected Collection<Airfield> getAirfieldsToExport() {
        IAirfieldManager am = dataManager.getAirfieldManager();
        Collection<Airfield> airfields = am.getAirfields();

        // Returns the manager's collection itself, not a copy, so callers must not modify it.
        if (filterType == AirfieldExportFilterType.ALL) {
            return airfields;
        }

        Collection<Airfield> filteredAnswer = new ArrayList<Airfield>();
        // Compiled only for the pattern filters; a null or invalid pattern string throws here.
        // Matching uses matches(), so the whole ICAO or name must fit the pattern.
        Pattern pattern = Pattern.compile(filterPatternString);

        for (Airfield af : airfields) {
            Matcher m;
            switch (filterType) {
            case ICAO_PATTERN:
                // A missing ICAO or name is matched as an empty string, so a pattern like ".*"
                // still selects it.
                m = pattern.matcher(guaranteedString(af.getIcao()));
                break;
            case NAME_PATTERN:
                m = pattern.matcher(guaranteedString(af.getName()));
                break;
            default:
                // Filter types other than the two pattern kinds select no airfield at all.
                m = null;
            }
            if (m != null && m.matches()) {
                filteredAnswer.add(af);
            }
        }
        return filteredAnswer;
    }
}
