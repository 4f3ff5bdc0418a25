/*
 * Enumerates the licence titles with their display names and tells which group a title belongs to:
 * indefinite, SEP/TMG/UL exercisability, glider, UL, EASA or FAA. fromName maps a display name
 * back to a title.
 */
package de.CalmeTro.fly;

public enum LicenceTitle
{
   PPLA("PPL(A)"), PPLN("PPL(N)"), PPLC("PPL(C)"), PPLH("PPL(H)"), PPLUL("PPL(UL)"), 
   FAA_PPLA("FAA PPL(A)"), 
   EASA_PPLA("EASA PPL(A)"), EASA_LAPLA("EASA LAPL(A)");
   
   private String title;
   
   private LicenceTitle(String t)
   {
      title = t;
   }
   
   
   /**
    * The glider licence is shown as "GPL".
    */
   public String getTitle()
   {
      // Because of this, fromName("PPL(C)") finds no match; only "GPL" yields PPLC.
      if (this == PPLC)
         return "GPL";
      
      return title;
   }
   
   public boolean isIndefinite() 
   {
      return (this == LicenceTitle.PPLC || 
              this == LicenceTitle.PPLUL
              || this == LicenceTitle.FAA_PPLA
              || this == LicenceTitle.EASA_PPLA 
              || this == LicenceTitle.EASA_LAPLA);
   }
   
   public boolean exercisebilitySepTmgUl() 
   {
      return (this == LicenceTitle.PPLA || 
              this == LicenceTitle.PPLN || 
              this == LicenceTitle.PPLH);
   }
   
   
   public boolean isUl() 
   {
      return (this == LicenceTitle.PPLUL);
   }
   
   public boolean isGld() 
   {
      return (this == LicenceTitle.PPLC);
   }
   
   public boolean doesNotNeedRatingRenewal() 
   {
      return (this == LicenceTitle.FAA_PPLA || this == EASA_LAPLA);
   }
   
   public boolean isEasa()
   {
      return this == LicenceTitle.EASA_LAPLA || this == LicenceTitle.EASA_PPLA;
   }
   
   public boolean isFaa()
   {
      return this == LicenceTitle.FAA_PPLA;
   }
   
   public static LicenceTitle fromName(String name)
   {
      if (name == null)
         throw new IllegalArgumentException();
      
      if (name.equals("GPL"))
         return PPLC;
      
      for(LicenceTitle t : LicenceTitle.values())
         if (t.getTitle().equals(name))
            return t;
      
      // An unknown name gives null, not an exception.
      return null;
   }
   
   public RatingType acRatingType() 
   {
      // FAA PPL(A) and EASA LAPL(A) get a checked rating type bound to this title; every other
      // title gets the expiring type.
      return doesNotNeedRatingRenewal() ? RatingType.checkedAcType(this) : RatingType.expiringAcType();
   }
   
   
   /**
    * The longest display name, "EASA LAPL(A)", has 12 characters.
    */
   public static final int NAME_LENGTH = 15;  // must be sufficiently large
}
