package de.CalmeTro.skylog.ui;

import de.CalmeTro.rcp.model.SelectionProvidingPart;
import de.CalmeTro.skylog.dao.provider.ObservableContentsProvider;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Abstract base class for all views that have TableViewers.
 *
 */
public abstract class AbstractViewWithTable extends SelectionProvidingPart {
	protected TableViewer viewer;
	protected Table table;
	
	/** <code>true</code> once column widths are known from the part state or have been computed. */
	protected boolean haveWidthInformation = false;
	
	protected abstract String getSettingsColumnWidthKey();

	/**
	 * Get the viewer.
	 * @return the viewer
	 */
	public TableViewer getViewer() {
		return viewer;
	}

	/**
	 * Get the table.
	 * @return the table
	 */
	public Table getTable() {
		return table;
	}

	/** Used to initially compute column sizes in case there is missing width information in the part state. */
	@Inject
	protected UISynchronize uis;

	/**
	 * {@link PropertyChangeListener} listening to the {@link ObservableContentsProvider}:
	 * On a {@link PropertyChangeEvent} signalling an input or model change, when the table
	 * has contents and no width information is present in the part state, start a column width
	 * computation using {@link AbstractViewWithTable#uis}. But only one such job should be
	 * started and not any more.
	 */
	private PropertyChangeListener pcl;
	
	/** used to add and remove {@link AbstractViewWithTable#pcl} to this provider. */
	private ObservableContentsProvider ocp;

	protected abstract String getPartId();

	/**
	 * Create the part control.
	 *
	 * @param parent Composite
	 * @param partService {@link EPartService}
	 * @param modelService {@link EModelService}
	 * @param app {@link MApplication}
	 * @param cp table contentsprovider
	 * @param lp table lbel provider
	 */
	protected void createPartControl(final Composite parent, EPartService partService, final EModelService modelService,
			final MApplication app, IStructuredContentProvider cp,
			ITableLabelProvider lp) {

		// createTable also creates the columns, using the part's persisted widths, before the
		// viewer exists.
		this.viewer = new TableViewer(createTable(parent, partService));
		GridData gridData = new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.HORIZONTAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		this.viewer.getControl().setLayoutData(gridData);

		this.viewer.setContentProvider(cp);
		this.viewer.setLabelProvider(lp);
		
		if (cp instanceof ObservableContentsProvider) {
			ocp = (ObservableContentsProvider) cp;
			// Input and model changes are handled until width information is present; pcl is
			// cleared only then, so later events fall through and do nothing more.
			pcl = evt -> {
				if (ocp.isInputChangedEvent(evt) || ocp.isModelChangedEvent(evt)) {
					optimizeColumnWidthIfWidthInfoIsMissingAndRmListener();
	
					// this event occurs when
					// - the contents becomes filled with new, possibly longer flight numbers
					//   when the user changes the log selection
	
					if (haveWidthInformation) {
						pcl = null;
					}
				}
			};
			ocp.addPropertyChangeListener(pcl);
		}
	}

	/** Save the state of the table to the model part's persisted state. */
	public void saveTableState(EModelService modelService, MApplication app) {

		// An empty table is never saved, so earlier saved widths stay in place.
		int rows = getTable().getItemCount();
		if (rows > 0) {

			final MPart part = (MPart) modelService.find(getPartId(), app);
			final Map<String, String> state = part.getPersistedState(); 

			// save fixed properties of the table view
			int colNo = table.getColumnCount();
			// Widths are stored as space-separated integers with a trailing blank, e.g. "80 120 45
			// ". createColumns splits on blanks and parses this format back.
			StringBuilder b = new StringBuilder();
			for (int i=0; i<colNo; i++) {
				TableColumn col  = table.getColumn(i);
				b.append(col.getWidth());
				b.append(' ');
			}
			state.put(getSettingsColumnWidthKey(), b.toString());
		}
	}

	@Focus
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void dispose() {
		// nothing so far
	}
	
	/**
	 * Return SWT table item selection mode.<br>
	 * The default implementation returns {@link SWT#MULTI} with full row selection.
	 * @return multi row selection mode
	 */
	protected int getSelectionMode() {
		return SWT.FULL_SELECTION | SWT.MULTI;
	}

	/**
	 * Create the table and return it.
	 * @param parent parent composite
	 * @param partService {@link EPartService}, used to get model part for part id
	 * {@link #getPartId()}
	 * @return the table
	 */
	protected Table createTable(final Composite parent, EPartService partService) {
		table = new Table(parent, SWT.H_SCROLL | SWT.V_SCROLL | getSelectionMode());
		final TableLayout layout = new TableLayout();
		table.setLayout(layout);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		createColumns(getSettingsColumnWidthKey(), partService);

		return table;
	}

	/**
	 * Create all columns the table offers dynamically.
	 * @param colWidthKey column width settings/preferences key
	 * @param partService {@link EPartService} to find table model part by id {@link #getPartId()}.
	 */
	protected void createColumns(final String colWidthKey, EPartService partService) {

		Table t = table;
		TableColumnSpec[] tcSpecs = createTableColumnSpec(t);

		// column widths are maintained in the respective model part's persisted state
		
		MPart part = partService.findPart(getPartId());
		Map<String, String> state = part.getPersistedState();
		
		if (state != null) {
			String colWidths = state.get(colWidthKey);
			
			if (colWidths != null) {
				// The flag is set even when the count does not match the current columns, so
				// neither the stored widths nor an automatic computation are used in that case.
				haveWidthInformation = true;
				String[] widths = colWidths.split(" ");
				
				if (widths.length == tcSpecs.length) {
					for (int col=0, n=widths.length; col<n; col++) {
						String no = widths[col];
						// A non-numeric entry throws NumberFormatException here.
						int w = Integer.parseInt(no);
						tcSpecs[col].setWidth(w);
					}
				}
			}
		}
		
		GC tableGc = new GC(t);
		int mWidth = ComputeWidthHandler.getWidthCorrection(tableGc);
		
		// columns without a width get the width of their heading
		for (int i = 0; i < tcSpecs.length; i++) {
			TableColumnSpec tcs = tcSpecs[i];
			// Zero means no stored or preset width. Such a column gets its heading width plus half
			// an "M".
			if (tcs.width==0) {
				int neededWidth = tableGc.textExtent(tcs.heading).x
						+ mWidth;
				tcs.width = neededWidth;
			}
			tcs.createColumn();
		}

		tableGc.dispose();
	}

	/**
	 * Create the array of column specifications.
	 * @param table the table
	 * @return array of column specs
	 */
	protected abstract TableColumnSpec[] createTableColumnSpec(
			final Table table);
	
	/**
	 * Optimize column width if column width information is missing.
	 * @return <code>true</code> if a column width computation job was started, <code>false</code> if table
	 * is disposed or contents is empty or width information is present
	 */
	protected boolean optimizeColumnWidthIfWidthInfoIsMissing() {
		// The check is made again inside the queued job, because the table may be disposed before
		// it runs.
		if (table.isDisposed()) return false;
		boolean haveContents = table.getItemCount() > 0;
		if ( !haveWidthInformation && haveContents) {
			// we have not yet computed a reasonable width, do it now
			Runnable runnable = () -> ComputeWidthHandler.optimizeColumnWidth(table);
			uis.asyncExec(runnable);
			return true;
		}
		
		return false;
	}

	protected void optimizeColumnWidthIfWidthInfoIsMissingAndRmListener() {
		// Once a job has been queued, the flag is set and the listener is removed, so at most one
		// computation starts this way.
		if ( optimizeColumnWidthIfWidthInfoIsMissing() && (pcl!=null) ) {
			haveWidthInformation = true;
			ocp.removePropertyChangeListener(pcl);
		}
	}
	
}
