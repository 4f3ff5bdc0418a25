package de.CalmeTro.ai;

import java.util.List;
import java.util.function.Predicate;

/**
 * A combining searcher that, when a partial searcher fails, goes back to the one before and asks
 * it for another partial solution; the search fails only when the first searcher fails.
 */
public abstract class BacktrackingCombiningSearcher<C, T, S> extends CombiningSearcher<C, T, S> {

	public BacktrackingCombiningSearcher(List<Searcher<C, T>> partialSearchers, C context,
			Predicate<C> terminationCondition) {
		super(partialSearchers, context, terminationCondition);
	}

	/**
	 * Called before going back from the failed searcher at index i to the one before.
	 */
	protected void backtrack(int i) {
	}

	@Override
	protected boolean retry(int failed) {
		// The first searcher has none before it, so its failure ends the search.
		if (failed == 0) {
			return false;
		}
		backtrack(failed);
		nextSearcher = failed - 1;
		// The earlier searcher runs again, and its old partial solution is removed so that
		// partialSolutions stays indexed by searcher.
		partialSolutions.remove(nextSearcher);
		return true;
	}
}
