package de.CalmeTro.skylog.dao.provider;

import de.CalmeTro.skylog.dao.IEntityManager;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

/**
 * simple base class for the ContentProviders.
 * 
 * since having a IEntityManager reference allows to manage the PropertyChange
 * events ourself, its implementation is also done here.
 */
public abstract class AbstractContentsProvider implements
		IPropertyChangeListener {

	/**
	 * simple container for the viewer we work with..
	 */
	protected StructuredViewer viewer = null;

	/**
	 * method to be called by the subclass on a dispose that will clean up
	 * as needed.
	 */
	public void dispose() {
		// Clearing the viewer makes later async refresh callbacks skip their work.
		this.viewer = null;
	}

	/**
	 * notification implementation to observe the Model events so we can refresh
	 * the viewer as needed.
	 * 
	 * @param viewer
	 *            the structured viewer that makes the input change
	 * @param oldInput
	 *            the input the viewer is detached from
	 * @param newInput
	 *            the new Input the viewer is focused on.
	 */
	public void inputChanged(final Viewer viewer, final Object oldInput,
			final Object newInput) {
		// The cast requires a StructuredViewer, and both inputs must be IEntityManager instances
		// or null, or a ClassCastException follows.
		this.viewer = (StructuredViewer) viewer;
		// Unhooks from the old model first so a switched viewer no longer hears the old model's
		// events.
		if (oldInput != null) {
			final IEntityManager im = (IEntityManager) oldInput;
			im.removePropertyChangeListener(this);
		}
		if (newInput != null) {
			final IEntityManager im = (IEntityManager) newInput;
			im.addPropertyChangeListener(this);
		}
	}

	/**
	 * check whether the property id is a new instance event or not.
	 * 
	 * @param propId
	 *            the property ID as rised from the Model.
	 * @return true if the property is a new entity, false otherwise.
	 */
	protected boolean isPropertyNewInstance(final String propId) {
		// Event kind is coded in the first letter of the property id; the entity class name is
		// matched at its end by subclasses.
		return propId.startsWith("N");
	}

	/**
	 * check whether the property id is a database connection change event or
	 * not.
	 * 
	 * @param propId
	 *            the property ID as rised from the DataManager.
	 * @return true if the property is db connection related, false otherwise.
	 */
	protected boolean isPropertyDatabaseConnectionChanged(final String propId) {
		return propId.startsWith("X");
	}

	/**
	 * check whether the property id is a entity change event or not.
	 * 
	 * @param propId
	 *            the property ID as rised from the Model.
	 * @return true if the property is an entity change, false otherwise.
	 */
	protected boolean isPropertyUpdatedInstance(final String propId) {
		return propId.startsWith("C");
	}

	/**
	 * check whether the property id is a entity deleted event or not.
	 * 
	 * @param propId
	 *            the property ID as rised from the Model.
	 * @return true if the property is a deleted entity, false otherwise.
	 */
	protected boolean isPropertyDeletedInstance(final String propId) {
		return propId.startsWith("D");
	}

	/**
	 * check for new instance and deleted instance events.
	 * 
	 * @param propId
	 *            the property ID as rised from the Model/DataManager.
	 * @return true if the property is a new or deleted event
	 */
	protected boolean isPropertyNewOrDeletedInstance(final String propId) {
		// True when the id starts with either N or D.
		if (isPropertyNewInstance(propId) || isPropertyDeletedInstance(propId)) {
			return true;
		}
		return false;
	}

	/**
	 * default implementation which performs an asynchronous refresh over the
	 * viewer control.
	 * <p />
	 * We double check whether the viewer is still set to ensure it's not gone
	 * already but still receiving events.
	 */
	protected void asyncRefreshViewer() {
		// Reads viewer eagerly, so this throws if called after dispose; the null check inside only
		// guards the delayed run.
		final Control ctrl = viewer.getControl();
		ctrl.getDisplay().asyncExec(() -> {
			if (viewer != null) {
				viewer.refresh();
			}
		});
	}

	/**
	 * default implementation which performs an asynchronous update on the viewer
	 * control in order for (single) instance changes.
	 * 
	 * @param element
	 *            the element to update
	 * @param props
	 *            the properties which changed, can be null.
	 */
	protected void asyncUpdateViewer(final Object element, final String[] props) {
		final Control ctrl = viewer.getControl();
		// Unlike the refresh, this callback does not check viewer for null, so it fails if dispose
		// runs before it executes.
		ctrl.getDisplay().asyncExec(() -> viewer.update(element, props));
	}
}
