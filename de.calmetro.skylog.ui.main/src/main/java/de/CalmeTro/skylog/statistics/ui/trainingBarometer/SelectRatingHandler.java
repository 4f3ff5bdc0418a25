/*
 * Lets the user choose which rating the training barometer view shows. execute gathers the ratings
 * from the database, maps and merges them, and shows them in a list dialog. The chosen rating goes
 * to the view's contents provider, and a cancel leaves the current rating unchanged. The command
 * is enabled only while a database is connected.
 */
package de.CalmeTro.skylog.statistics.ui.trainingBarometer;

import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.RatingFinder;
import de.CalmeTro.skylog.dao.provider.RatingMapperContentProvider;
import de.CalmeTro.skylog.dao.provider.RatingMapperLabelProvider;
import de.CalmeTro.skylog.statistics.TrainingBarometerStatistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

/** Command to select the rating to be shown. */
public final class SelectRatingHandler
	{
	@Execute
	public void execute(final IDataManagerService dms, final MPart part,
			@Named(IServiceConstants.ACTIVE_SHELL) final Shell shell)
		{
		// The handler only works on a part whose object is a TrainingView.
		final TrainingView view = (TrainingView)part.getObject();

		final List<RatingTypeMapper> ratings = collectRatings(dms);
		final RatingTypeMapper selectedRating = askRating(shell, ratings);

		final TrainingBarometerContentsProvider contentProvider =
										view.getContentsProvider();
		if(selectedRating != null)
			{
			contentProvider.setSelectedRatingType(selectedRating);
			}
		}


	@CanExecute
	public boolean isDatabaseConnected(final IDataManagerService dms)
		{
		return dms.getDataManager().isDbConnected();
		}


	/** Finds all ratings and combine duplicates. */
	private List<RatingTypeMapper> collectRatings(final IDataManagerService dms)
		{
		final List<RatingTypeMapper> allRatings =
							new RatingFinder(dms.getDataManager()).findAllRatings();

		// Each rating is mapped through TrainingBarometerStatistics.map and BACKGROUND ratings are
		// dropped. The set then merges mapped values that are equal by equals and hashCode, so two
		// ratings that map to the same value are listed once.
		final Set<RatingTypeMapper> combinedRatings =
				allRatings.stream()
							.map(r -> TrainingBarometerStatistics.map((r)))
							.filter(r -> r.getRating() != RatingType.BACKGROUND)
							.collect(Collectors.toSet());

		final List<RatingTypeMapper> result = new ArrayList<>(combinedRatings);

		// Class ratings come first, and within each group entries are ordered by their text,
		// ignoring case; a non-class rating x and a class rating y give y before x, whatever their
		// names.
		Collections.sort(result, (x, y) ->
		        {
		        if(x.isClassRating() == y.isClassRating())
		            {
		            return x.toString().compareToIgnoreCase(y.toString());
		            }

		        return x.isClassRating() ? -1 : 1;
		        });

		return result;
		}


	/**
	 * Asks the user for a selected rating or null if the user chancelled.
	 */
	private RatingTypeMapper askRating(final Shell shell,
								final List<RatingTypeMapper> allRatings)
		{
		final ListDialog diag = new ListDialog(shell);
		diag.setTitle(Nls.instance.getString("Title.Select.RatingType"));
		diag.setMessage(Nls.instance.getString("Dialog.inputBarometerSelectRatings.msg"));

		diag.setLabelProvider(new RatingMapperLabelProvider());
		diag.setContentProvider(new RatingMapperContentProvider());
		diag.setInput(allRatings);
		// Blocking makes open return only after the dialog closes, so getResult below holds the
		// user's choice.
		diag.setBlockOnOpen(true);
		diag.open();
		final Object[] selection = diag.getResult();

		// A null or empty result is treated as a cancel.
		if(selection == null || selection.length == 0)
			{
			return null;
			}

		// The list dialog uses single selection, so at most one element is returned.
		return (RatingTypeMapper)selection[0];
		}
	}
