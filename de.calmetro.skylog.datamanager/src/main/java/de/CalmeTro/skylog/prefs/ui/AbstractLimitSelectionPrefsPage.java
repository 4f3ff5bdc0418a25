package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Generic Aggregate class for a page to select a
 * (sub-)collection out of a given collection.
 */
public abstract class AbstractLimitSelectionPrefsPage<E> extends PreferencePage {

	/**
	 * The checkbox for selecting the list entries promoted
	 */
	protected CheckboxTableViewer listViewer;
	
	/**
	 * The height of the list viewer widget in pixels.
	 */
	protected static final int SIZING_SELECTION_WIDGET_HEIGHT = 250;

	/**
	 * The width of the list viewer widget in pixels.
	 */
	protected static final int SIZING_SELECTION_WIDGET_WIDTH = 150;
	
	/**
	 * Generic CTOR
	 * @see PreferencePage
	 */
	protected AbstractLimitSelectionPrefsPage(String title) {
		super(title);
	}

	/**
	 * Generic CTOR
	 * @see PreferencePage
	 */
	protected AbstractLimitSelectionPrefsPage(String title,
			ImageDescriptor image) {
		super(title, image);
	}

	/**
	 * Retrieve the message to display on top of the check box viewer area.
	 * @return The message to display.
	 */
	protected abstract String getMessageKey();
	
	/**
	 * Advise the ce element viewer with the appropriate content and label providers.
	 */
	protected abstract void setProvider(); 
	
	protected void initPrefsStore() {
		Preferences prefs = Preferences.getDefault();
		String nodeId = prefs.getNodeId();
		IPreferenceStore pStore = new ScopedPreferenceStore(
			InstanceScope.INSTANCE, nodeId
		);
		setPreferenceStore(pStore);
	}
	
	/**
	 * Creates a composite which is the parent of a preference page content area,
	 * with margins and spacing appropriate for the dialog font.
	 * 
	 * @param parent
	 * @return Control
	 */
	protected Control createContentsArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		// create a layout with spacing and margins appropriate for the font
		// size.
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(
			IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(
			IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(
			IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(
			IDialogConstants.HORIZONTAL_SPACING);
		composite.setLayout(layout);
		// FILL_BOTH lets the content area grow with the page, so the list viewer inside it can
		// take the spare space.
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		applyDialogFont(composite);
		return composite;
	}

	/**
	 * Creates and returns a SWT button with the given label/text
	 * and default button state. The button is added to the buttonBar.
	 * 
	 * @param parent the buttonBar for the pushbutton
	 * @param label the label or text of the button
	 * @param defaultButton is the button the default button
	 * @return the new button
	 */
	protected Button createButton(Composite parent, String label,
			boolean defaultButton) {
			
		// increment the number of columns in the button bar
		((GridLayout) parent.getLayout()).numColumns++;
		// Each call adds one column to the parent's GridLayout first, so the buttons line up in a
		// single row; the parent must use a GridLayout or the cast throws.
		Button button = new Button(parent, SWT.PUSH);
		// The label argument is a message key, not display text; it is looked up through Nls
		// before it is shown.
		button.setText(Nls.instance.getString(label));
		button.setFont(JFaceResources.getDialogFont());
		if (defaultButton) {
			Shell shell = parent.getShell();
			// The shell lookup is guarded, so a parent without a shell just skips making this the
			// default button.
			if (shell != null) {
				shell.setDefaultButton(button);
			}
		}
		setButtonLayoutData(button);
		return button;
	}
	
	/**
	 * Adds the select and deselect buttons to the specified composite.
	 * @param composite org.eclipse.swt.widgets.Composite
	 */
	protected void addSelectionButtons(Composite composite) {
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Columns start at zero because createButton adds one per button; with two buttons the row
		// ends with two columns.
		layout.numColumns = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(
			IDialogConstants.HORIZONTAL_SPACING);
		buttonComposite.setLayout(layout);
		// The buttons sit at the right end of the row and stay at the top, taking spare width but
		// no extra height.
		buttonComposite.setLayoutData(
			new GridData(SWT.END, SWT.TOP, true, false)
		);
	
		Button selectButton = createButton(
			buttonComposite, 
			"Dialog.selectAll", //$NON-NLS-1$
			false
		);
		
		SelectionListener listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The listener reads the listViewer field when clicked, so it acts on the viewer
				// that exists at that moment.
				listViewer.setAllChecked(true);
			}
		};
		
		selectButton.addSelectionListener(listener);
	
		Button deselectButton = createButton(
			buttonComposite, 
			"Dialog.deselectAll", //$NON-NLS-1$
			false
		);
	
		listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				listViewer.setAllChecked(false);
			}
		};
		
		deselectButton.addSelectionListener(listener);
	}

	/**
	 * Compute and set the "all" input here to initialize the ce
	 * elements according to the underlying data structures.
	 */
	protected abstract void setInput();
	
	/**
	 * Contribute content to the dialog page
	 * @param parent
	 * @return Control
	 */
	protected Control createContents(Composite parent) {
		// The order matters: the message label comes first, then the list, then the buttons,
		// because GridLayout places children in creation order.
		Composite c = (Composite) createContentsArea(parent);

		// create message
		Label msg = new Label(c, SWT.NONE);
		msg.setText(Nls.instance.getString(getMessageKey()));
		msg.setFont(c.getFont());

		// create the CE-Element list viewer
		listViewer = CheckboxTableViewer.newCheckList(c, SWT.BORDER);

		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = SIZING_SELECTION_WIDGET_HEIGHT;
		data.widthHint = SIZING_SELECTION_WIDGET_WIDTH;

		// The size hints ask for 150 by 250 pixels as the preferred list size; FILL_BOTH can still
		// stretch it.
		listViewer.getTable().setLayoutData(data);
		
		addSelectionButtons(c);
		// Providers are set before the input, because the viewer needs them to show the elements.
		setProvider();
		setInput();
		
		return c;
	}

	/**
	 * The preferences key under which the data is stored.
	 * @return a key as a unique string.
	 */
	protected abstract String getPrefsKey();
	
	/**
	 * Set the preselection fromn the prefs store
	 * into the UI elements according to the given 
	 * unique identifier as a string.
	 * @param data
	 */
	protected abstract void setCheckedElements(String data);
	
	/**
	 * This derives the default UI state for the check box from 
	 * the saved preferences data in the store.
	 */
	protected void getPreference() {
		IPreferenceStore prefs = getPreferenceStore();
		// If the key is not set, the store returns an empty string, and that is what
		// setCheckedElements receives.
		String excludeList = prefs.getString(getPrefsKey());
		setCheckedElements(excludeList);
	}

	/**
	 * This implements how to generate an appropriate string representation
	 * values in the model for persisting in the preferences store.
	 * @param entities
	 * @return
	 */
	protected abstract String checkedEntitiesToString(List<E> entities);
	
	@Override
	public boolean performOk() {
		// listViewer is null until createContents runs; if it never ran, nothing is stored and
		// only the super call runs.
		if (listViewer != null) {
			Object[] checkedElemens = listViewer.getCheckedElements();
			
			// The cast is unchecked and relies on the subclass input holding only elements of type
			// E; any other element type fails later inside checkedEntitiesToString, not here.
			ArrayList<E> checkedEntities = new ArrayList<E>(checkedElemens.length);
			for (Object element: checkedElemens) {
				@SuppressWarnings("unchecked")
				E entity = (E)element;
				checkedEntities.add(entity);
			}
			IPreferenceStore prefs = getPreferenceStore();
			// The whole checked set is stored as one string under getPrefsKey; nothing checked
			// gives whatever the subclass makes of an empty list.
			prefs.setValue(getPrefsKey(), checkedEntitiesToString(checkedEntities));
		}
		return super.performOk();
	}
}
