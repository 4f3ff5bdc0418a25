package de.CalmeTro.ai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A genetic search: each generation the fitter individuals are picked as parents, their offspring
 * replace as many less fit individuals, until the termination condition holds. The solution is
 * the decoded fittest individual.
 */
public class GeneticAlgorithm extends Searcher<Population, Genotype> {

	/** protocol key: number of the generation (Integer) */
	public static final String GENERATION = "generation";
	/** protocol key: best fitness of the generation (Double) */
	public static final String BEST_FITNESS = "bestFitness";
	/** protocol key: average fitness of the generation (Double) */
	public static final String AVERAGE_FITNESS = "averageFitness";

	/** one entry per generation, written when verbose */
	public final List<Map<String, Object>> protocol = new ArrayList<>();

	private Population population;

	private final SelectionStrategy selection;

	private final Predicate<Population> terminationCondition;

	private final int replacementRate;

	private boolean verbose;

	public GeneticAlgorithm(Population population, SelectionStrategy selection,
			Predicate<Population> terminationCondition, int replacementRate) {
		super(population);
		this.selection = selection;
		this.terminationCondition = terminationCondition;
		this.replacementRate = replacementRate;
	}

	@Override
	protected void initialize(Population context) {
		this.population = context;
	}

	/**
	 * @param verbose whether each generation is written to {@link #protocol}
	 */
	public void verbose(boolean verbose) {
		this.verbose = verbose;
	}

	@Override
	public Genotype search() {
		while (!terminationCondition.test(population)) {
			// replacementRate parents are picked and breed pairs them, so 10 parents give the
			// offspring of 5 crossovers.
			List<Genom> parents = new ArrayList<>(selection.select(population, replacementRate));
			List<Genom> offspring = population.breed(parents);
			// The size before replacement, which the population returns to by the end of the
			// generation.
			final int size = population.getPopulationSize();
			// As many less fit individuals as offspring are sampled, but duplicates and a kept
			// fittest individual can leave fewer removed.
			population.removeFromPopulation(selection.selectLessFit(population, offspring.size()));
			population.addToPopulation(offspring);
			// The less fit may be sampled more than once; the worst go until the size is kept.
			final List<Genom> byFitness = new ArrayList<>(population.members());
			byFitness.sort((a, b) -> population.getFitness(a).compareTo(population.getFitness(b)));
			// The list is ascending, so the worst come first. The count is never negative, since
			// no more were removed than were added: e.g. size 20, 6 offspring and 4 removed leave
			// 22, so the 2 worst go.
			population.removeFromPopulation(byFitness.subList(0, population.getPopulationSize() - size));
			population.nextGeneration();
			if (verbose) {
				Map<String, Object> entry = new HashMap<>();
				entry.put(GENERATION, population.getGeneration());
				entry.put(BEST_FITNESS, population.getBestFitness().value());
				entry.put(AVERAGE_FITNESS, population.averageFitness());
				protocol.add(entry);
			}
		}
		Genom best = population.getBestIndividual();
		// An empty population has no best individual, which leaves the search unsolved.
		setSolved(best != null);
		return best == null ? null : best.decode();
	}
}
