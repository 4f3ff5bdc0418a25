package de.CalmeTro.fly.fi;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.skylog.annotation.ForJpaUseOnly;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Identity, equality, hashing and ordering all rely only on the name, so name must not be null and
 * renaming a syllabus held in a hash set breaks lookups.
 */
public class Syllabus implements Cloneable, Comparable<Syllabus> {
	public static final int NAME_LENGTH=31;
	public static final int REFERENCE_LENGTH=31;

	private LicenceTitle aspiredLicence;
	private Set<AircraftClass> aspiredAcRatings = new HashSet<>();
	private Set<RatingType> aspiredNonAcRatings = new HashSet<>();
	private List<ExerciseTemplate> exercises = new LinkedList<>(); 
	
	private String name;
	private String reference;
	@ForJpaUseOnly
	private long id;
	
	/**
	 * Default constructor. Use this only wiith JPA!
	 */
	@ForJpaUseOnly
	public Syllabus() {
		super();
	}
		
	/**
	 * Return this objects id. Set this id only with {@link #setId(long)}
	 */
	public long getId() {
		return id;
	}

	/** According to dependency injection style id setting from outside the class. */
	@ForJpaUseOnly
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * This constructor should be sufficient to give this object meaningful properties.
	 * @param name this should be the (more or less) unique identifier within one system instance (not within the whole flying world!). Use something like "Cessna C152-1"
	 */
	public Syllabus(String name) {
		this.name=name;
	}
	
	/**
	 * Builds a new syllabus with fresh exercise templates that point to the copy; the id is not
	 * copied, so the copy has the default id.
	 */
	public Syllabus copy() {
		Syllabus copy = new Syllabus(this.getName());
		copy.setReference(this.getReference());
		copy.setAspiredLicence(this.getAspiredLicence());

		copy.exercises = new LinkedList<ExerciseTemplate>();
		for (ExerciseTemplate e:this.exercises) {
			// Each template is rebuilt field by field and attached to the copy, so later changes
			// to the copy leave the original's exercises untouched.
			ExerciseTemplate ce = new ExerciseTemplate(copy);
			ce.setReference(e.getReference());
			ce.setObjective(e.getObjective());
			ce.setExerciseId(e.getExerciseId());
			ce.setDualHours(e.getDualHours());
			ce.setSoloHours(e.getSoloHours());
			copy.addExercise(ce);
		}
		copy.aspiredNonAcRatings= new HashSet<>();
		copy.aspiredAcRatings =new HashSet<>();
		for (RatingType rt:this.aspiredNonAcRatings) {
			copy.addAspiredRating(rt);
		}
		for (AircraftClass aCClass:this.aspiredAcRatings) {
			copy.addAspiredRating(aCClass);
		}
		return copy;
	}

	@Override
	public Syllabus clone() {
		try {
			// The shallow clone still shares collections and the id with the original; the steps
			// below replace the collections.
			Syllabus clone = (Syllabus)super.clone();
			//deep copy
			clone.exercises = new LinkedList<ExerciseTemplate>();
			for (ExerciseTemplate e:this.exercises) {
				ExerciseTemplate ce = e.clone();
				// Cloned templates are re-pointed to the clone so they do not refer back to the
				// original syllabus.
				ce.setSyllabus(clone);
				clone.addExercise(ce);
			}
			// New sets are required before adding, otherwise the clone would add into the
			// original's sets.
			clone.aspiredNonAcRatings= new HashSet<>();
			clone.aspiredAcRatings =new HashSet<>();
			for (RatingType rt:this.aspiredNonAcRatings) {
				clone.addAspiredRating(rt);
			}
			for (AircraftClass aCClass:this.aspiredAcRatings) {
				clone.addAspiredRating(aCClass);
			}
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException("cannot clone some child object");
		}
	}

	@Override
	public int hashCode() {
		
		return name.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (! (o instanceof Syllabus)) return false;
		Syllabus t = (Syllabus)o;
		return name.equals(t.name);
	}
	
	@Override
	public int compareTo(Syllabus s) {
		return name.compareTo(s.getName());
	}
	
	public LicenceTitle getAspiredLicence() {
		return aspiredLicence;
	}
	
	public void setAspiredLicence(LicenceTitle aspiredLicence) {
		this.aspiredLicence = aspiredLicence;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getReference() {
		return reference;
	}
	
	public void setReference(String reference) {
		this.reference = reference;
	}
	
	/**
	 * Builds a fresh set on each call; changing it does not change this syllabus.
	 */
	public Set<RatingTypeMapper> getAspiredRatings() {
		Set<RatingTypeMapper> answer= new HashSet<>();
		for (AircraftClass acc:aspiredAcRatings) {
			answer.add(new RatingTypeMapper(acc));
		}
		for (RatingType rt:aspiredNonAcRatings) {
			answer.add(new RatingTypeMapper(rt));
		}
		return answer;
	}
	
	/**
	 * Access to the aspired ratings as a string. There is no setter of this kind - use
	 * addAspiredRating instead. 
	 * @return the string representation of the aspired ratings as a single reference
	 */
	public String getAspiredRatingsString() {
		return RatingTypeMapper.ratings2string(getAspiredRatings());
	}

	public Set<AircraftClass> getAspiredAcRatings() {
		return aspiredAcRatings;
	}

	public Set<RatingType> getAspiredNonAcRatings() {
		return aspiredNonAcRatings;
	}
	
	public List<ExerciseTemplate> getExercises() {
		return exercises;
	}
	
	public int getNoOfExercises() {
		return exercises.size();
	}
	
	/**
	 * Returns null when no exercise has the given id.
	 */
	public ExerciseTemplate getExercise(String exId) {
		for(ExerciseTemplate e:exercises) {
			if (e.getExerciseId().equals(exId)) return e;
		}
		return null;
	}

	@ForJpaUseOnly
	public void setAspiredAcRatings(Set<AircraftClass> ratings) {
		this.aspiredAcRatings = ratings;
	}

	@ForJpaUseOnly
	public void setAspiredNonAcRatings(Set<RatingType> ratings) {
		this.aspiredNonAcRatings = ratings;
	}
	
	@ForJpaUseOnly
	public void setExercises(List<ExerciseTemplate> exercises) {
		this.exercises = exercises;
	}
	
	public boolean addExercise(ExerciseTemplate template) {
		return exercises.add(template);
	}
	
	/**
	 * Matches by exercise id, not identity, and removes only the first match.
	 */
	public void removeExercise(ExerciseTemplate exerciseTmpl) {
		String exId = exerciseTmpl.getExerciseId();
		boolean found = false;
		Iterator<ExerciseTemplate> i = exercises.iterator();
		while (!found && i.hasNext()) {
			ExerciseTemplate t=i.next();
			if (exId.equals(t.getExerciseId())) {
				i.remove();
				found=true;
			}
		}	
	}
	
	public void removeExercises() {
		exercises.clear();
	}
	
	public void addAspiredRating(RatingType rt) {
		aspiredNonAcRatings.add(rt);
	}

	public void addAspiredRating(AircraftClass acc) {
		aspiredAcRatings.add(acc);
	}

	public void removeAspiredRating(RatingType rt) {
		aspiredNonAcRatings.remove(rt);
	}
	
	public void removeAspiredRatings() {
		aspiredNonAcRatings.clear();
		aspiredAcRatings.clear();
	}

	public void removeAspiredRating(AircraftClass acc) {
		aspiredAcRatings.remove(acc);
	}
	
	public boolean isForAspiredRating (RatingType rt) {
		for (RatingType t:aspiredNonAcRatings) {
			if (t==rt) return true;
		}
		return false;
	}
	
	public boolean isForAspiredRating (AircraftClass acc) {
		for (AircraftClass a:aspiredAcRatings) {
			if (a==acc) return true;
		}
		return false;
	}
	
	/**
	 * Returns the internally used index of an exercise (position within the list of the exercises)
	 * @param e an {@link ExerciseTemplate}
	 * @return index of the exercise, -1 if not found
	 */
	private int getIndexOf(ExerciseTemplate e) {
		String exId = e.getExerciseId();
		// A template without id is never found, so moveUp and moveDown ignore it.
		if (exId==null) return -1;
		int cnt=0;
		for (ExerciseTemplate t:exercises) {
			if (exId.equals(t.getExerciseId())) return cnt;
			cnt++;
		}
		return -1;
		
	}
	
	/**
	 * Moves the exercise one position up in the exercise list  
	 * @param e an {@link ExerciseTemplate}
	 */
	public void moveUp(ExerciseTemplate e) {
		int i = getIndexOf(e);
		// Nothing happens for the first exercise or one not in the list.
		if (i<=0) return;
		ExerciseTemplate prev = exercises.get(i-1);
		ExerciseTemplate move = exercises.get(i);
		exercises.set(i-1,move);
		exercises.set(i, prev);
	}
	
	/**
	 * Moves the exercise one position down in the exercise list  
	 * @param e an {@link ExerciseTemplate}
	 */
	public void moveDown(ExerciseTemplate e) {
		int i = getIndexOf(e);
		// Nothing happens for the last exercise or one not in the list.
		if (i==-1 || i==exercises.size()-1) return;
		ExerciseTemplate next = exercises.get(i+1);
		ExerciseTemplate move = exercises.get(i);
		exercises.set(i+1,move);
		exercises.set(i, next);
	}
	
}
