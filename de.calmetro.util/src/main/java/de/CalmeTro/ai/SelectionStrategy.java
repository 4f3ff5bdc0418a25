package de.CalmeTro.ai;

import java.util.Collection;

/**
 * Picks individuals of a population.
 */
public abstract class SelectionStrategy {

	/**
	 * @return n individuals, the fitter the likelier
	 */
	public abstract Collection<Genom> select(Population pop, int n);

	/**
	 * @return n individuals, the less fit the likelier
	 */
	public abstract Collection<Genom> selectLessFit(Population pop, int n);
}
