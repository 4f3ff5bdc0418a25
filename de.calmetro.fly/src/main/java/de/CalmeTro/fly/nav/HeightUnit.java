/*
 * Lists the units for Height, each with a short display label.
 */
package de.CalmeTro.fly.nav;

public enum HeightUnit {
   FT("ft"),
   FL("FL");
  
  private String name;

  private HeightUnit(String name) {
      this.name = name;
  }

  public String getName() {
      return name;
  }
 
}
