/*
 * Hemisphere of a latitude: sgn gives -1 for SOUTH, and fromDecimal maps negatives to SOUTH and
 * zero or positives to NORTH.
 */
package de.CalmeTro.fly;

public enum Latitude {

	NORTH("N"),  //$NON-NLS-1$
	SOUTH("S");   //$NON-NLS-1$
	
	private String abv;
	
	public static final int ABV_LENGTH = 5;
	
	private Latitude(final String abbrev) {
		abv = abbrev;
	}
	
	public String getAbv() {
		return abv;
	}
	
	public int sgn() {
		return (this == SOUTH) ? -1 : 1;
	}
	
	public static Latitude fromDecimal(final double d) {
		if (d < 0) return SOUTH;
		
		return NORTH;
	}
}
