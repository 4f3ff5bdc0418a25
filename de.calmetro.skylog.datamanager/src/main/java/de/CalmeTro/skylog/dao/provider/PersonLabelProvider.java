package de.CalmeTro.skylog.dao.provider;

import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.Rating;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.skylog.dao.IDataManager;

import java.util.Set;

import org.eclipse.swt.graphics.Image;

/**
 * Text-and-image label provider for the Person DAO.
 */
public class PersonLabelProvider extends AbstractLabelProvider {

	/**
	 * cache for every image instance we create from the image descriptors we
	 * load.
	 */
	private Image pilotImage = null;
	private Image femaleImage = null;
	private Image maleImage = null;
	private Image studentImage = null;
	private Image fiImage = null;
	private final IDataManager dm;

	/**
	 * constructor which gives access to the whole local DataManager implm.
	 * 
	 * @param dm
	 *            the DataManager
	 */
	public PersonLabelProvider(final IDataManager dm) {
		this.dm = dm;
	}

	/**
	 * implementation of the abstract method which chooses the icon by the
	 * kind of person: instructor, student, pilot, or male/female non-pilot.
	 * 
	 * @param element
	 *            the Person instance to get the path for.
	 * @return the image path from the plugin bundle.
	 */
	@Override
	protected String getRelativeImagePath(final Object element) {
		// Check order sets priority: an instructor who is also a student gets the instructor icon.
		final Person p = (Person) element;
		if (p.isPilot()) {
			if (isFi(p)) {
				return "icons/instructorWings16.gif";
			} else if (isStudent(p)) {
				return "icons/studentWings16.gif";
			} else {
				return "icons/civilPilotWings16.gif";
			}
		} else {
			// The male path starts with a slash and the others do not; both are resolved inside
			// the plugin bundle.
			return p.isMale() ? "/icons/Pilot16.gif" : "icons/Pilotin16.gif";
		}
	}

	/**
	 * overriden method which keeps the created Image instance per kind of
	 * person so it can be disposed later on.
	 */
	@Override
	public Image getImage(final Object element) {

		// The same decision tree as getRelativeImagePath must be kept here, or the wrong cached
		// image is handed out.
		final Person p = (Person) element;
		if (p.isPilot()) {
			if (isFi(p)) {
				// One image per kind of person, created on first use and kept until dispose.
				if (this.fiImage == null) {
					this.fiImage = super.getImage(element);
				}
				return this.fiImage;
			} else if (isStudent(p)) {
				if (this.studentImage == null) {
					this.studentImage = super.getImage(element);
				}
				return this.studentImage;
			} else {
				if (this.pilotImage == null) {
					this.pilotImage = super.getImage(element);
				}
				return this.pilotImage;
			}
		} else {
			if (p.isMale()) {
				if (this.maleImage == null) {
					this.maleImage = super.getImage(element);
				}
				return this.maleImage;
			} else {
				if (this.femaleImage == null) {
					this.femaleImage = super.getImage(element);
				}
				return this.femaleImage;
			}
		}
	}

	/**
	 * @return the currently hold name from the Person instance
	 */
	@Override
	public String getText(final Object element) {
		final Person p = (Person) element;
		return p.getFullName();
	}

	/**
	 * simple clean up.
	 */
	@Override
	public void dispose() {
		// Fields are reset to null so a second dispose does nothing more.
		super.dispose();

		// frees up the native code handles for those icons
		if (this.pilotImage != null) {
			this.pilotImage.dispose();
			this.pilotImage = null;
		}
		if (this.femaleImage != null) {
			this.femaleImage.dispose();
			this.femaleImage = null;
		}
		if (this.maleImage != null) {
			this.maleImage.dispose();
			this.maleImage = null;
		}
		if (this.studentImage != null) {
			this.studentImage.dispose();
			this.studentImage = null;
		}
		if (this.fiImage != null) {
			this.fiImage.dispose();
			this.fiImage = null;
		}
	}

	/**
	 * Queries the licence manager on every call; true as soon as any licence of the person has an
	 * FI non-class rating.
	 */
	private boolean isFi(final Person p) {
		final Set<Licence> licences = this.dm.getLicenceManager()
				.queryByHolder(p);
		for (final Licence l : licences) {
			for (final Rating r : l.getNonClassRatings()) {
				if (r.getType() == RatingType.FI) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * A student is anyone with at least one student log entry.
	 */
	private boolean isStudent(final Person p) {
		return !this.dm.getStudentLogManager().queryByStudent(p).isEmpty();
	}
}
