/*
 * Holds the airborne time, landing count and rating that the training barometer shows for one
 * rating, either copied from a TrainingBarometerData or zeroed for a rating with nothing flown.
 */
package de.CalmeTro.skylog.statistics.ui.trainingBarometer;

import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.statistics.TrainingBarometerData;
import de.CalmeTro.util.Time;

/** Holds the data to present the training state for a single rating. */
class TrainingData
	{
	private final Time timeAirborne;
	private final int landings;
	private final RatingTypeMapper rating;


	TrainingData(final TrainingBarometerData d)
		{
		this.timeAirborne = d.getTimeAirborne();
		this.landings = d.getLandings();
		this.rating = d.getRating();
		}


	/**
	 * Used when no data exists for the rating: the time is Time.T0 and there are zero landings.
	 */
	TrainingData(final RatingTypeMapper rating)
		{
		this.timeAirborne = Time.T0;
		this.landings = 0;
		this.rating = rating;
		}


	Time getTimeAirborne()
		{
		return timeAirborne;
		}


	int getLandings()
		{
		return landings;
		}


	RatingTypeMapper getRating()
		{
		return rating;
		}
	}
