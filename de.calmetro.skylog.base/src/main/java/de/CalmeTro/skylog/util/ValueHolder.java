package de.CalmeTro.skylog.util;

/**
 * Simple mutable holder of one value.
 */
public class ValueHolder<T> implements IValueModel<T> {

	private T value;

	public ValueHolder(T value) {
		this.value = value;
	}

	@Override
	public T getValue() {
		return value;
	}

	@Override
	public void setValue(T value) {
		this.value = value;
	}
}
