/*
 * Shows a flight's off-block, take-off, landing and on-block times beside the end of night,
 * sunrise, sunset and start of night at its airfields, and offers two fixes: correcting
 * inconsistent times through the flight's night-flight correction, and adding an NVFR rating. The
 * constructor builds a sun-times provider from the night preferences and calls computeState, which
 * caches whether the times are ordered, the NVFR time, whether NVFR is possible and whether the
 * rating is present. Button enablement and the header message are derived from that cache, so
 * every action that changes the flight reruns computeState before refreshing them. Changes are
 * made directly on the passed entry as the buttons are pressed, and the caller reads the outcome
 * through getValue after open returns.
 */
package de.CalmeTro.skylog.ui.flights.wizards;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.astro.ISunTimes;
import de.CalmeTro.fly.astro.SunTimesFactory;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.util.NightComputer;
import de.CalmeTro.util.Time;

import java.net.URL;
import java.util.Calendar;
import java.util.Date;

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

public class NightFlightTimeCorrectorDialog extends TitleAreaDialog {

	/**
	 * Supplies the NVFR time used for the state flags, while sunTimes below only feeds the four
	 * sun-time labels.
	 */
	private final NightComputer nightComputer;

	private final ISunTimes sunTimes;
	private final FlightLogEntry flight;
	/**
	 * These four fields are filled only by computeState and go stale after any change to flight
	 * until it runs again.
	 */
	private boolean timesConsistent;
	private boolean possibleNvfr;
	private Time nvfrTime;
	private boolean hasNvfrRating;
	/**
	 * True only when Finish was pressed while the times were consistent, and this is what getValue
	 * returns.
	 */
	boolean okSelected;

	private Label offBlockTime;
	private Label takeOffTime;
	private Label landingTime;
	private Label onBlockTime;
	private Button correctTimesButton;

	private Label eonTime;
	private Label sunriseTime;
	private Label sunsetTime;
	private Label bonTime;
	private Button addNvfrButton;

	/**
	 * Created in createContents and createDialogArea and disposed in close, which nulls each one
	 * so a second close does not dispose it again.
	 */
	private Image moonImage = null;
	private Image titleImage = null;
	private Image sunsetImage = null;

	public NightFlightTimeCorrectorDialog(Shell parentShell, FlightLogEntry flight) {
		super(parentShell);
		this.flight = flight;
		int minutes = Preferences.getDefault()
				.getIntPreference("night.minutesFromSun");
		boolean useTwilight = Preferences.getDefault()
				.getBooleanPreference("night.useTwilight");
		sunTimes = SunTimesFactory.getDefault().getSunTimesProvider(
				SunTimesFactory.RequestProfile.SINGLE_REQUEST,
				useTwilight, minutes);
		nightComputer = new NightComputer();
		// Runs before any widget exists, so createDialogArea can use the flags for the initial
		// enablement and the header message.
		computeState();
		okSelected = false;
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		setTitle(Nls.instance.getString("Dialog.nightFlightTimesCorrector.title"));
		// The header text is built from the cached state, so the title area must be created first
		// by super.createContents.
		setMessageOrErrorMessage();
		titleImage = getImageDescriptor("NightLanding96x47.gif").createImage();
		setTitleImage(titleImage);
		return contents;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.FINISH_ID, IDialogConstants.FINISH_LABEL, false);
		// Cancel is the default button, so pressing Enter cancels instead of finishing.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
	}

	/**
	 * When the times are inconsistent the whole text, including any NVFR hint, goes to the error
	 * line; otherwise the error line is cleared so an earlier error does not stay visible after a
	 * correction.
	 */
	private void setMessageOrErrorMessage() {
		String msg = getMessage();
		if (!timesConsistent) {
			setErrorMessage(msg);
		} else {
			setErrorMessage(null);
			setMessage(msg);
		}
	}

	private void computeState() {
		timesConsistent = flight.checkTimesOrdering();
		nvfrTime = computeNvfrTime();
		possibleNvfr = nvfrTime != null && !nvfrTime.isZero();
		hasNvfrRating = flight.hasRating(RatingType.NVFR);
	}

	/**
	 * Builds one line per problem, and the ok line only when there is none; for example,
	 * consistent times with NVFR possible and no rating yield just the nvfrButNoRating line, while
	 * inconsistent times with the rating present yield just the timesInconsistent line.
	 */
	public String getMessage() {
		StringBuilder b = new StringBuilder();
		if (!timesConsistent) {
			b.append(Nls.instance.getString(
					"Dialog.nightFlightTimesCorrector.message.timesInconsistent"));
			b.append('\n');
		}
		if (possibleNvfr && !hasNvfrRating) {
			b.append(Nls.instance.getString(
					"Dialog.nightFlightTimesCorrector.message.nvfrButNoRating"));
			b.append('\n');
		}
		if (timesConsistent && (hasNvfrRating || !possibleNvfr)) {
			b.append(Nls.instance.getString(
					"Dialog.nightFlightTimesCorrector.message.ok"));
		}
		return b.toString();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		/* Use same layout as in most JFace dialogs. */
		Composite upperComposite = (Composite)super.createDialogArea(parent);
		Composite composite = new Composite(upperComposite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(
				IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(
				IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(
				IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(
				IDialogConstants.HORIZONTAL_SPACING);
		// Four columns give a header row of four captions, a row of four time values, then an
		// image cell followed by a button spanning the other three; the same pattern repeats for
		// the sun times.
		layout.numColumns = 4;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// parent is passed only so the label can take its font; the label itself always goes into
		// composite.
		createTimesLabel(parent, composite, Nls.instance.getString(
				"Properties.Flight.offBlock"));
		createTimesLabel(parent, composite, Nls.instance.getString(
				"Properties.Flight.takeOff"));
		createTimesLabel(parent, composite, Nls.instance.getString(
				"Properties.Flight.landing"));
		createTimesLabel(parent, composite, Nls.instance.getString(
				"Properties.Flight.onBlock"));

		offBlockTime = createTimesLabel(parent, composite, "");
		takeOffTime = createTimesLabel(parent, composite, "");
		landingTime = createTimesLabel(parent, composite, "");
		onBlockTime = createTimesLabel(parent, composite, "");

		// Labels must exist before this call, since updateTime writes into them.
		updateTimes();

		moonImage = getImageDescriptor("fullMoon32.gif").createImage();
		Label img = new Label(composite, SWT.NONE);
		GridData data = new GridData(GridData.CENTER,
				GridData.VERTICAL_ALIGN_BEGINNING, false, false);
		img.setLayoutData(data);
		img.setImage(moonImage);

		correctTimesButton = new Button(composite, SWT.PUSH | SWT.CENTER);
		correctTimesButton.setLayoutData(new GridData(
				SWT.FILL, SWT.CENTER,
				true, false, 3, 1));
		correctTimesButton.setText(
				Nls.instance.getString(
						"Dialog.nightFlightTimesCorrector.correctTimes"));
		correctTimesButton.setToolTipText(
				Nls.instance.getString(
						"Dialog.nightFlightTimesCorrector.correctTimes.tooltip"));
		// The correction is offered only while the times are out of order.
		correctTimesButton.setEnabled(!timesConsistent);
		correctTimesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				correctTimes();
			}});

		createTimesLabel(parent, composite, Nls.instance.getString(
				"Dialog.nightFlightTimesCorrector.endOfNight"));
		createTimesLabel(parent, composite, Nls.instance.getString(
				"Dialog.nightFlightTimesCorrector.sunrise"));
		createTimesLabel(parent, composite, Nls.instance.getString(
				"Dialog.nightFlightTimesCorrector.sunset"));
		createTimesLabel(parent, composite, Nls.instance.getString(
				"Dialog.nightFlightTimesCorrector.beginOfNight"));

		eonTime = createTimesLabel(parent, composite, "");
		sunriseTime = createTimesLabel(parent, composite, "");
		sunsetTime = createTimesLabel(parent, composite, "");
		bonTime = createTimesLabel(parent, composite, "");

		updateSunTimes();

		sunsetImage = getImageDescriptor("inflightSunset32.gif").createImage();
		img = new Label(composite, SWT.NONE);
		data = new GridData(GridData.CENTER,
				GridData.VERTICAL_ALIGN_BEGINNING, false, false);
		img.setLayoutData(data);
		img.setImage(sunsetImage);

		addNvfrButton = new Button(composite, SWT.PUSH | SWT.CENTER);
		GridData gdata2 = new GridData(SWT.FILL,
				SWT.CENTER, true, false, 3, 1);
		addNvfrButton.setLayoutData(gdata2);
		addNvfrButton.setText(Nls.instance.getString(
				"Dialog.nightFlightTimesCorrector.addNvfrRating"));
		addNvfrButton.setToolTipText(Nls.instance.getString(
				"Dialog.nightFlightTimesCorrector.addNvfrRating.tooltip"));
		// Enabled only when NVFR time exists and the flight lacks the rating.
		addNvfrButton.setEnabled(possibleNvfr && !hasNvfrRating);
		addNvfrButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addNvfrRating();
			}});

		return composite;
	}

	/**
	 * Fills the next grid cell with a label that grows horizontally, so labels and values line up
	 * in the four columns.
	 */
	private Label createTimesLabel(Composite parent,
			Composite composite, String text) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(text);
		GridData data = new GridData(SWT.FILL,
				GridData.VERTICAL_ALIGN_BEGINNING, true, false);
		label.setLayoutData(data);
		label.setFont(parent.getFont());
		return label;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Pressing Finish while the times are still inconsistent leaves this false, so the caller
		// treats it like Cancel.
		okSelected = timesConsistent && (buttonId == IDialogConstants.FINISH_ID);
		if (buttonId == IDialogConstants.FINISH_ID) {
			// JFace's base handler only reacts to the OK and Cancel ids, so Finish must call
			// okPressed itself to close the dialog.
			okPressed();
		}
		super.buttonPressed(buttonId);
	}

	public boolean getValue() {
		return okSelected;
	}

	private void updateTimes() {
		updateTime(offBlockTime, flight.getOffBlockTime());
		updateTime(takeOffTime, flight.getTakeOffTime());
		updateTime(landingTime, flight.getLandingTime());
		updateTime(onBlockTime, flight.getOnBlockTime());
	}

	/**
	 * A null time leaves the label as it was, so missing times stay blank.
	 */
	private void updateTime(Label l, Time t) {
		if (t == null) {
			return;
		}

		// A time past midnight carries a day count and gets it as a prefix; for example, one day
		// and 30 minutes shows as 1:00:30.
		String f = (t.getDays() > 0) ? "d:HH:mm" : "HH:mm";
		l.setText(t.format(f));
	}

	/**
	 * Morning times come from the departure airfield on the flight date and evening times from the
	 * destination, both with zero passed as the second observation parameter.
	 */
	private void updateSunTimes() {
		Date dof = flight.getDateOfFlight();
		sunTimes.setObservationParameters(flight.getDepartureAirfield(), 0, dof);
		updateTime(eonTime, sunTimes.getEndOfNightUTC());
		updateTime(sunriseTime, sunTimes.getSunriseUTC());
		// If the on-block or landing time has a day count, for example one day and 00:40, sunset
		// and start of night are taken for the following date.
		if (flight.getOnBlockOrLandingTime().getDays() > 0) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(dof);
			cal.add(Calendar.DAY_OF_YEAR, 1);
			dof = cal.getTime();
		}
		sunTimes.setObservationParameters(flight.getDestinationAirfield(), 0, dof);
		updateTime(sunsetTime, sunTimes.getSunsetUTC());
		updateTime(bonTime, sunTimes.getBeginningOfNightUTC());
	}

	@Override
	public boolean close() {
		if (moonImage != null) {
			moonImage.dispose();
            moonImage = null;
        }

		if (sunsetImage != null) {
			sunsetImage.dispose();
            sunsetImage = null;
        }

		if (titleImage != null) {
			titleImage.dispose();
            titleImage = null;
        }

		return super.close();
	}

	private Time computeNvfrTime() {
		return nightComputer.computeNvfrTime(flight);
	}

	/**
	 * The assertion only runs with assertions enabled. After the correction the labels, the state,
	 * both buttons and the message are refreshed in that order, because enablement and text read
	 * the freshly computed flags.
	 */
	private void correctTimes() {
		assert flight.timesInconsistentButCorrectableByNightFlight();
		flight.correctByNightFlight(flight.timesCanBeCorrectedByNightFlight());
		updateTimes();
		computeState();
		correctTimesButton.setEnabled(!timesConsistent);
		addNvfrButton.setEnabled(possibleNvfr && !hasNvfrRating);
		setMessageOrErrorMessage();
	}

	private void addNvfrRating() {
		flight.addRating(RatingType.NVFR);
		// Recomputing here sets hasNvfrRating so the button disables, and refreshes nvfrTime
		// before it is used as the special time.
		computeState();
		// An empty purpose is filled together with a special time, keeping the pairing that page 2
		// requires between purpose and special times.
		if (flight.getPurpose().isEmpty()) {
			flight.setSpecialTimes(nvfrTime);
			flight.setPurpose(RatingType.NVFR.getName());
		}
		addNvfrButton.setEnabled(possibleNvfr && !hasNvfrRating);
		setMessageOrErrorMessage();
	}

	/**
	 * Return an image descriptor for the image file of a given name located
	 * in the plugin's icon area.
	 *
	 * @param path the given path to the image file
	 *
	 * @return an image descriptor for the image file at the given plug-in
	 * 		   relative path
	 */
	protected ImageDescriptor getImageDescriptor(String path) {
		// Images are looked up under icons/ in the bundle that contains this class.
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		URL url = FileLocator.find(bundle, new Path("icons/" + path), null);
		return ImageDescriptor.createFromURL(url);
	}
}
