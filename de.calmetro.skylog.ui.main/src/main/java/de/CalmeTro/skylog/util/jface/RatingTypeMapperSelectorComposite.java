package de.CalmeTro.skylog.util.jface;

import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.comboadapter.RatingTypeMapperAdapter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * A nice composite allowing the user to select a list of
 * {@link RatingTypeMapper} elements. Additionally the class can be used to add
 * those list to a widget by calling the method setRatings.
 */
public class RatingTypeMapperSelectorComposite extends Composite {

	/**
	 * Fires "addRating" and "removeRating" events to listeners registered through this composite.
	 */
	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	private Group ratingsData;
	private Table ratingsTable;
	private Label ratingLabel;
	private Combo ratingsCombo;
	private RatingTypeMapperAdapter ratingAdapter;
	private Button removeRating;
	private final String groupheader;
	private final String tableHeader;

	private SelectionListener ratingsTableSelectionListener;
	private SelectionListener removeRatingListener;
	private SelectionListener addRatingListener;

	/**
	 * Creates a new composite to select any number of ratings. The getRatings
	 * method can be used to get those ratings the user selected.
	 * 
	 * @param parent
	 *            the parent element of the composite
	 * @param style
	 *            the SWT-style of the parent
	 * @param groupHeader
	 *            the header of the group box, that wraps up the whole composite
	 * @param tableHeader
	 *            The header of the table column. This table is filled with a
	 *            list of entries, each showing the name of one entry.
	 */
	public RatingTypeMapperSelectorComposite(Composite parent, int style,
			String groupHeader, String tableHeader) {
		super(parent, style);

		this.groupheader = groupHeader;
		this.tableHeader = tableHeader;

		// Builds the widgets from the constructor, so groupheader and tableHeader must be set
		// before this call.
		initGui();

	}

	protected void initGui() {

		GridLayout layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		setLayout(layout);

		// Layout
		initFields();
		// initFields must run first, since this layout step uses the widgets it creates.
		ratingsData.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		layout = new GridLayout();
		layout.numColumns = 2;
		ratingsData.setLayout(layout);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Spans the three rows used by the remove button, label and combo in the second column.
		gd.verticalSpan = 3;
		ratingsTable.setLayoutData(gd);
		removeRating
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		ratingLabel
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		ratingsCombo
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		layout();
	}

	private void initFields() {

		ratingsData = new Group(this, SWT.NONE);
		ratingsData.setText(groupheader);

		ratingsTable = new Table(ratingsData, SWT.FULL_SELECTION
				| SWT.H_SCROLL | SWT.V_SCROLL);
		TableLayout layout = new TableLayout();
		ratingsTable.setLinesVisible(true);
		ratingsTable.setHeaderVisible(true);
		ratingsTable.setLayout(layout);

		TableColumnSpec[] columnSpecs = {
				new TableColumnSpec(ratingsTable, tableHeader, SWT.LEAD, true,
						100, 300) };
		for (int i = 0; i < columnSpecs.length; i++) {
			columnSpecs[i].createColumn();
		}

		ratingsTableSelectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setRemoveRatingButtonState();
			}
		};
		ratingsTable.addSelectionListener(ratingsTableSelectionListener);

		removeRating = new Button(ratingsData, SWT.PUSH);
		removeRating.setText(Nls.instance
				.getString("Properties.Flight.removeRating"));
		// Stays disabled until a table row is selected; see setRemoveRatingButtonState.
		removeRating.setEnabled(false);

		removeRatingListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeRating();
			}
		};
		removeRating.addSelectionListener(removeRatingListener);

		ratingLabel = new Label(ratingsData, SWT.NONE);
		ratingLabel.setText(Nls.instance
				.getString("Properties.Flight.addRating"));
		ratingsCombo = new Combo(ratingsData, SWT.PUSH);
		ratingAdapter = RatingTypeMapperAdapter.create();
		ratingAdapter.setCombo(ratingsCombo);

		addRatingListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				RatingTypeMapper rType = (RatingTypeMapper) ratingAdapter
						.getSelection();
				addRating(rType);
			}
		};
		ratingsCombo.addSelectionListener(addRatingListener);
	}

	/**
	 * Kept in step after every selection and removal so the button is never enabled without a
	 * selected row.
	 */
	protected void setRemoveRatingButtonState() {

		boolean selected = ratingsTable.getSelectionCount() > 0;
		removeRating.setEnabled(selected);
	}

	/**
	 * Adds the given rating to this widget. For instance to show it's selected
	 * in the table.
	 * <p>
	 * A PropertyListener on the current object receives a PropertyChangeEvent.
	 * The property key is "addRating" and the newValue the rating added, the
	 * old value is null.
	 * 
	 * @param rating
	 *            the rating to be added.
	 * @throws IllegalArgumentException
	 *             if rating is null or if the rating is no class rating but an
	 *             ac rating.
	 */
	public void addRating(RatingTypeMapper rating) {

		if (rating == null) {
			throw new IllegalArgumentException();
		}
		// Only class ratings, or non-class ratings that are not ac, are accepted.
		if (!rating.isClassRating() && rating.getRating().isAc()) {
			throw new IllegalArgumentException();
		}

		// Table rows hold only names, so the name is the identity used for duplicates and for
		// getRatings.
		String rTypeName = RatingTypeMapperAdapter.getNameOf(rating);

		TableItem[] items = ratingsTable.getItems();
		for (TableItem item : items) {
			if (item.getText(0).equals(rTypeName)) {
				// Duplicates are ignored silently and fire no event.
				return;
			}
		}
		TableItem item = new TableItem(ratingsTable, SWT.NONE);
		item.setText(0, rTypeName);
		pcs.firePropertyChange("addRating", null, rating);
	}

	/**
	 * Removes the given rating from this widget. For instance to show it's
	 * removed in the table.
	 * <p>
	 * A PropertyListener on the current object receives a PropertyChangeEvent.
	 * The property key is "removeRating" and the oldValue the index removed.
	 * 
	 * @param rating
	 *            the rating to be removed.
	 * @param fireEvent
	 *            boolean that specifies if the property listener shall be
	 *            informed
	 */
	public void removeRating(RatingTypeMapper rating, boolean fireEvent) {

		// Removes by index while iterating over a fixed snapshot; with more than one matching row,
		// later indices no longer line up after the first removal.
		String rTypeName = RatingTypeMapperAdapter.getNameOf(rating);
		TableItem[] items = ratingsTable.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getText(0).equals(rTypeName)) {
				removeRating(i, fireEvent);
			}
		}
	}

	/**
	 * Reached only from the remove button, which is enabled only while a row is selected.
	 */
	protected void removeRating() {

		final int i = ratingsTable.getSelectionIndex();
		assert i >= 0;
		removeRating(i, true);
	}

	private void removeRating(int i, boolean fireEvent) {
		ratingsTable.remove(i);
		if (fireEvent) {
			// The event carries the removed row index as oldValue, not the rating itself.
			pcs.firePropertyChange("removeRating", Integer.valueOf(i), null);
		}
		setRemoveRatingButtonState();
	}

	/**
	 * Listeners are detached before super.dispose disposes the child widgets.
	 */
	@Override
	public void dispose() {

		if (ratingsTableSelectionListener != null) {
			ratingsTable.removeSelectionListener(ratingsTableSelectionListener);
			ratingsTableSelectionListener = null;
		}
		if (removeRatingListener != null) {
			removeRating.removeSelectionListener(removeRatingListener);
			removeRatingListener = null;
		}
		if (addRatingListener != null) {
			ratingsCombo.removeSelectionListener(addRatingListener);
			addRatingListener = null;
		}

		super.dispose();
	}

	/**
	 * Returns the list of ratings currently added to this widget. For instance
	 * the ones shown in the table.
	 * 
	 * @return the list of ratings (Set does not contain duplicates)
	 */
	public Set<RatingTypeMapper> getRatings() {

		// Each name is mapped back through the adapter, so a name it cannot resolve yields
		// whatever the adapter returns, which is then added to the set.
		TableItem[] items = ratingsTable.getItems();

		Set<RatingTypeMapper> ratings = new HashSet<RatingTypeMapper>();

		for (TableItem item : items) {
			RatingTypeMapper rtm = ratingAdapter.getRating(item.getText(0));
			ratings.add(rtm);
		}

		return ratings;
	}

	/**
	 * Adds all ratings in the given collection to the widget, for instance it
	 * shows them in the table. PropertyEvent will be fired for each added
	 * rating. If ratings is empty nothing happens.
	 * 
	 * @param ratings
	 *            a collection of ratings to be added to the widget for editing
	 *            (not null)
	 */
	public void setRatings(Collection<RatingTypeMapper> ratings) {

		// Stops at the first invalid rating with IllegalArgumentException; ratings added before it
		// remain in the table.
		for (RatingTypeMapper rtm : ratings) {
			addRating(rtm);
		}
	}

	/**
	 * Adds the specified property change listener to this widget. If
	 * {@code listener} is null, no exception is thrown and no action is
	 * performed.
	 * 
	 * @param listener
	 *            the property listener to be added
	 * 
	 * @see PropertyChangeSupport
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	/**
	 * Removes the specified property change listener from this widget. If
	 * {@code listener} is null, no exception is thrown and no action is
	 * performed.
	 * 
	 * @param listener
	 *            the property listener to be removed
	 * @see PropertyChangeSupport
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}
}
