package de.CalmeTro.skylog.util.comboadapter;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.Nls;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.rcp.completer.ComboAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RatingTypeMapperAdapter extends ComboAdapter<RatingTypeMapper> {
    
	/** creates and returns a RatingTypeMapperAdapter with class ratings followed by the other ratings. */
    public static RatingTypeMapperAdapter create() {
        // Class ratings are wrapped first, so they come before the other ratings in the list.
        List<AircraftClass> acRatings = Arrays.asList(AircraftClass.values());
        List<RatingType> ratings = new ArrayList<>(Arrays.asList(RatingType.valuesWithoutInvisible()));

        List<RatingTypeMapper> typesList = new ArrayList<>(acRatings.size() + ratings.size() -1);
        RatingTypeMapper.wrapAc(acRatings, typesList);
        RatingTypeMapper.wrap(ratings, typesList);

        List<String> nameList = new ArrayList<>(typesList.size());
        for(RatingTypeMapper rtm: typesList) {
        	nameList.add(getNameOf(rtm));
        }
        
        return new RatingTypeMapperAdapter(typesList, nameList);
    }

    /**
     * Getter.
     * @return the display name of the class rating or rating.
     */
    public static String getNameOf(RatingTypeMapper rtm) {
        if (rtm.isClassRating()) {
            return rtm.getAcClass().getName();
        } else {
            return Nls.getRatingTypeString(rtm.getRating());
        }
    }

    /**
     * Getter.
     * @return the associated RatingTypeMapper for the string name;
     *         throws NoSuchElementException if there is none.
     */
    public RatingTypeMapper getRating(String name) {
        // Looks up by display name; the first match wins if two entries share a name.
        return elements.stream().filter(aRatingTypeMapper -> getNameOf(aRatingTypeMapper).equals(name)).findFirst().get();
    }

    /** Constructor. */
    private RatingTypeMapperAdapter(List<RatingTypeMapper> elements, List<String> names) {
        super(elements, names);
    }
}
