/*
 * Base for entity managers. It runs the subclass's admissibility check in registerNewInstance and
 * keeps a lazily created listener list. It broadcasts PropertyChangeEvents whose ids are a
 * one-letter change type, optionally followed by ";" and a class name. Default update and rename
 * throw, and the default canDelete refuses, so delete(T) reaches doDelete, which fires the deleted
 * event, only when a subclass allows it.
 */
package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.util.MessageCollector;

import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * DAOs manage entities.
 *
 * @param <T> type of the managed entities
 */
public abstract class AbstractEntityManager<T> {

	// ------------------------------------------------------------------------

	protected AbstractEntityManager() {
		super();
	}
	
	protected AbstractEntityManager(IErrorHandlerService ihs) {
		this.errorHandlerService = ihs;
	}
	
	/**
	 * Transient, so Java serialization skips it. It is created on first use by
	 * getPropertyChangeListeners.
	 */
	protected transient ListenerList propertyChangeListeners = null;
  /**
   * Set only by the second constructor and stays null with the no-argument one. runWithProgress
   * reports dialog failures through it.
   */
  protected IErrorHandlerService errorHandlerService;

	// ------------------------------------------------------------------------
	
	/**
	 * Explicitly check whether an entity is admissible to this database
	 * @param candidate entity to be checked 
	 * @return MessageCollector with all errors indicating any problems that occur.
	 */
	public abstract MessageCollector checkAdmissibility(T candidate);
	
	/**
	 * Checks the candidate with checkAdmissibility and returns the results.
	 */
	public MessageCollector registerNewInstance(T candidate) {
        MessageCollector checkResult = checkAdmissibility(candidate);
        if (checkResult.hasErrors())
            return checkResult;
        return checkResult;
	}

    /**
     * A null attribute passes. Example: maxLength 4 with "ABCDE" adds an error whose template is
     * formatted with 4.
     */
    protected void checkLength(Object candidate, String attr, int maxLength, MessageCollector mc, String errorKey) {
        if (attr != null && attr.length() > maxLength) {
            mc.addError(candidate, Nls.instance.getFormattedTemplate(errorKey, maxLength));
        }
    }
	
    protected ListenerList getPropertyChangeListeners() {
		if (propertyChangeListeners == null)
			propertyChangeListeners = new ListenerList();
		return propertyChangeListeners;
	}
	
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		getPropertyChangeListeners().add(listener);
	}
	
	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		getPropertyChangeListeners().remove(listener);
	}
	
	public void firePropertyChange(String changeId, Object oldValue, Object newValue) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, changeId, oldValue, newValue);
		// The cast holds because addPropertyChangeListener only accepts IPropertyChangeListener
		// instances. Listeners are called synchronously in list order.
		Object[] listeners = getPropertyChangeListeners().getListeners();
		for (int i = 0; i < listeners.length; ++i) {
		    IPropertyChangeListener ipcl = (IPropertyChangeListener) listeners[i];
			ipcl.propertyChange(event);
		}
	}
		
	/**
	 * Fires the property change with the id of <code>getPropertyDatabaseConnectionChanged()</code>.
	 */
	public void fireDatabaseConnectionChanged() {
		firePropertyChange(getPropertyDatabaseConnectionChanged(), null, null);
	}
	
	// ------------------------------------------------------------------------
	
	public String getPropertyNewInstance() { return "N"; }
	/**
	 * These one-letter codes are bare change types. Subclasses append their class name via
	 * getPropertyChange.
	 */
	public String getPropertyUpdatedInstance() { return "C"; }
	public String getPropertyDeletedInstance() { return "D"; }
	public String getPropertyDatabaseConnectionChanged() { return "X"; }
	
	/**
	 * Produces ids like "N;de.CalmeTro.fly.Airfield", which isChangeEventFor matches by
	 * the class-name suffix.
	 */
	protected String getPropertyChange(String typeOfChange, Class<?> aClass) {
		StringBuilder b =  new StringBuilder();
		b.append(typeOfChange);
		b.append(';');
		b.append(aClass.getName());
		return b.toString();
	}
	
	/**
	 * Matching is by suffix only, so "N;de.CalmeTro.fly.Airfield" matches Airfield for any change
	 * type, while the plain "X" from fireDatabaseConnectionChanged matches no class.
	 */
	public boolean isChangeEventFor(String propID, Class<?> aClass) {
		return propID.endsWith( aClass.getName() );
	}

	/**
	 * The default rejects the call, and mergeAirfield and registerNewAirfield depend on subclasses
	 * overriding update and rename.
	 */
	public MessageCollector update(T candidate) {
	    throw new UnsupportedOperationException();
	}
	
	public MessageCollector rename(T candidate, T reference) {
	    throw new UnsupportedOperationException();
	}
	
	/**
	 * The default refuses every deletion, so delete(T) calls doDelete only when a subclass
	 * overrides this.
	 */
	public MessageCollector canDelete(T candidate) {
		MessageCollector error = new MessageCollector();
		error.addError(candidate, Nls.instance.getString("Error.DataManager.cannotDelete"));
		return error;
	}
	
	public MessageCollector delete(T candidate) {
		MessageCollector mc = canDelete(candidate);
		if (! mc.hasErrors())
			doDelete(candidate);
		return mc;
	}

	/**
	 * Only notifies listeners: the old value is the deleted entity and the new value is null.
	 */
	protected void doDelete(T candidate) {
		firePropertyChange(getPropertyDeletedInstance(), candidate, null);
	}

	protected void runWithProgress(IRunnableWithProgress runable) {
		Shell sh = Display.getDefault().getActiveShell();
		try {
			// Runs the task forked in a separate thread and without cancel support, parented to
			// the active shell.
			new ProgressMonitorDialog(sh).run(true, false, runable);
		} catch (InvocationTargetException e) {
			errorHandlerService.handleProgramError(
					4, e, getClass());
		} catch (InterruptedException e) {
			errorHandlerService.handleProgramError(
					4, e, getClass());
			// Restores the interrupt flag that catching InterruptedException cleared.
			Thread.currentThread().interrupt();
		}
	}
	
	protected String describeFlight(FlightLogEntry flight) {
			// The date uses the default locale's date format, so the text differs between locales.
			return de.CalmeTro.fly.Nls.getFormattedTemplate(
				"Messages.flight.descriptionNoDateFromTo",
				flight.getCount(),
				DateFormat.getDateInstance().format(flight.getDateOfFlight()),
				flight.getDepartureIcaoOrName(), flight.getDestinationIcaoOrName());
	}
}
