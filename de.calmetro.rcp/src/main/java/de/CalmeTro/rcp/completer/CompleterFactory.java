/*
 * Keeps one shared factory that picks the completer for each call: usePostfix true yields a
 * PostfixFirstCompleter, which matches first-word endings before prefixes, otherwise a plain
 * prefix Completer.
 */
package de.CalmeTro.rcp.completer;

import java.util.List;

/**
 * Factory fuer die Eingabevervollständigung in CompletingCombo.
 */
public final class CompleterFactory implements ICompleterFactory {

	private static final CompleterFactory DEFAULT = new CompleterFactory();

	public static CompleterFactory getDefault() {
		return DEFAULT;
	}

	/**
	 * Private, so the instance from getDefault is the only one that exists.
	 */
	private CompleterFactory() {
	}

	@Override
	public ICompleter createCompleter(String[] names, boolean usePostfix) {
		return usePostfix ? new PostfixFirstCompleter(names) : new Completer(names);
	}

	@Override
	public ICompleter createCompleter(List<String> names, boolean usePostfix) {
		return usePostfix ? new PostfixFirstCompleter(names) : new Completer(names);
	}
}
