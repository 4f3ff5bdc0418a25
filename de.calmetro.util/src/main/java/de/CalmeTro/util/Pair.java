/*
 * Holds two values of independent types that can be changed after construction. Two pairs are
 * equal when both have the same runtime class and each element is equal, with null matching only
 * null; the hash is the sum of the element hashes.
 */
package de.CalmeTro.util;

/**
 * Represents an tuple containing two elements.
 * 
 * @param S
 *            the type of the first element of the pair.
 * @param T
 *            the type of the seconds element of the pair.
 */
public class Pair<S, T> {

	private S elem0;
	private T elem1;

	public Pair(S firstElem, T secondElem) {
		elem0 = firstElem;
		elem1 = secondElem;
	}

	public S first() {
		return this.elem0;
	}

	public T second() {
		return this.elem1;
	}

	/**
	 * Changing an element changes hashCode, so a pair used as a key in a hash-based collection
	 * should not be changed while stored.
	 */
	public void first(S firstElem) {
		this.elem0 = firstElem;
	}

	public void second(T secondElem) {
		this.elem1 = secondElem;
	}

	@Override
	public boolean equals(Object anObject) {
		if (anObject == null)
			return false;
		// This uses getClass instead of instanceof, so an instance of a subclass never equals a
		// plain Pair.
		if (this.getClass() != anObject.getClass())
			return false;
		Pair<?, ?> aPair = (Pair<?, ?>) anObject;
		if (this.elem0 == null) {
			if (aPair.elem0 != null) {
				return false;
			}
			if (this.elem1 == null) {
				if (aPair.elem1 == null)
					return true;
				return false;
			} else {
				return this.elem1.equals(aPair.elem1);
			}
		} else {
			if (!this.elem0.equals(aPair.elem0))
				return false;
			if (this.elem1 == null) {
				if (aPair.elem1 == null)
					return true;
				return false;
			} else {
				return this.elem1.equals(aPair.elem1);
			}
		}
	}

	@Override
	public int hashCode() {
		if (this.elem0 == null) {
			if (this.elem1 == null)
				return 0;
			else
				return this.elem1.hashCode();
		}
		if (this.elem1 == null)
			return this.elem0.hashCode();
		// Summing makes swapped pairs collide: <1,2> and <2,1> both hash to 3 but are not equal.
		return this.elem0.hashCode() + this.elem1.hashCode();
	}

	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append('<');
		// String.valueOf turns null into "null", so a pair of null and 5 prints as "<null,5>".
		b.append(String.valueOf(this.elem0));
		b.append(',');
		b.append(String.valueOf(this.elem1));
		b.append('>');
		return b.toString();
	}
}
