package de.CalmeTro.skylog.ui;

import org.eclipse.jface.viewers.ContentViewer;

/**
 * Interface for views providing menu item (command) to select all entries in the view.
 *
 */
public interface ISelectAllView {
	/**
	 * Select all entries in view.
	 */
	void selectAll();
	
	/**
	 * Return view.
	 * @return view as ContentViewer
	 */
	ContentViewer getViewer();
}
