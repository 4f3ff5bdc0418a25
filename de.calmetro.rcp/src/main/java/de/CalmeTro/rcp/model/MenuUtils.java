package de.CalmeTro.rcp.model;

import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class MenuUtils {

    private MenuUtils() {
    }

    /**
     * Recursively set the passed menu for all children of an element
     *
     * @param menuService the menu service to use
     * @param c           the composite to be handled
     * @param menu        the id of the menu
     */
    public static void recursivelySetMenu(EMenuService menuService, Composite c, String menu) {
        // The composite itself gets the menu too, not only its children.
        menuService.registerContextMenu(c, menu);
        // Only composites and labels receive the menu; other leaf controls such as text fields or
        // buttons keep their own context menu.
        for (Control child : c.getChildren()) {
            if (child instanceof Composite) {
                // Recursion reaches every nested composite, so the whole widget tree below c
                // shares one menu id.
                recursivelySetMenu(menuService, (Composite) child, menu);
            } else if (child instanceof Label) {
                menuService.registerContextMenu(child, menu);
            }
        }
    }

}
