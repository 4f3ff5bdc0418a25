package de.CalmeTro.rcp.completer;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Combo;

/**
 * Adapter fuer die Anzeige von Eintraegen in einem Combo mit der Auswahl von Namen mit Automatischer Vervollständigung oder ohne. Jedem Namen ist ein Element zugeordnet, welches vom Caller benutzt werden kann.
 *
 * @param <T> Element-Typ
 */
public class ComboAdapter<T> {

	/**
	 * Names and elements are matched by index, so both lists must keep the same length and order.
	 */
	protected List<String> names;
	protected List<T> elements;
	private Combo combo;
	private CompletingCombo completingCombo;

	/**
	 * Instantiates a new combo adapter.
	 *
	 * @param elements the elements
	 * @param names the names
	 */
	public ComboAdapter(List<T> elements, List<String> names) {
		// Rejects lists of different sizes, since every lookup maps a position in one list to the
		// same position in the other.
		if (elements.size() != names.size())
			throw new IllegalArgumentException();
		this.names = names;
		this.elements = elements;
	}

	/**
	 * Sets the combo.
	 *
	 * @param combo the combo control
	 */
	public void setCombo(Combo combo) {
		// Only one of the two combo kinds may be set; the other methods assume exactly one is
		// non-null.
		assert this.completingCombo == null;
		this.combo = combo;
		fillCombo();
	}

	/**
	 * Sets the CompletingCombo.
	 *
	 * @param combo the combo
	 */
	public void setCombo(CompletingCombo combo) {
		assert this.combo == null;
		this.completingCombo = combo;
		fillCombo();
	}

	/**
	 * Gets the element for the specified name.
	 *
	 * @param name the name
	 * @return the element or null if none found
	 */
	public T getElement(String name) {
		// With duplicate names the first match wins, so later elements with the same name can
		// never be returned.
		int i = names.indexOf(name);
		if (i < 0)
			return null;
		return this.elements.get(i);
	}

	/**
	 * Select.
	 *
	 * @param element the object
	 */
	public void select(T element) {
		int i = elements.indexOf(element);
		if (i < 0)
			return;
		// Throws NullPointerException if neither combo has been set.
		if (combo != null)
			combo.select(i);
		else
			completingCombo.select(i);
	}

	/**
	 * Gets the selection.
	 *
	 * @return the element for the selected text or null if not found
	 */
	public T getSelection() {
		String sel = combo != null ? combo.getText() : completingCombo.getText();
		return getElement(sel);
	}

	protected void fillCombo() {
		// Remembers the current selection by text so it can be restored after refilling; on the
		// first fill it is usually null and select does nothing.
		T oldSelection = getSelection();
		if (combo != null) {
			// remove(0, -1) on an empty Combo is a no-op, so an empty combo can be refilled as
			// well.
			combo.remove(0, combo.getItemCount() - 1);
			for (String s : names)
				combo.add(s);
		} else
			completingCombo.setItems(names);
		select(oldSelection);
	}

	protected void add(String text, int i) {
		if (combo != null) 
			combo.add(text, i);
		else
			completingCombo.addItem(text, i);
	}

	/**
	 * Gets the Combo.
	 *
	 * @return the combo
	 */
	public Combo getCombo() {
		return combo;
	}

	/**
	 * Gets the CompletingCombo.
	 *
	 * @return the completing combo
	 */
	public CompletingCombo getCompletingCombo() {
		return completingCombo;
	}

	/**
	 * Liefert eine unmodifizierbare Liste mit allen Namen
	 * @return Liste
	 */
	public List<String> getNames() {
		return Collections.unmodifiableList(names);
	}

	/**
	 * Selektiert und liefert das Element nur dann, wenn genau eines da ist.
	 * @return null oder das Element
	 */
	public T selectUnique() {
		// Returns null for zero or several elements and only auto-selects when the choice is
		// unambiguous.
		if (elements.size() != 1)
			return null;
		if (combo != null)
			combo.select(0);
		else
			completingCombo.select(0);
		return elements.get(0);
	}
	
	public boolean isDisposed() {
		if (combo != null)
			return combo.isDisposed();
		if (completingCombo != null)
			return completingCombo.isDisposed();

		// A adapter with no combo attached counts as disposed.
		return true;
	}
}
