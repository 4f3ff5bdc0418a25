/*
 * Lists the kinds of general statistics, each with a message key for localisation and a fixed
 * sorting order. Every constant is classed as either an integer count or a time.
 */
package de.CalmeTro.fly.statistics;

import de.CalmeTro.fly.Nls;

/**
 * Enum for the types of the general statistics.
 * 
 */
public enum GeneralStatisticsType {
    /**
     * The sorting orders are all distinct, so the constant alone fixes a row's place. The day,
     * night and Fi landing counts (89, 88, 85) fall between NoOfLandings (90) and FlightTime (70).
     * The dual and PIC times (56, 54, 52) fall between TimeAirborne (60) and NoOfAirfieldsVisited
     * (50).
     */
    NoOfFlights ("NoOfFlights"  , 100) ,
    NoOfLandings ("NoOfLandings" , 90) ,
    
    /**
     * The key differs from the constant name, so getLocalizedName looks up "BlockTime".
     */
    FlightTime ("BlockTime", 70) ,
    TimeAirborne ("TimeAirborne" , 60) ,
    
    NoOfAirfieldsVisited ("NoOfAirfieldsVisited" , 50) ,
    NoOfAircraftUsed ("NoOfAircraftUsed" , 40) ,
    NoOfAircraftTypesUsed ("NoOfAcTypesUsed" , 30) ,
    RatingTime ("ratingTime" , 20) ,
    
    DualTimeTraining ("dualtimeTraining", 54),
    DualTimePic ("dualtimePic", 56),
    TimePic ("timePic", 52),
    
    NoOfLandingsDay ("NoOfLandingsDay" , 89) ,
    NoOfLandingsNight ("NoOfLandingsNight" , 88) ,
    NoOfLandingsFi ("NoOfLandingsFi" , 85);
    private String name;
    private int sortingOrder;
    public String getName() {
	return name;
    }
    public String getLocalizedName() {
	return Nls.getString (getName());
    }
    private GeneralStatisticsType (String name, int order) {
	this.name=name;
	this.sortingOrder=order;
    }
    public int getSortingOrder() {
        return sortingOrder;
    }
    /**
     * RatingTime is the only type for which GeneralStatsData insists on a rating.
     */
    public boolean isRatingTime () {
	if (this==RatingTime) return true;
	return false;
    }
    /**
     * Together with isTimeType this splits the constants with no overlap: eight counts here and
     * six times there.
     */
    public boolean isIntegerType() {
	switch (this) {
	    case NoOfFlights:
	    case NoOfLandings:
	    case NoOfAirfieldsVisited:
	    case NoOfAircraftUsed:
	    case NoOfAircraftTypesUsed:
	    case NoOfLandingsDay:
	    case NoOfLandingsNight:
	    case NoOfLandingsFi:
		return true;
	    default:
		return false;
	}
    }
    public boolean isTimeType() {
	switch (this) {
	    case FlightTime:
	    case TimeAirborne:
	    case RatingTime:
	    case DualTimeTraining:
	    case DualTimePic:
	    case TimePic:
		return true;
	    default:
		return false;
	}
    }
}
