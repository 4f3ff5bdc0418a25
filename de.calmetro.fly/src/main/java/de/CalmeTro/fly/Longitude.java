/*
 * Hemisphere of a longitude with its letter and sign; fromDecimal maps negative degrees to WEST
 * and zero or positive to EAST.
 */
package de.CalmeTro.fly;

public enum Longitude
{
   WEST("W"), EAST("E");
   
   private String abv;
   
   private Longitude(String abbrev)
   {
      abv = abbrev;
   }
   
   public String getAbv() 
   {
      return abv;
   }
   
   public int sgn()
   {
      return (this == WEST) ? -1 : 1;
   }
   
   public static Longitude fromDecimal(double d)
   {
      if (d < 0)
         return WEST;
      
      return EAST;
   }
   
   public static final int ABV_LENGTH  = 5;
}
