package de.CalmeTro.ai;

/**
 * The mutation operator with its rate.
 */
public class Mutation {

	private final double rate;

	public Mutation(double rate) {
		this.rate = rate;
	}

	public Genom apply(Genom g) {
		// In breed, the returned genom takes the place of g.
		return g.mutate(rate);
	}
}
