package de.CalmeTro.skylog.ui.airfields.wizards;

import de.CalmeTro.fly.Latitude;
import de.CalmeTro.fly.Longitude;
import de.CalmeTro.fly.Position;
import de.CalmeTro.rcp.completer.ComboAdapter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * Used to input an airfield Position (latitude, longitude).
 *
 * @param <L> Latitude or Longitude to make it a bit more typesafe.
 */
public class PositionComposite<L> extends Composite
{
	private Combo combo;
	/**
	 * Fills the combo with the Latitude or Longitude regions and converts between combo entries
	 * and region values.
	 */
	private final ComboAdapter<L> adapter;
	private Spinner degrees;
	private Label degreesLabel;
	private Spinner minutes;
	private Label minutesLabel;
	private Spinner seconds;
	private Label secondsLabel;

	/**
	 * Public Constructor
	 * @param parent The parent {@link Composite}.
	 * @param style The SWT style.
	 * @param comboAdapter The appropriate combo adapter.
	 */
	public PositionComposite(final Composite parent, final int style, final ComboAdapter<L> comboAdapter)
	{
		super(parent, style);
		this.adapter = comboAdapter;
		initGui();
	}

	/*
	 * Creates this Composite with all it's children:
	 */
	private void initGui()
	{
		GridLayout layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		// Seven columns put the region combo and the three spinner and label pairs on one row.
		layout.numColumns = 7;
		setLayout(layout);

		// initialize the Composites Widgets:

		initFields();
		// arrange GUI elements of main Composite:

		// Widgets des Combo

		combo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		degrees.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		degreesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		minutes.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		minutesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		seconds.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		secondsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		layout();
	}

	/**
	 * Creates the widgets contained in this composite:
	 */
	private void initFields()
	{
		combo = new Combo(this, SWT.READ_ONLY);

		adapter.setCombo(combo);
		// Selects the first region, so a region is always chosen even before setPosition runs.
		combo.select(0);

		degrees = createSpinner();
		// Degrees range to 90 for a latitude and to 180 for a longitude.
		degrees.setMaximum(adapter.getSelection() instanceof Latitude ? 90 : 180);
		degreesLabel = new Label(this, SWT.NONE);
		degreesLabel.setText("\u00b0"); // Degrees Symbol: //$NON-NLS-1$

		minutes = createSpinner();
		minutesLabel = new Label(this, SWT.NONE);
		minutesLabel.setText("'"); // minutes Symbol: //$NON-NLS-1$

		seconds = createSpinner();
		secondsLabel = new Label(this, SWT.NONE);
		secondsLabel.setText("''"); // seconds Symbol: //$NON-NLS-1$
	}

	/**
	 * The range 0 to 59 fits minutes and seconds; initFields widens it for the degrees.
	 */
	private Spinner createSpinner()
	{
		final Spinner res = new Spinner(this, SWT.NONE);
		res.setMinimum(0);
		res.setMaximum(59);
		return res;
	}

	/**
	 * Sets the widgets from the given position values.
	 *
	 * @param region The latitude or longitude region.
	 * @param degreesValue The degrees.
	 * @param minutesValue The minutes.
	 * @param secondsValue The seconds.
	 */
	public void setPosition(final L region, final int degreesValue, final int minutesValue, final int secondsValue)
	{
		// Spinner.setSelection clamps values outside each spinner's range.
		adapter.select(region);
		degrees.setSelection(degreesValue);
		minutes.setSelection(minutesValue);
		seconds.setSelection(secondsValue);
	}

	/**
	 * Updates the provided Position from the GUI widgets.
	 *
	 * @param p The position that should be updated.
	 */
	public void updatePosition(final Position p)
	{
		// The type of the selected region decides which half of the position is written: a
		// Latitude sets the latitude fields, and anything else is cast to Longitude.
		final Object selection = adapter.getSelection();
		if(selection instanceof Latitude)
		{
			p.setLatRegion((Latitude) selection);
			p.setDegreesLat(degrees.getSelection());
			p.setMinutesLat(minutes.getSelection());
			p.setSecondsLat(seconds.getSelection());
		}
		else
		{
			p.setLongRegion((Longitude) selection);
			p.setDegreesLong(degrees.getSelection());
			p.setMinutesLong(minutes.getSelection());
			p.setSecondsLong(seconds.getSelection());
		}
	}
}
