/*
 * Lists the units for Speed, each carrying the label that getName returns.
 */
package de.CalmeTro.fly.nav;

public enum SpeedUnit {
  KTS("kts"),
  KMH("km/h"),
  MPH("mph");

 private String name;

 private SpeedUnit(String name) {
     this.name = name;
 }

 public String getName() {
     return name;
 }

}
