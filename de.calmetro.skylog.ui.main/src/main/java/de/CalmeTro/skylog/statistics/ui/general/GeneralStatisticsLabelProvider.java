/*
 * Produces cell text for GeneralStatsData rows. Column 0 is the localized type name, and rating
 * time rows also get the rating name appended. Columns 1 to 6 hold the total and the last 365,
 * 182, 90, 60 and 30 day values. Integer values are printed with toString, and time values as
 * hours:minutes.
 */
package de.CalmeTro.skylog.statistics.ui.general;

import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.statistics.GeneralStatisticsType;
import de.CalmeTro.fly.statistics.GeneralStatsData;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.dao.provider.AbstractTableLabelProvider;
import de.CalmeTro.skylog.util.ValueHolder;
import de.CalmeTro.util.Time;

import org.eclipse.jface.viewers.ITableLabelProvider;

class GeneralStatisticsLabelProvider extends AbstractTableLabelProvider implements
		ITableLabelProvider {

	@Override
	public String getColumnText(Object element, int columnIndex) {
		GeneralStatsData<?> entry = (GeneralStatsData<?>) element;

		// Handle Name column first
		if (columnIndex == 0) {
			GeneralStatisticsType type = entry.getType();
			StringBuilder builder = new StringBuilder();
			builder.append(Nls.instance.getString(type.getName()));
			// Only rating time rows take the suffix, giving "<localized type name> <rating name>";
			// other types show the name alone.
			if (type == GeneralStatisticsType.RatingTime) {
				builder.append(' ');
				RatingType rating = entry.getRating();
				builder.append(rating.getName());
			}
			return builder.toString();
		}
		// Value columns
		if (entry.getType().isIntegerType()) {
			@SuppressWarnings("unchecked")
			GeneralStatsData<Integer> entryI = (GeneralStatsData<Integer>) element;
			ValueHolder<Integer> holder = null;
			// The column-to-period mapping must match the column order in
			// GeneralStatisticsView.createTableColumnSpec; any other index throws
			// IllegalArgumentException.
			switch (columnIndex) {
			case 1:
				holder = entryI.getTotal();
				break;
			case 2:
				holder = entryI.getLast365();
				break;
			case 3:
				holder = entryI.getLast182();
				break;
			case 4:
				holder = entryI.getLast90();
				break;
			case 5:
				holder = entryI.getLast60();
				break;
			case 6:
				holder = entryI.getLast30();
				break;
			default:
				throw new IllegalArgumentException("unknown column " + columnIndex);
			}
			return holder.getValue().toString();
		} else if (entry.getType().isTimeType()) {
			@SuppressWarnings("unchecked")
			GeneralStatsData<Time> entryT = (GeneralStatsData<Time>) element;
			ValueHolder<Time> holder = null;
			switch (columnIndex) {
			case 1:
				holder = entryT.getTotal();
				break;
			case 2:
				holder = entryT.getLast365();
				break;
			case 3:
				holder = entryT.getLast182();
				break;
			case 4:
				holder = entryT.getLast90();
				break;
			case 5:
				holder = entryT.getLast60();
				break;
			case 6:
				holder = entryT.getLast30();
				break;
			default:
				throw new IllegalArgumentException("unknown column " + columnIndex);
			}
			Time time = holder.getValue();
			return time2String(time);
		}

		// Should never happen...
		assert (false);
		return null;
	}

	/**
	 * Example: 1 day, 3 hours, 5 minutes gives hours 3 + 24 = 27 and text "27:05"; minutes are
	 * zero-padded to two digits, hours are never padded.
	 */
	private String time2String(Time time) {
		StringBuilder builder = new StringBuilder();
		int minutes = time.getMinutes();
		int hours = time.getHours() + 24 * time.getDays();
		// days are folded into the hours
		builder.append(Integer.toString(hours));
		builder.append(':');
		if (minutes < 10)
			builder.append('0');
		builder.append(Integer.toString(minutes));
		return builder.toString();

	}

}
