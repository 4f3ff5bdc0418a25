package de.CalmeTro.skylog.util.comboadapter;

import de.CalmeTro.fly.Nls;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.rcp.completer.ComboAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A combo adapter for listing rating types.
 * Aircraft class ratings and ratings invisible in the UI are not in the list.
 */
public class RatingTypeAdapter extends ComboAdapter<RatingType> {
    /**
     * Creates and returns a RatingTypeAdapter.
     * @param noFlightrule if true, all flight rules are excluded
     * @param noFi if true, the fi is excluded
     * @param noBackgroundCheck if true, the bg check is excluded
     * @return see above
     */
    public static RatingTypeAdapter create(boolean noFlightrule, boolean noFi, boolean noBackgroundCheck) {
        // The counts only size the lists; filtering below decides the content, so a wrong count
        // costs nothing but capacity.
        int unusedRatingsCnt = noFlightrule? 2:1;
        if (noFi) {
            unusedRatingsCnt++;
        }

        RatingType[] types = RatingType.values();
        List<RatingType> typesList = new ArrayList<>(types.length - unusedRatingsCnt);
        for(RatingType rt: types) {
            // Aircraft class ratings and UI-invisible types are always skipped, whatever the flags
            // say.
            if (rt.isAc() || rt.isInvisibleUi()) {
                continue;
            }
            if (noFlightrule && rt.isFlightRule()) {
                continue;
            }
            if (noFi && rt == RatingType.FI) {
                continue;
            }
            if (noBackgroundCheck && rt == RatingType.BACKGROUND) {
                continue;
            }
            typesList.add(rt);
        }

        List<String> nameList = new ArrayList<String>(types.length - unusedRatingsCnt);
        for(RatingType rt: typesList) {
            nameList.add(Nls.getRatingTypeString(rt));
        }

        return new RatingTypeAdapter(typesList, nameList);
    }

    /** Constructor. */
    private RatingTypeAdapter(List<RatingType> elements, List<String> names) {
        super(elements, names);
    }

    /**
     * Same as create(), but prepends an empty entry at the index 0.
     */
    public static RatingTypeAdapter createWithEmpty(boolean noFlightrule, boolean noFi) {
        int unusedRatingsCnt = noFlightrule? 2:1;
        if (noFi) {
            unusedRatingsCnt++;
        }

        RatingType[] types = RatingType.values();
        List<RatingType> typesList = new ArrayList<>(types.length - unusedRatingsCnt + 1);
        for(RatingType rt: types) {
            if (rt.isAc() || rt.isInvisibleUi()) {
                continue;
            }
            if (noFlightrule && rt.isFlightRule()) {
                continue;
            }
            if (noFi && rt == RatingType.FI) {
                continue;
            }
            typesList.add(rt);
        }

        List<String> nameList = new ArrayList<String>(types.length - unusedRatingsCnt + 1);
        // Names get the empty entry now, while types get null only after they are listed, so both
        // lists stay aligned by index.
        nameList.add("");
        for(RatingType rt: typesList) {
            nameList.add(Nls.getRatingTypeString(rt));
        }

        typesList.add(0, null);
        return new RatingTypeAdapter(typesList, nameList);
    }
}
