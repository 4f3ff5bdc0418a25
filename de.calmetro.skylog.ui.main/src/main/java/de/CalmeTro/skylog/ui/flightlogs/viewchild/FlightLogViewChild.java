/*
 * Serves as the base for the rows shown under a flight log. Each subclass picks one of the
 * formatters here for its label, and the sort comparators order rows by the category number it
 * reports. Each formatter puts a localized caption and a space before a value read from the
 * wrapped log. Dates use the default-locale date format, and durations use an hours:minutes form.
 */
package de.CalmeTro.skylog.ui.flightlogs.viewchild;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.util.Time;

import java.text.DateFormat;
import java.util.Date;

public abstract class FlightLogViewChild {

	private final FlightLog flightlog;
	private final DateFormat formatter;

	public FlightLogViewChild(FlightLog aFl) {
		flightlog = aFl;
		formatter = DateFormat.getDateInstance();
	}

	/**
	 * Children use category 1 by default; FlightLog itself sorts at 0, ahead of every child.
	 */
	public int getCategory() {
		return 1;
	}

	protected String getSince() {
		return formatDate(flightlog.getSince(), "Properties.Flightlog.since");
	}

	protected String getUntil() {
		return formatDate(flightlog.getUntil(), "Properties.Flightlog.until");
	}

	private String formatDate(Date aDate, String key) {
		// A missing date yields only the unknown text, with no caption.
		if(aDate == null) {
			return Nls.instance.getString("unknownValue");
		}
		final StringBuilder b = new StringBuilder();
		b.append(Nls.instance.getString(key));
		b.append(' ');
		b.append(formatter.format(aDate));
		return b.toString();
	}

	protected Person getOwner() {
		return flightlog.getOwner();
	}

	abstract public String getLabel();

	public FlightLog getFlightlog() {
		return flightlog;
	}

	protected String getName() {
		return flightlog.getName();
	}

	protected String getFirstEntryCount() {
		final StringBuilder b = new StringBuilder();
		b.append(Nls.instance.getString("Properties.Flightlog.firstEntryCount"));
		b.append(' ');
		final int cnt = flightlog.getFirstEntryCount();
		b.append(Integer.toString(cnt));
		return b.toString();
	}

	protected String getLastEntryCount() {
		final StringBuilder b = new StringBuilder();
		b.append(Nls.instance.getString("Properties.Flightlog.lastEntryCount"));
		b.append(' ');

		// An empty log gets the not-applicable text, and getLastEntryCount is not called for it.
		if(flightlog.isEmpty()) {
			b.append(Nls.instance.getString("notApplicable"));
		}
		else {
			final int cnt = flightlog.getLastEntryCount();
			b.append(Integer.toString(cnt));
		}
		return b.toString();
	}

	protected String getTotalNoOfLandings() {
		return intWithPrefix("Properties.Flightlog.totalNoOfLandings", flightlog.getTotalNoOfLandingsUpToThisLog());
	}

	protected String getTotalBlockTime() {
		return timeWithPrefix("Properties.Flightlog.totalBlockTime", flightlog.getTotalBlockTimeUpToThisLog());
	}

	protected String getTotalTimeAirborne() {
		return timeWithPrefix("Properties.Flightlog.totalTimeAirborne", flightlog.getTotalTimeAirborneUpToThisLog());
	}

	private String intWithPrefix(String preKey, int no) {
		final StringBuilder b = new StringBuilder();
		b.append(Nls.instance.getString(preKey));
		b.append(' ');
		b.append(Integer.toString(no));
		return b.toString();
	}

	private String timeWithPrefix(String preKey, Time t) {
		final StringBuilder b = new StringBuilder();
		b.append(Nls.instance.getString(preKey));
		b.append(' ');
		final int m = t.getMinutes();
		// Days are folded into hours so long durations stay in one field; 2 days, 5 hours and 7
		// minutes shows as 53:07.
		final int h = t.getHours() + 24 * t.getDays();
		b.append(Integer.toString(h));
		b.append(':');
		// Minutes are padded to two digits but hours are not, so 3 hours and 5 minutes shows as
		// 3:05.
		if(m < 10) {
			b.append('0');
		}
		b.append(Integer.toString(m));
		return b.toString();
	}
}
