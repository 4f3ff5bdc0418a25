/*
 * Holds one row of the general statistics: a statistics type, an optional rating, and value
 * holders for the total and for several periods named by day counts. T is the value type shared by
 * all six holders. The row's sort key is the type's fixed sorting order rather than any held
 * value, so rows are ordered by kind of statistic.
 */
package de.CalmeTro.fly.statistics;

import de.CalmeTro.fly.RatingType;
import de.CalmeTro.skylog.util.ValueHolder;

/**
 * Value holder for the general statistics, optionally for a specific rating.
 * 
 */
public class GeneralStatsData<T> implements IStatisticsData {

    private GeneralStatisticsType type;
    /**
     * Null unless the row belongs to a rating, and required when the type is RatingTime.
     */
    private RatingType rating;
    /**
     * All six holders start null and are filled only through their setters.
     */
    private ValueHolder<T> total;
    private ValueHolder<T> last30;
    private ValueHolder<T> last60;
    private ValueHolder<T> last90;
    private ValueHolder<T> last182;
    private ValueHolder<T> last365;
    private int rank;


    public GeneralStatsData(GeneralStatisticsType type) {
        // Passes no rating, so this constructor fails with IllegalArgumentException for
        // RatingTime.
        this (type, null);
    }

    public GeneralStatsData(GeneralStatisticsType type, RatingType rating)  {
	// Other types accept any rating, including null. A null type throws NullPointerException here.
	if (type.isRatingTime()) {
	    if (rating==null) throw new IllegalArgumentException ();
	}
        this.type=type;
	this.rating=rating;
    } 

    public GeneralStatisticsType getType() {
	return type;
    }

    public int getSortAttribute() {
	// A NoOfFlights row always sorts with 100 and a TimePic row with 52, whatever their totals.
	return type.getSortingOrder ();
    }

    public ValueHolder<T> getTotal() {
        return total;
    }

    public ValueHolder<T> getLast30() {
        return last30;
    }

    public ValueHolder<T> getLast60() {
        return last60;
    }

    public ValueHolder<T> getLast90() {
        return last90;
    }

    public ValueHolder<T> getLast182() {
        return last182;
    }

    public ValueHolder<T> getLast365() {
        return last365;
    }
    public void setLast30(ValueHolder<T> last30) {
        this.last30 = last30;
    }
    public void setLast60(ValueHolder<T> last60) {
        this.last60 = last60;
    }
    public void setLast90(ValueHolder<T> last90) {
        this.last90 = last90;
    }
    public void setLast182(ValueHolder<T> last182) {
        this.last182 = last182;
    }
    public void setLast365(ValueHolder<T> last365) {
        this.last365 = last365;
    }

    public void setTotal(ValueHolder<T> total) {
        this.total = total;
    }

    public RatingType getRating() {
        return rating;
    }
    public int getRank() {
        return rank;
    }
    public void setRank(int rank) {
        this.rank = rank;
    }
}
