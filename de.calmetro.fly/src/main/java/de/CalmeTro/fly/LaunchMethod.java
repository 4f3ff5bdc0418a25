package de.CalmeTro.fly;

public enum LaunchMethod {

	SELF("self"),
	WINCH("winchLaunch"),
	TOW("aerotow");
	
	private String name; 
	
	/**
	 * Field width for the stored name; the longest name, "winchLaunch", has 11 characters.
	 */
	public static final int NAME_LENGTH = 11;
	
	private LaunchMethod(final String name) {
		this.name = name;
	}
	
	/**
	 * Method returns the relevant name of the launch method.
	 * This name is neither Locale specific nor language specific.
	 */
	
	public String getName() {
		return name;
	}
	
	
	/**
	 * Returns the relevant LaunchMethod for the given String, null if no LaunchMethod can be found.
	 */
	
	public static LaunchMethod fromName(final String name) {
		if (name == null) throw new IllegalArgumentException("name must not be null"); //$NON-NLS-1$
		
		for (final LaunchMethod lm : LaunchMethod.values())
			if (lm.getName().equals(name)) return lm;
		
		return null;
	}
}
