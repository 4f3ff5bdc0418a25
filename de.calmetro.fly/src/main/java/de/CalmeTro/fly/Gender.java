/*
 * Two genders, with a fixed name length and a male test.
 */
package de.CalmeTro.fly;

public enum Gender {
	MALE, FEMALE;
	
	public static final int  NAME_LENGTH = 6;
	
	public boolean isMale() {
		if(this == MALE)
			return true;
		else
			return false;		
	}
}
