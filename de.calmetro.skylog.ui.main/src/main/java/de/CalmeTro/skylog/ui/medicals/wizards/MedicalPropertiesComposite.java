package de.CalmeTro.skylog.ui.medicals.wizards;

import de.CalmeTro.fly.Medical;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.util.PersonAdapter;
import de.CalmeTro.skylog.util.SelectionAndFocusAdapter;
import de.CalmeTro.skylog.util.jface.DataComposite;
import de.CalmeTro.skylog.util.jface.DateChoosenListener;
import de.CalmeTro.skylog.util.swt.widgets.DateChooser;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * This class implements a {@link Composite} that displays all attributes of the
 * medical entries that can be edited using that instance.
 */
class MedicalPropertiesComposite extends DataComposite {

	private Group medicalGroup;

	private Group datesGroup;

	private Label holderLabel;

	private Combo holderCombo;

	private PersonAdapter holderAdapter;

	private Label classLabel;

	private Spinner classSpinner;

	private Label typeLabel;

	private Combo typeCombo;

	private Label refNoLabel;

	private Text refNo;

	private Label ameIdNoLabel;

	private Text ameIdNo;

	private Label authorityLabel;

	private Text authority;

	private Label initialExamLabel;

	private DateChooser initialExamDateChooser;

	private Label issueLabel;

	private DateChooser issueDateChooser;

	private Label validityCommencementDateLabel;

	private DateChooser validityCommencementDateChooser;

	private Label validUntilLabel;

	private DateChooser validUntilDateChooser;

	private SelectionAndFocusAdapter pageCompleteListener;

	private DateChoosenListener dateListener;

	private final boolean canModifyHolder;

	private boolean canModifyType;

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param pcl
	 *            A {@link SelectionAndFocusAdapter} that is notified about
	 *            changes of the holder and class controls. The argument must
	 *            not be <code>null</code>.
	 * @param dcl
	 *            A {@link DateChoosenListener} that is notified about changes
	 *            of the validity dates. The argument must not be
	 *            <code>null</code>.
	 * @param parent
	 *            the parent control.
	 * @param style
	 *            the style of control to construct.
	 * @param createNew
	 *            <code>true</code> iff we create a new {@link Medical} instance.
	 */
	MedicalPropertiesComposite(SelectionAndFocusAdapter pcl,
			DateChoosenListener dcl, Composite parent, int style,
			boolean createNew) {
		super(parent, style);
		assert pcl != null;
		assert dcl != null;
		// Holder and type are editable only for a new medical; setFields may still unlock the type
		// when an edited medical has none.
		canModifyHolder = createNew;
		canModifyType = createNew;
		pageCompleteListener = pcl;
		dateListener = dcl;
		// initGui must run before setDefaults and the focus call because it creates the controls
		// they use.
		initGui();
		setDefaults();
		// Focus goes to the holder if none is chosen yet, otherwise straight to the expiry date.
		if (getHolder() == null)
			holderCombo.setFocus();
		else
			validUntilDateChooser.setFocus();
	}

	/**
	 * Sets the default values of some UI elements.
	 */
	protected void setDefaults() {
		// Default class 2 lies within the spinner range of 1 to 3 set in initFields.
		classSpinner.setSelection(2);
		// Replaces all combo items, so it must run before any setText from setFields.
		String[] types = Medical.medicalTypes();
		typeCombo.setItems(types);
	}

	/**
	 * Initializes the GUI of this class.
	 */
	protected void initGui() {
		GridLayout layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		setLayout(layout);
		initFields();
		// The outer layout has one column, so the two groups stack vertically.
		medicalGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		layout = new GridLayout();
		layout.numColumns = 4;
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		medicalGroup.setLayout(layout);

		// Now place all the little GUI elements in the composite.
		holderLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		// The holder combo spans the remaining 3 of the 4 columns so it fills a whole row next to
		// its label.
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = 3;
		holderCombo.setLayoutData(gd);

		// Class and type share one row: label, spinner, label, combo fill the 4 columns.
		classLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		classSpinner.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		typeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		refNoLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = 3;
		refNo.setLayoutData(gd);

		ameIdNoLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = 3;
		ameIdNo.setLayoutData(gd);

		authorityLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = 3;
		authority.setLayoutData(gd);

		datesGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		layout = new GridLayout();
		layout.numColumns = 4;
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		datesGroup.setLayout(layout);
		// Four columns hold two label and chooser pairs per row, so the dates appear two by two in
		// creation order.
		initialExamLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false));
		initialExamDateChooser.setLayoutData(new GridData(SWT.LEFT,
				SWT.CENTER, false, false));
		validityCommencementDateLabel.setLayoutData(new GridData(SWT.RIGHT,
				SWT.CENTER, false, false));
		validityCommencementDateChooser.setLayoutData(new GridData(SWT.LEFT,
				SWT.CENTER, false, false));
		issueLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false));
		issueDateChooser.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false));
		validUntilLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false));
		validUntilDateChooser.setLayoutData(new GridData(SWT.LEFT,
				SWT.CENTER, false, false));
	}

	/**
	 * Initialize all UI elements that belong to the instance.
	 */
	private void initFields() {
		// Group "medical Data".
		medicalGroup = new Group(this, SWT.NONE);
		medicalGroup.setText(Nls.instance.getString("Properties.Medical.medicalData"));

		// Now we add all fields to the medicalGroup.
		holderLabel = new Label(medicalGroup, SWT.SHADOW_IN);
		holderLabel.setText(Nls.instance.getString("Properties.Medical.Holder"));
		holderCombo = new Combo(medicalGroup, SWT.READ_ONLY);
		if (!canModifyHolder)
			holderCombo.setEnabled(false);
		// The adapter fills the combo with pilots only, matching the rule that a holder must be a
		// pilot.
		holderAdapter = dataManager.getPersonManager().getPilotAdapter();
		holderAdapter.setCombo(holderCombo);
		// Selection and focus changes on the holder let the wizard re-check whether the page is
		// complete.
		holderCombo.addSelectionListener(pageCompleteListener);
		holderCombo.addFocusListener(pageCompleteListener);

		classLabel = new Label(medicalGroup, SWT.SHADOW_IN);
		classLabel.setText(Nls.instance.getString("Properties.Medical.Class"));
		classSpinner = new Spinner(medicalGroup, SWT.BORDER);
		// Maximum is set before minimum; with class numbers 1 to 3 this yields the range
		// getClassNo documents.
		classSpinner.setMaximum(3);
		classSpinner.setMinimum(1);
		classSpinner.addSelectionListener(pageCompleteListener);
		classSpinner.addFocusListener(pageCompleteListener);

		typeLabel = new Label(medicalGroup, SWT.SHADOW_IN);
		typeLabel.setText(Nls.instance.getString("Properties.Medical.Type"));
		// DROP_DOWN, unlike the read-only holder combo, lets the user type a type not in the list.
		typeCombo = new Combo(medicalGroup, SWT.DROP_DOWN);
		if (!canModifyType)
			typeCombo.setEnabled(false);
		// Type listeners are not removed in dispose, unlike those of holder and class.
		typeCombo.addSelectionListener(pageCompleteListener);
		typeCombo.addFocusListener(pageCompleteListener);

		refNoLabel = new Label(medicalGroup, SWT.SHADOW_IN);
		refNoLabel.setText(Nls.instance.getString("Properties.Medical.ReferenceNo"));
		refNo = new Text(medicalGroup, SWT.SINGLE | SWT.BORDER);

		ameIdNoLabel = new Label(medicalGroup, SWT.SHADOW_IN);
		ameIdNoLabel.setText(Nls.instance.getString("Properties.Medical.AmeIdNo"));
		ameIdNo = new Text(medicalGroup, SWT.SINGLE | SWT.BORDER);

		authorityLabel = new Label(medicalGroup, SWT.SHADOW_IN);
		authorityLabel.setText(Nls.instance.getString("Properties.Medical.Authority"));
		authority = new Text(medicalGroup, SWT.SINGLE | SWT.BORDER);

		// Group "dates Data".
		datesGroup = new Group(this, SWT.NONE);
		datesGroup.setText(Nls.instance.getString("Properties.Medical.datesData"));
		// Now we add all fields to the datesGroup.
		initialExamLabel = new Label(datesGroup, SWT.SHADOW_IN);
		initialExamLabel.setText(Nls.instance
				.getString("Properties.Medical.dateInitialExam"));
		initialExamDateChooser = new DateChooser(datesGroup, SWT.NONE);
		initialExamDateChooser.setOneClickSelection(true);
		validityCommencementDateLabel = new Label(datesGroup, SWT.SHADOW_IN);
		validityCommencementDateLabel.setText(Nls.instance
				.getString("Properties.Medical.ValidityCommencementDate"));
		validityCommencementDateChooser = new DateChooser(datesGroup, SWT.NONE);
		validityCommencementDateChooser.setOneClickSelection(true);
		// Only the validity commencement and expiry choosers report to the date listener; initial
		// exam and issue dates do not trigger it.
		validityCommencementDateChooser.addDateChooserListener(dateListener);
		issueLabel = new Label(datesGroup, SWT.SHADOW_IN);
		issueLabel.setText(Nls.instance.getString("Properties.Medical.dateOfIssue"));
		issueDateChooser = new DateChooser(datesGroup, SWT.NONE);
		issueDateChooser.setOneClickSelection(true);
		validUntilLabel = new Label(datesGroup, SWT.SHADOW_IN);
		validUntilLabel.setText(Nls.instance.getString("Properties.Medical.ValidUntil"));
		validUntilDateChooser = new DateChooser(datesGroup, SWT.NONE);
		validUntilDateChooser.setOneClickSelection(true);
		validUntilDateChooser.addDateChooserListener(dateListener);
	}

	/**
	 * Returns the entered value of the {@link Person} selected as holder of the
	 * medical instance.
	 * 
	 * @return The {@link Person} or <code>null</code> iff no holder is
	 *         selected.
	 */
	public Person getHolder() {
		return (Person) holderAdapter.getSelection();
	}

	/**
	 * Returns the entered value of the {@link Medical medical's} class number.
	 * 
	 * @return The class number for the medical. The class number is 1, 2 or 3.
	 */
	public int getClassNo() {
		return classSpinner.getSelection();
	}

	/**
	 * Returns the entered value of the {@link Medical medical's} date of
	 * validity commencement.
	 * 
	 * @return The date of validity commencement or <code>null</code> iff the
	 *         user did not enter a valid date.
	 */
	public Date getValidityCommencementDate() {
		// An invalid entry is reported as null instead of whatever date the chooser holds.
		if (!validityCommencementDateChooser.isInputValid())
			return null;
		return validityCommencementDateChooser.getDate();
	}

	/**
	 * Returns the entered value of the {@link Medical medical's} date until
	 * which it can be used.
	 * 
	 * @return The date until which the medical can be used or
	 *         <code>null</code> iff the user did not enter a valid date.
	 */

	public Date getValidUntil() {
		if (!validUntilDateChooser.isInputValid())
			return null;
		return validUntilDateChooser.getDate();
	}

	/**
	 * Returns the user input of the date when the first medical examination
	 * took place.
	 * 
	 * @return The date of first examination or <code>null</code> iff the user
	 *         did not enter a valid date.
	 */

	public Date getDateOfInitalExam() {
		if (!initialExamDateChooser.isInputValid())
			return null;
		return initialExamDateChooser.getDate();
	}

	/**
	 * Returns the user input of the type of the medical.
	 * 
	 * @return The type of the {@link Medical medical} refering on this
	 *         instance.
	 */
	public String getType() {
		return typeCombo.getText();
	}

	/**
	 * Returns the user input of the date when the medical has been issued.
	 * 
	 * @return The date of issue or <code>null</code> iff the user did not enter
	 *         a valid date.
	 */

	public Date getDateOfIssue() {
		if (!issueDateChooser.isInputValid())
			return null;
		return issueDateChooser.getDate();
	}

	/**
	 * Returns the user input of the reference number that has been given by the
	 * authority that issued this {@link Medical}.
	 * 
	 * @return The user input of the reference number that has been given by the
	 *         authority that issued this {@link Medical}.
	 */

	public String getReferenceNo() {
		return refNo.getText();
	}

	/**
	 * Returns the user input of the AME ID number that has been given by the
	 * AME that issued this {@link Medical}.
	 * 
	 * @return The AME ID number as given by the user or as previously set in
	 *         this composite using the {@link #setFields(Medical)} method.
	 */
	public String getAmeIdNo() {
		return ameIdNo.getText();
	}

	/**
	 * Returns the user input of the authority that issued the
	 * {@link Medical medical}.
	 * 
	 * @return the name of the authority that issued the {@link Medical medical}
	 *         that is modeled by this instance.
	 */

	public String getIssuingAuthority() {
		return authority.getText();
	}

	/**
	 * Initializes the holder of the medical with the {@link Person} that is
	 * given as argument. A warning is shown if the person is not a pilot.
	 * 
	 * @param p
	 *            This {@link Person} becomes the holder of the medical. The
	 *            argument may be <code>null</code> to allow an empty medical.
	 */
	public void setFields(Person p) {
		if (p == null)
			return;
		// A non-pilot is refused with a warning and the holder combo stays unselected.
		if (!p.isPilot()) {
			MessageDialog.openWarning(getShell(), Nls.instance.getString("Title.Warning"), Nls.instance
					.getString("Error.Medical.HolderMustBePilot"));
			return;
		}
		holderAdapter.select(p);
	}

	/**
	 * Initializes all fields and controls of this instance with the
	 * corresponding attribute values of the {@link Medical} instance that is
	 * given as the method argument.
	 * 
	 * @param m
	 *            The {@link Medical} instance that is the model for the medical
	 *            that is managed here.
	 */
	public void setFields(Medical m) {
		if (m == null)
			return;
		// Setting the holder first keeps the same pilot check for an edited medical.
		setFields(m.getHolder());
		classSpinner.setSelection(m.getClassNo());
		// The combo that displays the type of this medical becomes editable
		// if the medical has no type yet.
		String type = m.getType();
		// A null type is turned into an empty string for the combo and counts as having no type.
		if (type == null)
			type = "";
		typeCombo.setText(type);
		// An edited medical with no type gets an editable type combo even though the composite was
		// built in edit mode.
		if (type.length() == 0) {
			canModifyType = true;
			typeCombo.setEnabled(true);
		}

		refNo.setText(m.getRefNo());
		ameIdNo.setText(m.getAmeIdNo());
		authority.setText(m.getIssuingAuthority());

		// now all the dates must be set correctly.
		initialExamDateChooser.setDate(m.getInitialMedicalExamination());
		issueDateChooser.setDate(m.getDateOfIssue());
		validityCommencementDateChooser.setDate(m.getValidFrom());
		validUntilDateChooser.setDate(m.getValidUntil());
	}

	@Override
	public void dispose() {
		// The null checks make a second dispose call harmless.
		if (pageCompleteListener != null) {
			holderCombo.removeSelectionListener(pageCompleteListener);
			holderCombo.removeFocusListener(pageCompleteListener);
			classSpinner.removeSelectionListener(pageCompleteListener);
			classSpinner.removeFocusListener(pageCompleteListener);
			pageCompleteListener = null;
		}
		if (dateListener != null) {
			validityCommencementDateChooser.remDateChooserListener(dateListener);
			validUntilDateChooser.remDateChooserListener(dateListener);
			dateListener = null;
		}
		super.dispose();
	}

}
