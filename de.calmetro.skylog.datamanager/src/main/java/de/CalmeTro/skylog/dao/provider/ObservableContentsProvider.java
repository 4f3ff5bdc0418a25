package de.CalmeTro.skylog.dao.provider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * allows observing changes to this object by delegating to
 * java.beans.PropertyChangeSupport.
 */
public abstract class ObservableContentsProvider extends
		AbstractContentsProvider {
	/**
	 * support instance for our listeners which we delegate to.
	 */
	protected final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	/**
	 * registered event type, fired upon <i>inputChanged</i>.
	 */
	public static final String EVENT_INPUT_CHANGED = "input";
	/**
	 * registered event type for model changes.
	 */
	public static final String EVENT_MODEL_CHANGED = "model";

	/**
	 * protected ctor for subclasses.
	 */
	protected ObservableContentsProvider() {
		// nothing to do
	}
	
	/**
	 * add a listener to this instance's notification system.
	 * 
	 * @param pcl
	 *            listener to be notified
	 */
	public void addPropertyChangeListener(final PropertyChangeListener pcl) {
		// Listeners receive EVENT_INPUT_CHANGED or EVENT_MODEL_CHANGED from subclasses.
		this.pcs.addPropertyChangeListener(pcl);
	}

	/**
	 * remove a listener from this instance's notification system.
	 * 
	 * @param pcl
	 *            listener to be removed from
	 */
	public void removePropertyChangeListener(final PropertyChangeListener pcl) {
		this.pcs.removePropertyChangeListener(pcl);
	}

	/**
	 * check whether the event carries the <i>INPUT</i> property. 
	 * 
	 * @param evt the PropertyChangeEvent to check, never null.
	 * @return true if the name string matches, false otherwise.
	 */
	public boolean isInputChangedEvent(final PropertyChangeEvent evt) {
		// The comparison is on the constant, so a null property name gives false.
		return EVENT_INPUT_CHANGED.equals(evt.getPropertyName());
	}
	
	/**
	 * check whether the event carries the <i>MODEL</i> property. 
	 * 
	 * @param evt the PropertyChangeEvent to check, never null.
	 * @return true if the name string matches, false otherwise.
	 */
	public boolean isModelChangedEvent(final PropertyChangeEvent evt) {
		return EVENT_MODEL_CHANGED.equals(evt.getPropertyName());
	}
}
