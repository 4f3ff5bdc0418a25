package de.CalmeTro.fly;

import de.CalmeTro.skylog.annotation.ForJpaUseOnly;

import java.util.Date;

/**
 * Rating or authorization class for pilots. Ratings or authorizations are
 * typically time limited.
 * 
 */
public class Rating extends AbstractExpirable implements Cloneable {
	private RatingType type;
	private AircraftClass acClass;

	@ForJpaUseOnly
	public Rating() {
		// needed by JPA
	}

	public Rating(Date dateOfTest, Date validUntil, AircraftClass r) {
		this(RatingType.AC, dateOfTest, validUntil, r);
	}

	public Rating(RatingType t, Date dateOfTest, Date validUntil, AircraftClass r) {
		type = t;
		this.acClass = r;
		setValidFrom(dateOfTest);
		setValidUntil(validUntil);
	}

	public RatingType getType() {
		return type;
	}

	public boolean isAcRating() {
		return type.isAc();
	}

	public AircraftClass getAcClass() {
		return acClass;
	}

	@ForJpaUseOnly
	public void setType(RatingType type) {
		this.type = type;
	}

	@ForJpaUseOnly
	public void setAcClass(AircraftClass acClass) {
		this.acClass = acClass;
	}

	public Date getDateOfTest() {
		return getValidFrom();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Rating)) {
			return false;
		}

		Rating r = (Rating) obj;

		if (r.type != this.type) {
			return false;
		}

		// For aircraft ratings, the class is also compared, by identity. For any other type, only
		// the type matters and the class is ignored.
		if (type.isAc()) {
			if (r.acClass == acClass) {
				return true;
			}
			return false;
		}

		// types are equal and no aircraft class rating
		return true;

	}

	@Override
	public int hashCode() {
		// Only the type is hashed, a null type as 0.
		// This stays consistent with equals, because equal ratings share a type.
		if (type == null) {
			return 0;
		}
		return type.hashCode();
	}

	@Override
	public Rating clone() {
		// The clone is shallow, so the referenced class and dates are shared with the copy.
		return (Rating) super.clone();
	}

}
