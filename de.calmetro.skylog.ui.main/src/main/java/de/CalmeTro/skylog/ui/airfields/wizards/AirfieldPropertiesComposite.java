/*
 * Builds an SWT form for an airfield's ICAO code, name and optional position, then reads the
 * user's input back out. The constructor builds the widgets through initGui, which calls
 * initFields. It then clears the position checkbox and puts focus on the ICAO field for a new
 * record, or on the checkbox otherwise. setFields loads an Airfield into the widgets. getIcao,
 * getAfName and getPosition return empty text as null, and return a null position while the
 * checkbox is unticked. The focus listener passed in is registered on both text fields and removed
 * again in dispose.
 */
package de.CalmeTro.skylog.ui.airfields.wizards;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Latitude;
import de.CalmeTro.fly.Longitude;
import de.CalmeTro.fly.Position;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.SelectionAndFocusAdapter;
import de.CalmeTro.skylog.util.comboadapter.LatitudeAdapter;
import de.CalmeTro.skylog.util.comboadapter.LongitudeAdapter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Composite for editing {@link Airfield} properties.
 *
 */
@SuppressWarnings("nls")
class AirfieldPropertiesComposite extends Composite
{
	// Keys:
	private Group keyGroup;
	private Label icaoLabel;
	private Text icaoText;
	private Label nameLabel;
	private Text nameText;

	// Position:
	private Group positionGroup;
	private Label positionLabel;
	private Button acceptPositionCheckButton;
	private Label latLabel;
	private PositionComposite<Latitude> latitude;
	private Label longLabel;
	private PositionComposite<Longitude> longitude;

	// Callback for being notified when focus changes. Can be used for updating
	// the enable state of Wizard buttons:
	private SelectionAndFocusAdapter pageCompleteListener;

	/**
	 * True when a new airfield is being created; when false, both text fields start read-only and
	 * only setFields can make the name field editable again.
	 */
	private final boolean canModifyKey;

	/** Dialog constructor. */
	AirfieldPropertiesComposite(SelectionAndFocusAdapter pcl, Composite parent, int style, boolean createNew)
	{
		super(parent, style);
		assert pcl != null;
		canModifyKey = createNew;
		pageCompleteListener = pcl;
		// initFields reads canModifyKey and registers pageCompleteListener, so both must be
		// assigned before this call; setDefaults and the focus calls below need the widgets it
		// creates.
		initGui();
		setDefaults();
		if(createNew)
			icaoText.setFocus();
		else
			acceptPositionCheckButton.setFocus();
	}

	protected void setDefaults()
	{
		// With the box unticked, getPosition returns null unless setFields loads a position or the
		// user ticks the box.
		acceptPositionCheckButton.setSelection(false);
	}

	/** Intializes the GUI. */
	protected void initGui()
	{
		/*
		 * GUI structure:
		 * 1. main Composite --> GridLayout with 1 column
		 * 2. Group "Key" // ICAO and name --> GridLayout with 2 columns
		 * 3. Group "Position" // latitude and longitude --> GridLayout with 2
		 * columns
		 */
		GridLayout layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		// One column stacks the key group above the position group.
		layout.numColumns = 1;
		setLayout(layout);

		// --- Create required GUI elements: ---
		initFields();
		// 2. arrange GUI elements of main Composite:
		keyGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		layout = new GridLayout();
		// GridLayout fills cells in creation order, so two columns put the ICAO label and field on
		// one row and the name label and field on the next.
		layout.numColumns = 2;
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		keyGroup.setLayout(layout);
		// 5. --- Widgets des Key Groups ----
		// Icao
		icaoLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		icaoText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Name
		nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		positionGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		layout = new GridLayout();
		// Two columns give three rows in creation order: checkbox with its label, latitude label
		// with latitude input, longitude label with longitude input.
		layout.numColumns = 2;
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		positionGroup.setLayout(layout);
		// 5. --- Widgets des Positions Group ----
		// Position Check Button
		acceptPositionCheckButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		GridData gd = new GridData(SWT.LEFT, SWT.TOP, true, false);
		positionLabel.setLayoutData(gd);
		// Latitude
		latLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		latitude.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		// Longitude
		longLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		longitude.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
	}

	/** Creates widgets. */
	private void initFields()
	{
		// keys
		keyGroup = new Group(this, SWT.NONE);
		keyGroup.setText(Nls.instance.getString("Properties.Airfield.keys"));

		// Each label must be created directly before its field so the pair shares a grid row.
		icaoLabel = new Label(keyGroup, SWT.SHADOW_IN);
		icaoLabel.setText(Nls.instance.getString("Properties.Airfield.icao"));
		icaoText = new Text(keyGroup, SWT.SINGLE | SWT.BORDER);
		icaoText.addFocusListener(pageCompleteListener);
		// Wollen wir verhindern, das der Icao Wert editiert werden kann.
		if(!canModifyKey)
			icaoText.setEditable(false);

		nameLabel = new Label(keyGroup, SWT.SHADOW_IN);
		nameLabel.setText(Nls.instance.getString("Properties.Airfield.name"));
		nameText = new Text(keyGroup, SWT.SINGLE | SWT.BORDER);
		nameText.addFocusListener(pageCompleteListener);
		// Wollen wir verhindern, das der Name editiert werden kann.
		if(!canModifyKey)
			nameText.setEditable(false);

		// position
		positionGroup = new Group(this, SWT.NONE);
		positionGroup.setText(Nls.instance.getString("Properties.Airfield.position"));
		acceptPositionCheckButton = new Button(positionGroup, SWT.CHECK);
		positionLabel = new Label(positionGroup, SWT.SHADOW_IN);
		positionLabel.setText(Nls.instance.getString("Properties.Airfield.position.accept"));
		latLabel = new Label(positionGroup, SWT.SHADOW_IN);
		latLabel.setText(Nls.instance.getString("Properties.Airfield.position.latitude"));
		// PositionComposite sets its degree spinner maximum to 90 when the adapter's selection is
		// a Latitude and to 180 otherwise.
		latitude = new PositionComposite<Latitude>(positionGroup, SWT.NONE, LatitudeAdapter.create());
		longLabel = new Label(positionGroup, SWT.SHADOW_IN);
		longLabel.setText(Nls.instance.getString("Properties.Airfield.position.longitude"));
		longitude = new PositionComposite<Longitude>(positionGroup, SWT.NONE, LongitudeAdapter.create());
	}

	/**
	 * Maps a null airfield value to an empty string before it is passed to Text.setText.
	 */
	private String ensureString(final String aStringOrNull)
	{
		if(aStringOrNull == null)
			return "";
		return aStringOrNull;
	}

	public void setFields(final Airfield af)
	{
		// A null airfield leaves the widgets at their defaults.
		if(af == null)
			return;
		// setup keys:
		icaoText.setText(ensureString(af.getIcao()));
		nameText.setText(ensureString(af.getName()));

		// When an existing airfield with an ICAO code is edited, the name field becomes editable
		// while the ICAO stays locked; without an ICAO both stay read-only.
		if((af.getIcao() != null) && !canModifyKey)
			nameText.setEditable(true);

		// setup position:
		final Position p = af.getPosition();
		// Without a position the checkbox stays unticked, so getPosition keeps returning null.
		if(p == null)
			return;
		latitude.setPosition(p.getLatRegion(), p.getDegreesLat(), p.getMinutesLat(), p.getSecondsLat());
		longitude.setPosition(p.getLongRegion(), p.getDegreesLong(), p.getMinutesLong(), p.getSecondsLong());
		// Wenn wir eine Position haben, aktiviere Cehckbox adequat:
		acceptPositionCheckButton.setSelection(true);
	}

	/* Ensure that focus listener is disposed: */
	@Override
	public void dispose()
	{
		// The null check skips the listener removal if dispose runs a second time.
		if(pageCompleteListener != null)
		{
			icaoText.removeFocusListener(pageCompleteListener);
			nameText.removeFocusListener(pageCompleteListener);
			pageCompleteListener = null;
		}
		super.dispose();
	}

	/**
	 * Reverses ensureString: a blank ICAO field gives getIcao() == null. Whitespace-only text is
	 * not treated as empty.
	 */
	private String ensureNotEmpty(final String aString)
	{
		if(aString.length() == 0)
			return null;
		return aString;
	}

	public String getIcao()
	{
		return ensureNotEmpty(icaoText.getText());
	}

	public String getAfName()
	{
		return ensureNotEmpty(nameText.getText());
	}

	public Position getPosition()
	{
		// An unticked box means no position, and the spinner values are ignored.
		if(!acceptPositionCheckButton.getSelection())
			return null;
		// Dummy Werte und dann updain.
		final Position p = new Position(Latitude.NORTH, 0, 0, 0, Longitude.EAST, 0, 0, 0);
		// Each PositionComposite overwrites only its own half of the position, the latitude fields
		// or the longitude fields, so the NORTH/EAST zero values are all replaced.
		latitude.updatePosition(p);
		longitude.updatePosition(p);
		return p;
	}
}
