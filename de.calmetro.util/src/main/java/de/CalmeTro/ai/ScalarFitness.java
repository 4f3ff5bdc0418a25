/*
 * Wraps one double as a Fitness and orders solutions by that number.
 */
package de.CalmeTro.ai;

/**
 * A fitness given by one number.
 */
public class ScalarFitness extends Fitness {

	private final double value;

	public ScalarFitness(double value) {
		this.value = value;
	}

	@Override
	public double value() {
		return value;
	}

	@Override
	public int compareTo(Fitness other) {
		// Uses other.value(), so it compares with any Fitness subclass; Double.compare puts NaN
		// above every number.
		return Double.compare(value, other.value());
	}

	@Override
	public boolean equals(Object o) {
		// Double.compare makes NaN equal NaN and 0.0 differ from -0.0, matching Double.hashCode.
		return o instanceof ScalarFitness && Double.compare(value, ((ScalarFitness) o).value) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(value);
	}

	@Override
	public String toString() {
		return Double.toString(value);
	}
}
