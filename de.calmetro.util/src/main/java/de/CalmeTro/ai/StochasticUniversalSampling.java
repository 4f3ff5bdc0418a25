package de.CalmeTro.ai;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.function.ToDoubleFunction;

/**
 * Fitness-proportional selection with n equally spaced pointers over the summed weights, started
 * at one random offset. Weights are fitness values shifted so that the worst (or, for the less
 * fit, the best) individual weighs nothing.
 */
public class StochasticUniversalSampling extends SelectionStrategy {

	private final Random random = new Random();

	@Override
	public Collection<Genom> select(Population pop, int n) {
		final double worst = pop.getWorstFitness().value();
		// Subtracting the worst value keeps every weight non-negative, and the worst weighs 0.
		return sample(pop, n, g -> pop.getFitness(g).value() - worst);
	}

	@Override
	public Collection<Genom> selectLessFit(Population pop, int n) {
		final double best = pop.getBestFitness().value();
		return sample(pop, n, g -> best - pop.getFitness(g).value());
	}

	private Collection<Genom> sample(Population pop, int n, ToDoubleFunction<Genom> weight) {
		// sorted by weight, so the equally spaced pointers spread over the whole range of fitness
		List<Genom> members = new ArrayList<>(pop.members());
		members.sort(Comparator.comparingDouble(weight).reversed());
		double[] weights = new double[members.size()];
		double total = 0;
		for (int i = 0; i < weights.length; i++) {
			weights[i] = weight.applyAsDouble(members.get(i));
			total += weights[i];
		}
		if (total <= 0) {
			// all equally fit: every individual weighs the same
			Arrays.fill(weights, 1.0);
			total = weights.length;
		}
		List<Genom> selected = new ArrayList<>(n);
		// The n pointers lie one step apart: e.g. total 10 and n 4 give a step of 2.5 and pointers
		// at r, r+2.5, r+5 and r+7.5, with r below 2.5.
		double step = total / n;
		double pointer = random.nextDouble() * step;
		double sum = 0;
		int i = 0;
		// An empty population gives an empty result, and an individual can be picked more than
		// once.
		for (int k = 0; k < n && !members.isEmpty(); k++) {
			// i stops at the last member, so rounding in the sums cannot run past the array.
			while (i < weights.length - 1 && sum + weights[i] <= pointer) {
				sum += weights[i++];
			}
			selected.add(members.get(i));
			pointer += step;
		}
		return selected;
	}
}
