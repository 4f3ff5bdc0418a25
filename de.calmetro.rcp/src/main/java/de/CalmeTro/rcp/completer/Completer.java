package de.CalmeTro.rcp.completer;

import java.util.List;

/**
 * Aufgabe eines Objekts der Klasse 'Completer' ist es, fuer einen bereits eingegebenen Anfang eines Strings den ersten Namen zu finden, der mit diesem Anfang beginnt.
 */

public class Completer implements ICompleter {

	protected final String[] names;

	/**
	 * Constructor.
	 * @param elements the list of elements
	 */
	Completer(List<String> elements) {
		// Copies the list into an array, so later changes to the list do not reach the completer.
		this.names = elements.toArray(new String[0]);
	}

	Completer(String[] elements) {
		this.names = elements;
	}

	/**
	 * Liefert das erste zum Eingabetext passende Ergebnis.
	 * @param text der Anfang des Textes
	 * @return die Vervollständigung oder null, wenn kein Name passt
	 */
	@Override
	public Completion getCompletion(String text) {
		int i = 0;
		for (String s : names) {
			// An empty input matches every name, so the first name is returned.
			if (s.startsWith(text))
				break;
			i++;
		}
		// i equals names.length only when the loop found no match.
		if (i > names.length - 1)
			return null; // Not found
		else
			return new Completion(text, names[i], i);
	}
}
