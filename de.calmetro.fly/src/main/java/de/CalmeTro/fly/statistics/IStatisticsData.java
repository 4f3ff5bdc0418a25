package de.CalmeTro.fly.statistics;

/**
 * Interface for values displayed in our statistics.
 * 
 *
 */
public interface IStatisticsData {
    /**
     * Value the rows are ranked by; each implementation chooses its own key.
     */
    int getSortAttribute();	
    int getRank();
    /**
     * Rank is assigned from outside after sorting by the sort attribute.
     */
    void setRank (int rank); 
}
