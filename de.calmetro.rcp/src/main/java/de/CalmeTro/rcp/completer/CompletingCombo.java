package de.CalmeTro.rcp.completer;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Combo mit automatischer Vervollständigung der Eingabe aus seinen Einträgen. Die Suche macht ein
 * Completer aus der CompleterFactory. Auswahl- und Fokus-Ereignisse des inneren Combos werden mit
 * diesem Widget als Quelle weitergereicht.
 */
public class CompletingCombo extends Composite {

	/**
	 * Holds the list entries; the completer is built from this array, so it must match the combo's
	 * item indices.
	 */
	private final Combo combo;
	private String[] items = new String[0];
	private boolean usePostFixCompletion;
	private ICompleter completer;
	/** what the user typed, the completion is shown behind or around it */
	private String input = "";
	/** the completion currently shown, null if none */
	private Completion shown;
	/** true while the text is changed by this class, not by the user */
	private boolean updating;
	/**
	 * Set in verify and read in the following modify, so that deleting text never brings the
	 * removed completion back.
	 */
	private boolean deleting;

	/**
	 * Constructor.
	 * @param parent the parent
	 * @param style the style of the inner Combo (SWT.READ_ONLY, SWT.DROP_DOWN, ...)
	 */
	public CompletingCombo(Composite parent, int style) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		combo = new Combo(this, style);
		// Built here from the still empty items and rebuilt whenever the items or the postfix mode
		// change.
		completer = createCompleter();
		combo.addListener(SWT.Selection, e -> {
			// an item picked from the list is taken as it is, a pending completion is dropped
			input = "";
			shown = null;
			forward(e);
		});
		combo.addListener(SWT.DefaultSelection, this::forward);
		combo.addListener(SWT.FocusIn, this::forward);
		combo.addListener(SWT.FocusOut, e -> {
			input = "";
			shown = null;
			forward(e);
		});
		// Read-only combos take no typed text, so keystrokes drive the search instead of Verify
		// and Modify.
		if ((style & SWT.READ_ONLY) != 0)
			combo.addListener(SWT.KeyDown, this::keyDown);
		else {
			combo.addListener(SWT.Verify, this::verify);
			combo.addListener(SWT.Modify, e -> modify());
		}
	}

	/**
	 * Events caused by this class's own updates are suppressed. The copy has this widget as its
	 * source, and a listener's change to doit is not copied back to the inner event.
	 */
	private void forward(Event e) {
		if (updating)
			return;
		Event ev = new Event();
		ev.detail = e.detail;
		ev.stateMask = e.stateMask;
		ev.doit = e.doit;
		notifyListeners(e.type, ev);
	}

	private void fireSelection() {
		Event ev = new Event();
		ev.type = SWT.Selection;
		forward(ev);
	}

	private ICompleter createCompleter() {
		return CompleterFactory.getDefault().createCompleter(items, usePostFixCompletion);
	}

	/**
	 * Read-only combos take no text: the typed characters choose the first matching item.
	 */
	private void keyDown(Event e) {
		// Backspace only shortens the search text; the selection stays.
		if (e.character == SWT.BS) {
			if (!input.isEmpty())
				input = input.substring(0, input.length() - 1);
			e.doit = false;
			return;
		}
		// Control characters and Ctrl or Alt shortcuts keep the combo's own key handling.
		if (e.character < ' ' || e.character == SWT.DEL || (e.stateMask & (SWT.CTRL | SWT.ALT)) != 0)
			return;
		e.doit = false;
		// For example, with input "Ma" and key 'i' the search is for "Mai"; if nothing matches, it
		// starts over with "i".
		Completion c = completer.getCompletion(input + e.character);
		if (c == null)
			// starts a new search with the typed character only
			c = completer.getCompletion(String.valueOf(e.character));
		if (c == null)
			return;
		// The next key extends what was matched, not the whole item text.
		input = c.prefix;
		// Listeners hear only of actual changes of the selected item.
		if (combo.getSelectionIndex() != c.firstIndex) {
			combo.select(c.firstIndex);
			fireSelection();
		}
	}

	/**
	 * Notes what the user typed before the text changes.
	 */
	private void verify(Event e) {
		if (updating)
			return;
		String text = combo.getText();
		// An empty replacement text means characters are being removed.
		deleting = e.text.isEmpty();
		if (deleting)
			input = text.substring(0, e.start) + text.substring(e.end);
		else if (shown != null && e.start == completedFrom(shown) && e.end == text.length())
			// typed over the marked part of the completion
			input = input + e.text;
		else
			input = text.substring(0, e.start) + e.text;
	}

	/**
	 * If the item starts with the prefix, the mark begins after the prefix. Otherwise, as with a
	 * postfix match, the whole text is marked: for prefix "er" and "Maier Hans" the result is 0.
	 */
	private int completedFrom(Completion c) {
		return c.firstCompletion.startsWith(c.prefix) ? c.prefix.length() : 0;
	}

	/**
	 * Completes the typed text with the first matching item and marks the added part.
	 */
	private void modify() {
		if (updating)
			return;
		shown = null;
		if (deleting || input.isEmpty())
			return;
		Completion c = completer.getCompletion(input);
		if (c == null)
			return;
		// Deferred until the current Modify event is done; show drops it if the input has changed
		// in the meantime.
		getDisplay().asyncExec(() -> show(c));
	}

	private void show(Completion c) {
		// The widget may be disposed, or the user may have typed more, before the queued call
		// runs.
		if (isDisposed() || !input.equals(c.prefix))
			return;
		// Keeps verify, modify and forward from treating the programmatic change as user input.
		updating = true;
		try {
			combo.select(c.firstIndex);
			// The mark runs to the end, so the next typed character replaces it, which is the case
			// verify handles.
			combo.setSelection(new Point(completedFrom(c), c.firstCompletion.length()));
		} finally {
			updating = false;
		}
		shown = c;
		fireSelection();
	}

	/**
	 * Sets whether names whose first word ends with the input are found first.
	 * @param usePostFixCompletion true for postfix first completion
	 */
	public void setUsePostFixCompletion(boolean usePostFixCompletion) {
		checkWidget();
		this.usePostFixCompletion = usePostFixCompletion;
		// The completer is rebuilt so the new mode applies to the next search.
		completer = createCompleter();
	}

	/**
	 * Replaces all items.
	 * @param names the new items
	 */
	public void setItems(List<String> names) {
		checkWidget();
		// A copy is made; later changes to the list are not seen.
		items = names.toArray(new String[0]);
		// Replacing the items changes the text, which must not start a completion.
		updating = true;
		try {
			combo.setItems(items);
		} finally {
			updating = false;
		}
		completer = createCompleter();
	}

	/**
	 * Inserts an item.
	 * @param text the item
	 * @param index the position
	 */
	public void addItem(String text, int index) {
		checkWidget();
		combo.add(text, index);
		// Read back from the combo so that completion indices match the inserted position.
		items = combo.getItems();
		completer = createCompleter();
	}

	public void select(int index) {
		checkWidget();
		updating = true;
		try {
			combo.select(index);
		} finally {
			updating = false;
		}
	}

	public String getText() {
		checkWidget();
		return combo.getText();
	}

	public void setText(String text) {
		checkWidget();
		updating = true;
		try {
			combo.setText(text);
		} finally {
			updating = false;
		}
		input = "";
		shown = null;
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		// The same wrapper serves both event types; removeListener with the plain listener finds
		// this wrapper.
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	@Override
	public boolean setFocus() {
		checkWidget();
		return combo.setFocus();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The inner combo is disabled too, so its own enabled state agrees with this widget.
		super.setEnabled(enabled);
		combo.setEnabled(enabled);
	}
}
