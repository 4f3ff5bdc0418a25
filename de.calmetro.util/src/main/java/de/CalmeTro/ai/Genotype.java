package de.CalmeTro.ai;

/**
 * A solution in its decoded form.
 */
public interface Genotype {

	/**
	 * @return the genom that codes this solution
	 */
	Genom code();

	Fitness fitness();
}
