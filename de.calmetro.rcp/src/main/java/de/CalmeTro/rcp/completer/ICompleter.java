package de.CalmeTro.rcp.completer;

/**
 * Interface fuer die Vervollständigung von Eingaben
 */

public interface ICompleter {

	/**
	 * Liefert die Vervollständigung der Eingabe.
	 * @param text Eingabe, i.A. durch Tastatur.
	 * @return Completion mit der Eingabe und der Vervollständigung oder null
	 */
	Completion getCompletion(String text);
}
