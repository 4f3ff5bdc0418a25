/*
 * Collects licence data through a LicencePropertiesComposite and validates it. checkPageComplete
 * chains checks for title, holder, validity dates, an indefinite-title warning and the EASA_LAPLA
 * rating rule. It shows the resulting messages and returns whether the page is complete.
 * createOrUpdateLicence copies the form values into the Licence obtained from instantiateLicence,
 * which EditLicenceWizardPage overrides to keep the original holder and title.
 */
package de.CalmeTro.skylog.ui.licences.wizards;

import de.CalmeTro.fly.LanguageProficiency;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.Rating;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.fi.ui.lessons.wizards.LessonWizard;
import de.CalmeTro.skylog.util.check.Check;
import de.CalmeTro.skylog.util.jface.DateChoosenListener;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;
import de.CalmeTro.skylog.util.jface.SkylogWizardPage;

import java.util.Date;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class NewLicenceWizardPage extends SkylogWizardPage implements IWizardPage {

	/**
	 * Null until createControl runs, so checkPageComplete and createOrUpdateLicence may only be
	 * called after the control exists.
	 */
	protected LicencePropertiesComposite licenceProperties;

	protected Person holder;



	NewLicenceWizardPage(String pageName, Person p) {
		super(pageName);
		this.holder = p;
	}

	@Override
	public void createControl(Composite parent) {
		// Both listeners and the composite receive this page.
		licenceProperties = new LicencePropertiesComposite(
				new PageCompleteListener(this), new DateChoosenListener(this), this, parent, SWT.NONE);
		setControl(licenceProperties);
		// Presets the holder, which may be null.
		licenceProperties.setFields(holder);
		this.setPageComplete(checkPageComplete());
	}

	@Override
	public boolean checkPageComplete() {
		LicenceTitle title = licenceProperties.getLicenceTitle();
		boolean hasTitle = (title != null);
		Date validFrom = licenceProperties.getDateOfInitalIssue();
		Date validUntil = licenceProperties.getValidUntil();
		Person licenceHolder = licenceProperties.getHolder();
		assert (licenceHolder == null|| licenceHolder.isPilot());

		// hasTitle is passed along so the title-dependent rules are skipped while no title is
		// chosen, instead of dereferencing a null title.
		Check check = checkTitle(title)
				.and (checkHolder(licenceHolder))
				.and (checkValidity(title, hasTitle, validFrom, validUntil))
				.and (checkIndefinite(title, hasTitle, validUntil))
				.and(checkEasaLaplA(title));
		this.setMessages(check);

		return check.pageCompleteResult();
	}

	private Check checkIndefinite(LicenceTitle title, boolean hasTitle,
			Date validUntil) {
		// An indefinite title with an end date is only a warning, not a reason to block the page.
		if (validUntil != null && hasTitle && title.isIndefinite()) {
			return Check.revealWarning (Nls.instance.getFormattedTemplate(
					"Warning.Licence.indefiniteHasValidUntil", title.getTitle()));
		}
		return Check.revealComplete();
	}

	private Check checkTitle ( LicenceTitle title) {
		if (title == null) {
			return Check.revealIncomplete(Nls.instance.getString("Error.Licence.mustHaveTitle"));
		} else {
			return Check.revealComplete();
		}
	}

	private Check checkHolder(Person licenceHolder) {
		if (licenceHolder == null) {
			return Check.revealIncomplete(Nls.instance.getString("Error.Licence.mustHaveHolder"));
		}
		return Check.revealComplete();
	}

	private Check checkValidity( LicenceTitle title, boolean hasTitle, Date validFrom,
			Date validUntil) {
		// Order matters: a missing start date is reported first, then a missing end date for a
		// non-indefinite title. Then an end date must be strictly after the start; equal start and
		// end dates fail because after returns false.
		if (validFrom == null) {
			return Check.revealIncomplete (
					Nls.instance.getString("Error.Licence.mustHaveValidFrom"));
		} else 	if (validUntil == null && hasTitle && ! title.isIndefinite())  {
			return Check.revealIncomplete(
					Nls.instance.getString("Error.Licence.mustHaveValidUntil"));
		} else if (validUntil != null && !validUntil.after(validFrom)){
			return Check.revealIncomplete(Nls.instance.getString("Error.Licence.validityError"));
		} else {
			return Check.revealComplete();
		}
	}

	private Check checkEasaLaplA (LicenceTitle title) {
		// Example: LAPL(A) with two ratings fails; a single rating of a type other than
		// EASA_LAPL_AC fails; a single AC rating with an end date fails on the expiry check.
		if (title == LicenceTitle.EASA_LAPLA) {
			Set<Rating> ratings = licenceProperties.getRatings();
			int noOfRatings = ratings.size();
			boolean hasAc = false;
			for (Rating r: ratings) {
				if (r.getType() == RatingType.EASA_LAPL_AC) {
					hasAc = true;
				}
			}
			if (noOfRatings != 1 || ! hasAc) {
				return Check.revealIncomplete (
						Nls.instance.getString("Error.Licence.EASALAPL.mustHaveOneAcRating"));
			}
			// The size check above guarantees exactly one rating, and it is the AC rating.
			Rating r = ratings.iterator().next();
			if (r.getValidUntil() != null) {
				return Check.revealIncomplete (
						Nls.instance.getString("Error.Licence.EASALAPL.ratingMustNotExpire"));
			}
		}
		return Check.revealComplete();
	}

	/**
	 * A null message is ignored, so any current error message stays.
	 */
	void setRatingErrorMessage(String msg) {
		if (msg != null) {
			setErrorMessage(msg);
		}
	}

	Licence createOrUpdateLicence(){
		assert ( checkPageComplete());
		// Kept separate so the edit page can supply the original holder and title.
		Licence licence = instantiateLicence();
		licence.setNumber(licenceProperties.getNumber());
		licence.setIssuingAuthority(licenceProperties.getIssuingAuthority());
		licence.setDateOfInitialIssue(licenceProperties.getDateOfInitalIssue());
		licence.setValidUntil(licenceProperties.getValidUntil());
		// Ratings and language proficiencies are added one by one from the composite's current
		// sets.
		for (Rating r : licenceProperties.getRatings() ) {
			licence.addRating(r);
		}
		for (LanguageProficiency lp: licenceProperties.getLanguageProficiencies()) {
			licence.addLanguageProficiency(lp);
		}
		return licence;
	}

	Licence instantiateLicence() {
		Person licenceHolder = licenceProperties.getHolder();
		LicenceTitle title = licenceProperties.getLicenceTitle();
		return new Licence (licenceHolder, title);
	}

	@Override
	protected Class<?> getBundleClassForImages() {
		return LessonWizard.class;
	}

}
