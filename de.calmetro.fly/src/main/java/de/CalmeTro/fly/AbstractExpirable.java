package de.CalmeTro.fly;

import de.CalmeTro.util.DateInterval;

import java.util.Date;

/**
 * Abstract superclass to manage expiring objects that have a start and an end
 * date for validity.
 *
 */
public abstract class AbstractExpirable implements IExpirable, Cloneable
{
	protected Date validUntil;

	protected Date validFrom;

	@Override
	public Date getValidFrom()
	{
		return validFrom;
	}

	/**
	 * It is strongly recommended to use a defensive copy for the date. So please
	 * always call something like <code>setValidFrom(new Date(validFrom.getTime())</code>
	 *
	 * @param validFrom  Valid from date
	 */
	public void setValidFrom(Date validFrom)
	{
		this.validFrom = validFrom;
	}

	@Override
	public Date getValidUntil()
	{
		return validUntil;
	}

	/**
	 * It is strongly recommended to use a defensive copy for the date. So please
	 * always call something like <code>setValidUntil(new Date(validUntil.getTime())</code>
	 *
	 * @param validUntil  Valid until date
	 */
	public void setValidUntil(Date validUntil)
	{
		this.validUntil = validUntil;
	}

	/**
	 * Returns 0 both when no end date is set and when it has passed, so 0 does not separate
	 * "expired" from "unlimited".
	 */
	public int daysUntilExpiration()
	{
		if (validUntil == null) return 0;
		Date today = new Date();
		if (today.after(validUntil)) return 0;
		DateInterval remain = new DateInterval(today, validUntil);
		return remain.length();
	}

	@Override
	public AbstractExpirable clone()
	{
		try
		{
			// The shallow copy shares the Date objects, so both dates get their own copies to keep
			// the clone independent.
			AbstractExpirable c = (AbstractExpirable) super.clone();
			if (validFrom != null)
				c.validFrom = (Date) validFrom.clone();
			if (validUntil != null)
				c.validUntil = (Date) validUntil.clone();
			return c;
		}
		catch (CloneNotSupportedException e)
		{
			// Should never happen (but stop acting as if that doesn't exist) ...
			e.printStackTrace();
			assert (false);
			return null;
		}
	}
}
