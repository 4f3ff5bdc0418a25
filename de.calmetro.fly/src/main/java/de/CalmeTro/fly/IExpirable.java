/*
 * Exposes the start and end dates of a validity period.
 */
package de.CalmeTro.fly;

import java.util.Date;

public interface IExpirable {
	public Date getValidFrom();

	public Date getValidUntil();
}
