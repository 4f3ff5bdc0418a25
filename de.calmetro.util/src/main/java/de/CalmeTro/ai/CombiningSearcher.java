package de.CalmeTro.ai;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Combines partial searchers: in each step every partial searcher is asked in turn, each partial
 * solution is added with {@link #addPartialSolution()}, and the step's result with
 * {@link #addOneStepSolution()}. Steps repeat until the termination condition holds on the
 * context; the search fails as soon as a partial searcher fails.
 *
 * @param <C> the context shared by all searchers; it is also the combined solution
 * @param <T> the type of the partial solutions
 * @param <S> the type of one step's solution
 */
public abstract class CombiningSearcher<C, T, S> extends Searcher<C, C> {

	protected C context;

	protected final List<Searcher<C, T>> partialSearchers;

	/** the partial solutions of the current step, by searcher index */
	protected final List<T> partialSolutions = new ArrayList<>();

	/** index of the partial searcher at work */
	protected int nextSearcher;

	private final Predicate<C> terminationCondition;

	public CombiningSearcher(List<Searcher<C, T>> partialSearchers, C context, Predicate<C> terminationCondition) {
		// The Searcher constructor calls initialize before context, partialSearchers and
		// terminationCondition are assigned here.
		super(context);
		this.context = context;
		this.partialSearchers = partialSearchers;
		this.terminationCondition = terminationCondition;
	}

	/**
	 * Adds the partial solution at index {@link #nextSearcher} to the context.
	 */
	protected abstract void addPartialSolution();

	/**
	 * Adds the solution of a step once all partial searchers have found theirs.
	 *
	 * @return false when the step's solution is not acceptable, which fails the search
	 */
	protected abstract boolean addOneStepSolution();

	/**
	 * Called when the partial searcher at index failed.
	 *
	 * @return true when the search goes on with {@link #nextSearcher} set anew
	 */
	protected boolean retry(int failed) {
		return false;
	}

	@Override
	public C search() {
		// If the condition already holds, no step runs and the unchanged context is returned as
		// solved.
		while (!terminationCondition.test(context)) {
			// Each step starts again at the first searcher with no partial solutions.
			partialSolutions.clear();
			nextSearcher = 0;
			while (nextSearcher < partialSearchers.size()) {
				Searcher<C, T> searcher = partialSearchers.get(nextSearcher);
				T partial = searcher.search();
				// Success is read from isSolved, so a searcher may succeed with a null partial
				// solution.
				if (searcher.isSolved()) {
					// The solution is stored first, because addPartialSolution reads the solution
					// at index nextSearcher.
					partialSolutions.add(partial);
					addPartialSolution();
					nextSearcher++;
				} else if (!retry(nextSearcher)) {
					setSolved(false);
					return null;
				}
			}
			// This is reached only when every partial searcher has a solution for this step.
			if (!addOneStepSolution()) {
				setSolved(false);
				return null;
			}
		}
		setSolved(true);
		return context;
	}
}
