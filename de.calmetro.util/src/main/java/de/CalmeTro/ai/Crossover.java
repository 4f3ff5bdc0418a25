package de.CalmeTro.ai;

import java.util.Collection;

/**
 * The crossover operator with its partner rate.
 */
public class Crossover {

	private final double rate;

	public Crossover(double rate) {
		this.rate = rate;
	}

	public Collection<Genom> apply(Genom g1, Genom g2) {
		// The rate is handed unchanged to the first parent's crossover.
		return g1.crossover(g2, rate);
	}
}
