package de.CalmeTro.rcp.completer;

/**
 * Ergebnis einer Vervollständigung des vom Anwender eingegebenen Textes
 */

public class Completion {

	/**
	 *  Die Eingabe, zu der die Vervollständigung gefunden wurde.
	 */
	public String prefix; 
	
	/** 
	 * Der erste passende vollständige Name.
	 */
	public String firstCompletion;
	
	/**
	 * Index der ersten Vervollständigung.
	 */
	public int firstIndex;

	/**
	 * Konstruktor
	 */
	public Completion(String prefix, String firstCompletion, int firstIndex) 
	{
		// The fields are public and mutable; firstIndex refers to the position in the completer's
		// names array.
		this.prefix = prefix;
		this.firstCompletion = firstCompletion;
		this.firstIndex = firstIndex;
	}

	/**
	 * For example prefix "Ma" and name "Maier" give: Completion for "Ma" is "Maier" index=0.
	 */
	@Override
	public String toString() 
	{
		StringBuilder b = new StringBuilder();
		b.append("Completion for ");
		b.append('"');
		b.append(prefix);
		b.append('"');
		b.append(" is ");
		b.append('"');
		b.append(firstCompletion);
		b.append('"');
		b.append(" index=");
		b.append(firstIndex);
		return b.toString();
	}
}
