package de.CalmeTro.ai;

import java.util.Collection;

/**
 * The coded form of a solution (a chromosome) that the genetic operators work on.
 */
public interface Genom {

	/**
	 * @return the offspring of this genom and the other parent
	 */
	Collection<Genom> crossover(Genom parent, double partnerRate);

	/**
	 * @return the genom mutated with the given rate
	 */
	Genom mutate(double rate);

	/**
	 * @return the solution this genom codes
	 */
	Genotype decode();

	/**
	 * Population caches this per genom instance, so it is asked at most once per genom.
	 */
	Fitness fitness();
}
