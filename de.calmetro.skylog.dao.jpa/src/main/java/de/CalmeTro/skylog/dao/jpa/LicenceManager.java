/*
 * Serves licence data from the JPA-backed DataManager; reads return an empty set while the
 * database is not connected. An update finds the stored licence among those of the same holder,
 * validates the candidate, copies its fields and collections onto that stored instance, persists
 * it and fires a property change carrying a clone of the prior state. Registration and deletion
 * run the superclass step first and then save or delete through the DataManager.
 */
package de.CalmeTro.skylog.dao.jpa;

import de.CalmeTro.fly.LanguageProficiency;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.Rating;
import de.CalmeTro.skylog.dao.AbstractLicenceManager;
import de.CalmeTro.skylog.dao.ILicenceManager;
import de.CalmeTro.util.MessageCollector;

import jakarta.persistence.PersistenceException;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.metamodel.Metamodel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Data service for {@link Licence}s
 * 
 */
public final class LicenceManager extends AbstractLicenceManager
		implements
			ILicenceManager {

	/** Data manager used by this service */
	private final DataManager dm;

	/** Name of the holder property in the {@link Licence} entity */
	private static final String PROP_HOLDER = "holder";

	/**
	 * Create a LicenceManager for an existing {@link DataManager}
	 * 
	 * @param dm
	 *            main {@link DataManager}
	 */
	public LicenceManager(DataManager dm) {
		// The superclass gets the data manager's error handler service, so both share one handler.
		super(dm.errorHandlerService);
		this.dm = dm;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return empty if {@link DataManager#isDbConnected()} is <code>false</code>
	 */
	@Override
	public Set<Licence> getLicences() {
		if (!dm.isDbConnected()) {
			return Collections.emptySet();
		}
		// The list is untyped, so each element is cast to Licence while copying; entries equal to
		// each other collapse into one in the set.
		List<?> result = dm.get(Licence.class);

		Set<Licence> answer = new HashSet<Licence>();

		Iterator<?> i = result.iterator();
		while (i.hasNext()) {
			answer.add((Licence) i.next());
		}
		return answer;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<Licence> queryByHolder(Person holder) {
		if (holder == null) {
			throw new IllegalArgumentException("holder must not be null");
		}
		if (!dm.isDbConnected()) {
			return Collections.emptySet();
		}
		try {
			Metamodel meta = dm.getEntityManager().getMetamodel();
			CriteriaBuilder cb = dm.getCriteriaBuilder();
			CriteriaQuery<Licence> query = cb.createQuery(Licence.class);

			Root<Licence> logRoot = query.from(Licence.class);

			// Joins along the holder attribute taken from the metamodel, then matches on the
			// holder's id rather than on entity equality.
			Join<Licence, ?> o = logRoot
					.join(meta.entity(Licence.class).getSingularAttribute(
							PROP_HOLDER));
			query.where(cb.equal(o.get("id"), holder.getId()));

			TypedQuery<Licence> tq = dm.getEntityManager()
					.createQuery(query);
			List<Licence> result = tq.getResultList();

			return new HashSet<Licence>(result);
		} catch (PersistenceException pe) {
			pe.printStackTrace();
			return Collections.emptySet();
		}

	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * Database must be connected and logged on
	 * </p>
	 */
	@Override
	public MessageCollector update(Licence candidate) {

		Set<Licence> licences = queryByHolder(candidate.getHolder());
		Iterator<Licence> i = licences.iterator();
		Licence l = null;
		// Stops at the first stored licence equal to the candidate; the candidate is not persisted
		// itself, its values are copied onto this stored instance.
		while (l == null && i.hasNext()) {
			Licence aLicence = i.next();
			if (aLicence.equals(candidate)) {
				l = aLicence;
			}
		}
		assert l != null;

		MessageCollector checkResults = new MessageCollector();
		checkLength(candidate, checkResults);
		if (checkResults.hasErrors()) {
			return checkResults;
		}

		// The clone is taken before any setter runs because it is the old value in the change
		// event.
		Licence oldLicence = (Licence) l.clone();

		l.setDateOfInitialIssue(candidate.getDateOfInitialIssue());
		l.setIssuingAuthority(candidate.getIssuingAuthority());
		l.setNumber(candidate.getNumber());
		l.setValidUntil(candidate.getValidUntil());

		// Both collections are cleared first so the result holds exactly the candidate's class and
		// non-class ratings and language proficiencies.
		l.removeRatings();

		l.removeLanguageProficiencies();

		for (Rating r : candidate.getClassRatings()) {
			l.addRating(r);
		}
		for (Rating r : candidate.getNonClassRatings()) {
			l.addRating(r);
		}
		for (LanguageProficiency lang : candidate.getLanguageProficiencies()) {
			l.addLanguageProficiency(lang);
		}

		dm.update(l);
		firePropertyChange(getPropertyUpdatedInstance(), oldLicence, l);

		return checkResults;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * Database must be connected and logged on
	 * </p>
	 */
	@Override
	protected void doDelete(Licence candidate) {
		// The superclass's deletion step runs before the row is removed from the database.
		super.doDelete(candidate);

		dm.delete(candidate);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * Database must be connected and logged on
	 * </p>
	 */
	@Override
	public MessageCollector registerNewInstance(Licence candidate) {
		MessageCollector checkresult = super.registerNewInstance(candidate);
		if (checkresult.hasErrors()) {
			return checkresult;
		}
		// Saving happens only when the superclass check reported no errors; listeners then get
		// null as the old value.
		dm.save(candidate);
		firePropertyChange(getPropertyNewInstance(), null, candidate);
		return checkresult;
	}
}
