package de.CalmeTro.rcp.completer;

import java.util.List;

/**
 * Factory fuer die Eingabevervollständigung in CompletingCombo.
 */
public interface ICompleterFactory {

	/**
	 * Liefert ein Completer-Objekt
	 * @param names ein Array von Namen
	 * @param usePostfix gibt an, ob zuerst nach Namen gesucht wird, deren erstes Wort auf die Eingabe endet
	 * @return der Completer
	 */
	ICompleter createCompleter(String[] names, boolean usePostfix);

	/**
	 * Liefert ein Completer-Objekt
	 * @param names eine Liste von Namen
	 * @param usePostfix gibt an, ob zuerst nach Namen gesucht wird, deren erstes Wort auf die Eingabe endet
	 * @return der Completer
	 */
	ICompleter createCompleter(List<String> names, boolean usePostfix);
}
