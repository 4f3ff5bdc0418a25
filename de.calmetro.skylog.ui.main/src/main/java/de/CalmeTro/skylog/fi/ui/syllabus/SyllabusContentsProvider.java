package de.CalmeTro.skylog.fi.ui.syllabus;

import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.ISyllabusManager;
import de.CalmeTro.skylog.dao.provider.AbstractContentsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;

class SyllabusContentsProvider extends AbstractContentsProvider {

	private final ISyllabusView view;

	private Syllabus syllabus;
	private ISyllabusManager syllabusManager = null;
	private final IDataManager dm;

	public SyllabusContentsProvider(IDataManager dm, ISyllabusView view) {
		super();
		this.dm = dm;
		this.view = view;
	}

	public void setInput(Syllabus s) {
		// We set a new element at the viewer scope, nothing else needs to be
		// set up.
		this.syllabus = s;
		// The refresh runs later on the UI thread, which makes this safe to call from any thread.
		asyncRefreshViewer();
	}

	/**
	 * Passes the previous and the new syllabus manager to
	 * {@link #inputChanged(ISyllabusView, Object, Object) inputChanged} and
	 * remembers the new one.
	 * 
	 * @param aView
	 *            is the syllabus view.
	 * @param sManager
	 *            is the new syllabus manager.
	 */
	public void setInput(ISyllabusView aView, ISyllabusManager sManager) {
		// The previous manager is passed before it is overwritten, so inputChanged can tell the
		// first input from later ones.
		inputChanged(aView, this.syllabusManager, sManager);
		this.syllabusManager = sManager;
	}

	/**
	 * Registers the contents provider as property change listener at the
	 * syllabus manager when there was no input before, and removes it when the
	 * new input is null.
	 */
	public void inputChanged(ISyllabusView aView, Object oldInput, Object newInput) {
		// Registration happens only when there was no previous input, so repeated inputs do not
		// add the listener twice.
		if (oldInput == null) {
			dm.getSyllabusManager().addPropertyChangeListener(this);
		}
		if (newInput == null) {
			dm.getSyllabusManager().removePropertyChangeListener(this);
		}
	}

	/**
	 * Refreshes the view on database connection, syllabus and exercise template
	 * changes.
	 * 
	 * @param event
	 *            contains the forwarded property change event.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (view == null) {
			return;
		}

		String propID = event.getProperty();
		if (isPropertyDatabaseConnectionChanged(propID)) {
			asyncRefreshViewer();
			return;
		}
		boolean isNew = isPropertyNewInstance(propID);
		boolean isUpdated = isPropertyUpdatedInstance(propID);
		boolean isDeleted = isPropertyDeletedInstance(propID);

		boolean isSyllabus = propID.endsWith(Syllabus.class.getName());
		boolean isExercise = propID.endsWith(ExerciseTemplate.class.getName());
		if (isExercise || isSyllabus) {
			// Exercise template changes of any kind, including deletions, refresh the view;
			// syllabus deletions do not.
			if (isNew || isUpdated || isExercise) {
				asyncRefreshViewer();
			}

			// The syllabus list changes only when a syllabus is added or removed.
			if (isSyllabus && (isNew || isDeleted)) {
				asyncSetSyllabuses();
			}
		}
	}

	private void asyncSetSyllabuses() {
		// UI updates must run on the display thread, because events can arrive from other threads.
		Display.getDefault().asyncExec(view::setSyllabuses);
	}

	@Override
	protected void asyncRefreshViewer() {
		Display.getDefault().asyncExec(this::refreshViewer);
	}

	protected void asyncUpdateViewer(Object element, String[] props) {
		throw new UnsupportedOperationException();
	}

	Syllabus getSyllabus() {
		return syllabus;
	}

	private String getAspiredLicence() {
		if (syllabus == null) {
			return "";
		}
		LicenceTitle licence = syllabus.getAspiredLicence();
		if (licence == null) {
			return Nls.instance.getString("Properties.unkown");
		}
		return licence.getTitle();
	}

	private String getReference() {
		if (syllabus == null) {
			return "";
		}
		return syllabus.getReference();
	}

	private List<String> getAspiredRatings() {
		if (syllabus == null) {
			// A single empty entry rather than an empty list when there is no syllabus.
			return Collections.singletonList("");
		}
		Set<RatingTypeMapper> ratings = syllabus.getAspiredRatings();
		List<String> answer = new ArrayList<>(ratings.size());

		// Class ratings come first, then the remaining ratings, whatever the set order.
		for (RatingTypeMapper rtm : ratings) {
			if (rtm.isClassRating()) {
				answer.add(rtm.getAcClass().getName());
			}
		}

		for (RatingTypeMapper rtm : ratings) {
			if (!rtm.isClassRating()) {
				answer.add(rtm.getRating().getName());
			}
		}

		return answer;
	}

	private void refreshViewer() {
		try {
			view.setLicenceName(getAspiredLicence());
			view.setAspiredRatings(getAspiredRatings());
			view.setReference(getReference());
			view.setExerciseTemplates(syllabus);
		} catch (Exception e) {

		}
	}
}
