/*
 * Stores a length together with its unit and converts it on request to nautical miles, kilometres
 * or statute miles. The conversion uses static factors that Speed also reads. The value and the
 * unit are separate mutable fields.
 */
package de.CalmeTro.fly.nav;

public class Distance {
 
  double value;
  DistanceUnit unit;

  /**
   * Package-visible so Speed can reuse them. Each name reads source2target, and multiplying a
   * value in the source unit gives the target unit.
   */
  static double nm2km = 1.852;
  static double nm2mi = 1.150779448;
  static double km2nm = 0.5399568035;
  static double km2Mi = 0.6213711922;
  static double mi2km = 1.609344;
  static double mi2nm = 0.8689762419;
  
  public Distance(final double value, final DistanceUnit unit) {
    this.unit = unit;
    this.value = value;
  }

  public Distance(final double value) {
    this(value, DistanceUnit.NM);
  }

  /**
   * Switches on the stored unit. Example: 10 KM gives 10 × 0.5399568035 = 5.399568035 NM. Any
   * other unit fails the assertion when assertions are enabled, and otherwise yields 0.
   */
  public double getValueNM() {
    switch (unit) {
    case NM:
      return value;
    case KM:
      return km2nm * value;
    case MI:
      return mi2nm * value;
    default:
      assert false;
    }
    return 0.;
  }

  public double getValueKM() {
    switch (unit) {
    case NM:
      return nm2km * value;
    case KM:
      return value;
    case MI:
      return mi2km * value;
    default:
      assert false;
    }
    return 0.;
  }

  public double getValueMi() {
    switch (unit) {
    case NM:
      return nm2mi * value;
    case KM:
      return km2Mi * value;
    case MI:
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

  public DistanceUnit getUnit() {
    return unit;
  }

  /**
   * Only relabels the value without converting it, so 10 NM set to KM becomes 10 km.
   */
  public void setUnit(final DistanceUnit unit) {
    this.unit = unit;
  }

}
