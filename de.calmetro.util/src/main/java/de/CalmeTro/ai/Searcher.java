package de.CalmeTro.ai;

/**
 * A search for a solution of type T within a context of type C.
 *
 * @param <C> the context the search works on
 * @param <T> the type of the solution
 */
public abstract class Searcher<C, T> {

	/**
	 * This is false until a search calls setSolved.
	 */
	private boolean solved;

	/**
	 * Hands the context to {@link #initialize(Object)}.
	 */
	public Searcher(C context) {
		// This runs before the subclass's field initializers, so any value initialize stores in an
		// initialized field is overwritten.
		initialize(context);
	}

	/**
	 * Takes over what the search needs of the context; called by the constructor.
	 */
	protected abstract void initialize(C context);

	/**
	 * @return the solution found, or null when the search failed
	 */
	public abstract T search();

	/**
	 * @return whether the last search found a solution
	 */
	public boolean isSolved() {
		return solved;
	}

	protected void setSolved(boolean solved) {
		this.solved = solved;
	}
}
