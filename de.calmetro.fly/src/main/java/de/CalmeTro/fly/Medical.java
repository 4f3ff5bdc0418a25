/*
 * Describes one medical certificate of a pilot: holder, examiner and reference numbers, issue
 * data, class and type (EASA or FAA), with validFrom and validUntil coming from AbstractExpirable.
 * The no-argument constructor and setId are marked for JPA use; the other constructor sets only
 * the holder and the rest is filled through setters.
 */
package de.CalmeTro.fly;

import de.CalmeTro.skylog.annotation.ForJpaUseOnly;
import de.CalmeTro.util.DateInterval;

import java.util.Date;

public class Medical extends AbstractExpirable implements IExpirable, Cloneable
{

   public static final String MEDICAL_TYPE_EASA = "EASA";
   public static final String MEDICAL_TYPE_FAA  = "FAA";
   
   public static final int MIN_CLASS = 1;
   public static final int MAX_CLASS = 3;
   
   public static String [] medicalTypes()
   {
      // A new array each call, so callers may change it without affecting others.
      return new String [] { MEDICAL_TYPE_EASA, MEDICAL_TYPE_FAA };
   }
   
   private Person holder;
    
   private String ameIdNo;
   private String refNo;
   private Date initialMedicalExamination;
   private Date dateOfIssue;
   private String issuingAuthority;
   private boolean class1;
   private String type;
   /**
    * 0 means unset; getClassNo then answers 1 if class1 is true, else 2.
    */
   private int classNo;
  
   public static final int AMEIDNO_LENGTH = 31;
   public static final int REFNO_LENGTH = 31;
   public static final int ISSUINGAUTHORITY_LENGTH = 63;
   
   /**
    * Stays 0 until setId is called.
    */
   @ForJpaUseOnly
   private long id;
   
   @ForJpaUseOnly
   public Medical()
   {
      ;
   }
   
   @ForJpaUseOnly
   public void setId(long id)
   {
      this.id = id;
   }
   
   public long getId()
   {
      return id;
   }
   
   
   /**
    * Only the holder is set; strings and dates stay null and classNo stays 0.
    */
   public Medical(Person h)
   {
      holder = h;
   }

   // -------------------
   
   public String getAmeIdNo()
   {
      return ameIdNo;
   }

   public void setAmeIdNo(String ameIdNo)
   {
      this.ameIdNo = ameIdNo;
   }

   public Date getDateOfIssue()
   {
      return dateOfIssue;
   }

   public void setDateOfIssue(Date dateOfIssue)
   {
      this.dateOfIssue = dateOfIssue;
   }

   public Person getHolder()
   {
      return holder;
   }

   public void setHolder(Person holder)
   {
      this.holder = holder;
   }

   public Date getInitialMedicalExamination()
   {
      return initialMedicalExamination;
   }

   public void setInitialMedicalExamination(Date initialMedicalExamination)
   {
      this.initialMedicalExamination = initialMedicalExamination;
   }

   public String getIssuingAuthority()
   {
      return issuingAuthority;
   }

   public void setIssuingAuthority(String issuingAuthority)
   {
      this.issuingAuthority = issuingAuthority;
   }

   public String getRefNo()
   {
      return refNo;
   }

   public void setRefNo(String refNo)
   {
      this.refNo = refNo;
   }

   public boolean isClass1()
   {
      return class1;
   }

   public boolean isEasa()
   {
      // Calling equals on the constant keeps a null type false instead of throwing.
      return MEDICAL_TYPE_EASA.equals(getType());
   }


   public boolean isFaa()
   {
      return MEDICAL_TYPE_FAA.equals(getType());
   }
   
   
   public void setClass1(boolean class1)
   {
      this.class1 = class1;
   }
   
   public int daysValid()
   {
      // Length of the span from validFrom to validUntil, as DateInterval counts it.
      DateInterval validity = new DateInterval(validFrom, validUntil);
      return validity.length();
   }
   
   @Override
   public Medical clone()
   {
      return (Medical)super.clone();
   }

   public String getType()
   {
      return type;
   }

   public void setType(String type)
   {
      this.type = type;
   }

   public int getClassNo()
   {
      // no class number set: derive it from the class1 flag
      if (classNo == 0)
         return class1 ? 1 : 2;
      
      // A non-zero value is returned as set, e.g. 3 even when class1 is true.
      return classNo;
   }

   public void setClassNo(int classNo)
   {
      this.classNo = classNo;
   }
}
