/*
 * Holds a whole-number height tagged as feet or as a flight level. setAltitude and setFL always
 * set the value and the unit together. Nothing converts between the two units.
 */
package de.CalmeTro.fly.nav;

public class Height {
  
  int value;
  HeightUnit unit;
  
  public Height(final int value, final HeightUnit unit) {
    this.unit=unit;
    this.value = value;
  }
  
  public Height(final int value) {
    this(value, HeightUnit.FT);
  }
  
  public int getValue() {
    return value;
  }
  
  public void setAltitude(final int value) {
    this.value = value;
    unit = HeightUnit.FT;
  }
  
  public void setFL(final int value) {
    this.value = value;
    unit = HeightUnit.FL;
  }
  
  public HeightUnit getUnit() {
    return unit;
  }

  /**
   * True only when the unit is FL; a null unit gives false.
   */
  public boolean isFL() {
    if (unit==HeightUnit.FL) {
      return true;
    }
    return false;
  }

}
