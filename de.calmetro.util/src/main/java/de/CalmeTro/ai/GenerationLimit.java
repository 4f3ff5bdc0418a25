package de.CalmeTro.ai;

import java.util.function.Predicate;

/**
 * Ends a genetic search after a number of generations.
 */
public class GenerationLimit implements Predicate<Population> {

	private final int limit;

	public GenerationLimit(int limit) {
		this.limit = limit;
	}

	@Override
	public boolean test(Population pop) {
		// Generations count from zero, so a limit of 3 stops after three generations and a limit
		// of 0 runs none.
		return pop.getGeneration() >= limit;
	}
}
