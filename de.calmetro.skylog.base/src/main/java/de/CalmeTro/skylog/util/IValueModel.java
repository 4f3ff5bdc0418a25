package de.CalmeTro.skylog.util;

/**
 * General interface for values that can be edited (e.g. in a dialog).
 */
public interface IValueModel<T> {
	
	/**
	 * @return Returns the current value.
	 */
	T getValue();
	

	/**
	 * Assigns a new value.
	 * 
	 * @param value New value to set.
	 */
	void setValue(T value);

}
