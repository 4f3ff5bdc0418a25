/*
 * Builds preset Aircraft for common single engine piston training types. It also fills
 * caller-supplied sets with the known types, manufacturers, detail types and names for a given
 * type or class. All members are static, and the private constructor blocks instances.
 */
package de.CalmeTro.fly;

import java.util.Set;

/**
 * A small factory to produce typical training aircraft.
 */
public class AircraftFactory
{
	public static final String DIAMOND_AIRCRAFT = "Diamond";
	public static final String DA20  = "DA20";
	public static final String DA20_DETAIL = "DA20 A1 (80PS)";
	public static final String DA20_NAME = "Katana";

	public static final String CESSNA = "Cessna";
	public static final String C150 = "C150";
	public static final String C150_NAME = "Reims F150";
	public static final String C172 = "C172";
	public static final String C172_NAME = "Reims F172";

	public static final String PIPER = "Piper";
	public static final String PA28 = "PA-28";
	public static final String PA28_NAME = "Archer";

	private AircraftFactory()
	{ /* empty private constructor */ }

	public static Aircraft createDA20(String registration)
	{
		// The Aircraft constructor rejects a null or empty registration with
		// IllegalArgumentException; detail type and name are then overwritten.
		Aircraft da20 = new Aircraft(registration, AircraftClass.SEP_Land, DA20, DIAMOND_AIRCRAFT);
		da20.setAcDetailType(DA20_DETAIL);
		da20.setAcName(DA20_NAME);
		return da20;
	}

	public static Aircraft createC150(String registration)
	{
		// Detail type stays the empty string set by the Aircraft constructor; only the name
		// replaces the type as acName.
		Aircraft da20 = new Aircraft(registration, AircraftClass.SEP_Land, C150, CESSNA);
		da20.setAcName(C150_NAME);
		return da20;
	}

	public static Aircraft createC172(String registration)
	{
		Aircraft da20 = new Aircraft(registration, AircraftClass.SEP_Land, C172, CESSNA);
		da20.setAcName(C172_NAME);
		return da20;
	}

	public static void addKnownTypes(Set<String> types, AircraftClass acClass)
	{
		// Any other class leaves the set unchanged.
		if (acClass == AircraftClass.SEP_Land)
		{
			types.add(DA20);
			types.add(C150);
			types.add(C172);
			types.add(PA28);
		}
	}

	public static void addKnownManufacturers(Set<String> manufacturers, String type)
	{
		// A null type adds all three manufacturers, and an unknown type adds none; "C172" adds
		// only Cessna. The null check runs first, so equals is never called on null.
		if ( (type == null) || type.equals(DA20) )
			manufacturers.add(DIAMOND_AIRCRAFT);
		if ( (type == null) || type.equals(C150) || type.equals(C172) )
			manufacturers.add(CESSNA);
		if ( (type == null) || type.equals(PA28) )
			manufacturers.add(PIPER);
	}

	public static void addKnownTypeDetails(Set<String> details, String type)
	{
		// Only DA20 has a known detail type.
		if ( (type == null) || type.equals(DA20) )
			details.add(DA20_DETAIL);
	}

	public static void addKnownTypeNames(Set<String> names, String type)
	{
		if ( (type == null) || type.equals(DA20) )
			names.add(DA20_NAME);
		if ( (type == null) || type.equals(C150) )
			names.add(C150_NAME);
		if ( (type == null) || type.equals(C172) )
			names.add(C172_NAME);
		if ( (type == null) || type.equals(PA28) )
			names.add(PA28_NAME);
	}
}
