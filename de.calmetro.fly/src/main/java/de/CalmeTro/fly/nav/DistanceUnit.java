package de.CalmeTro.fly.nav;

/**
 * Distance units with their display labels.
 */
public enum DistanceUnit {
  NM("NM"),
  KM("km"),
  MI("mi");

 /**
  * The display label, which differs from the constant name in case; KM shows as "km".
  */
 private String name;

 private DistanceUnit(String name) {
     this.name = name;
 }

 public String getName() {
     return name;
 }

}
