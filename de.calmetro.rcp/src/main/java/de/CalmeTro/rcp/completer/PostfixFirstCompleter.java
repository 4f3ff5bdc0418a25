package de.CalmeTro.rcp.completer;

import java.util.List;

/**
 * Variante des Completers ist der Postfix-Completer.
 * Zuerst wird ein Name gesucht, dessen erstes Wort auf die Eingabe endet.
 * Wird keiner gefunden, so wird wie beim Completer nach dem Anfang gesucht.
 */

public class PostfixFirstCompleter extends Completer implements ICompleter {

	PostfixFirstCompleter(List<String> elements) {
		super(elements);
	}

	PostfixFirstCompleter(String[] elements) {
		super(elements);
	}

	/**
	 * Liefert das erste zum Eingabetext passende Ergebnis.
	 * @param text das Ende des ersten Wortes bzw. der Anfang des Textes
	 * @return die Vervollständigung oder null, wenn kein Name passt
	 */
	@Override
	public Completion getCompletion(String text) {

		int i = 0;

		// Suche in jedem Namen
		for (String name : names) {

			// mit Postfix
			String firstWord = getFirstWord(name);
			// For the input "er" the name "Maier Hans" matches because its first word "Maier" ends
			// in "er", even if another name starts with "er".
			if (firstWord.endsWith(text))
				break;

			i++;
		}

		// Only when no first word ends with the input does the prefix search of the superclass
		// run.
		if (i > names.length - 1) {
			// Nicht gefunden, dann also reguläre Suche verwenden
			return super.getCompletion(text);
		}

		else {
			// Beim Ergebnis handelt es sich um den kompletten Namen
			return new Completion(text, names[i], i);
		}
	}

	/**
	 * Hole das erste Wort des Names.
	 * @param name der Name
	 * @return der Text bis zum ersten Leerzeichen oder der ganze Name
	 */
	private String getFirstWord(String name) {

		// Only a space splits words; tabs or other whitespace stay inside the first word.
		int index = name.indexOf(' ');
		if (index < 0)
			return name;
		return name.substring(0, index);
	}

}
