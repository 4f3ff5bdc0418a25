/*
 * Keys for statistics output: PDF chart size and margins, the map tile server, use of flight time,
 * time-series mode and aggregation, and the lucky-numbers notification with its snooze.
 */
package de.CalmeTro.skylog.prefs;

public interface IPreferenceConstantsStatistics {
	/**
	 * Width and height are stored as ints (800 and 600 by default), while the four margins are
	 * stored as floats (50.0), so readers must use the matching getter type.
	 */
	public static final String PREF_CHART_PDF_WIDTH = "Stats.Chart.Pdf.Width";

	public static final String PREF_CHART_PDF_HEIGHT = "Stats.Chart.Pdf.Height";

	public static final String PREF_CHART_PDF_LEFT_MARGIN = "Stats.Chart.Pdf.Margin.Left";

	public static final String PREF_CHART_PDF_RIGHT_MARGIN = "Stats.Chart.Pdf.Margin.Right";
	
	public static final String PREF_CHART_PDF_TOP_MARGIN = "Stats.Chart.Pdf.Margin.Top";

	public static final String PREF_CHART_PDF_BOTTOM_MARGIN = "Stats.Chart.Pdf.Margin.Bottom";
	
	/**
	 * Holds a tile server URL that Preferences.getTileServerPreference compares exactly against
	 * the known OSM and Google servers, returning null when none matches.
	 */
	public static final String PREF_MAP_TILE_SERVER = "Stats.Map.TileServer";
	
	public static final String PREF_CHART_USE_FLIGHT_TIME = "Stats.Chart.FlightTime";
	
	/**
	 * PREF_CHART_TIME_SERIES and PREF_CHART_TIME_SERIES_AGGREGATION are the keys, and the
	 * constants after each are the values stored under them; the defaults are NO_CUMULATED and
	 * MONTH.
	 */
	public static final String PREF_CHART_TIME_SERIES = "Stats.Chart.timeSeries";
	public static final String PREF_CHART_TIME_SERIES_CUMULATED = "Stats.Chart.timeSeries.cumulate";
	public static final String PREF_CHART_TIME_SERIES_NO_CUMULATED = "Stats.Chart.timeSeries.noVumulate";
	public static final String PREF_CHART_TIME_SERIES_BOTH = "Stats.Chart.timeSeries.both";
	
	public static final String PREF_CHART_TIME_SERIES_AGGREGATION = "Stats.Chart.timeSeries.aggregation";
	public static final String PREF_CHART_TIME_SERIES_AGGREGATION_MONTH = "Stats.Chart.timeSeries.aggregation.month";
	public static final String PREF_CHART_TIME_SERIES_AGGREGATION_QUARTER = "Stats.Chart.timeSeries.aggregation.quarter";
	public static final String PREF_CHART_TIME_SERIES_AGGREGATION_YEAR = "Stats.Chart.timeSeries.aggregation.year";
	
	//lucky numbers
	public static final String PREF_STATISTICS_LUCKY_NUMBERS_NOTIFY = "Stats.luckyNumbers.notify";
	public static final String PREF_STATISTICS_LUCKY_NUMBERS_NOTIFY_SNOOZE = "Stats.luckyNumbers.notify.snooze";
	public static final String PREF_STATISTICS_LUCKY_NUMBERS_NOTIFY_SNOOZE_DAYS = "Stats.luckyNumbers.notify.snooze.days";
}
