package de.CalmeTro.skylog.util.swt.widgets;

import de.jaret.util.date.holidayenumerator.HolidayEnumerator;
import de.jaret.util.ui.datechooser.IDateChooserListener;

import java.net.URL;
import java.util.Date;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * A DateChooser with a delete button for comfort. 
 * 
 * This composite just contains a DateChooser 
 * and a delete button.
 * All calls are forwarded to the DateChooser.
 */
public class DateChooserWithDelete extends Composite {

	/**
	 * Fields are set to null on dispose so a repeated dispose call skips the already released
	 * parts.
	 */
	private DateChooser dateChooser = null;
	private Button delButton = null;
	private Image delImage = null;
	private SelectionListener delListener = null;
	
	/**
	 * Constructor.
	 * @param parent the parent Composite.
	 * @param style the style bits of the parent, as ever
	 */
	public DateChooserWithDelete(Composite parent, int style) {
		super(parent, style);
		initGui();
	}
	
	/**
	 * Inits the GUI.
	 */
	protected void initGui() {
		GridLayout layout = new GridLayout();
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		// Two columns with no margins or spacing keep the button flush against the chooser.
		layout.numColumns = 2;
		setLayout(layout);
		// Fields must exist before their layout data is set below.
		initFields();
		dateChooser.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		delButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		layout();
	}
	
	private void initFields() {
		dateChooser = new DateChooser(this, 0);
		delButton = new Button(this, SWT.PUSH);
		// The image is created here and owned by this widget; it is released in dispose, or by
		// the dispose listener when a parent is disposed, since SWT does not call dispose then.
		delImage = getImageDescriptor("deleteGray16.gif").createImage();
		final Image image = delImage;
		addDisposeListener(e -> image.dispose());
		delButton.setImage(delImage);
		delListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				delDate();
			}
		};
		delButton.addSelectionListener(delListener);

	}

	/**
	 * Returns Image object for a given file path within this UI plugin's directory.
	 * @param path the file path relative to this plugin's directory path.
	 * @return ImageDescriptor
	 */
	private ImageDescriptor getImageDescriptor(String path) {
		Bundle bundle = FrameworkUtil.getBundle(this.getClass());
		// Looks up the icon in the icons folder of the bundle that contains this class.
		URL url = FileLocator.find(bundle, new Path("icons/" + path), null);
	    return ImageDescriptor.createFromURL(url);
	}	
	
	/**
	 * Deletes the date by setting it's value to <code>null</code>.
	 */
	private void delDate() {
		// Clearing the date makes getDate return today, because of the fallback in DateChooser.
		dateChooser.setDate(null);
	}
	
	/**
	 * @see de.jaret.util.ui.datechooser.DateChooser#addDateChooserListener(de.jaret.util.ui.datechooser.IDateChooserListener)
	 */
	public void addDateChooserListener(IDateChooserListener arg0) {
		dateChooser.addDateChooserListener(arg0);
	}

	/**
	 * Add a focus listener (observing the text field). This is interesting in a case where the dates may be entered into the textfield.
	 * @see de.jaret.util.ui.datechooser.DateChooser#addFocusListener(org.eclipse.swt.events.FocusListener)
	 * @param listener the listener
	 */
	public void addFocusListener(FocusListener listener) {
		dateChooser.addFocusListener(listener);
	}
	
	/**
	 * @see de.jaret.util.ui.datechooser.DateChooser#getDate()
	 * @return Date
	 */
	public Date getDate() {
		return dateChooser.getDate();
	}
	
	/**
	 * @see de.jaret.util.ui.datechooser.DateChooser#getEnabled()
	 * @return boolean
	 */
	public boolean getEnabled() {
		return dateChooser.getEnabled();	}
	
	/**
	 * Check if an input is a valid date.
	 * @see de.jaret.util.ui.datechooser.DateChooser#isInputValid()
	 * @return boolean
	 */
	public boolean  isInputValid() {
		return dateChooser.isInputValid();
	}
	
	/**
	 * @see de.jaret.util.ui.datechooser.DateChooser#remDateChooserListener(de.jaret.util.ui.datechooser.IDateChooserListener)
	 */
	public void remDateChooserListener(IDateChooserListener arg0) {
		dateChooser.remDateChooserListener(arg0);		
	}
	
	/**
	 * Remove a focus listener
	 * @see de.jaret.util.ui.datechooser.DateChooser#removeFocusListener(org.eclipse.swt.events.FocusListener)

	 * @param listener the listener
	 */
	public void removeFocusListener(FocusListener listener) {
		dateChooser.removeFocusListener(listener);
	}

	/**
	 * @see de.jaret.util.ui.datechooser.DateChooser#setDate(java.util.Date)
	 */
	public void setDate(Date arg0) {
		dateChooser.setDate(arg0);
	}
	
	/**
	 * @see de.jaret.util.ui.datechooser.DateChooser#setEditable(boolean)
	 */
	public void setEditable(boolean arg0) {
		dateChooser.setEditable(arg0);
	
	}
	
	/**
	 * Enable or disable this widget and the delete button.
	 * @see de.jaret.util.ui.datechooser.DateChooser#setEnabled(boolean)
	 * @param enabled if <code>false</code> the date chooser and delete button
	 * will be disabled.
	 */
	public void setEnabled(boolean enabled) {
		// The delete button follows the chooser's state so a disabled field cannot be cleared.
		dateChooser.setEnabled(enabled);
		delButton.setEnabled(enabled);
	}

	/**
	 * @see de.jaret.util.ui.datechooser.DateChooser#setFocus()
	 */
	public boolean setFocus() {
		return dateChooser.setFocus();
	}
	
	/**
	 * @see de.jaret.util.ui.datechooser.DateChooser#setHolidayEnumerator(de.jaret.util.date.holidayenumerator.HolidayEnumerator)
	 */
	public void setHolidayEnumerator(HolidayEnumerator arg0) {
		dateChooser.setHolidayEnumerator(arg0);
	}
	
	/**
	 * @see de.jaret.util.ui.datechooser.DateChooser#setInvalidInputBehaviour(int)
	 */
	public void setInvalidInputBehaviour(int arg0) {
		dateChooser.setInvalidInputBehaviour(arg0);
	}
	/**
	 * @see de.jaret.util.ui.datechooser.DateChooser#setOneClickSelection(boolean)
	 */
	public void setOneClickSelection(boolean arg0) {
		dateChooser.setOneClickSelection(arg0);
	}
	
	/**
	 * @see de.jaret.util.ui.datechooser.DateChooser#dispose()
	 */
	@Override
	public void dispose() {
		// The listener is removed before the button is disposed, while the button still exists.
		if (delListener != null) {
			delButton.removeSelectionListener(delListener);
			delListener = null;
		}
		if (dateChooser != null) {
			dateChooser.dispose();
			dateChooser = null;
		}
		if (delButton != null) {
			delButton.dispose();
			delButton = null;
		}
		// The image must be disposed explicitly because SWT does not free images with their
		// widgets.
		if (delImage != null) {
			delImage.dispose();
			delImage = null;
		}
		super.dispose();
	}
}
