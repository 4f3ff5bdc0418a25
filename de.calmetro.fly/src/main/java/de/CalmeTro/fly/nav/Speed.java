/*
 * Stores a speed with its unit and converts it using Distance's length factors. This works because
 * knots, km/h and mph are per-hour units, so the time part cancels out.
 */
package de.CalmeTro.fly.nav;

public class Speed {

  double value;
  SpeedUnit unit;

  public Speed(final double value, final SpeedUnit unit) {
    this.unit = unit;
    this.value = value;
  }

  public Speed(final double value) {
    this(value, SpeedUnit.KTS);
  }

  /**
   * Example: 100 KMH gives 100 × 0.5399568035 = 53.99568035 kts. Any other unit fails the
   * assertion when assertions are enabled, and otherwise yields 0.
   */
  public double getValueKts() {
    switch (unit) {
    case KTS:
      return value;
    case KMH:
      return Distance.km2nm * value;
    case MPH:
      return Distance.mi2nm * value;
    default:
      assert false;
    }
    return 0.;
  }

  public double getValueKmh() {
    switch (unit) {
    case KTS:
      return Distance.nm2km * value;
    case KMH:
      return value;
    case MPH:
      return Distance.mi2km * value;
    default:
      assert false;
    }
    return 0.;
  }

  public double getValueMi() {
    switch (unit) {
    case KTS:
      return Distance.nm2mi * value;
    case KMH:
      return Distance.km2Mi * value;
    case MPH:
      return value;
    default:
      assert false;
    }
    return 0.;
  }

  public double getValue() {
    return value;
  }

  public void setValue(final double value) {
    this.value = value;
  }

  public SpeedUnit getUnit() {
    return unit;
  }

  /**
   * Only relabels the value without converting it.
   */
  public void setUnit(final SpeedUnit unit) {
    this.unit = unit;
  }

}
