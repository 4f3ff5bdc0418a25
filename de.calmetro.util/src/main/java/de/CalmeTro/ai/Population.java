package de.CalmeTro.ai;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The individuals of a genetic search, their generation count, the operators that breed them and
 * a cache of their fitness values.
 */
public class Population {

	private final List<Genom> members;

	/**
	 * The cache is keyed by identity, so equal but distinct genoms get separate entries. Entries
	 * are never removed, so values outlive removal from members.
	 */
	private final Map<Genom, Fitness> fitnessCache = new IdentityHashMap<>();

	private int generation;

	private boolean keepFittest;

	/**
	 * This is empty by default, so breed needs no further mutations to be set.
	 */
	private Collection<Mutation> furtherMutations = Collections.emptySet();

	private Mutation mutation;

	private Crossover crossover;

	public Population(List<Genom> members) {
		// The list is copied, so later changes to the caller's list do not reach the population.
		this.members = new ArrayList<>(members);
	}

	public Collection<Genom> members() {
		return Collections.unmodifiableList(members);
	}

	public int getPopulationSize() {
		return members.size();
	}

	public int getGeneration() {
		return generation;
	}

	public void nextGeneration() {
		generation++;
	}

	/**
	 * @param furtherMutations mutations applied to each offspring after the mutation
	 */
	public void setOperators(Collection<Mutation> furtherMutations, Mutation mutation, Crossover crossover) {
		this.furtherMutations = furtherMutations;
		this.mutation = mutation;
		this.crossover = crossover;
	}

	/**
	 * @param keep whether {@link #removeFromPopulation(Collection)} spares the fittest individual
	 */
	public void keepFittest(boolean keep) {
		this.keepFittest = keep;
	}

	/**
	 * @return the fitness of the individual, kept after it has left the population
	 */
	public Fitness getFitness(Genom g) {
		return fitnessCache.computeIfAbsent(g, Genom::fitness);
	}

	/**
	 * @return the offspring of the parents, taken in pairs, crossed over and mutated
	 */
	public List<Genom> breed(List<Genom> parents) {
		List<Genom> offspring = new ArrayList<>(parents.size());
		// Parents go in pairs, and an odd last parent is left out, so 5 parents give 2 crossovers.
		for (int i = 0; i + 1 < parents.size(); i += 2) {
			for (Genom child : crossover.apply(parents.get(i), parents.get(i + 1))) {
				child = mutation.apply(child);
				for (Mutation m : furtherMutations) {
					child = m.apply(child);
				}
				offspring.add(child);
			}
		}
		return offspring;
	}

	public void addToPopulation(Collection<Genom> individuals) {
		members.addAll(individuals);
	}

	/**
	 * Removes one occurrence of each given individual; with keepFittest the fittest one stays.
	 */
	public void removeFromPopulation(Collection<Genom> individuals) {
		// The fittest is fixed once before any removal and is then compared by identity.
		Genom fittest = keepFittest ? getBestIndividual() : null;
		for (Genom g : individuals) {
			if (g != fittest) {
				// This removes the first member equal to g, one occurrence per entry in
				// individuals.
				members.remove(g);
			}
		}
	}

	public double averageFitness() {
		double sum = 0;
		for (Genom g : members) {
			sum += getFitness(g).value();
		}
		// An empty population gives 0.0 / 0, which is NaN.
		return sum / members.size();
	}

	public Genom getBestIndividual() {
		Genom best = null;
		for (Genom g : members) {
			// The test is strictly greater, so among equally fit individuals the first in member
			// order wins.
			if (best == null || getFitness(g).compareTo(getFitness(best)) > 0) {
				best = g;
			}
		}
		return best;
	}

	public Genom getWorstIndividual() {
		Genom worst = null;
		for (Genom g : members) {
			if (worst == null || getFitness(g).compareTo(getFitness(worst)) < 0) {
				worst = g;
			}
		}
		return worst;
	}

	public Fitness getBestFitness() {
		return getFitness(getBestIndividual());
	}

	public Fitness getWorstFitness() {
		return getFitness(getWorstIndividual());
	}
}
