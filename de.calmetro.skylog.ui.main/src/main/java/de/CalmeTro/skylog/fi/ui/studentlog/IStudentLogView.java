/*
 * A view that shows one student's log is filled through these setters. Totals arrive as strings
 * that are already formatted: flight durations and landing counts. Training and privilege flags
 * arrive as booleans, along with the licence name and the list of aspired ratings. setStatusInfo
 * shows a message, and its flag marks it as an error or not.
 */
package de.CalmeTro.skylog.fi.ui.studentlog;

import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.StudentLog;

import java.util.List;

/**
 * setStudentLogs loads the logs of a person, and selectFirstStudentLog receives the log to select
 * first.
 */
public interface IStudentLogView {
	void setStudentLogs(Person person);
	void selectFirstStudentLog(StudentLog log);

	void setLicenceName(String name);

	void setAspiredRatings(List<String> licences);

	void setTotalTimeAirborne(String fmtDuration);

	void setTotalFlightTime(String fmtDuration);

	void setTotalTimeSolo(String fmtDuration);

	void setTotalTimeCrossCountry(String fmtDuration);

	void setTotalTimeCrossCountrySolo(String fmtDuration);

	void setTotalTimeSimulator(String fmtDuration);

	void setTotalTimeNvfr(String fmtDuration);

	void setTotalTimeCrossCountryNvfr(String fmtDuration);

	void setTotalTimeCvfr(String fmtDuration);

	void setTotalNoOfLandings(String nFMT);

	void setNoOfLandingsNotHome(String nFMT);

	void setNoOfLandingsSolo(String nFMT);

	void setNoOfLandingsNotHomeSolo(String nFMT);

	void setNoOfLandingsNfvr(String nFMT);

	void setNoOfLandingsNfvrSolo(String nFMT);

	void setHasUnusualAttitudesTraining(boolean hasTrained);

	void setHasEmergencyTraining(boolean hasTrained);

	void setHasRadioPrivilege(boolean hasPrivilege);

	void setHasTheoryExam(boolean hasExam);

	void setStatusInfo(String infoText, boolean isError);
}
