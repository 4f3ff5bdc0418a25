/*
 * Keeps a TrainingView showing barometer data for one selected rating. inputChanged attaches the
 * view and moves this listener from the old statistics object to the new one. Each property change
 * delivers new statistics, and both that and a rating change schedule a redraw on the UI thread.
 * The redraw clears the view, then shows the first entry from sortStatistics whose rating equals
 * the selection, or an all-zero entry for that rating when none matches.
 */
package de.CalmeTro.skylog.statistics.ui.trainingBarometer;

import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.statistics.TrainingBarometerData;
import de.CalmeTro.skylog.statistics.TrainingBarometerStatistics;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;

/** Fills the training barometer with data for a single rating. */
class TrainingBarometerContentsProvider implements IPropertyChangeListener
	{
	private TrainingView view;
	private TrainingBarometerStatistics stats;
	/**
	 * Defaults to the AC rating until another one is selected.
	 */
	private RatingTypeMapper onlyThisRating = new RatingTypeMapper(RatingType.AC);


	@Override
	public void propertyChange(final PropertyChangeEvent event)
		{
		// The event's new value replaces stats; a null value leaves the view empty after the
		// redraw.
		stats = (TrainingBarometerStatistics)event.getNewValue();
		asyncUpdateBarometer();
		}


	private void asyncUpdateBarometer()
		{
		if(view == null)
			{
			return;
			}

		// Listeners may fire off the UI thread, so the widget work runs through asyncExec.
		Display.getDefault().asyncExec(this::updateTraining);
		}


	private void updateTraining()
		{
		// clear the old data
		view.clearData();

		if(stats == null)
			{
			return;
			}

		for(final TrainingBarometerData data: stats.sortStatistics())
			{
			if(!shouldBeShown(data.getRating()))
				{
				continue;
				}

			view.updateTraining(new TrainingData(data));
			// Only the first match in sorted order is shown.
			return;
			}

		// show info for the selected rating, even if nothing is flown
		view.updateTraining(new TrainingData(onlyThisRating));
		}


	private boolean shouldBeShown(final RatingTypeMapper aRating)
		{
		return aRating.equals(onlyThisRating);
		}


	public void inputChanged(final TrainingView aView, final Object oldInput,
			final Object newInput)
		{
		this.view = aView;
		// For the same input the listener is already registered, so it is not added a second time.
		if(oldInput == newInput)
			{
			return;
			}

		if(oldInput != null)
			{
			((TrainingBarometerStatistics)oldInput).removePropertyChangeListener(this);
			}

		if(newInput != null)
			{
			((TrainingBarometerStatistics)newInput).addPropertyChangeListener(this);
			}
		}


	/**
	 * Sets the rating to show. All other <code>TrainingData</code> are hidden.
	 *
	 * @param rating the rating to filter for.
	 */
	void setSelectedRatingType(final RatingTypeMapper rating)
		{
		onlyThisRating = rating;
		if(view == null)
			{
			return;
			}

		asyncUpdateBarometer();
		}


	RatingTypeMapper getSelectedRatingType()
		{
		return onlyThisRating;
		}
	}
