/*
 * Holds one observation date together with four sun times, all set once in the constructor and
 * stored in final fields. Each getter returns the stored reference, and nothing here computes or
 * checks any value.
 */
package de.CalmeTro.fly.astro;

import de.CalmeTro.util.Time;

import java.util.Date;

public class SunTimesRecord {
	private final Date date;

	private final Time bcmt;
	private final  Time sunrise;
	private final  Time sunset;
	private final  Time ecet;

	public SunTimesRecord(Date d, Time bcmt, Time sr, Time ss, Time ecet) {
		this.date = d;
		this.bcmt = bcmt;
		this.sunrise = sr;
		this.sunset = ss;
		this.ecet = ecet;
	}

	public Date getDate() {
		return date;
	}

	public  Time getBcmt() {
		return bcmt;
	}

	public  Time getSunrise() {
		return sunrise;
	}

	public  Time getSunset() {
		return sunset;
	}

	public  Time getEcet() {
		return ecet;
	}
}
