/*
 * Declares the contract for one flight entry: its log and count, date, block, take-off and landing
 * times, aircraft, airfields, pilot and attendants with duties, flight rules, launch method and
 * ratings. Many values have a typed getter alongside a String-returning counterpart. The last
 * group checks time ordering and consistency with a preceding FlightLogEntry and offers a
 * night-flight correction by a number of minutes.
 */
package de.CalmeTro.fly;

import de.CalmeTro.util.Time;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface IFlight {

	FlightLog getLog();

	String getAttendantNames();

	/**
	 * Attendants are added together with a Duty, while removeAttendant identifies one by the
	 * Person alone.
	 */
	void setAttendant(Person p, Duty d);

	void removeAttendant(Person p);

	void removeAllAttendants();

	int getCount();

	Date getDateOfFlight();

	void setDateOfFlight(Date dateOfFlight);

	Time getLandingTime();

	String getLandingTimeString();

	void setLandingTime(Time landingTime);

	int getNoOfLandings();

	void setNoOfLandings(int noOfLandings);

	Time getOffBlockTime();

	String getOffBlockTimeString();

	void setOffBlockTime(Time offBlockTime);

	void setBlockTimesByDistributingTotalFlightTime(Time totalFlightTime);

	Time getOnBlockTime();

	String getOnBlockTimeString();

	void setOnBlockTime(Time onBlockTime);

	Time getTotalFlightTime();

	Time getTotalFlightTimeOrTotalTimeAirborne();

	String getTotalFlightTimeString();

	Person getPilot();

	String getPilotName();

	String getPilotDutyName();

	void setPilot(Person pilot);

	String getPurpose();

	void setPurpose(String purpose);

	String getRemarks();

	void setRemarks(String remarks);

	Time getTakeOffTime();

	String getTakeOffTimeString();

	Time getTotalTimeAirborne();

	String getTotalTimeAirborneString();

	void setTakeOffTime(Time takeOffTime);

	FlightRules getFlightRules();

	String getFlightRulesName();

	void setFlightRules(FlightRules flightRules);

	Aircraft getAc();

	String getRegistration();

	String getType();

	String getAcClass();

	void setAc(Aircraft ac);

	Airfield getDepartureAirfield();

	String getDepartureIcaoOrName();

	void setDepartureAirfield(Airfield departureAirfield);

	Airfield getDestinationAirfield();

	String getDestinationIcaoOrName();

	void setDestinationAirfield(Airfield destinationAirfield);

	String getAttendantDutyNames();

	Duty getPilotDuty();

	void setPilotDuty(Duty pilotDuty);

	List<Person> getAttendants();

	List<Duty> getAttendantDuties();

	Time getSpecialTimes();

	String getSpecialTimesString();

	void setSpecialTimes(Time specialTimes);

	LaunchMethod getLaunchMethod();

	void setLaunchMethod(LaunchMethod launchMethod);

	void addRating(RatingType rating);

	Set<RatingType> getRatings();

	boolean hasRating(RatingType r);

	void setRatings(Set<RatingType> ratings);

	boolean checkTimesOrdering();

	/**
	 * Two overloads: the no-argument form returns an int and the int form returns a boolean; both
	 * take part in the correctByNightFlight(int) group.
	 */
	public int timesCanBeCorrectedByNightFlight();

	/**
	 * Takes the concrete FlightLogEntry rather than IFlight as the earlier flight.
	 */
	public boolean checkTimesConsistentWithPrevFlight(FlightLogEntry prevFlight);

	public boolean timesCanBeCorrectedByNightFlight(int minutes);

	boolean correctByNightFlight(int minutes) ;

	
}
