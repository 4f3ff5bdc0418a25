/*
 * Holds one training-barometer row per rating or aircraft class, counting landings and airborne
 * time, and is ranked by landings. The rating and class constructors wrap their argument in a
 * RatingTypeMapper, so callers read the rating through a mapper either way.
 */
package de.CalmeTro.fly.statistics;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.util.Time;

/**
 * Value holder for the training barometer statistics.
 * 
 */
public class TrainingBarometerData implements IStatisticsData {

    private final RatingTypeMapper rating;
    /**
     * Both fields start at zero, so a row with no flights still reports 0 landings and sorts with
     * 0.
     */
    private int landings = 0;
    private Time timeAirborne = new Time(0,0,0);
    private int rank;
    public TrainingBarometerData(final RatingTypeMapper rtm) {
        rating = rtm;
    }
    public TrainingBarometerData(final RatingType r) {
        this(new RatingTypeMapper(r));
    }
    public TrainingBarometerData(final AircraftClass acc) {
        this(new RatingTypeMapper(acc));
    }
    /**
     * Airborne time plays no part in the ranking, so two rows with equal landings get the same
     * sort value.
     */
    public int getSortAttribute() {
        return landings;
    }
    public int getRank() {
        return rank;
    }
    public void setRank(final int rank) {
        this.rank = rank;
    }
    public int getLandings() {
        return landings;
    }
    public void setLandings(final int landings) {
        this.landings = landings;
    }
    public Time getTimeAirborne() {
        return timeAirborne;
    }
    public void setTimeAirborne(final Time timeAirborne) {
        this.timeAirborne = timeAirborne;
    }
    public RatingTypeMapper getRating()
    {
        return rating;
    }
}
