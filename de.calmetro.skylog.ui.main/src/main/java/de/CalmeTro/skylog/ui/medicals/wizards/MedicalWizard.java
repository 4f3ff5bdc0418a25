package de.CalmeTro.skylog.ui.medicals.wizards;

import de.CalmeTro.fly.Medical;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IMedicalManager;
import de.CalmeTro.skylog.util.jface.SkylogWizard;
import de.CalmeTro.util.MessageCollector;

/**
 * This class implements a wizard that allows to edit personal medical
 * data of a pilot. Such data are mostly the medical classification together
 * with information about the moments when the medical examinations took place
 * and the types of the medicals that have been issued.
 * <p>
 * The wizard can also be used to add a new {@link Medical} for a selected
 * person. The person must be a {@link Person#isPilot() pilot}, however.
 */
public class MedicalWizard extends SkylogWizard {

	/**
	 * Created in addPages, so performFinish depends on addPages having run first.
	 */
	protected MedicalWizardPage page;

	protected final Person holder;

	protected Medical editedMedical = null;

	/**
	 * Creates a new instance.
	 * 
	 * @param p
	 *            is the {@link Person} that is the global model for this
	 *            wizard. This argument may be <code>null</code>. It cannot be
	 *            modified however in an instance of this class. This
	 *            constructor initializes the wizard to create a <b>new</b>
	 *            {@link Medical} instance in contrast to the other constructor
	 *            that can be used to edit an existing {@link Medical}.
	 */
	public MedicalWizard(Person p) {
		holder = p;
		// Null editedMedical marks create mode for addPages and performFinish.
		editedMedical = null;
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param p
	 *            is the {@link Person} that is the global model for this
	 *            wizard. This argument may be <code>null</code>. It cannot be
	 *            modified however in an instance of this class.
	 *            <p>
	 *            The instance set up by this constructor refers on the
	 *            {@link Medical} that is given as parameter, e.g. for editing.
	 *            </p>
	 * @param m
	 *            The {@link Medical} instance that can be modified inside this
	 *            wizard, e.g. maintained or extended.
	 */
	public MedicalWizard(Person p, Medical m) {
		// Chaining sets the holder first; the medical then switches the wizard into edit mode.
		this(p);
		editedMedical = m;
	}

	@Override
	public void addPages() {
		page = new MedicalWizardPage(Nls.instance.getString("Wizard.page.Medical1"),
				holder, editedMedical);
		// Title key depends on the mode: new when no medical was given, edit otherwise.
		page.setTitle(Nls.instance.getString(editedMedical == null ? "Wizard.Title.NewMedical"
				: "Wizard.Title.EditMedical"));
		page.setDescription(Nls.instance.getString("Wizard.Description.Medical"));
		page.setImageDescriptor(getImageDescriptor("flugmedadler96x47.gif"));
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		Medical aMedical = page.createOrUpdateMedical();
		IMedicalManager mManager = dataManager.getMedicalManager();
		// New medicals are registered, existing ones updated; the choice follows the constructor
		// used, not the page content.
		MessageCollector checkResults = editedMedical == null ? mManager
				.registerNewInstance(aMedical) : mManager.update(aMedical);
		// Only errors keep the wizard open; warnings alone let it finish without showing them.
		if (checkResults.hasErrors())
			MessageDialog.openForMessageCollector(getShell(), checkResults);
		return !checkResults.hasErrors();
	}

}
