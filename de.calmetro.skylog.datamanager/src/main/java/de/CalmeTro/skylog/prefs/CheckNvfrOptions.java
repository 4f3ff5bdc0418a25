/*
 * Three NVFR-check modes, each with a message key; check() is false only for NONE, checkOnInput()
 * is true only for CHECK_ON_INPUT, and the stored preference holds the constant's name().
 */
package de.CalmeTro.skylog.prefs;

public enum CheckNvfrOptions {
	NONE("Preferences.page.newFlight.checkNVFR.none"),
	CHECK_ON_COMPLETION("Preferences.page.newFlight.checkNVFR.onCompletion"),
	CHECK_ON_INPUT("Preferences.page.newFlight.checkNVFR.onInput");
	
	private final String nlsKey;
	
	CheckNvfrOptions(final String key) {
		this.nlsKey = key;
	}

	public String getNlsKey() {
		return this.nlsKey;
	}

	public boolean checkOnInput() {
		if(this == CHECK_ON_INPUT) {
			return true;
		}
		return false;
	}

	public boolean check() {
		if(this == NONE) {
			return false;
		}
		return true;
	}	
}
