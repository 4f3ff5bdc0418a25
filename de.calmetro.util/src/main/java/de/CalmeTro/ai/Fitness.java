package de.CalmeTro.ai;

import java.util.Comparator;

/**
 * The fitness of a solution; the greater, the fitter.
 */
public abstract class Fitness implements Comparable<Fitness>, Comparator<Fitness> {

	/**
	 * @return the fitness as a number
	 */
	public abstract double value();

	@Override
	public int compare(Fitness f1, Fitness f2) {
		// Only f1's compareTo decides; the instance this is called on plays no part.
		return f1.compareTo(f2);
	}
}
