/*
 * Opens a multi-select dialog of the ratings found in the data store, leaving out AC, FAA AC and
 * SEA, with the active rating chart's current filter preselected. The user's choice then replaces
 * that chart's filter through its contents provider. The command is enabled only while the
 * database is connected.
 */
package de.CalmeTro.skylog.statistics.ui.charts.hourRating;

import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.rcp.jface.ListSelectionDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.RatingFinder;
import de.CalmeTro.skylog.dao.provider.RatingMapperContentProvider;
import de.CalmeTro.skylog.dao.provider.RatingMapperLabelProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.widgets.Shell;

/**
 * Presents a {@link ListSelectionDialog} asking which special ratings + class
 * ratings (AC, FAA AC and SEA ratings are omitted always) should be considered
 * when updating the statistics.<br>
 * All user settings are passed to
 * {@link HourRatingChartStatisticsViewContentsProvider}.
 * 
 */
public final class SelectRatingsHandler {

    @Execute
    public void execute(final IDataManagerService dms, @Named("activeShell") final Shell shell,
	    final MPart part) {
	// The active part's object must implement IHourRatingChartStatisticsView, otherwise this cast
	// fails.
	IHourRatingChartStatisticsView view = (IHourRatingChartStatisticsView) part.getObject();

	RatingFinder ratingFinder = new RatingFinder(dms.getDataManager());
	List<RatingTypeMapper> allRatings = ratingFinder.findAllRatings();
	// ignore AC rating
	allRatings.remove(new RatingTypeMapper(RatingType.AC));
	// ignore FAA rating
	allRatings.remove(new RatingTypeMapper(RatingType.FAA_AC));
	// ignore SEA rating
	allRatings.remove(new RatingTypeMapper(RatingType.SEA));

	ListSelectionDialog diag = new ListSelectionDialog(shell, allRatings,
		new RatingMapperContentProvider(), new RatingMapperLabelProvider(), Nls.instance
			.getString("Dialog.inputHoursAndLandingsChartSelectRatings.msg"));
	List<RatingTypeMapper> ratings = new ArrayList<RatingTypeMapper>();
	// Both current filter sets are wrapped back into mappers so the dialog opens showing the
	// present filter.
	RatingTypeMapper.wrap(view.getContentsProvider().getRatings(), ratings);
	RatingTypeMapper.wrapAc(view.getContentsProvider().getClassRatings(), ratings);
	diag.setInitialSelections(ratings.toArray());
	diag.setTitle(Nls.instance.getString("Dialog.inputHoursAndLandingsChartSelectRatings.title"));
	diag.open();
	final Object[] selection = diag.getResult();
	// A null result leaves the filter unchanged.
	if (selection == null) {
	    return;
	}

	// An empty selection gives an empty set, which the provider treats as no filter, so every
	// rating is shown again.
	Set<RatingTypeMapper> ratingTypes = new HashSet<RatingTypeMapper>();
	for (Object item : selection) {
	    ratingTypes.add((RatingTypeMapper) item);
	}
	view.getContentsProvider().setRatingTypes(ratingTypes);
    }

    /**
     * Command enablement follows the data manager's database connection state.
     */
    @CanExecute
    public boolean isDatabaseConnected(final IDataManagerService dms){
        return dms.getDataManager().isDbConnected();
    }

}
