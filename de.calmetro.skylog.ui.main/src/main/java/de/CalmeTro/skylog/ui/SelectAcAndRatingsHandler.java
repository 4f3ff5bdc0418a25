/*
 * Lets the user choose which ratings the time limits chart view shows. The ratings offered are
 * those the rating finder returns as relevant for time limits, read from the current data manager.
 * The view's current filter serves as the initial selection, and the dialog is opened modally.
 * After the dialog closes, a non-null result replaces the view's filter with a set of the chosen
 * ratings, while a null result leaves the filter untouched.
 */
package de.CalmeTro.skylog.ui;

import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.rcp.jface.ListSelectionDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.RatingFinder;
import de.CalmeTro.skylog.dao.provider.RatingMapperContentProvider;
import de.CalmeTro.skylog.dao.provider.RatingMapperLabelProvider;
import de.CalmeTro.skylog.timelimits.TimeLimitsChartView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * Handler which lets the user select which ratings should be visible in the
 * time limits view.
 * 
 */
public final class SelectAcAndRatingsHandler {
	@Execute
	public void execute(IDataManagerService dataManagerService,
			MPart part, @Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		// The cast assumes the active part hosts a TimeLimitsChartView; any other part object
		// fails here with a ClassCastException before a dialog is shown.
		TimeLimitsChartView view = (TimeLimitsChartView)part.getObject();

		final RatingFinder ratingFinder = new RatingFinder(dataManagerService
				.getDataManager());
		final List<RatingTypeMapper> relevantRatings = ratingFinder
				.findAllRatingsRelevantForTimeLimits();
		ListSelectionDialog diag = new ListSelectionDialog(shell,
				relevantRatings, new RatingMapperContentProvider(),
				new RatingMapperLabelProvider(), Nls.instance
						.getString("dialog.timeLimitsView.SelectRatings.msg")); //$NON-NLS-1$

		// The current filter is copied into a list only so it can be passed as an array of
		// preselected entries.
		List<RatingTypeMapper> ratings = new ArrayList<RatingTypeMapper>();
		ratings.addAll(view.getRatingFilter());
		diag.setInitialSelections(ratings.toArray());

		diag.setTitle(Nls.instance
						.getString("dialog.timeLimitsView.SelectRatings.title")); //$NON-NLS-1$
		diag.open();
		Object[] selection = diag.getResult();
		// A null result means no selection was confirmed, so the existing filter stays as it is.
		if (selection == null)
			return;

		// A HashSet drops duplicate entries, and an empty confirmed selection yields an empty
		// filter set rather than keeping the old one.
		Set<RatingTypeMapper> ratingTypes = new HashSet<RatingTypeMapper>();
		for (Object type : selection) {
			ratingTypes.add((RatingTypeMapper) type);
		}
		view.setRatingFilter(ratingTypes);
	}
}
