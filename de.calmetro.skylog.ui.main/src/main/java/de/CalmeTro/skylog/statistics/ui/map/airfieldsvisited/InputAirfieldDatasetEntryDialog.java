/*
 * Shows a modal dialog in which the user picks one airfield, from the airfields of an
 * AirfieldStatistics, to centre the map on. createDialogArea builds a label and a read-only
 * completing combo, fills the combo through an AirfieldAdapter and preselects the airfield passed
 * in. createContents then sets the title, message and image and runs the first validation. Every
 * selection change revalidates: an error is shown and OK is disabled unless the chosen airfield
 * has a position. Pressing OK stores that airfield for getValue, any other button clears it, and
 * close disposes the title image.
 */
package de.CalmeTro.skylog.statistics.ui.map.airfieldsvisited;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.rcp.completer.CompletingCombo;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.util.AirfieldAdapter;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.statistics.AirfieldStatistics;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/** inputs the airfield to center on the map. These must be visited and have a position. */
final class InputAirfieldDatasetEntryDialog extends TitleAreaDialog
	{
	/**
	 * Result read through getValue after the dialog closes; it is set only in buttonPressed and
	 * stays null unless OK was pressed with valid input.
	 */
	private Airfield value = null;
	/**
	 * Built in createDialogArea, so validateInput and getAirfield must not run before the dialog
	 * area exists.
	 */
	private AirfieldAdapter airfieldAdapter;
	/**
	 * Airfield to preselect in the combo; null means no preselection.
	 */
	private final Airfield airfield;
	private final AirfieldStatistics statistics;
	/**
	 * Created in createContents and owned by this dialog; it is disposed in close because SWT
	 * images hold system resources.
	 */
	private Image titleImage = null;


	public InputAirfieldDatasetEntryDialog(final Shell parentShell,
			final AirfieldStatistics stats, final Airfield oldAirfield)
		{
		super(parentShell);
		this.airfield = oldAirfield;
		this.statistics = stats;
		}


	@Override
	protected Control createContents(final Composite parent)
		{
		// The super call builds the dialog area and the button bar first, so the OK button exists
		// when it is validated below.
		final Control contents = super.createContents(parent);
		setTitle(Nls.instance.getString("Dialog.inputAirfieldToCenter.title"));
		setMessage(Nls.instance.getString("Dialog.inputAirfieldToCenter.message"));

		titleImage = getImageDescriptor("Bitburg-96x47.gif").createImage();
		setTitleImage(titleImage);

		// First validation once OK exists, disabling it when no valid airfield is preselected.
		validateInput();

		return contents;
		}


	protected ImageDescriptor getImageDescriptor(final String path)
		{
		final Bundle bundle = FrameworkUtil.getBundle(this.getClass());
		// Looks the file up under icons/ in the bundle that holds this class.
		final URL url = FileLocator.find(bundle, new Path("icons/" + path), null);
		return ImageDescriptor.createFromURL(url);
		}


	@Override
	protected Control createDialogArea(final Composite parent)
		{
		final Composite upperComposite = (Composite)super.createDialogArea(parent);

		// create a composite with standard margins and spacing
		final Composite composite = new Composite(upperComposite, SWT.NONE);

		// Create layout
		final GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(
				IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(
				IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(
				IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(
				IDialogConstants.HORIZONTAL_SPACING);
		// Two columns put the label and the combo on one row.
		layout.numColumns = 2;
		composite.setLayout(layout);

		// Create data
		final GridData data = new GridData(GridData.FILL_BOTH );
		composite.setLayoutData(data);

		// Create a label
		final Label label = new Label(composite, SWT.NONE);
		label.setText(Nls.instance.getString(
				"Dialog.inputAirfieldToCenter.airfield"));
		final GridData data2 = new GridData(GridData.END,
				GridData.CENTER, false, false);
		label.setLayoutData(data2);
		label.setFont(parent.getFont());

		// Create combo
		final CompletingCombo c = new CompletingCombo(composite, SWT.READ_ONLY);

		final GridData data3 = new GridData(SWT.FILL,
				SWT.CENTER, false, false);
		c.setLayoutData(data3);

		// Must run before the listener and the preselection below, since both use airfieldAdapter.
		createAirfieldAdapter(c);

		// revalidate on selection change
		c.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(final SelectionEvent e)
					{
					validateInput();
					}
			});

		// The OK button does not exist yet at this point, so its enabled state for the
		// preselection is set by the validateInput call in createContents.
		if(airfield != null)
			{
			airfieldAdapter.select(airfield);
			}

		return composite;
		}


	private void createAirfieldAdapter(final CompletingCombo c)
		{
		// With this preference set, airfields that are not ICAO are left out of the choice.
		final boolean icaoOnly =
			Preferences.getDefault().getBooleanPreference("flight.IcaoAirfieldsOnly");

		final List<Airfield> airfields = new ArrayList<>();
		for(final Airfield af: statistics.getAirfields())
			{
			if(icaoOnly && !af.isIcao())
				{
				continue;
				}

			airfields.add(af);
			}

		// names is filled in the same order as airfields, so index i of each list describes the
		// same airfield.
		final List<String> names = new ArrayList<>(airfields.size());
		for(final Airfield airfield: airfields)
			{
			names.add(airfield.getIcaoAndName());
			}

		airfieldAdapter = new AirfieldAdapter(airfields, names);
		airfieldAdapter.setCombo(c);
		}


	@Override
	protected void buttonPressed(final int buttonId)
		{
		if(buttonId == IDialogConstants.OK_ID)
			{
			// Invalid input keeps the dialog open: returning before super.buttonPressed skips the
			// close.
			boolean inputOk = validateInput();
			if(!inputOk)
				{
				value = null;
				return;
				}

			value = getAirfield();
			}
		else
			{
			value = null;
			}

		super.buttonPressed(buttonId);
		}


	/** Returns the selected airfield or null. */
	public Airfield getValue()
		{
		return value;
		}


	/**
	 * Reads the live combo selection, unlike getValue, so it only works while the widgets exist.
	 */
	public Airfield getAirfield()
		{
		return (Airfield)airfieldAdapter.getSelection();
		}


	/**
	 * Validates the input. Returns true if the input is valid.
	 */
	private boolean validateInput()
		{
		boolean valid = true;

		// A null selection means nothing is chosen, and an airfield without a position cannot be
		// centred on, so both cases are errors.
		final Airfield af = (Airfield)airfieldAdapter.getSelection();
		if(af == null)
			{
			valid = false;
			setErrorMessage(Nls.instance.getString(
						"Dialog.inputAirfieldMapDetailFilter.errorCenter"));
			}
		else if(af.getPosition() == null)
			{
			valid = false;
			setErrorMessage(Nls.instance.getFormattedTemplate(
						"Dialog.inputAirfieldMapDetailFilter.errorPos", af.getIcaoOrName()));
			}

		// Any earlier error is cleared only once the input passes.
		if(valid)
			{
			setErrorMessage(null);
			}

		// getButton returns null until the button bar is built, which happens after
		// createDialogArea.
		final Button b = getButton(IDialogConstants.OK_ID);
		if(b != null)
			{
			b.setEnabled(valid);
			}

		return valid;
		}


	@Override
	public boolean close()
		{
		// dispose created images
		if(titleImage != null)
			{
			titleImage.dispose();
			// Set to null so that a second close does not dispose the image twice.
			titleImage = null;
			}

		return super.close();
		}
	}
