/*
 * Exposes a Position for objects that have one.
 */
package de.CalmeTro.fly;

public interface ILocatable {
	Position getPosition();
}
