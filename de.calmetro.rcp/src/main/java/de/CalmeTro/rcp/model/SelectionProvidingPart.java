package de.CalmeTro.rcp.model;

import javax.inject.Inject;

import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;

/**
 * Forwards the selection of a viewer to the selection service.
 */
abstract public class SelectionProvidingPart {
    /**
     * Must be injected before a selection change fires, otherwise the listener cannot forward
     * anything.
     */
    @Inject
    ESelectionService selectionService;

    protected ISelectionChangedListener selectionChangedListener;

    /**
     * Passes viewer selection changes on to the selection service, so other parts can react
     * on changing selections
     */
    protected class SelectionListener implements ISelectionChangedListener {
        @Override
        public void selectionChanged(SelectionChangedEvent event) {
            ISelection selection = event.getSelection();
            // An empty selection clears the service selection by setting null, so listeners see no
            // stale value.
            if (selection.isEmpty()) {
                selectionService.setSelection(null);
            } else {
                // Assumes the viewer delivers structured selections; any other non-empty selection
                // type fails this cast.
                IStructuredSelection ssel = (IStructuredSelection) selection;
                Object first = ((IStructuredSelection) event.getSelection()).getFirstElement();

                // a single element is passed as is, several elements as an array
                selectionService.setSelection(ssel.size() == 1 ? first : ssel.toArray());
            }
        }
    }

    /**
     * Prepare our selection provider
     *
     * @param viewer the viewer to be watched for changes
     */
    protected void initSelectionProvider(Viewer viewer) {
        // The listener is kept in a field so subclasses can remove it from the viewer later.
        selectionChangedListener = new SelectionListener();
        viewer.addSelectionChangedListener(selectionChangedListener);
    }
}
