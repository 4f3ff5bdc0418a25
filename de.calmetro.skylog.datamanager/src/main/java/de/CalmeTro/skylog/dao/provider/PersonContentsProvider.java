package de.CalmeTro.skylog.dao.provider;

import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.dao.IPersonManager;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Control;

/**
 * Content provider listing the persons of an {@link IPersonManager} input (flat, also usable in
 * tree viewers). The viewer is refreshed when persons are added, deleted or changed.
 */
public class PersonContentsProvider extends ObservableContentsProvider
		implements ITreeContentProvider, IPropertyChangeListener {

	@Override
	public Object[] getElements(final Object inputElement) {
		// Input must be an IPersonManager, otherwise the cast throws ClassCastException.
		final IPersonManager model = (IPersonManager) inputElement;
		return model.getPersons().toArray();
	}

	@Override
	public Object[] getChildren(final Object parentElement) {
		return new Object[0];
	}

	@Override
	public Object getParent(final Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(final Object element) {
		return false;
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		// Events may arrive before a viewer is set or after its control is disposed; they are
		// ignored.
		if (viewer == null) {
			return;
		}
		final Control ctrl = viewer.getControl();
		if (ctrl == null || ctrl.isDisposed()) {
			return;
		}
		final String propID = event.getProperty();
		// Checked before the Person class-name filter, since this property ID need not end with
		// that name.
		if (isPropertyDatabaseConnectionChanged(propID)) {
			asyncRefreshViewer();
			return;
		}
		if (!propID.endsWith(Person.class.getName())) {
			// some other instance we don't care
			return;
		}
		if (isPropertyNewOrDeletedInstance(propID)) {
			asyncRefreshViewer();
		} else if (isPropertyUpdatedInstance(propID)) {
			// An updated person is only updated in the viewer; additions and deletions need a full
			// refresh.
			asyncUpdateViewer(event.getNewValue(), null);
		}
	}
}
