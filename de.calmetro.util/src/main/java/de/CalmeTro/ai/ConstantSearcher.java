package de.CalmeTro.ai;

/**
 * A searcher that always offers the same solution, unless {@link #isFailure()} says it fails.
 */
public class ConstantSearcher<C, T> extends Searcher<C, T> {

	private final T possibleSolution;

	public ConstantSearcher(C context, T possibleSolution) {
		super(context);
		this.possibleSolution = possibleSolution;
	}

	@Override
	protected void initialize(C context) {
	}

	/**
	 * @return true when the search is to fail; never for this class
	 */
	protected boolean isFailure() {
		return false;
	}

	@Override
	public T search() {
		// Solved is set on every call, so isSolved reflects this search.
		boolean failed = isFailure();
		setSolved(!failed);
		return failed ? null : possibleSolution;
	}
}
