/*
 * Feeds pre-shutdown actions to a JFace structured viewer. inputChanged stores the new input as
 * the list, and getElements returns that stored list as an array, ignoring its own argument.
 */
package de.CalmeTro.skylog;

import de.CalmeTro.skylog.interfaces.exports.shutdown.IPreShutdownAction;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class PreShutdownActionContentProvider implements
		IStructuredContentProvider {

	private List<IPreShutdownAction> actions;

	public PreShutdownActionContentProvider() {
		super();
	}

	@Override
	public Object[] getElements(final Object inputElement) {
		return this.actions.toArray();
	}

	@Override
	public void inputChanged(final Viewer viewer, final Object oldInput,
			final Object newInput) {
		// The viewer's input must be a List; getElements reads whatever was last stored here.
		this.actions = (List<IPreShutdownAction>) newInput;
	}

}
