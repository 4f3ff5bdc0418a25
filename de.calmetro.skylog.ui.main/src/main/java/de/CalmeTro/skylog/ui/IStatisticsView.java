package de.CalmeTro.skylog.ui;

/**
 * Interface for views showing statistics defined by
 * {@link de.CalmeTro.skylog.statistics.IStatistics}.
 *
 */
public interface IStatisticsView {
	/**
	 * Set the input.
	 *
	 * @param input new input
	 */
	void setInput(Object input);

	/**
	 * Get the class this view shows statistics for.
	 *
	 * @return class
	 */
	Class<?> getStatisticsClass();
}
